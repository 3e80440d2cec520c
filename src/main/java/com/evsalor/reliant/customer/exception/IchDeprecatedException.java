package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a deprecated API is called.
 */
public class IchDeprecatedException extends Exception {

    public IchDeprecatedException() {
        super();
    }

    public IchDeprecatedException(String message) {
        super(message);
    }
}
