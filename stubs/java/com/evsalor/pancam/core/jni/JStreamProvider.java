/*
 * Stand-in for the vendor's native stream provider (JNI). A provider ID names a session prepared
 * with the stand-in camera (JCamera), which streams plain frames: stream 0 is 64x32 RGBA (format
 * 149) at 30 frames a second, each frame one grey; it has no audio. For any other ID the stream is
 * not running.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.control.core.jni.JCamera;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JStreamProvider {
    static final int FRAME_WIDTH = 64;
    static final int FRAME_HEIGHT = 32;
    private static final int FRAME_RATE = 30;
    private static final Map<Integer, Integer> framesSent = new HashMap<>();

    static void running(int streamID) throws IchStreamNotRunningException {
        if (JCamera.getCamera_Jni(streamID) == null) {
            throw new IchStreamNotRunningException("no camera streams for " + streamID);
        }
    }

    /**
     * Fills buffer with one plain frame and gives its size.
     */
    static int plainFrame(byte[] buffer) throws IchBufferTooSmallException {
        int size = FRAME_WIDTH * FRAME_HEIGHT * 4;
        if (buffer.length < size) {
            throw new IchBufferTooSmallException("a frame needs " + size + " bytes");
        }
        Arrays.fill(buffer, 0, size, (byte) 0x80);
        return size;
    }

    public static synchronized void removeStreamProvider_Jni(int streamProviderID) {
        framesSent.remove(streamProviderID);
    }

    public static boolean containsVideoStream_Jni(int streamProviderID) throws IchStreamNotRunningException {
        running(streamProviderID);
        return true;
    }

    public static boolean containsAudioStream_Jni(int streamProviderID) throws IchStreamNotRunningException {
        running(streamProviderID);
        return false;
    }

    public static ICatchVideoFormat getVideoFormat_Jni(int streamProviderID, int streamNo) throws IchStreamNotRunningException {
        running(streamProviderID);
        return streamNo == 0 ? new ICatchVideoFormat(149, FRAME_WIDTH, FRAME_HEIGHT, FRAME_RATE) : null;
    }

    public static List<ICatchVideoFormat> getVideoFormats_Jni(int streamProviderID) throws IchStreamNotRunningException {
        return new ArrayList<>(Collections.singletonList(getVideoFormat_Jni(streamProviderID, 0)));
    }

    public static ICatchAudioFormat getAudioFormat_Jni(int streamProviderID, int streamNo) throws IchStreamNotRunningException {
        running(streamProviderID);
        return null;
    }

    public static List<ICatchAudioFormat> getAudioFormats_Jni(int streamProviderID) throws IchStreamNotRunningException {
        running(streamProviderID);
        return new ArrayList<>();
    }

    /**
     * The frame's size and presentation time in seconds as JSON, e.g. {"frameSize":8192,"presentationTime":0.5};
     * null when stream streamNo has no frames.
     */
    public static synchronized String getNextVideoFrame_Jni(int streamProviderID, int streamNo, byte[] buffer)
            throws IchStreamNotRunningException, IchBufferTooSmallException {
        running(streamProviderID);
        if (streamNo != 0) {
            return null;
        }
        int size = plainFrame(buffer);
        Integer sent = framesSent.get(streamProviderID);
        sent = sent == null ? 0 : sent;
        framesSent.put(streamProviderID, sent + 1);
        return "{\"frameSize\":" + size + ",\"presentationTime\":" + (double) sent / FRAME_RATE + "}";
    }

    public static String getNextAudioFrame_Jni(int streamProviderID, int streamNo, byte[] buffer) throws IchStreamNotRunningException {
        running(streamProviderID);
        return null;
    }
}
