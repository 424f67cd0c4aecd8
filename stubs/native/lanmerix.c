/*
 * Stand-in for the game engine (liblanmerix.so, native C++ in the real game). It implements every
 * native that WC3Activity declares and prints one line for each call through Java's System.out,
 * e.g. "PurchaseSuccess(0, A1)", so tests and runs can read what the engine was told.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

#define NATIVE(name) JNIEXPORT void JNICALL Java_com_lanmerix_wc3_chn_WC3Activity_##name

static void say(JNIEnv *env, const char *format, ...) {
    char line[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(line, sizeof line, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

/* Copies a Java string into buf as (modified) UTF-8; "null" for null. */
static const char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) {
        snprintf(buf, size, "null");
    } else {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(buf, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
    return buf;
}

NATIVE(EditBoxChanged)(JNIEnv *env, jclass c, jstring s) {
    char a[512];
    say(env, "EditBoxChanged(%s)", text(env, s, a, sizeof a));
}

NATIVE(SetDeviceInfo)(JNIEnv *env, jclass c, jstring info) {
    char a[512];
    say(env, "SetDeviceInfo(%s)", text(env, info, a, sizeof a));
}

NATIVE(PurchaseSuccess)(JNIEnv *env, jclass c, jint p, jstring order) {
    char a[512];
    say(env, "PurchaseSuccess(%d, %s)", p, text(env, order, a, sizeof a));
}

NATIVE(DeviceBackKey)(JNIEnv *env, jclass c) {
    say(env, "DeviceBackKey()");
}

NATIVE(MouseScrollWheel)(JNIEnv *env, jclass c, jfloat offset) {
    say(env, "MouseScrollWheel(%g)", offset);
}

NATIVE(nativeXsollaPurchaseResult)(JNIEnv *env, jclass c, jint index, jstring euid) {
    char a[512];
    say(env, "nativeXsollaPurchaseResult(%d, %s)", index, text(env, euid, a, sizeof a));
}

NATIVE(nativeDone)(JNIEnv *env, jclass c) {
    say(env, "nativeDone()");
}

NATIVE(nativeGameLoginSuccess)(JNIEnv *env, jclass c, jstring id, jstring name) {
    char a[512], b[512];
    say(env, "nativeGameLoginSuccess(%s, %s)", text(env, id, a, sizeof a), text(env, name, b, sizeof b));
}

NATIVE(nativePause)(JNIEnv *env, jclass c) {
    say(env, "nativePause()");
}

NATIVE(nativeResume)(JNIEnv *env, jclass c) {
    say(env, "nativeResume()");
}

NATIVE(nativeSetPaths)(JNIEnv *env, jclass c, jobject context, jobject assets, jstring langdir, jstring serial) {
    char a[512], b[512];
    say(env, "nativeSetPaths(%s, %s)", text(env, langdir, a, sizeof a), text(env, serial, b, sizeof b));
}
