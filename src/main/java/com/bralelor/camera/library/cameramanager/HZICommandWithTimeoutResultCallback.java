package com.bralelor.camera.library.cameramanager;

public interface HZICommandWithTimeoutResultCallback extends HZICommandCommonResultCallback {

    /**
     * Notify command timeout from camera
     * @param event - Event message that timeout...
     */
    void onTimeout(HZCameraEvent event);
}
