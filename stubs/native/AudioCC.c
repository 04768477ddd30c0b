/*
 * Stand-in for the recorder's audio capture library (libAudioCC.so), which CCRecorder and
 * RecordFloatWindowManager load. Nothing in Java calls into it: it only has to load.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	return JNI_VERSION_1_6;
}
