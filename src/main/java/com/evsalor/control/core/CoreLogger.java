package com.evsalor.control.core;

import android.util.Log;

/**
 * Log output of the camera control layer.
 */
public class CoreLogger {
    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }
}
