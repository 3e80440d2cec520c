package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a frame does not fit in the buffer given for it.
 */
public class IchBufferTooSmallException extends Exception {

    public IchBufferTooSmallException() {
        super();
    }

    public IchBufferTooSmallException(String message) {
        super(message);
    }
}
