/*
 * Stand-in for the vendor's native camera property access (JNI). Without the native library and a
 * camera no property is supported: every call reports failure.
 */
package com.evsalor.control.core.jni;

public class JCameraProperty {
    public static boolean checkCameraCapabilities_Jni(int sessionID, int propertyID) {
        return false;
    }

    public static int getCurrentCaptureDelay_Jni(int sessionID) {
        return -1;
    }

    public static int getCurrentBurstNumber_Jni(int sessionID) {
        return -1;
    }

    public static boolean setStringPropertyValue_Jni(int sessionID, int propertyID, String value) {
        return false;
    }
}
