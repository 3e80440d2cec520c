/*
 * Stand-in for the vendor's native panorama session engine (JNI). It hands out session IDs,
 * prepares a network session with the stand-in camera (JCamera) when that camera answers at the
 * remote address, and keeps the event listeners it is given. No camera is attached over USB.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.control.core.jni.JCamera;
import com.evsalor.pancam.core.util.event.CoreEventListener;
import com.evsalor.pancam.customer.type.ICatchGLColor;
import com.evsalor.pancam.customer.type.ICatchGLDisplayPPI;

import java.util.HashMap;
import java.util.Map;

public class JPancamSession {
    private static int nextSessionID;
    private static final Map<Integer, Map<Integer, CoreEventListener>> listeners = new HashMap<>();

    public static synchronized int createSession_Jni() {
        return nextSessionID++;
    }

    /**
     * The listener is kept under hashCode; lock asks for the engine's lock while adding.
     */
    public static synchronized boolean addEventListener_Jni(int sessionID, CoreEventListener listener, int hashCode, boolean lock) {
        Map<Integer, CoreEventListener> session = listeners.get(sessionID);
        if (session == null) {
            session = new HashMap<>();
            listeners.put(sessionID, session);
        }
        return session.put(hashCode, listener) == null;
    }

    public static synchronized boolean removeEventListener_Jni(int sessionID, int hashCode, boolean lock) {
        Map<Integer, CoreEventListener> session = listeners.get(sessionID);
        return session != null && session.remove(hashCode) != null;
    }

    public static synchronized boolean deleteSession_Jni(int sessionID) {
        listeners.remove(sessionID);
        JCamera.disconnect(sessionID);
        return true;
    }

    public static boolean prepareSession_Jni(int sessionID, String remoteIP, String localIP,
                                             ICatchGLColor color, ICatchGLDisplayPPI displayPPI) {
        return JCamera.connect(sessionID, remoteIP);
    }

    public static boolean prepareSession_Jni(int sessionID, boolean isBulk, int vendorID, int productID,
                                             int fileDescriptor, ICatchGLColor color, ICatchGLDisplayPPI displayPPI) {
        return false;
    }

    public static boolean destroySession_Jni(int sessionID) {
        return JCamera.disconnect(sessionID);
    }
}
