package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a listener is added twice for the same key.
 */
public class IchListenerExistsException extends Exception {

    public IchListenerExistsException() {
        super();
    }

    public IchListenerExistsException(String message) {
        super(message);
    }
}
