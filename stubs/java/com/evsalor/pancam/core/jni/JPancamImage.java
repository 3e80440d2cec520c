/*
 * Stand-in for the vendor's native panorama image renderer (JNI). Nothing is rendered: every call
 * reports failure and no GL renderer is created (-1).
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;

public class JPancamImage {
    public static boolean enableRender_Jni(int sessionID, int surfaceID)
            throws IchInvalidSessionException, IchInvalidArgumentException {
        return false;
    }

    public static int enableGLRender_Jni(int sessionID, int renderMode)
            throws IchInvalidSessionException, IchInvalidArgumentException {
        return -1;
    }

    public static boolean update_Jni(int sessionID, int format, int imageW, int imageH, byte[] buffer,
                                     int length, float factorMove) {
        return false;
    }

    public static boolean clear_Jni(int sessionID) {
        return false;
    }
}
