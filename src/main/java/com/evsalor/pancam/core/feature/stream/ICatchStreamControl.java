/*
 * Wraps one native stream-control handle and forwards each audio, recording, image-size and
 * snapshot call to JStreamControl using that handle's integer ID. The native control is removed
 * either explicitly by releaseResource or, if that never ran, when the object is finalized. The
 * released flag is the only state shared between the two paths, and it stops finalize from
 * removing the control again. Return values and exceptions come straight from the native calls.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamControl;
import com.evsalor.pancam.customer.stream.ICatchIStreamControl;
import com.evsalor.reliant.customer.exception.IchAudioAlreadyDisabledException;
import com.evsalor.reliant.customer.exception.IchAudioAlreadyEnabledException;
import com.evsalor.reliant.customer.exception.IchImageSizeNotSpecifiedException;
import com.evsalor.reliant.customer.exception.IchInvalidArgumentException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchMuxerAlreadyStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerNotStartedException;
import com.evsalor.reliant.customer.exception.IchMuxerStartFailedException;
import com.evsalor.reliant.customer.exception.IchNotSupportedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchImageSize;

import java.util.List;

public class ICatchStreamControl implements ICatchIStreamControl {
	/**
	 * Passed unchanged to every native call; nothing here checks that it is valid.
	 */
	private int streamControlID;
	/**
	 * Written only by releaseResource and read only by finalize.
	 */
	private boolean released;

	public ICatchStreamControl(int streamControlID) {
		this.streamControlID = streamControlID;
	}

	/**
	 * Frees the native control on garbage collection as well, unless releaseResource already did.
	 */
	public void finalize(){
		try {
			// Any Throwable from super.finalize() is printed and swallowed, so the native removal
			// below still runs.
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (!released) {
			JStreamControl.removeStreamControl_Jni(streamControlID);
		}
	}

    /**
     * Sets released so that finalize skips the native removal. Methods called after this still
     * pass the same ID to native code, and nothing prevents a second call.
     */
    public void releaseResource(){
        JStreamControl.removeStreamControl_Jni(streamControlID);
        released = true;
    }
	
	public boolean enableAudio() throws IchInvalidSessionException,
			IchAudioAlreadyEnabledException, IchTransportException,
			IchNotSupportedException, IchInvalidArgumentException {
		return JStreamControl.enableAudio_Jni(streamControlID);
	}
	
	public boolean disableAudio() throws IchInvalidSessionException,
			IchAudioAlreadyDisabledException, IchTransportException,
			IchNotSupportedException, IchInvalidArgumentException {
		return JStreamControl.disableAudio_Jni(streamControlID);
	}
	
	public boolean startMovieRecord(String fileName, boolean needExtraData) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchMuxerAlreadyStartedException, IchMuxerStartFailedException {
		// The two-argument form uses false for needFakeExtraData.
		return startMovieRecord(fileName, needExtraData, false);
	}
	
	public boolean startMovieRecord(String fileName, boolean needExtraData, boolean needFakeExtraData) throws IchInvalidSessionException,
	IchTransportException, IchStreamNotRunningException,
	IchMuxerAlreadyStartedException, IchMuxerStartFailedException {
		return JStreamControl.startMovieRecord_Jni(streamControlID, fileName, needExtraData, needFakeExtraData);
	}
	
	public boolean stopMovieRecord() throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchMuxerNotStartedException {
		return JStreamControl.stopMovieRecord_Jni(streamControlID);
	}
	
	public boolean addMovieRecordInfo(String info) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchMuxerNotStartedException {
		return JStreamControl.addMovieRecordInfo_Jni(streamControlID, info);
	}
	
	public List<ICatchImageSize> getSupportedImageSize() throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchNotSupportedException {
		return JStreamControl.getSupportedImageSizes_Jni(streamControlID);
	}
	
	public boolean setImageSize(ICatchImageSize imageSize) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchInvalidArgumentException, IchNotSupportedException {
		return JStreamControl.setImageSize_Jni(streamControlID, imageSize);
	}
	
	public boolean snapImage(ICatchFrameBuffer frame,
			int targetImageNumberSnapped) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchImageSizeNotSpecifiedException, IchNotSupportedException {
		// This form always passes true for isLastThenOne.
		return JStreamControl.snapImage_Jni(streamControlID, frame, true, targetImageNumberSnapped);
	}
	
	public boolean snapImage(ICatchFrameBuffer frame, boolean isLastThenOne,
			int targetImageNumberSnapped) throws IchInvalidSessionException,
			IchTransportException, IchStreamNotRunningException,
			IchImageSizeNotSpecifiedException, IchNotSupportedException {
		return JStreamControl.snapImage_Jni(streamControlID, frame, isLastThenOne, targetImageNumberSnapped);
	}
}
