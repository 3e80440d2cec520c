package com.evsalor.reliant.customer.exception;

/**
 * Thrown when audio is disabled while it is already off.
 */
public class IchAudioAlreadyDisabledException extends Exception {

    public IchAudioAlreadyDisabledException() {
        super();
    }

    public IchAudioAlreadyDisabledException(String message) {
        super(message);
    }
}
