/*
 * Receives each raw frame read from the stream, with its length and size.
 */
package com.bralelor.camera.library.previewer;

/**
 * 视频流裸数据回调接口
 */
public interface HZIFrameCallback {
    void onFrame(byte[] data, int len, int width, int height);
}
