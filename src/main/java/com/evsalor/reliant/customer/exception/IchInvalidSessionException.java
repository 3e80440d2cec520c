package com.evsalor.reliant.customer.exception;

/**
 * Thrown when the session is unknown or already released.
 */
public class IchInvalidSessionException extends Exception {

    public IchInvalidSessionException() {
        super();
    }

    public IchInvalidSessionException(String message) {
        super(message);
    }
}
