package com.bralelor.camera.library.protocol;

/**
 * All of protocols for device controlling and responses.
 */
public interface Protocol {
    /**
     * Keyed packet. Key can be used to identify a packet thus can be collected and queued to process.
     */
    interface Keyed {
        String getKey();
    }

    /**
     * Raw data packet. The resource of the packet is {@code byte[]} type, and be parsed into certain packet object.
     */
    interface Packet {

    }

    byte[] headerMarker = {0x02, 0x02, 0x02, 0x02, 0x07};       // Magic number: header marker.
    byte[] footerMarker = {0x0F, 0x0F, 0x0F, 0x0F, 0x07, 0x07}; // Magic number: footer marker.
}
