package com.evsalor.pancam.customer.stream;

import com.evsalor.reliant.customer.exception.IchAudioStreamClosedException;
import com.evsalor.reliant.customer.exception.IchBufferTooSmallException;
import com.evsalor.reliant.customer.exception.IchDeprecatedException;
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

/**
 * Pulls formats and frames from a prepared stream. The overloads without a stream number act on
 * the default stream, and the ones with a number choose among several.
 */
public interface ICatchIStreamProvider {

    /**
     * Gets video stream formats
     *
     * @return the ICatchVideoFormat list
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    List<ICatchVideoFormat> getVideoFormats()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets video stream format
     *
     * @return the ICatchVideoFormat
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    ICatchVideoFormat getVideoFormat()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets video stream format
     *
     * @param streamNo the video stream number.
     * @return the ICatchVideoFormat
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    ICatchVideoFormat getVideoFormat(int streamNo)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Checks whether Preview/Playback contains any video stream.
     *
     * @return the boolean result
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    boolean containsVideoStream()
            throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets next video frame data.
     * For Preview/Playback, default stream
     *
     * @param frameBuffer the buffer that will hold the frame data.
     * @return the boolean result
     * @throws IchTransportException            This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException       Failed to operate StreamControl instance, because it has been released.
     * @throws IchVideoStreamClosedException    Operation failed because the video stream has been closed.
     * @throws IchStreamNotRunningException     The previous action did not call the prepare phase.
     * @throws IchTryAgainException             Fetch failed, try to fetch the frame again.
     * @throws IchBufferTooSmallException       Frame buffer is too small to accept this frame data.
     * @throws IchPbStreamPausedException       Playback stream has been paused.
     */
    boolean getNextVideoFrame(ICatchFrameBuffer frameBuffer)
            throws IchVideoStreamClosedException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets next video frame data.
     *
     * @param streamNo the video stream number.
     * @param frameBuffer the buffer that will hold the frame data.
     * @return the boolean result
     * @throws IchTransportException            This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException       Failed to operate StreamControl instance, because it has been released.
     * @throws IchVideoStreamClosedException    Operation failed because the video stream has been closed.
     * @throws IchStreamNotRunningException     The previous action did not call the prepare phase.
     * @throws IchTryAgainException             Fetch failed, try to fetch the frame again.
     * @throws IchBufferTooSmallException       Frame buffer is too small to accept this frame data.
     * @throws IchPbStreamPausedException       Playback stream has been paused.
     */
    boolean getNextVideoFrame(int streamNo, ICatchFrameBuffer frameBuffer)
            throws IchVideoStreamClosedException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;




    /**
     * Gets audio stream formats
     *
     * @return the ICatchAudioFormat  formats
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    List<ICatchAudioFormat> getAudioFormats()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets audio stream format
     *
     * @return the ICatchAudioFormat
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    ICatchAudioFormat getAudioFormat()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Gets audio stream format
     *
     * @param audioStreamNo the audio stream number.
     * @return the ICatchAudioFormat
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    ICatchAudioFormat getAudioFormat(int audioStreamNo)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchDeprecatedException;


    /**
     * Checks whether the stream contains any audio stream
     *
     * @return the boolean result
     * @throws IchTransportException        This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException   Failed to operate StreamControl instance, because it has been released.
     * @throws IchStreamNotRunningException The previous action did not call the prepare phase.
     */
    boolean containsAudioStream()
            throws IchTransportException, IchInvalidSessionException, IchStreamNotRunningException, IchDeprecatedException;




    /**
     * Gets next audio frame data.
     *
     * @param streamNo the audio stream number.
     * @param frameBuffer the buffer that will hold the frame data.
     * @return the boolean result
     * @throws IchTransportException            This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException       Failed to operate StreamControl instance, because it has been released.
     * @throws IchAudioStreamClosedException    Operation failed because the audio stream has been closed.
     * @throws IchStreamNotRunningException     The previous action did not call the prepare phase.
     * @throws IchTryAgainException             Fetch failed, try to fetch the frame again.
     * @throws IchBufferTooSmallException       Frame buffer is too small to accept this frame data.
     * @throws IchPbStreamPausedException       Playback stream has been paused.
     */
    boolean getNextAudioFrame(int streamNo, ICatchFrameBuffer frameBuffer)
            throws IchTransportException, IchAudioStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException, IchDeprecatedException;


    /**
     * Gets next audio frame data.
     *
     * @param frameBuffer the buffer that will hold the frame data.
     * @return the boolean result
     * @throws IchTransportException            This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidSessionException       Failed to operate StreamControl instance, because it has been released.
     * @throws IchAudioStreamClosedException    Operation failed because the audio stream has been closed.
     * @throws IchStreamNotRunningException     The previous action did not call the prepare phase.
     * @throws IchTryAgainException             Fetch failed, try to fetch the frame again.
     * @throws IchBufferTooSmallException       Frame buffer is too small to accept this frame data.
     * @throws IchPbStreamPausedException       Playback stream has been paused.
     */
    boolean getNextAudioFrame(ICatchFrameBuffer frameBuffer)
            throws IchTransportException, IchAudioStreamClosedException,
            IchStreamNotRunningException, IchTryAgainException, IchInvalidSessionException,
            IchBufferTooSmallException, IchPbStreamPausedException, IchDeprecatedException;


}
