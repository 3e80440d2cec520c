package com.evsalor.pancam.customer.exception;

/**
 * Thrown when a surface is set twice on the renderer.
 */
public class IchGLSurfaceAlreadySetException extends Exception {

    public IchGLSurfaceAlreadySetException() {
        super();
    }

    public IchGLSurfaceAlreadySetException(String message) {
        super(message);
    }
}
