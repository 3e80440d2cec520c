package com.evsalor.reliant.customer.exception;

/**
 * Thrown when an audio frame is read from a closed audio stream.
 */
public class IchAudioStreamClosedException extends Exception {

    public IchAudioStreamClosedException() {
        super();
    }

    public IchAudioStreamClosedException(String message) {
        super(message);
    }
}
