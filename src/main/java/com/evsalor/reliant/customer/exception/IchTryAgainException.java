package com.evsalor.reliant.customer.exception;

/**
 * Thrown when the camera asks for the call to be repeated.
 */
public class IchTryAgainException extends Exception {

    public IchTryAgainException() {
        super();
    }

    public IchTryAgainException(String message) {
        super(message);
    }
}
