/*
 * Stand-in for libHZCamera.so, the camera maker's native preview library behind
 * com.bralelor.camera.library.previewer.HZGLFrameRenderer. The real one reads the camera's RTSP
 * stream and draws it with GLES; this one reads no stream and draws nothing: its reader hands plain
 * grey NV21 frames to the renderer's Java callback onFrame, ten a second, until it is stopped.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define FRAME_WIDTH 640
#define FRAME_HEIGHT 360

static volatile int stopped;

/* Blocks until nativeStopReadStream is called or the reading thread is interrupted. */
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeStartReadStream(
        JNIEnv *env, jobject self, jstring url) {
    if (url == NULL || (*env)->GetStringUTFLength(env, url) == 0) return;
    jmethodID onFrame = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "onFrame", "([BIII)V");
    jclass threadClass = (*env)->FindClass(env, "java/lang/Thread");
    jobject thread = (*env)->CallStaticObjectMethod(env, threadClass,
            (*env)->GetStaticMethodID(env, threadClass, "currentThread", "()Ljava/lang/Thread;"));
    jmethodID isInterrupted = (*env)->GetMethodID(env, threadClass, "isInterrupted", "()Z");
    int len = FRAME_WIDTH * FRAME_HEIGHT * 3 / 2;
    jbyte *frame = malloc(len);
    memset(frame, 128, len);
    struct timespec pause = {0, 100 * 1000 * 1000};
    stopped = 0;
    while (!stopped && !(*env)->CallBooleanMethod(env, thread, isInterrupted)) {
        jbyteArray data = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, data, 0, len, frame);
        (*env)->CallVoidMethod(env, self, onFrame, data, len, FRAME_WIDTH, FRAME_HEIGHT);
        (*env)->DeleteLocalRef(env, data);
        if ((*env)->ExceptionCheck(env)) break;
        nanosleep(&pause, NULL);
    }
    free(frame);
}

JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeStopReadStream(
        JNIEnv *env, jobject self) {
    stopped = 1;
}

/* Drawing: nothing is drawn here. */
JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESInit(
        JNIEnv *env, jobject self, jfloat fps) {
}

JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESRender(
        JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeGLESResize(
        JNIEnv *env, jobject self, jint w, jint h) {
}

JNIEXPORT void JNICALL Java_com_bralelor_camera_library_previewer_HZGLFrameRenderer_nativeRelease(
        JNIEnv *env, jobject self) {
}
