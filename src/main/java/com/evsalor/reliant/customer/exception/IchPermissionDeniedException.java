package com.evsalor.reliant.customer.exception;

/**
 * Thrown when an operation is not permitted.
 */
public class IchPermissionDeniedException extends Exception {

    public IchPermissionDeniedException() {
        super();
    }

    public IchPermissionDeniedException(String message) {
        super(message);
    }
}
