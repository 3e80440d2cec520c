/*
 * Checked exception that both GL init methods declare when the instance was already initialized.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLAlreadyInitedException extends Exception {

    public IchGLAlreadyInitedException() {
        super();
    }

    public IchGLAlreadyInitedException(String message) {
        super(message);
    }
}
