/*
 * Stand-in for the vendor's native panorama settings (JNI). No native layer takes the settings:
 * setters report failure, getters give -1 or false.
 */
package com.evsalor.pancam.core.jni;

public class JPancamConfig {
    public static boolean setPreviewCacheParam_Jni(int param, int value) {
        return false;
    }

    public static int getPreviewCacheTime_Jni() {
        return -1;
    }

    public static boolean setSoftwareDecoder_Jni(boolean flag) {
        return false;
    }

    public static boolean setOutputCodec_Jni(int type, int value) {
        return false;
    }

    public static boolean enableDumpTransportStream_Jni(boolean enable, String path) {
        return false;
    }

    public static boolean disableDumpTransportStream_Jni(boolean flag) {
        return false;
    }

    public static boolean enableRTPOverTCP_Jni() {
        return false;
    }

    public static boolean disableRTPOverTCP_Jni() {
        return false;
    }

    public static void setExtHeadCheck_Jni(boolean enable) {
    }

    public static boolean getExtHeadCheck_jni() {
        return false;
    }
}
