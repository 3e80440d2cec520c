package com.lannotix.panorama.SdkApi;

import com.evsalor.control.core.jni.JCameraAction;

/**
 * Commands sent to the camera of a connected session.
 */
public class CameraAction {
    private int sessionID;

    public CameraAction(int sessionID) {
        this.sessionID = sessionID;
    }

    public boolean triggerCapturePhoto() {
        return JCameraAction.triggerCapturePhoto_Jni(sessionID);
    }

    /**
     * Erases every file on the camera's storage.
     */
    public boolean formatStorage() {
        return JCameraAction.formatStorage_Jni(sessionID);
    }
}
