/*
 * Stand-in for the game engine's native library (libNeoX), which cannot be had: the engine's side
 * of InsightARPlayer prints one line through Java's System.out for each call with the handle and
 * what it got, and PluginCrashHunter.NativeOnCrash returns the files named in the Java system
 * property neox.crash.files (split on ':'), or null when it is unset. It renders nothing.
 */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void println(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID method = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, method, (*env)->NewStringUTF(env, line));
}

static void floats(JNIEnv *env, jfloatArray array, int count, float *values) {
    memset(values, 0, sizeof(float) * count);
    if (array != NULL && (*env)->GetArrayLength(env, array) >= count)
        (*env)->GetFloatArrayRegion(env, array, 0, count, values);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnUpdate(
        JNIEnv *env, jclass cls, jlong handle, jint width, jint height, jobject buffer) {
    char line[256];
    jlong capacity = buffer != NULL ? (*env)->GetDirectBufferCapacity(env, buffer) : 0;
    unsigned char *pixel = buffer != NULL ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    if (pixel != NULL && capacity >= 4)
        snprintf(line, sizeof line, "NeoX[%lld] update %dx%d buffer %lld first pixel %d,%d,%d,%d", (long long) handle,
                 width, height, (long long) capacity, pixel[0], pixel[1], pixel[2], pixel[3]);
    else
        snprintf(line, sizeof line, "NeoX[%lld] update %dx%d no buffer", (long long) handle, width, height);
    println(env, line);
}

static void plain(JNIEnv *env, jlong handle, const char *what) {
    char line[128];
    snprintf(line, sizeof line, "NeoX[%lld] %s", (long long) handle, what);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnARInit(JNIEnv *env, jclass cls, jlong handle) {
    plain(env, handle, "ar init");
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnResume(JNIEnv *env, jclass cls, jlong handle) {
    plain(env, handle, "resume");
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnStop(JNIEnv *env, jclass cls, jlong handle) {
    plain(env, handle, "stop");
}

static void plainCode(JNIEnv *env, jlong handle, const char *what, int code) {
    char text[64];
    snprintf(text, sizeof text, "%s %d", what, code);
    plain(env, handle, text);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnTrackingState(
        JNIEnv *env, jclass cls, jlong handle, jint state) {
    plainCode(env, handle, "tracking state", state);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnUpdateCameraPose(
        JNIEnv *env, jclass cls, jlong handle, jobjectArray rotation, jfloatArray translation,
        jfloatArray quaternion, jfloatArray center) {
    char line[256];
    float t[3], q[4];
    floats(env, translation, 3, t);
    floats(env, quaternion, 4, q);
    snprintf(line, sizeof line, "NeoX[%lld] pose translation %g,%g,%g quaternion %g,%g,%g,%g", (long long) handle,
             t[0], t[1], t[2], q[0], q[1], q[2], q[3]);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnUpdateCameraParam(
        JNIEnv *env, jclass cls, jlong handle, jint width, jint height, jfloatArray fov, jfloatArray focalLength,
        jint orientation) {
    char line[256];
    float f[2], l[2];
    floats(env, fov, 2, f);
    floats(env, focalLength, 2, l);
    snprintf(line, sizeof line, "NeoX[%lld] param %dx%d fov %g,%g focal length %g,%g orientation %d", (long long) handle,
             width, height, f[0], f[1], l[0], l[1], orientation);
    println(env, line);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnError(
        JNIEnv *env, jclass cls, jlong handle, jint code) {
    plainCode(env, handle, "error", code);
}

JNIEXPORT void JNICALL Java_com_netease_neox_InsightARPlayer_nativeOnGetLastHitTest(
        JNIEnv *env, jclass cls, jlong handle, jstring identifier, jint type, jint alignment, jint isValid,
        jfloatArray transform, jfloatArray center) {
    char line[512];
    float c[3];
    floats(env, center, 3, c);
    const char *id = identifier != NULL ? (*env)->GetStringUTFChars(env, identifier, NULL) : NULL;
    snprintf(line, sizeof line, "NeoX[%lld] hit test %s type %d valid %d center %g,%g,%g", (long long) handle,
             id != NULL ? id : "(none)", type, isValid, c[0], c[1], c[2]);
    if (id != NULL) (*env)->ReleaseStringUTFChars(env, identifier, id);
    println(env, line);
}

JNIEXPORT jobjectArray JNICALL Java_com_netease_neox_PluginCrashHunter_NativeOnCrash(JNIEnv *env, jclass cls) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jstring value = (*env)->CallStaticObjectMethod(env, system,
            (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;"),
            (*env)->NewStringUTF(env, "neox.crash.files"));
    if (value == NULL) return NULL;
    jclass string = (*env)->GetObjectClass(env, value);
    jmethodID split = (*env)->GetMethodID(env, string, "split", "(Ljava/lang/String;)[Ljava/lang/String;");
    return (*env)->CallObjectMethod(env, value, split, (*env)->NewStringUTF(env, ":"));
}
