/*
 * Stand-in for the vendor's native stream control (JNI). No stream runs: every call reports
 * failure and no image sizes are supported.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;

import java.util.ArrayList;
import java.util.List;

public class JStreamControl {
    public static void removeStreamControl_Jni(int streamControlID) {
    }

    public static boolean enableAudio_Jni(int streamControlID) {
        return false;
    }

    public static boolean disableAudio_Jni(int streamControlID) {
        return false;
    }

    public static boolean startMovieRecord_Jni(int streamControlID, String fileName, boolean needExtraData,
                                               boolean needFakeExtraData) {
        return false;
    }

    public static boolean stopMovieRecord_Jni(int streamControlID) {
        return false;
    }

    public static boolean addMovieRecordInfo_Jni(int streamControlID, String info) {
        return false;
    }

    public static List<ICatchImageSize> getSupportedImageSizes_Jni(int streamControlID) {
        return new ArrayList<>();
    }

    public static boolean setImageSize_Jni(int streamControlID, ICatchImageSize imageSize) {
        return false;
    }

    public static boolean snapImage_Jni(int streamControlID, ICatchFrameBuffer frame, boolean isLastThenOne,
                                        int targetImageNumberSnapped) {
        return false;
    }
}
