package com.evsalor.reliant.customer.exception;

/**
 * Thrown when movie recording cannot be started.
 */
public class IchMuxerStartFailedException extends Exception {

    public IchMuxerStartFailedException() {
        super();
    }

    public IchMuxerStartFailedException(String message) {
        super(message);
    }
}
