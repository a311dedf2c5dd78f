/* Stand-in for the game's native engine (libGltest2jni), which is not part of this source:
 * the eight JNI functions GlTest2Renderer declares, each returning without doing anything. */
#include <jni.h>

JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeInit(JNIEnv *env, jclass cls, jobject data_buf, jobject send_buf, jobject receive_buf) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeTerm(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativePause(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeResume(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeViewPort(JNIEnv *env, jclass cls, jint width, jint height, jint mask_width, jint mask_height) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeUpdate(JNIEnv *env, jclass cls, jshortArray touch_tbl) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeDraw(JNIEnv *env, jclass cls) {}
JNIEXPORT void JNICALL Java_jp_evvonix_android_GlTest2Renderer_NativeCommon(JNIEnv *env, jclass cls, jint cmd) {}
