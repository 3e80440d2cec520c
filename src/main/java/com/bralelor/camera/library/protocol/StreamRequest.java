/*
 * Request that uploads a file as one framed stream. setStream wraps the caller's content in a
 * SequenceInputStream of header marker plus type 0x06, a 1024-byte info group, the content and the
 * footer marker. getTotalLength counts that whole frame, and SendStreamTask hands both to the
 * connector.
 */
package com.bralelor.camera.library.protocol;

import com.bralelor.camera.library.command.ProtocolUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Stream request for upgrading patch file.
 */
public abstract class StreamRequest extends Request {
    private String fileName;
    private long fileLength;

    /**
     * fileLength feeds both the info group and getTotalLength; it is not checked against the bytes
     * the stream yields.
     */
    public StreamRequest(String name, long fileLength) {
        this.fileName = name;
        this.fileLength = fileLength;
    }

    @Override
    protected void setStream(InputStream stream) {
        // Add headerMarker and file type flag at the beginning of this input stream.
        byte[] headerArray = ProtocolUtils.concatBytes(Protocol.headerMarker, new byte[]{0x06});
        InputStream headerStream = new ByteArrayInputStream(headerArray);
        InputStream contentStream = stream;

        byte[] messageNameByte = ProtocolUtils.toUtf8Bytes(getKey());
        byte[] requestIdByte = ProtocolUtils.toUtf8Bytes(super.getId());
        byte[] fileNameByte = ProtocolUtils.toUtf8Bytes(fileName);
        // The length is written as decimal UTF-8 text, so 2048 becomes the four characters 2048.
        byte[] fileLengthByte = ProtocolUtils.toUtf8Bytes(String.valueOf(fileLength));

        // Slots sit at multiples of 128: key at 0, request id at 128, file name at 256 and length
        // at 512; other bytes stay zero from array creation.
        byte[] fileGroupArray = new byte[1024];
        System.arraycopy(messageNameByte, 0, fileGroupArray, 0 * 128, messageNameByte.length);
        System.arraycopy(requestIdByte, 0, fileGroupArray, 1 * 128, requestIdByte.length);
        System.arraycopy(fileNameByte, 0, fileGroupArray, 2 * 128, fileNameByte.length);
        System.arraycopy(fileLengthByte, 0, fileGroupArray, 4 * 128, fileLengthByte.length);
        InputStream fileGroupStream = new ByteArrayInputStream(fileGroupArray);


        InputStream footerStream = new ByteArrayInputStream(Protocol.footerMarker);

        // header --> file info --> content stream --> footer
        Vector<InputStream> streams = new Vector<InputStream>();
        streams.add(headerStream);
        streams.add(fileGroupStream);
        streams.add(contentStream);
        streams.add(footerStream);

        Enumeration<InputStream> flowStream = streams.elements();
        // SequenceInputStream reads each part to its end before the next, so vector order is wire
        // order.
        InputStream finalStream = new SequenceInputStream(flowStream);

        super.setStream(finalStream);
    }

    long getTotalLength() {
        // For example, a 2000-byte file gives 5 + 1 + 1024 + 2000 + 6 = 3036 bytes.
        return Protocol.headerMarker.length + 1 + 1024 + fileLength + Protocol.footerMarker.length;
    }

    long getFileLength() {
        return fileLength;
    }

}
