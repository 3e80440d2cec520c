package com.evsalor.reliant.customer.exception;

/**
 * Thrown when an argument is rejected.
 */
public class IchInvalidArgumentException extends Exception {

    public IchInvalidArgumentException() {
        super();
    }

    public IchInvalidArgumentException(String message) {
        super(message);
    }
}
