/*
 * Stand-in for the vendor's native panorama session engine (JNI). Without the native library and
 * a camera no session can be made: every call reports failure.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.util.event.CoreEventListener;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;

public class JPancamSession {
    /**
     * -1: no native session.
     */
    public static int createSession_Jni() {
        return -1;
    }

    public static boolean addEventListener_Jni(int sessionID, CoreEventListener listener, int hashCode, boolean lock) {
        return false;
    }

    public static boolean removeEventListener_Jni(int sessionID, int hashCode, boolean lock) {
        return false;
    }

    public static boolean deleteSession_Jni(int sessionID) {
        return false;
    }

    public static boolean prepareSession_Jni(int sessionID, String remoteIP, String localIP,
                                             ICatchGLColor color, ICatchGLDisplayPPI displayPPI) {
        return false;
    }

    public static boolean prepareSession_Jni(int sessionID, boolean isBulk, int vendorID, int productID,
                                             int fileDescriptor, ICatchGLColor color, ICatchGLDisplayPPI displayPPI) {
        return false;
    }

    public static boolean destroySession_Jni(int sessionID) {
        return false;
    }
}
