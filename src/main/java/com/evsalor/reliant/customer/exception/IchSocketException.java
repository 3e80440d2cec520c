package com.evsalor.reliant.customer.exception;

/**
 * Thrown when the socket to the camera fails.
 */
public class IchSocketException extends Exception {

    public IchSocketException() {
        super();
    }

    public IchSocketException(String message) {
        super(message);
    }
}
