/*
 * Stand-in for the game engine libbtr (the native side of BTRLib and its renderer).
 * It draws nothing and runs no game: it keeps the engine's state and prints one line for each
 * call it gets. engine.EngineState reads and resets that state.
 */
#include <jni.h>
#include <stdio.h>

static int initialised, glReady, paused, killed, adFree, flames, ticks, touches, accels;

static void say(const char *line)
{
	printf("libbtr: %s\n", line);
	fflush(stdout);
}

JNIEXPORT jboolean JNICALL Java_com_dalrilor_btr_BTRLib_isJniInititalized(JNIEnv *env, jobject self)
{
	say("isJniInititalized");
	return initialised && !killed;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_init(JNIEnv *env, jobject self, jstring apkPath, jint w, jint h, jfloat tw, jfloat th)
{
	const char *path = (*env)->GetStringUTFChars(env, apkPath, NULL);
	printf("libbtr: init %s %dx%d for %gx%g\n", path, w, h, tw, th);
	fflush(stdout);
	(*env)->ReleaseStringUTFChars(env, apkPath, path);
	initialised = 1;
	killed = 0;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_initGL(JNIEnv *env, jobject self)
{
	say("initGL");
	glReady = 1;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_tick(JNIEnv *env, jobject self)
{
	say("tick");
	if (initialised && !paused)
		ticks++;
}

static void touch(const char *what, jfloat x, jfloat y)
{
	printf("libbtr: %s %g,%g\n", what, x, y);
	fflush(stdout);
	touches++;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_touchDown(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	touch("touchDown", x, y);
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_touchUp(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	touch("touchUp", x, y);
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_touchMove(JNIEnv *env, jobject self, jfloat x, jfloat y)
{
	touch("touchMove", x, y);
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_accel(JNIEnv *env, jobject self, jfloat x, jfloat y, jfloat z)
{
	printf("libbtr: accel %g,%g,%g\n", x, y, z);
	fflush(stdout);
	accels++;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_pause(JNIEnv *env, jobject self, jboolean p, jboolean withMenu)
{
	say(p ? "pause" : "resume");
	paused = p;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_kill(JNIEnv *env, jobject self)
{
	say("kill");
	killed = 1;
	glReady = 0;
}

JNIEXPORT jboolean JNICALL Java_com_dalrilor_btr_BTRLib_getAdFreePurchased(JNIEnv *env, jobject self)
{
	say("getAdFreePurchased");
	return adFree;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_setAdFreePurchased(JNIEnv *env, jobject self, jboolean a)
{
	say("setAdFreePurchased");
	adFree = a;
}

JNIEXPORT void JNICALL Java_com_dalrilor_btr_BTRLib_addCurrency(JNIEnv *env, jobject self, jint amount)
{
	printf("libbtr: addCurrency %d\n", amount);
	fflush(stdout);
	flames += amount;
}

JNIEXPORT jboolean JNICALL Java_com_dalrilor_btr_BTRLib_getSystemFeatureApsalar(JNIEnv *env, jobject self)
{
	say("getSystemFeatureApsalar");
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_dalrilor_btr_BTRLib_getSystemFeatureGMGCarousel(JNIEnv *env, jobject self)
{
	say("getSystemFeatureGMGCarousel");
	return JNI_TRUE;
}

JNIEXPORT jstring JNICALL Java_engine_EngineState_state(JNIEnv *env, jclass cls)
{
	char line[256];
	snprintf(line, sizeof line, "initialised=%d gl=%d paused=%d killed=%d adFree=%d flames=%d ticks=%d touches=%d accels=%d",
		initialised, glReady, paused, killed, adFree, flames, ticks, touches, accels);
	return (*env)->NewStringUTF(env, line);
}

JNIEXPORT void JNICALL Java_engine_EngineState_reset(JNIEnv *env, jclass cls)
{
	initialised = glReady = paused = killed = adFree = flames = ticks = touches = accels = 0;
}
