/* Stand-in for the FMOD event library (libfmodevent): an empty library that loads, so XymMobile's static block can load it. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	return JNI_VERSION_1_6;
}
