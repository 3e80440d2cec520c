package com.evsalor.pancam.customer.type;

/**
 * A panorama picture held as raw pixel data in the given format (148-151, see VrImageRAW).
 */
public class ICatchGLImageRaw {
    private int format;
    private int imageW;
    private int imageH;
    private byte[] buffer;

    public ICatchGLImageRaw(int format, int imageW, int imageH, byte[] buffer) {
        this.format = format;
        this.imageW = imageW;
        this.imageH = imageH;
        this.buffer = buffer;
    }

    public int getFormat() {
        return format;
    }

    public int getImageW() {
        return imageW;
    }

    public int getImageH() {
        return imageH;
    }

    public byte[] getBuffer() {
        return buffer;
    }
}
