/*
 * Reader-thread body started by HZGLFrameRenderer.startReading: reads the RTSP URL from
 * DeviceConfig when the thread runs and hands it to native reading.
 */
package com.bralelor.camera.library.previewer;

import com.bralelor.camera.library.protocol.DeviceConfig;

class FrameReaderTask implements Runnable {
    final HZGLFrameRenderer renderer;

    FrameReaderTask(HZGLFrameRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void run() {
        String url = DeviceConfig.getInstance().getRtspUrl();
        renderer.nativeStartReadStream(url);
    }
}
