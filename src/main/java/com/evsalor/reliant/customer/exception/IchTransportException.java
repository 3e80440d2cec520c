package com.evsalor.reliant.customer.exception;

/**
 * Thrown when the transport is broken or not supported.
 */
public class IchTransportException extends Exception {

    public IchTransportException() {
        super();
    }

    public IchTransportException(String message) {
        super(message);
    }
}
