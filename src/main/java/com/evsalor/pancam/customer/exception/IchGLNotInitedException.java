/*
 * Checked exception that GL operations declare when they are called before init has set up the
 * instance.
 */
package com.evsalor.pancam.customer.exception;

public class IchGLNotInitedException extends Exception {

    public IchGLNotInitedException() {
        super();
    }

    public IchGLNotInitedException(String message) {
        super(message);
    }
}
