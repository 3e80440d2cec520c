package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a video frame is read from a closed video stream.
 */
public class IchVideoStreamClosedException extends Exception {

    public IchVideoStreamClosedException() {
        super();
    }

    public IchVideoStreamClosedException(String message) {
        super(message);
    }
}
