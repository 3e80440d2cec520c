package com.evsalor.pancam.customer.decoder;

/**
 * A caller's own audio decoder; ICatchPancamConfig does not accept one yet.
 */
public interface ICatchIStreamAudioDecoder {
}
