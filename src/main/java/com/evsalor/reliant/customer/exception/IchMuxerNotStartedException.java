package com.evsalor.reliant.customer.exception;

/**
 * Thrown when movie recording is used before it was started.
 */
public class IchMuxerNotStartedException extends Exception {

    public IchMuxerNotStartedException() {
        super();
    }

    public IchMuxerNotStartedException(String message) {
        super(message);
    }
}
