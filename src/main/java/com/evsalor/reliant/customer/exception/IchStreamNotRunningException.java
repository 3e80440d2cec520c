package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a stream is used before it was prepared.
 */
public class IchStreamNotRunningException extends Exception {

    public IchStreamNotRunningException() {
        super();
    }

    public IchStreamNotRunningException(String message) {
        super(message);
    }
}
