package com.bralelor.camera.library.protocol;

import com.bralelor.camera.library.command.ProtocolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Request data structure:
 *
 * ------------------------------------------------------------
 * |  Header Marker  |  T  |    Payload    |  Footer Marker  |
 * ------------------------------------------------------------
 *
 * Protocol:
 *  - Header marker (5 Bytes): 0x02 0x02 0x02 0x02 0x07.
 *  - Type (1 Byte): '0x05' for JSON, '0x06' for file.
 *
 *  - Payload: For different types, the content is descripted below:
 *    <1> File type (T='0x06'):
 *        - 1024-byte group: Message Name, ID, File Name and File length at offsets 0, 128, 256 and 512,
 *                           the remaining unused bytes are filled with 0x0;
 *        - Binary file data.
 *
 *    <2> JSON type (T='0x05'):
 *        - Json content.
 *
 *  - Footer marker (6 Bytes): 0x0F 0x0F 0x0F 0x0F 0x07 0x07.
 */

public abstract class CommandRequest extends Request {
    @Override
    protected void setPayload(byte[] payload) {
        ArrayList<byte[]> byteList = new ArrayList<byte[]>();
        byteList.add(Protocol.headerMarker);
        byteList.add(new byte[]{0x05});
        byteList.add(payload);

        byteList.add(Protocol.footerMarker);

        super.setPayload(ProtocolUtils.concatByteArrays(byteList));
    }
}
