package com.velbevo.FastShootPiPuls.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/*
 * Reads the frames of a motion-JPEG stream (multipart/x-mixed-replace): each frame is the bytes
 * from a JPEG start marker (FF D8) to the next end marker (FF D9); the part headers between frames
 * are skipped.
 */
public class MJpegInputStream extends FilterInputStream {

    public MJpegInputStream(InputStream in) {
        super(new BufferedInputStream(in));
    }

    /**
     * Blocks until the next whole frame has arrived. Returns null for a frame that does not decode;
     * throws EOFException when the stream ends.
     */
    public Bitmap readMJpegFrame() throws IOException {
        int previous = next();
        int current = next();
        while (!(previous == 0xFF && current == 0xD8)) {
            previous = current;
            current = next();
        }
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        frame.write(0xFF);
        frame.write(0xD8);
        while (!(previous == 0xFF && current == 0xD9)) {
            previous = current;
            current = next();
            frame.write(current);
        }
        byte[] data = frame.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private int next() throws IOException {
        int b = read();
        if (b == -1) {
            throw new EOFException("end of motion-JPEG stream");
        }
        return b;
    }
}
