/*
 * Stand-in for the vendor's native stream control (JNI). A control ID names a session prepared
 * with the stand-in camera (JCamera), whose stream has one image size; a snapshot is one plain frame
 * of that stream. It streams no audio; a movie record writes a file that holds the
 * record infos added while it runs. For any other ID the stream is not running.
 */
package com.evsalor.pancam.core.jni;

import com.evsalor.reliant.customer.exception.IchAudioAlreadyDisabledException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchImageSizeNotSpecifiedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchMuxerAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerNotStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerStartFailedException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JStreamControl {
    private static final ICatchImageSize imageSize = new ICatchImageSize();
    private static final Set<Integer> sized = new HashSet<>();
    private static final Map<Integer, Writer> records = new HashMap<>();

    public static synchronized void removeStreamControl_Jni(int streamControlID) {
        sized.remove(streamControlID);
        Writer record = records.remove(streamControlID);
        if (record != null) {
            try {
                record.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The camera streams no audio, so it stays off.
     */
    public static boolean enableAudio_Jni(int streamControlID) throws IchNotSupportedException {
        throw new IchNotSupportedException("the camera streams no audio");
    }

    public static boolean disableAudio_Jni(int streamControlID) throws IchAudioAlreadyDisabledException {
        throw new IchAudioAlreadyDisabledException();
    }

    public static synchronized boolean startMovieRecord_Jni(int streamControlID, String fileName, boolean needExtraData,
                                                            boolean needFakeExtraData)
            throws IchStreamNotRunningException, IchMuxerAlreadyStartedException, IchMuxerStartFailedException {
        JStreamProvider.running(streamControlID);
        if (records.containsKey(streamControlID)) {
            throw new IchMuxerAlreadyStartedException();
        }
        try {
            records.put(streamControlID, new FileWriter(fileName));
        } catch (IOException e) {
            throw new IchMuxerStartFailedException(e.getMessage());
        }
        return true;
    }

    public static synchronized boolean stopMovieRecord_Jni(int streamControlID) throws IchMuxerNotStartedException {
        Writer record = records.remove(streamControlID);
        if (record == null) {
            throw new IchMuxerNotStartedException();
        }
        try {
            record.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static synchronized boolean addMovieRecordInfo_Jni(int streamControlID, String info) throws IchMuxerNotStartedException {
        Writer record = records.get(streamControlID);
        if (record == null) {
            throw new IchMuxerNotStartedException();
        }
        try {
            record.write(info + "\n");
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static List<ICatchImageSize> getSupportedImageSizes_Jni(int streamControlID) throws IchStreamNotRunningException {
        JStreamProvider.running(streamControlID);
        List<ICatchImageSize> sizes = new ArrayList<>();
        sizes.add(imageSize);
        return sizes;
    }

    public static synchronized boolean setImageSize_Jni(int streamControlID, ICatchImageSize imageSize)
            throws IchStreamNotRunningException, IchInvalidArgumentException {
        JStreamProvider.running(streamControlID);
        if (imageSize != JStreamControl.imageSize) {
            throw new IchInvalidArgumentException("not a supported image size");
        }
        sized.add(streamControlID);
        return true;
    }

    public static synchronized boolean snapImage_Jni(int streamControlID, ICatchFrameBuffer frame, boolean isLastThenOne,
                                                     int targetImageNumberSnapped)
            throws IchStreamNotRunningException, IchImageSizeNotSpecifiedException {
        JStreamProvider.running(streamControlID);
        if (!sized.contains(streamControlID)) {
            throw new IchImageSizeNotSpecifiedException();
        }
        try {
            frame.setFrameSize(JStreamProvider.plainFrame(frame.getBuffer()));
            return true;
        } catch (IchBufferTooSmallException e) {
            return false;
        }
    }
}
