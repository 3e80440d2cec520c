/*
 * Stand-in for the vendor's native panorama image renderer (JNI). The renderer itself is not
 * rebuilt: nothing renders to a surface and no GL renderer is created (-1). A session prepared with
 * the stand-in camera (JCamera) takes the image it is given, when the buffer holds its pixels, and
 * keeps it until it is cleared.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.control.core.jni.JCamera;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class JPancamImage {
    private static final Map<Integer, byte[]> images = new HashMap<>();

    public static boolean enableRender_Jni(int sessionID, int surfaceID)
            throws IchInvalidSessionException, IchInvalidArgumentException {
        return false;
    }

    public static int enableGLRender_Jni(int sessionID, int renderMode)
            throws IchInvalidSessionException, IchInvalidArgumentException {
        return -1;
    }

    public static synchronized boolean update_Jni(int sessionID, int format, int imageW, int imageH, byte[] buffer,
                                                  int length, float factorMove) {
        if (JCamera.getCamera_Jni(sessionID) == null || imageW <= 0 || imageH <= 0 || buffer == null
                || buffer.length < length) {
            return false;
        }
        images.put(sessionID, Arrays.copyOf(buffer, length));
        return true;
    }

    public static synchronized boolean clear_Jni(int sessionID) {
        images.remove(sessionID);
        return JCamera.getCamera_Jni(sessionID) != null;
    }
}
