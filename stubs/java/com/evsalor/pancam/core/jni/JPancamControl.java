/*
 * Stand-in for the vendor's native event registration of a prepared session (JNI): it keeps the
 * listeners it is given, per session and event type, under the listener's hash code.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.util.event.CoreEventListener;

import java.util.HashMap;
import java.util.Map;

public class JPancamControl {
    private static final Map<String, CoreEventListener> listeners = new HashMap<>();

    public static synchronized boolean addEventListener_Jni(int sessionID, int type, CoreEventListener listener, int hashCode) {
        return listeners.put(sessionID + "/" + type + "/" + hashCode, listener) == null;
    }

    public static synchronized boolean removeEventListener_Jni(int sessionID, int type, int hashCode) {
        return listeners.remove(sessionID + "/" + type + "/" + hashCode) != null;
    }
}
