/*
 * Wraps one native stream-provider handle, reading stream presence, formats and frames from it
 * through JStreamProvider. The no-argument overloads read the default video stream number and
 * audio stream 0. For a frame read, the caller's frame buffer goes to native code, and the
 * returned value is decoded by DataTypeUtil into a size and a presentation time, which are copied
 * onto the frame only when the size is positive. The native provider is removed by
 * releaseResource, or by finalize if releaseResource never ran.
 */
package com.evsalor.pancam.core.feature.stream;

import com.evsalor.pancam.core.jni.JStreamProvider;
import com.evsalor.pancam.core.jni.extractor.DataTypeUtil;
import com.evsalor.pancam.core.jni.extractor.PartialFrameInfo;
import com.evsalor.pancam.customer.stream.ICatchIStreamProvider;
import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchPbStreamPausedException;
import com.evsalor.reliant.customer.exception.IchStreamNotRunningException;
import com.evsalor.reliant.customer.exception.IchTransportException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.exception.IchVideoStreamClosedException;
import com.evsalor.reliant.customer.type.ICatchAudioFormat;
import com.evsalor.reliant.customer.type.ICatchFrameBuffer;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.List;

public class ICatchStreamProvider implements ICatchIStreamProvider {
	private int streamProviderID;
	/**
	 * Set by releaseResource so that finalize does not remove the native provider a second time.
	 */
	private boolean released;

	public ICatchStreamProvider(int streamProviderID) {
		this.streamProviderID = streamProviderID;
	}

	/**
	 * Native removal also runs on garbage collection, unless releaseResource already did it.
	 */
	public void finalize(){
		try {
			// A Throwable from the superclass finalizer is printed and swallowed so that native
			// removal still happens.
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		if (!released) {
			JStreamProvider.removeStreamProvider_Jni(streamProviderID);
		}
	}
	
	public void releaseResource() {
	    // After this the ID still reaches native code if other methods are called; only finalize
	    // checks the flag.
	    JStreamProvider.removeStreamProvider_Jni(streamProviderID);
	    released = true;
	}
	
	@Override
	public boolean containsVideoStream() throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException {
		return JStreamProvider.containsVideoStream_Jni(streamProviderID);
	}

	@Override
	public boolean containsAudioStream() throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException {
		return JStreamProvider.containsAudioStream_Jni(streamProviderID);
	}

	@Override
	public ICatchVideoFormat getVideoFormat() throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		// Stream 0 is the one used by the no-argument overloads.
		return getVideoFormat(ICatchVideoFormat.DEFAULT_VIDEO_STREAM_NO);
	}

	@Override
	public ICatchVideoFormat getVideoFormat(int streamNo) throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		return JStreamProvider.getVideoFormat_Jni(streamProviderID, streamNo);
	}

	@Override
	public List<ICatchVideoFormat> getVideoFormats() throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		return JStreamProvider.getVideoFormats_Jni(streamProviderID);
	}

	@Override
	public ICatchAudioFormat getAudioFormat() throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		// Audio uses a literal 0 where the video overloads use DEFAULT_VIDEO_STREAM_NO.
		return getAudioFormat(0);
	}

	@Override
	public ICatchAudioFormat getAudioFormat(int streamNo) throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		return JStreamProvider.getAudioFormat_Jni(streamProviderID, streamNo);
	}

	@Override
	public List<ICatchAudioFormat> getAudioFormats() throws IchInvalidSessionException, IchStreamNotRunningException, IchTransportException {
		return JStreamProvider.getAudioFormats_Jni(streamProviderID);
	}

	@Override
	public boolean getNextVideoFrame(ICatchFrameBuffer frame) throws IchTransportException, IchVideoStreamClosedException, IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException, IchBufferTooSmallException, IchPbStreamPausedException {
		return getNextVideoFrame(ICatchVideoFormat.DEFAULT_VIDEO_STREAM_NO, frame);
	}

	@Override
	public boolean getNextVideoFrame(int streamNo, ICatchFrameBuffer frame) throws IchTransportException, IchVideoStreamClosedException, IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException, IchBufferTooSmallException, IchPbStreamPausedException {
		// The frame's own buffer goes to the native read, and DataTypeUtil converts the returned
		// value into a PartialFrameInfo holding the frame size and presentation time.
		PartialFrameInfo frameInfo = DataTypeUtil.toPartialFrameInfo(JStreamProvider.getNextVideoFrame_Jni(streamProviderID, streamNo, frame.getBuffer()));
		// A null result or a size of zero or less returns false and leaves the frame's size and
		// time as they were, so callers must check the return value before reading them.
		if (frameInfo == null || frameInfo.getFrameSize() <= 0) {
			return false;
		}
		// Size and presentation time are set only on this success path, in this order, from the
		// same decoded result.
		frame.setFrameSize(frameInfo.getFrameSize());
		frame.setPresentationTime(frameInfo.getPresentationTime());
		return true;
	}

	@Override
	public boolean getNextAudioFrame(ICatchFrameBuffer frame) throws IchTransportException, IchAudioStreamClosedException, IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException, IchBufferTooSmallException, IchPbStreamPausedException {
		return getNextAudioFrame(0, frame);
	}

	@Override
	public boolean getNextAudioFrame(int streamNo, ICatchFrameBuffer frame) throws IchTransportException, IchAudioStreamClosedException, IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException, IchBufferTooSmallException, IchPbStreamPausedException {
		// Same decoding and failure rule as the video read, applied to the requested audio stream.
		PartialFrameInfo frameInfo = DataTypeUtil.toPartialFrameInfo(JStreamProvider.getNextAudioFrame_Jni(streamProviderID, streamNo, frame.getBuffer()));
		if (frameInfo == null || frameInfo.getFrameSize() <= 0) {
			return false;
		}
		frame.setFrameSize(frameInfo.getFrameSize());
		frame.setPresentationTime(frameInfo.getPresentationTime());
		return true;
	}
}
