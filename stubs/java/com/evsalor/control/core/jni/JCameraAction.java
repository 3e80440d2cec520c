/*
 * Stand-in for the vendor's native camera actions (JNI): they act on the stand-in camera (JCamera)
 * that the session is prepared with, and fail for a session that has none.
 */
package com.evsalor.control.core.jni;

public class JCameraAction {
    public static boolean triggerCapturePhoto_Jni(int sessionID) {
        JCamera camera = JCamera.getCamera_Jni(sessionID);
        return camera != null && camera.capture();
    }

    public static boolean formatStorage_Jni(int sessionID) {
        JCamera camera = JCamera.getCamera_Jni(sessionID);
        return camera != null && camera.format();
    }
}
