/*
 * Stand-in for the vendor's native logger (JNI). There is no native log to configure or write to,
 * so every call does nothing.
 */
package com.evsalor.pancam.core.jni;

public class JPancamLog {
    public static void setSystemLogOutput(boolean flag) {
    }

    public static void setFileLogPath(String path) {
    }

    public static void setFileLogOutput(boolean flag) {
    }

    public static void setDebugMode(boolean flag) {
    }

    public static void setLog(int module, boolean flag) {
    }

    public static void setLogLevel(int module, int level) {
    }

    public static void writeLog(int level, String tag, String message) {
    }
}
