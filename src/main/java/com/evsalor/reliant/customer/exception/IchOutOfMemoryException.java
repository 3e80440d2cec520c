package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a buffer exceeds the maximum length.
 */
public class IchOutOfMemoryException extends Exception {

    public IchOutOfMemoryException() {
        super();
    }

    public IchOutOfMemoryException(String message) {
        super(message);
    }
}
