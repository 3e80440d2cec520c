/*
 * Receives preview frames after calibration, with the corrected width and height.
 */
package com.bralelor.camera.library.previewer;

public interface HZICalibratedFrameCallback {
    void onCalibratedFrame(byte[] data, int w, int h);
}
