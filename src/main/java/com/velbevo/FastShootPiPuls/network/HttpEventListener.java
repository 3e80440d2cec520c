package com.velbevo.FastShootPiPuls.network;

/*
 * Progress of one capture run by HttpConnector.takePicture, reported on the calling thread.
 */
public interface HttpEventListener {
    /**
     * Called on each status reply: false while the camera is still busy, true once it is done.
     */
    void onCheckStatus(boolean newStatus);

    /**
     * Called with the address (fileUrl) of the file the capture produced.
     */
    void onObjectChanged(String latestCapturedFileId);

    void onCompleted();

    void onError(String errorMessage);
}
