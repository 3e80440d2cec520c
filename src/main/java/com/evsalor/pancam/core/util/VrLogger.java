package com.evsalor.pancam.core.util;

import android.util.Log;

/**
 * Log output of the panorama layer.
 */
public class VrLogger {
    public static void logI(String tag, String message) {
        Log.i(tag, message);
    }
}
