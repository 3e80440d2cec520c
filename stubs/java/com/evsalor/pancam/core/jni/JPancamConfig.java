/*
 * Stand-in for the vendor's native panorama settings (JNI): it keeps each setting it is given and
 * reads it back. Param 0 of the preview cache is its time in milliseconds. A transport stream dump
 * needs an existing folder.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.reliant.customer.exception.IchNoSuchPathException;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class JPancamConfig {
    private static final Map<Integer, Integer> previewCache = new HashMap<>();
    private static final Map<Integer, Integer> outputCodecs = new HashMap<>();
    private static boolean softwareDecoder;
    private static String dumpPath;
    private static boolean rtpOverTcp;
    private static boolean extHeadCheck;

    public static synchronized boolean setPreviewCacheParam_Jni(int param, int value) {
        previewCache.put(param, value);
        return true;
    }

    public static synchronized int getPreviewCacheTime_Jni() {
        Integer time = previewCache.get(0);
        return time == null ? 0 : time;
    }

    public static synchronized boolean setSoftwareDecoder_Jni(boolean flag) {
        softwareDecoder = flag;
        return true;
    }

    public static synchronized boolean setOutputCodec_Jni(int type, int value) {
        outputCodecs.put(type, value);
        return true;
    }

    public static synchronized boolean enableDumpTransportStream_Jni(boolean enable, String path)
            throws IchNoSuchPathException {
        File folder = new File(path).getAbsoluteFile().getParentFile();
        if (folder == null || !folder.isDirectory()) {
            throw new IchNoSuchPathException(path);
        }
        dumpPath = enable ? path : null;
        return true;
    }

    public static synchronized boolean disableDumpTransportStream_Jni(boolean flag) {
        dumpPath = null;
        return true;
    }

    public static synchronized boolean enableRTPOverTCP_Jni() {
        rtpOverTcp = true;
        return true;
    }

    public static synchronized boolean disableRTPOverTCP_Jni() {
        rtpOverTcp = false;
        return true;
    }

    public static synchronized void setExtHeadCheck_Jni(boolean enable) {
        extHeadCheck = enable;
    }

    public static synchronized boolean getExtHeadCheck_jni() {
        return extHeadCheck;
    }
}
