package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a listener is removed that was never added.
 */
public class IchListenerNotExistsException extends Exception {

    public IchListenerNotExistsException() {
        super();
    }

    public IchListenerNotExistsException(String message) {
        super(message);
    }
}
