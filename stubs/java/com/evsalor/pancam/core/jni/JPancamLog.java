/*
 * Stand-in for the vendor's native logger (JNI). A line of level 1 (info), 3 (warning) or 5 (error)
 * goes to the system log and, with file output on, is appended to sdk.log in the file log folder,
 * when logging is on and the level reaches the one set (debug mode writes every level). setLog and
 * setLogLevel apply to every module.
 */
package com.evsalor.pancam.core.jni;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class JPancamLog {
    private static boolean systemLog;
    private static boolean fileLog;
    private static String filePath;
    private static boolean debugMode;
    private static boolean enabled = true;
    private static int minLevel = 1;

    public static synchronized void setSystemLogOutput(boolean flag) {
        systemLog = flag;
    }

    public static synchronized void setFileLogPath(String path) {
        filePath = path;
    }

    public static synchronized void setFileLogOutput(boolean flag) {
        fileLog = flag;
    }

    public static synchronized void setDebugMode(boolean flag) {
        debugMode = flag;
    }

    public static synchronized void setLog(int module, boolean flag) {
        enabled = flag;
    }

    public static synchronized void setLogLevel(int module, int level) {
        minLevel = level;
    }

    public static synchronized void writeLog(int level, String tag, String message) {
        if (!enabled || (level < minLevel && !debugMode)) {
            return;
        }
        if (systemLog) {
            Log.println(level >= 5 ? Log.ERROR : level >= 3 ? Log.WARN : Log.INFO, tag, message);
        }
        if (fileLog && filePath != null) {
            try (FileWriter writer = new FileWriter(new File(filePath, "sdk.log"), true)) {
                writer.write(level + " " + tag + ": " + message + "\n");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
