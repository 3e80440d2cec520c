/*
 * Stand-in for the vendor's native camera actions (JNI). Without the native library and a camera
 * nothing is captured or formatted: every call reports failure.
 */
package com.evsalor.control.core.jni;

public class JCameraAction {
    public static boolean triggerCapturePhoto_Jni(int sessionID) {
        return false;
    }

    public static boolean formatStorage_Jni(int sessionID) {
        return false;
    }
}
