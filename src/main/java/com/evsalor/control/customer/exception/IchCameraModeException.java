package com.evsalor.control.customer.exception;

/**
 * Thrown when the camera is in a mode that does not allow the operation.
 */
public class IchCameraModeException extends Exception {

    public IchCameraModeException() {
        super();
    }

    public IchCameraModeException(String message) {
        super(message);
    }
}
