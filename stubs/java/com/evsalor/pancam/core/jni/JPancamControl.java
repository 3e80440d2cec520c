/*
 * Stand-in for the vendor's native event registration (JNI). No native session exists, so nothing
 * is registered and every call reports failure.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.pancam.core.util.event.CoreEventListener;

public class JPancamControl {
    public static boolean addEventListener_Jni(int sessionID, int type, CoreEventListener listener, int hashCode) {
        return false;
    }

    public static boolean removeEventListener_Jni(int sessionID, int type, int hashCode) {
        return false;
    }
}
