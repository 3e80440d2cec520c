/*
 * Extends the common adapter with progress forwarding and a longer timeout for file transfers;
 * success and failure reporting are inherited unchanged.
 */
package com.bralelor.camera.library.callback;

import com.bralelor.camera.library.cameramanager.HZIFileTransferResultCallback;
import com.bralelor.camera.library.protocol.DeviceConnector;

public class FileTransferCallbackAdapter extends CommonCommandCallbackAdapter implements DeviceConnector.StreamCallback {
    private HZIFileTransferResultCallback fileTransferCallback;

    public FileTransferCallbackAdapter(HZIFileTransferResultCallback callback) {
        super(callback);
        fileTransferCallback = callback;
    }

    public void notifyProgress(int progress) {
        // Progress is dropped when no listener was given.
        if (fileTransferCallback != null) {
            fileTransferCallback.onProgress(progress);
        }
    }

    @Override
    public int getTimeoutInterval() {
        // 120 seconds, expressed in milliseconds as 120000.
        return 120 * 1000;
    }
}
