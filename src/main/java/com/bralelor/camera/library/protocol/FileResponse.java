package com.bralelor.camera.library.protocol;

import android.util.Log;

import com.bralelor.camera.library.command.ProtocolUtils;

/**
 * File response packet, that hold the process records of the uploading file operations.
 */
public class FileResponse extends ResponsePacket {
    public String fileName;     // Response file name.
    public String pictureName;  // Picture name, e.g. IMG_3.
    public byte[] fileData;     // The final response file data.

    public FileResponse(byte[] bytes) {
        super(bytes);
    }

    @Override
    void handleFilePayload(byte[] payload) {
        // The payload must hold the 128-byte attribute groups ahead of the file data.
        if (payload.length < 1024) {
            Log.e("HZFileResponse", "File payload invalid.");
            return;
        }

        setMessageName(ProtocolUtils.bytesToString(ProtocolUtils.copyRange(payload, 0, 128)));
        setRequestId(ProtocolUtils.bytesToString(ProtocolUtils.copyRange(payload, 128, 128)));
        fileName = ProtocolUtils.bytesToString(ProtocolUtils.copyRange(payload, 256, 128));
        pictureName = ProtocolUtils.bytesToString(ProtocolUtils.copyRange(payload, 384, 128));
        fileData = ProtocolUtils.copyRange(payload, 1024, payload.length - 1024);
    }

    @Override
    void handleJsonPayload(byte[] payload) {
        
    }
}
