/*
 * Base for JSON commands: sendRequest formats the key, the id and the subclass fragment into one
 * object and stores it as a UTF-8 payload.
 */
package com.bralelor.camera.library.command;

import com.bralelor.camera.library.protocol.CommandRequest;

public abstract class CameraCommand extends CommandRequest {
    /**
     * Return an empty string or text that starts with a comma, since the result follows requestId
     * directly.
     */
    protected abstract String buildParams();

    void sendRequest() {
        String template = "{\"messageName\":\"%s\", \"requestId\":\"%s\"%s}";
        String payload = String.format(template, getKey(), getId(), buildParams());
        setPayload(ProtocolUtils.toUtf8Bytes(payload));
    }
}
