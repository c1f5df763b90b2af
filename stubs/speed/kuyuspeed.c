/*
 * Stand-in for libkuyuspeed.so, the prebuilt device-level speed engine that can't be had here.
 * The build compiles it for this machine into the asset folder that Speed extracts and loads.
 * init marks the engine ready; setSpeed keeps the level and answers whether it was taken.
 */
#include <jni.h>

static int ready = 0;
static int level = 0;

JNIEXPORT void JNICALL Java_com_calrolio_speed_Speed_init(JNIEnv *env, jclass clazz, jobject context)
{
	ready = 1;
}

JNIEXPORT jboolean JNICALL Java_com_calrolio_speed_Speed_setSpeed(JNIEnv *env, jclass clazz, jint speed)
{
	if(!ready || speed < -5 || speed > 5) {
		return JNI_FALSE;
	}
	level = speed;
	return JNI_TRUE;
}
