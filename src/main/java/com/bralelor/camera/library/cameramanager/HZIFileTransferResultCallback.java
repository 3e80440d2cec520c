package com.bralelor.camera.library.cameramanager;

public interface HZIFileTransferResultCallback extends HZICommandCommonResultCallback {

    /**
     * File transfer progress
     * @param progress - File transfer progress
     */
    void onProgress(int progress);
}
