package com.evsalor.pancam.customer.exception;

/**
 * Thrown when a panorama type is not supported by the renderer.
 */
public class IchGLPanoramaTypeNotSupportedException extends Exception {

    public IchGLPanoramaTypeNotSupportedException() {
        super();
    }

    public IchGLPanoramaTypeNotSupportedException(String message) {
        super(message);
    }
}
