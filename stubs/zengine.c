/*
 * Stand-in for the native game engine (libzengine): every native of ZView and ZVideoActivity
 * logs its call through android.util.Log under the tag ZEngine. Its one state is the number of
 * calls it has had, which nativeSaveState returns and nativeRestoreState sets.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static jint calls = 0;

/* Counts the call and logs it with its number, which it returns. */
static jint logCall(JNIEnv *env, const char *format, ...) {
    jint call = __atomic_add_fetch(&calls, 1, __ATOMIC_SEQ_CST);
    char message[128];
    va_list args;
    va_start(args, format);
    int length = vsnprintf(message, sizeof message - 16, format, args);
    va_end(args);
    snprintf(message + length, 16, " (call %d)", call);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "ZEngine"),
                                (*env)->NewStringUTF(env, message));
    return call;
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeResize(JNIEnv *env, jobject view, jint width, jint height) {
    logCall(env, "nativeResize %d %d", width, height);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeRender(JNIEnv *env, jobject view) {
    logCall(env, "nativeRender");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeBackPressed(JNIEnv *env, jobject view) {
    logCall(env, "nativeBackPressed");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeMenuPressed(JNIEnv *env, jobject view) {
    logCall(env, "nativeMenuPressed");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeActivityResult(JNIEnv *env, jobject view, jint requestCode, jint resultCode) {
    logCall(env, "nativeActivityResult %d %d", requestCode, resultCode);
}

JNIEXPORT jbyteArray JNICALL Java_com_zaldelix_zframework_ZView_nativeSaveState(JNIEnv *env, jobject view) {
    jint state = logCall(env, "nativeSaveState");
    jbyteArray bytes = (*env)->NewByteArray(env, sizeof state);
    (*env)->SetByteArrayRegion(env, bytes, 0, sizeof state, (const jbyte *) &state);
    return bytes;
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeRestoreState(JNIEnv *env, jobject view, jbyteArray bytes) {
    jint state;
    if (bytes == NULL || (*env)->GetArrayLength(env, bytes) < (jsize) sizeof state) {
        logCall(env, "nativeRestoreState without state");
        return;
    }
    (*env)->GetByteArrayRegion(env, bytes, 0, sizeof state, (jbyte *) &state);
    logCall(env, "nativeRestoreState %d", state);
    __atomic_store_n(&calls, state, __ATOMIC_SEQ_CST);
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZView_nativeDestroy(JNIEnv *env, jobject view) {
    logCall(env, "nativeDestroy");
}

JNIEXPORT void JNICALL Java_com_zaldelix_zframework_ZVideoActivity_nativePlaybackFinished(JNIEnv *env, jclass video) {
    logCall(env, "nativePlaybackFinished");
}
