package com.evsalor.control.customer.exception;

/**
 * Thrown when a camera property cannot be read or written.
 */
public class IchDevicePropException extends Exception {

    public IchDevicePropException() {
        super();
    }

    public IchDevicePropException(String message) {
        super(message);
    }
}
