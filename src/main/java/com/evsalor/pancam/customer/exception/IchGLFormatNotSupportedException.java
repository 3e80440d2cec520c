/*
 * Checked exception that the GL setFormat method declares when it rejects a stream's width and
 * height format.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLFormatNotSupportedException extends Exception {

    public IchGLFormatNotSupportedException() {
        super();
    }

    public IchGLFormatNotSupportedException(String message) {
        super(message);
    }
}
