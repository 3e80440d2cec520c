package com.lannotix.panorama.Listener;

/**
 * Tells the host app how connecting went and where the finished panorama was saved.
 */
public interface PanoramaCallback {
    void onConnectSucceed();

    void onConnectFailed(String msg);

    /**
     * path is the saved panorama's file path.
     */
    void onCapture(String path);
}
