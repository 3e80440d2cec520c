/*
 * Stand-in for the vendor's native stream provider (JNI). No stream runs: there are no streams,
 * formats or frames (null frame info means no frame).
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.ArrayList;
import java.util.List;

public class JStreamProvider {
    public static void removeStreamProvider_Jni(int streamProviderID) {
    }

    public static boolean containsVideoStream_Jni(int streamProviderID) {
        return false;
    }

    public static boolean containsAudioStream_Jni(int streamProviderID) {
        return false;
    }

    public static ICatchVideoFormat getVideoFormat_Jni(int streamProviderID, int format) {
        return null;
    }

    public static List<ICatchVideoFormat> getVideoFormats_Jni(int streamProviderID) {
        return new ArrayList<>();
    }

    public static ICatchAudioFormat getAudioFormat_Jni(int streamProviderID, int format) {
        return null;
    }

    public static List<ICatchAudioFormat> getAudioFormats_Jni(int streamProviderID) {
        return new ArrayList<>();
    }

    public static String getNextVideoFrame_Jni(int streamProviderID, int format, byte[] buffer) {
        return null;
    }

    public static String getNextAudioFrame_Jni(int streamProviderID, int format, byte[] buffer) {
        return null;
    }
}
