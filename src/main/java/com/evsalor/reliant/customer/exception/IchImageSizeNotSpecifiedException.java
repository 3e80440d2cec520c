package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a snap is asked for before an image size is set.
 */
public class IchImageSizeNotSpecifiedException extends Exception {

    public IchImageSizeNotSpecifiedException() {
        super();
    }

    public IchImageSizeNotSpecifiedException(String message) {
        super(message);
    }
}
