package com.evsalor.reliant.customer.type;

/**
 * Caller-owned buffer that a stream provider fills with one frame, together with the frame's size
 * and presentation time.
 */
public class ICatchFrameBuffer {
    private byte[] buffer;
    private int frameSize;
    private double presentationTime;

    public ICatchFrameBuffer(int bufferSize) {
        this.buffer = new byte[bufferSize];
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setFrameSize(int frameSize) {
        this.frameSize = frameSize;
    }

    /**
     * Time in seconds from the start of the stream.
     */
    public void setPresentationTime(double presentationTime) {
        this.presentationTime = presentationTime;
    }
}
