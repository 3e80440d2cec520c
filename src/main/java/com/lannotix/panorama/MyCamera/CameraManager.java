package com.lannotix.panorama.MyCamera;

/**
 * Holds the camera the app is working with; creating a camera makes it the current one.
 */
public class CameraManager {
    private static CameraManager instance;
    private MyCamera curCamera;

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public void createCamera(CameraType cameraType, String cameraName, String ipAddress, int cameraId) {
        curCamera = new MyCamera(cameraType, cameraName, ipAddress, cameraId);
    }

    public MyCamera getCurCamera() {
        return curCamera;
    }
}
