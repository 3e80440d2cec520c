package com.evsalor.pancam.customer.decoder;

/**
 * A caller's own video decoder; ICatchPancamConfig does not accept one yet.
 */
public interface ICatchIStreamVideoDecoder {
}
