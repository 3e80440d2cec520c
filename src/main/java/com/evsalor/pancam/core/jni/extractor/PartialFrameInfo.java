package com.evsalor.pancam.core.jni.extractor;

/**
 * Size and presentation time of a frame the native layer wrote into a caller's buffer.
 */
public class PartialFrameInfo {
    private int frameSize;
    private double presentationTime;

    public PartialFrameInfo(int frameSize, double presentationTime) {
        this.frameSize = frameSize;
        this.presentationTime = presentationTime;
    }

    public int getFrameSize() {
        return frameSize;
    }

    public double getPresentationTime() {
        return presentationTime;
    }
}
