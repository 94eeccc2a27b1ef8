/*
 * Stand-in for the AR engine (libAREngine), which cannot be had: it implements InsightARSession's
 * natives and calls the session back as the engine does. It starts the camera and the IMU through
 * the session, reports state 4 when the camera opens, starts tracking (state 5 and the marker
 * named on the config file's first line) at the first frame or IMU sample after that, turns each
 * frame's Y plane into a grey RGBA frame, answers hit tests inside the last camera size while
 * tracking, and reports camera and sensor errors as state 3. It does no real tracking.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define SESSION "com/netease/insightar/InsightARSession"
#define RESULT "com/netease/insightar/ar/InsightARResult"
#define ANCHOR "com/netease/insightar/ar/InsightARAnchorData"

static jobject g_session, g_context;
static char g_marker[256];
static volatile int g_cameraOpened, g_tracking;
static float g_fovx;
static int g_width, g_height, g_orientation;
static unsigned char *g_rgba;
static size_t g_rgbaSize;
static long g_frames, g_imuSamples, g_calls;

static int readMarker(const char *path) {
    FILE *f = fopen(path, "r");
    if (f == NULL) return -1;
    if (fgets(g_marker, sizeof g_marker, f) == NULL) g_marker[0] = 0;
    g_marker[strcspn(g_marker, "\r\n")] = 0;
    fclose(f);
    return 0;
}

static void dropRefs(JNIEnv *env) {
    if (g_session) (*env)->DeleteGlobalRef(env, g_session);
    if (g_context) (*env)->DeleteGlobalRef(env, g_context);
    g_session = g_context = NULL;
    g_cameraOpened = g_tracking = 0;
}

static jobject field(JNIEnv *env, jobject obj, const char *name, const char *sig) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetObjectField(env, obj, (*env)->GetFieldID(env, cls, name, sig));
}

static void setInt(JNIEnv *env, jobject obj, const char *name, int value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    (*env)->SetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"), value);
}

static void callSession(JNIEnv *env, const char *name, const char *sig, jobject arg) {
    jclass cls = (*env)->FindClass(env, SESSION);
    (*env)->CallVoidMethod(env, g_session, (*env)->GetMethodID(env, cls, name, sig), arg);
}

/* Sends a result to the session's onARUpdate; states 4 and 5 carry the camera parameters. */
static void report(JNIEnv *env, int state, int reason, double time, int withFrame) {
    if (g_session == NULL) return;
    jclass cls = (*env)->FindClass(env, RESULT);
    jobject result = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    setInt(env, result, "state", state);
    setInt(env, result, "reason", reason);
    (*env)->SetDoubleField(env, result, (*env)->GetFieldID(env, cls, "timestamp", "D"), time);
    if (state == 4 || state == 5) {
        jobject param = field(env, result, "param", "Lcom/netease/insightar/ar/InsightARCameraParam;");
        setInt(env, param, "width", g_width);
        setInt(env, param, "height", g_height);
        setInt(env, param, "orientation", g_orientation);
        jfloatArray fov = field(env, param, "fov", "[F");
        (*env)->SetFloatArrayRegion(env, fov, 0, 1, &g_fovx);
    }
    if (state == 5) {
        jobject pose = field(env, result, "camera", "Lcom/netease/insightar/ar/InsightARCameraPose;");
        (*env)->CallVoidMethod(env, pose, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, pose), "reset", "()V"));
    }
    if (withFrame) {
        jobject buffer = field(env, result, "videoBuffer", "Lcom/netease/insightar/ar/InsightARCameraBuffer;");
        jfieldID rgba = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, buffer), "rgbaData", "Ljava/nio/ByteBuffer;");
        (*env)->SetObjectField(env, buffer, rgba, (*env)->NewDirectByteBuffer(env, g_rgba, (jlong) g_rgbaSize));
    }
    callSession(env, "onARUpdate", "(L" RESULT ";)V", result);
}

static jobject newAnchor(JNIEnv *env, int type, int isValid) {
    jclass cls = (*env)->FindClass(env, ANCHOR);
    jobject anchor = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetObjectField(env, anchor, (*env)->GetFieldID(env, cls, "identifier", "Ljava/lang/String;"),
                           (*env)->NewStringUTF(env, g_marker));
    setInt(env, anchor, "type", type);
    setInt(env, anchor, "isValid", isValid);
    return anchor;
}

/* Tracking starts once, at the first frame or IMU sample after the camera opened. */
static void startTracking(JNIEnv *env, double time) {
    if (!g_cameraOpened || !__sync_bool_compare_and_swap(&g_tracking, 0, 1)) return;
    report(env, 5, 0, time, 0);
    callSession(env, "onARAnchorAdded", "(L" ANCHOR ";)V", newAnchor(env, 2, 1));
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_iarInitNative(
        JNIEnv *env, jobject self, jobject context, jobject session, jstring configPath, jboolean isGL) {
    dropRefs(env);
    g_session = (*env)->NewGlobalRef(env, session);
    g_context = (*env)->NewGlobalRef(env, context);
    const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
    int unreadable = readMarker(path);
    (*env)->ReleaseStringUTFChars(env, configPath, path);
    if (unreadable) {
        report(env, 3, 11, 0, 0);
        return;
    }
    jclass cls = (*env)->FindClass(env, SESSION);
    (*env)->CallIntMethod(env, g_session, (*env)->GetMethodID(env, cls, "startCamera", "(Landroid/content/Context;ZII)I"),
                          g_context, JNI_FALSE, 1280, 720);
    if ((*env)->ExceptionCheck(env)) return;
    (*env)->CallIntMethod(env, g_session, (*env)->GetMethodID(env, cls, "startIMU", "(Landroid/content/Context;)I"), g_context);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_iarResetNative(JNIEnv *env, jobject self, jstring configPath) {
    g_tracking = 0;
    if (configPath != NULL && (*env)->GetStringUTFLength(env, configPath) > 0) {
        const char *path = (*env)->GetStringUTFChars(env, configPath, NULL);
        readMarker(path);
        (*env)->ReleaseStringUTFChars(env, configPath, path);
    }
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_iarStopNative(JNIEnv *env, jobject self) {
    if (g_session != NULL) {
        jclass cls = (*env)->FindClass(env, SESSION);
        (*env)->CallIntMethod(env, g_session, (*env)->GetMethodID(env, cls, "stopCamera", "()I"));
        (*env)->CallIntMethod(env, g_session, (*env)->GetMethodID(env, cls, "stopIMU", "()I"));
    }
    dropRefs(env);
}

JNIEXPORT jobject JNICALL Java_com_netease_insightar_InsightARSession_iarGetLastHitTestNative(
        JNIEnv *env, jclass cls, jfloat x, jfloat y) {
    int valid = g_tracking && x >= 0 && x < g_width && y >= 0 && y < g_height;
    jobject anchor = newAnchor(env, 0, valid);
    float center[3] = {x, y, 0};
    float transform[16] = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, x, y, 0, 1};
    (*env)->SetFloatArrayRegion(env, field(env, anchor, "center", "[F"), 0, 3, center);
    (*env)->SetFloatArrayRegion(env, field(env, anchor, "transform", "[F"), 0, 16, transform);
    return anchor;
}

static void keepCamera(float fovx, int width, int height, int videoRotate) {
    g_fovx = fovx;
    g_width = width;
    g_height = height;
    g_orientation = videoRotate;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onCameraOpenedNative(
        JNIEnv *env, jobject self, jfloat fovx, jint width, jint height, jint format, jint videoRotate) {
    keepCamera(fovx, width, height, videoRotate);
    g_cameraOpened = 1;
    report(env, 4, 0, 0, 0);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onCameraChangedNative(
        JNIEnv *env, jobject self, jfloat fovx, jint width, jint height, jint format, jint videoRotate) {
    keepCamera(fovx, width, height, videoRotate);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onCameraErrorNative(JNIEnv *env, jobject self, jint code) {
    report(env, 3, code, 0, 0);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onSensorErrorNative(JNIEnv *env, jobject self, jint code) {
    report(env, 3, code, 0, 0);
}

/* Each frame while tracking is reported with a grey RGBA copy of its Y plane. */
JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onFrameDataNative(
        JNIEnv *env, jobject self, jbyteArray data, jdouble time) {
    g_frames++;
    startTracking(env, time);
    if (!g_tracking) return;
    size_t pixels = (size_t) g_width * g_height;
    if ((size_t) (*env)->GetArrayLength(env, data) < pixels) return;
    if (g_rgbaSize != pixels * 4) {
        free(g_rgba);
        g_rgba = malloc(pixels * 4);
        g_rgbaSize = pixels * 4;
    }
    jbyte *y = (*env)->GetPrimitiveArrayCritical(env, data, NULL);
    for (size_t i = 0; i < pixels; i++) {
        memset(g_rgba + i * 4, (unsigned char) y[i], 3);
        g_rgba[i * 4 + 3] = 255;
    }
    (*env)->ReleasePrimitiveArrayCritical(env, data, y, JNI_ABORT);
    report(env, 5, 0, time, 1);
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onIMUDataNative(
        JNIEnv *env, jobject self, jint type, jdoubleArray data, jdouble time) {
    g_imuSamples++;
    startTracking(env, time);
}

JNIEXPORT jfloat JNICALL Java_com_netease_insightar_InsightARSession_iarCheckPerformance(JNIEnv *env, jobject self) {
    g_calls++;
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_netease_insightar_InsightARSession_iarGetTargetNameNative(JNIEnv *env, jobject self) {
    g_calls++;
    return NULL;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onCameraDisconnectedNative(JNIEnv *env, jobject self) {
    g_calls++;
}

JNIEXPORT void JNICALL Java_com_netease_insightar_InsightARSession_onSensorStartedNative(JNIEnv *env, jobject self) {
    g_calls++;
}
