package com.evsalor.pancam.customer.exception;

/**
 * Thrown when a surface is removed that was never set.
 */
public class IchGLSurfaceNotSetException extends Exception {

    public IchGLSurfaceNotSetException() {
        super();
    }

    public IchGLSurfaceNotSetException(String message) {
        super(message);
    }
}
