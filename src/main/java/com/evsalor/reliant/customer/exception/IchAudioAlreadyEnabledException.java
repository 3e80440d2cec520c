package com.evsalor.reliant.customer.exception;

/**
 * Thrown when audio is enabled while it is already playing.
 */
public class IchAudioAlreadyEnabledException extends Exception {

    public IchAudioAlreadyEnabledException() {
        super();
    }

    public IchAudioAlreadyEnabledException(String message) {
        super(message);
    }
}
