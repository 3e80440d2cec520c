package com.evsalor.reliant.customer.exception;

/**
 * Thrown when an operation or format is not supported.
 */
public class IchNotSupportedException extends Exception {

    public IchNotSupportedException() {
        super();
    }

    public IchNotSupportedException(String message) {
        super(message);
    }
}
