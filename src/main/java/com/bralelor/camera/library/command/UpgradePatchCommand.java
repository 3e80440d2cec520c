/*
 * Describes a streamed upgrade upload under the fixed name turnUpdate.tar.gz, with the caller's
 * size and stream, and builds no JSON itself; parseEvent maps recvUpgradePatch to kUnknown.
 */
package com.bralelor.camera.library.command;

import java.io.InputStream;

import com.bralelor.camera.library.protocol.StreamRequest;

public class UpgradePatchCommand extends StreamRequest {

    public UpgradePatchCommand(InputStream inputStream, long fileSize) {
        super("turnUpdate.tar.gz", fileSize);
        setStream(inputStream);
    }

    @Override
    public String getKey() {
        return "recvUpgradePatch";
    }
}
