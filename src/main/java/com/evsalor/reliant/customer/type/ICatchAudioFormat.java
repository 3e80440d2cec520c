package com.evsalor.reliant.customer.type;

/**
 * Describes one audio stream; it is only handed from the native layer to the caller.
 */
public class ICatchAudioFormat {
}
