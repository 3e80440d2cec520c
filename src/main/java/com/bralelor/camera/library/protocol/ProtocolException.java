package com.bralelor.camera.library.protocol;

/**
 * Exception derived from {@code Exception}, that thrown when parsing a response packet.
 */
public class ProtocolException extends Exception{
    public ProtocolException(String info) {
        super(info);
    }
}
