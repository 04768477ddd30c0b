/*
 * Stand-in for the screen recorder engine (libccvideo.so): the native methods of
 * com.netease.cc.gamevideo.CCRecorder. It keeps the settings; Start creates the video file
 * <path>/<name>.mp4 (an mp4 "ftyp" box), Stop ends it (a "free" box holding the settings and the
 * length in ms); GetVideoFileName returns that file's full path. PostCaptrue writes a BMP of the
 * asked region (x, y, width, height) scaled down to a quarter as <folder>/<name>.bmp and calls back
 * CCNotificationMgr.OnScreenCaptureListenerFinished(path) on the calling thread. There is no
 * screen here, so the image holds a plain gradient.
 * Return values follow CCRecorder's comments: 1 done, 0 refused, 2 busy (recording).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/time.h>

#define BUSY 2

static int g_registered = 0;
static int g_width = 0, g_height = 0;
static int g_quality = 1;
static int g_audio = 1;
static int g_fps = 15;
static char g_path[4096] = "";
static char g_name[1024] = "";
static char g_file[5200] = "";
static FILE *g_out = NULL;
static long long g_start_ms = 0;

static long long now_ms(void)
{
	struct timeval tv;
	gettimeofday(&tv, NULL);
	return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* Copies a Java string into buf; returns 0 for null, empty or too long. */
static int get_string(JNIEnv *env, jstring s, char *buf, size_t size)
{
	const char *chars;
	size_t len;
	if (s == NULL)
		return 0;
	chars = (*env)->GetStringUTFChars(env, s, NULL);
	len = strlen(chars);
	if (len > 0 && len < size)
		memcpy(buf, chars, len + 1);
	(*env)->ReleaseStringUTFChars(env, s, chars);
	return len > 0 && len < size;
}

static void put32be(FILE *f, unsigned int v)
{
	fputc((v >> 24) & 0xff, f); fputc((v >> 16) & 0xff, f); fputc((v >> 8) & 0xff, f); fputc(v & 0xff, f);
}

static void put32le(FILE *f, unsigned int v)
{
	fputc(v & 0xff, f); fputc((v >> 8) & 0xff, f); fputc((v >> 16) & 0xff, f); fputc((v >> 24) & 0xff, f);
}

static void put16le(FILE *f, unsigned int v)
{
	fputc(v & 0xff, f); fputc((v >> 8) & 0xff, f);
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_Resize(JNIEnv *env, jobject thiz, jint x, jint y)
{
	if (x <= 0 || y <= 0)
		return 0;
	g_width = x;
	g_height = y;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_SetVideoQuality(JNIEnv *env, jobject thiz, jint quality)
{
	if (quality < 0 || quality > 3)
		return 0;
	g_quality = quality;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_SetAudioSource(JNIEnv *env, jobject thiz, jint src)
{
	if (src < 0)
		return 0;
	g_audio = src;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_SetVideoFPS(JNIEnv *env, jobject thiz, jint fps)
{
	if (fps <= 0)
		return 0;
	g_fps = fps;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_SetFilePath(JNIEnv *env, jobject thiz, jstring path)
{
	if (g_out != NULL)
		return BUSY;
	return get_string(env, path, g_path, sizeof(g_path));
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_SetFileName(JNIEnv *env, jobject thiz, jstring name)
{
	if (g_out != NULL)
		return BUSY;
	return get_string(env, name, g_name, sizeof(g_name));
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_Regist(JNIEnv *env, jobject thiz, jstring appId, jstring appKey, jint engine)
{
	char id[256], key[256];
	g_registered = get_string(env, appId, id, sizeof(id)) && get_string(env, appKey, key, sizeof(key));
	return g_registered;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_Start(JNIEnv *env, jobject thiz)
{
	if (g_out != NULL || g_path[0] == 0 || g_name[0] == 0)
		return 0;
	snprintf(g_file, sizeof(g_file), "%s/%s.mp4", g_path, g_name);
	g_out = fopen(g_file, "wb");
	if (g_out == NULL)
		return 0;
	put32be(g_out, 24);
	fwrite("ftypisom", 1, 8, g_out);
	put32be(g_out, 0x200);
	fwrite("isommp41", 1, 8, g_out);
	fflush(g_out);
	g_start_ms = now_ms();
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_Stop(JNIEnv *env, jobject thiz)
{
	char info[256];
	int len;
	if (g_out == NULL)
		return 0;
	len = snprintf(info, sizeof(info), "size=%dx%d quality=%d audio=%d fps=%d ms=%lld",
			g_width, g_height, g_quality, g_audio, g_fps, now_ms() - g_start_ms);
	put32be(g_out, 8 + len);
	fwrite("free", 1, 4, g_out);
	fwrite(info, 1, len, g_out);
	fclose(g_out);
	g_out = NULL;
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_PostCaptrue(JNIEnv *env, jobject thiz, jstring path,
		jint x, jint y, jint width, jint height, jint millis)
{
	char folder[4096], file[5200];
	struct stat st;
	int w, h, row, i, j;
	FILE *f;
	jclass mgr;
	jmethodID finished;

	if (!get_string(env, path, folder, sizeof(folder)) || stat(folder, &st) != 0 || !S_ISDIR(st.st_mode)
			|| width <= 0 || height <= 0)
		return 0;
	/* the region scaled down to a quarter */
	w = width / 4 > 0 ? width / 4 : 1;
	h = height / 4 > 0 ? height / 4 : 1;
	snprintf(file, sizeof(file), "%s/%s.bmp", folder, g_name[0] ? g_name : "capture");
	f = fopen(file, "wb");
	if (f == NULL)
		return 0;
	row = (w * 3 + 3) & ~3;
	fwrite("BM", 1, 2, f);
	put32le(f, 54 + row * h);
	put32le(f, 0);
	put32le(f, 54);
	put32le(f, 40);
	put32le(f, w);
	put32le(f, h);
	put16le(f, 1);
	put16le(f, 24);
	put32le(f, 0);
	put32le(f, row * h);
	put32le(f, 2835);
	put32le(f, 2835);
	put32le(f, 0);
	put32le(f, 0);
	for (j = 0; j < h; j++) {
		for (i = 0; i < w; i++) {
			fputc(96 + 128 * j / h, f);	/* blue */
			fputc(64 + 64 * i / w, f);	/* green */
			fputc(48, f);			/* red */
		}
		for (i = w * 3; i < row; i++)
			fputc(0, f);
	}
	fclose(f);

	mgr = (*env)->FindClass(env, "com/netease/cc/gamevideo/CCNotificationMgr");
	if (mgr == NULL)
		return 0;
	finished = (*env)->GetStaticMethodID(env, mgr, "OnScreenCaptureListenerFinished", "(Ljava/lang/String;)V");
	if (finished == NULL)
		return 0;
	(*env)->CallStaticVoidMethod(env, mgr, finished, (*env)->NewStringUTF(env, file));
	return 1;
}

JNIEXPORT jint JNICALL Java_com_netease_cc_gamevideo_CCRecorder_GetCaptureMS(JNIEnv *env, jobject thiz)
{
	return g_out == NULL ? 0 : (jint) (now_ms() - g_start_ms);
}

JNIEXPORT jstring JNICALL Java_com_netease_cc_gamevideo_CCRecorder_GetVideoFileName(JNIEnv *env, jobject thiz)
{
	return (*env)->NewStringUTF(env, g_file);
}
