/*
 * Receives the outcome of a calibration-table version request for one camera. A received version
 * is stored as that camera's latest before checkCameraAndNotify runs, so the check already sees
 * it. On failure the check runs with whatever was stored before.
 */
package com.bralelor.camera.library.cameramanager;

class CalibrationVersionListener implements HZCameraConfigure.ICalibrationTableInfoUpdated {
    final HZCameraEnv.ISwitchCameraDelegate delegate;
    final String cameraId;

    CalibrationVersionListener(HZCameraEnv env, String cameraId, HZCameraEnv.ISwitchCameraDelegate delegate) {
        this.cameraId = cameraId;
        this.delegate = delegate;
    }

    @Override
    public void onCaliTableVersionReceived(String version) {
        HZCameraEnv.saveLatestVersion(this.cameraId, version);
        HZCameraEnv.checkCameraAndNotify(this.cameraId, this.delegate);
    }

    @Override
    public void onUpdateCaliTableVersionFailed() {
        HZCameraEnv.checkCameraAndNotify(this.cameraId, this.delegate);
    }
}
