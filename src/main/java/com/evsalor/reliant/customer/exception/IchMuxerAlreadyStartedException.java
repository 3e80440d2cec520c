package com.evsalor.reliant.customer.exception;

/**
 * Thrown when movie recording is started while it is running.
 */
public class IchMuxerAlreadyStartedException extends Exception {

    public IchMuxerAlreadyStartedException() {
        super();
    }

    public IchMuxerAlreadyStartedException(String message) {
        super(message);
    }
}
