package com.evsalor.pancam.customer.stream;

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

/**
 * Controls a running stream: image size, snapshots, audio and recording; most calls throw
 * IchStreamNotRunningException when the stream is not running.
 */
public interface ICatchIStreamControl {


    /**
     * Gets supported image size.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchNotSupportedException This API is not supported.
     */
    List<ICatchImageSize> getSupportedImageSize()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchNotSupportedException;



    /**
     * Sets image size.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchInvalidArgumentException Illegal argument to set image size.
     * @throws IchNotSupportedException This API is not supported.
     */
    boolean setImageSize(ICatchImageSize size)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchInvalidArgumentException, IchNotSupportedException;



    /**
     * Gets an image.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchImageSizeNotSpecifiedException The screen size does not match the default video size.
     * @throws IchNotSupportedException This API is not supported.
     */
    boolean snapImage(ICatchFrameBuffer buffer, int timeout)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchImageSizeNotSpecifiedException, IchNotSupportedException;



    /**
     * Gets an image.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchImageSizeNotSpecifiedException The screen size does not match the default video size.
     * @throws IchNotSupportedException This API is not supported.
     */
    boolean snapImage(ICatchFrameBuffer buffer, boolean decode, int timeout)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchImageSizeNotSpecifiedException, IchNotSupportedException;



    /**
     * Enables audio playing.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchAudioAlreadyEnabledException This API cannot be called repeatedly when the audio is playing.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchNotSupportedException This API is not supported.
     * @throws IchInvalidArgumentException Illegal argument to set enable audio.
     */
    boolean enableAudio()
            throws IchInvalidSessionException, IchAudioAlreadyEnabledException, IchTransportException, IchNotSupportedException, IchInvalidArgumentException;



    /**
     * Disables audio playing.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchAudioAlreadyDisabledException This API cannot be called repeatedly when the audio is stopped.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchNotSupportedException This API is not supported.
     * @throws IchInvalidArgumentException Illegal argument to set disable audio.
     */
    boolean disableAudio()
            throws IchInvalidSessionException, IchAudioAlreadyDisabledException, IchTransportException, IchNotSupportedException, IchInvalidArgumentException;



    /**
     * Starts movie recording.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchMuxerAlreadyStartedException This API cannot be called again while movie recording is going on.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchMuxerStartFailedException Movie recording failed to start.
     */
    boolean startMovieRecord(String fileName, boolean splitOption)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchMuxerAlreadyStartedException, IchMuxerStartFailedException;



    /**
     * Starts movie recording.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchMuxerAlreadyStartedException This API cannot be called again while movie recording is going on.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchMuxerStartFailedException Movie recording failed to start.
     */
    boolean startMovieRecord(String fileName, boolean splitOption, boolean withLocalFile)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchMuxerAlreadyStartedException, IchMuxerStartFailedException;



    /**
     * Stops movie recording.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchMuxerNotStartedException Movie recording stops or has not started yet.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     */
    boolean stopMovieRecord()
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchMuxerNotStartedException;



    /**
     * Adds a media information to mp4 file.
     * @throws IchInvalidSessionException Failed to operate StreamControl instance, because it has been released.
     * @throws IchTransportException This API cannot be called because the transportation channel has been broken.
     * @throws IchMuxerNotStartedException Movie recording stops or has not started yet.
     */
    boolean addMovieRecordInfo(String info)
            throws IchInvalidSessionException, IchTransportException, IchStreamNotRunningException, IchMuxerNotStartedException;

}
