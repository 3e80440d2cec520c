package com.evsalor.reliant.customer.exception;

/**
 * Thrown when a frame is read from a paused playback stream.
 */
public class IchPbStreamPausedException extends Exception {

    public IchPbStreamPausedException() {
        super();
    }

    public IchPbStreamPausedException(String message) {
        super(message);
    }
}
