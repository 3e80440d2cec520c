/*
 * Wraps a file transfer callback so that the stream being read is closed once the transfer ends.
 * Success and failure go to the wrapped callback first, and the stream is closed afterwards.
 * Progress is only forwarded. A failed close is logged and not reported.
 */
package com.bralelor.camera.library.cameramanager;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

class StreamClosingCallback implements HZIFileTransferResultCallback {
    final HZIFileTransferResultCallback callback;
    final InputStream stream;

    StreamClosingCallback(HZFirmwareManager manager, HZIFileTransferResultCallback callback, InputStream inputStream) {
        this.callback = callback;
        this.stream = inputStream;
    }

    /**
     * A null stream is skipped.
     */
    private void closeStream() {
        if (this.stream != null) {
            try {
                this.stream.close();
            } catch (IOException e) {
                Log.w("HZFirmwareManager", "Close firmware stream failed.");
            }
        }
    }

    @Override
    public void onFailed(HZCameraEvent event, int error) {
        this.callback.onFailed(event, error);
        closeStream();
    }

    @Override
    public void onProgress(int progress) {
        this.callback.onProgress(progress);
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
        this.callback.onSucceed(event);
        closeStream();
    }
}
