package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a path does not exist.
 */
public class IchNoSuchPathException extends Exception {

    public IchNoSuchPathException() {
        super();
    }

    public IchNoSuchPathException(String message) {
        super(message);
    }
}
