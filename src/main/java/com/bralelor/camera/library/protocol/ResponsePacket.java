package com.bralelor.camera.library.protocol;

import com.bralelor.camera.library.command.ProtocolUtils;

/**
 * Device responses
 */
public abstract class ResponsePacket implements Protocol.Packet {
    public static int prefixLength = Protocol.headerMarker.length + 1;  // The prefix length of a response package.

    private byte[] rawData;       // Raw response byte array.
    private byte[] payload;       // Payload of the response
    private int type;             // Response data type: 5 - Json, 6 - File.
    private String requestId;     // Message related request ID.
    private String messageName;

    abstract void handleJsonPayload(byte[] payload);

    abstract void handleFilePayload(byte[] payload);

    public ResponsePacket(byte[] bytes) {
        this.rawData = bytes;
    }


    /*  Accessors  */

    protected void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    protected void setMessageName(String name) {
        this.messageName = name;
    }

    public String getMessageName() {
        return messageName;
    }

    /**
     * Parse payload.
     */
    public void parse() throws ProtocolException {
        // Check payload size.
        if ( prefixLength > rawData.length) {
            throw new ProtocolException("Invalid response byte array.");
        }

        type = readType(rawData);

        // Get payload.
        int startIndex = ProtocolUtils.indexOfBytes(Protocol.headerMarker, rawData) + Protocol.headerMarker.length + 1;
        int endIndex = ProtocolUtils.indexOfBytes(Protocol.footerMarker, rawData);
        int length = endIndex == -1 ? rawData.length - startIndex : endIndex - startIndex;
        payload = ProtocolUtils.copyRange(rawData, startIndex, length);

        // Handle different data type.
        if (type == 0x06) {
            // File type
            handleFilePayload(payload);
        } else if (type == 0x05) {
            // JSON type
            handleJsonPayload(payload);
        }
    }

    public static int readType(byte[] data) {
        int headerIndex = ProtocolUtils.indexOfBytes(Protocol.headerMarker, data);
        return data[headerIndex + Protocol.headerMarker.length];
    }


    /*  Accessors  */

    public int getType() {
        return type;
    }


    public String getRequestId() {
        return requestId;
    }

}
