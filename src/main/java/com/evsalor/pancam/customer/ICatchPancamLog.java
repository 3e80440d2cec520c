/*
 * Passes logging setup and log writes to static JPancamLog calls through a singleton that keeps no
 * state of its own.
 */
package com.evsalor.pancam.customer;

import com.evsalor.pancam.core.jni.JPancamLog;

public final class ICatchPancamLog {
    private static ICatchPancamLog instance = new ICatchPancamLog();

    private ICatchPancamLog() {
    }

    public static synchronized ICatchPancamLog getInstance() {
        return instance;
    }

    public void setSystemLogOutput(boolean flag) {
        JPancamLog.setSystemLogOutput(flag);
    }

    public void setFileLogPath(String path) {
        JPancamLog.setFileLogPath(path);
    }

    public void setFileLogOutput(boolean flag) {
        JPancamLog.setFileLogOutput(flag);
    }

    public void setDebugMode(boolean flag) {
        JPancamLog.setDebugMode(flag);
    }

    /**
     * The module and flag values are passed through unchecked, as are those of setLogLevel.
     */
    public void setLog(int module, boolean flag) {
        JPancamLog.setLog(module, flag);
    }

    public void setLogLevel(int module, int level) {
        JPancamLog.setLogLevel(module, level);
    }

    /**
     * The three write methods differ only in the level code handed to writeLog: 1 here, 3 for logW
     * and 5 for logE.
     */
    public void logI(String tag, String message) {
        JPancamLog.writeLog(1, tag, message);
    }

    public void logW(String tag, String message) {
        JPancamLog.writeLog(3, tag, message);
    }

    public void logE(String tag, String message) {
        JPancamLog.writeLog(5, tag, message);
    }
}
