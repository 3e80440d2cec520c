package com.lannotix.panorama.data.entity;

import com.lannotix.panorama.MyCamera.CameraType;

/**
 * A camera the app has connected to, known by its Wi-Fi name; isReady tells whether it is
 * connected now.
 */
public class CameraSlot {
    public boolean isOccupied;
    public String cameraName;
    public CameraType cameraType;
    public byte[] cameraPhoto;
    public boolean isReady;

    public CameraSlot(boolean isOccupied, String cameraName, CameraType cameraType, byte[] cameraPhoto, boolean isReady) {
        this.isOccupied = isOccupied;
        this.cameraName = cameraName;
        this.cameraType = cameraType;
        this.cameraPhoto = cameraPhoto;
        this.isReady = isReady;
    }
}
