/*
 * Holds one shared record of the connected camera's calibration-table, firmware and hardware
 * versions and serial number. loadCaliTableInfo asks HZCameraSettings for firmware info through a
 * CalibrationTableUpdateCallback that gets this record and the caller's callback, and clear()
 * resets every field to null.
 */
package com.bralelor.camera.library.cameramanager;

/**
 * 保存相机的一些基本信息
 */
class HZCameraConfigure {
    private static HZCameraConfigure sharedInstance;
    String caliTableVersion;
    String firmwareVersion;
    String hardwareVersion;
    String serialNumber;

    private HZCameraConfigure() {

    }

    /**
     * Creation is locked on the class so concurrent first calls still share one instance.
     */
    static HZCameraConfigure sharedConfigure() {
        synchronized (HZCameraConfigure.class) {
            if (sharedInstance == null) {
                sharedInstance = new HZCameraConfigure();
            }
            return sharedInstance;
        }
    }

    void clear() {
        caliTableVersion = null;
        hardwareVersion = null;
        firmwareVersion = null;
        serialNumber = null;
    }

    String getCaliTableVersion() {
        return caliTableVersion;
    }

    String getHardwareVersion() {
        return hardwareVersion;
    }

    String getFirmwareVersion() {
        return firmwareVersion;
    }

    void loadCaliTableInfo(ICalibrationTableInfoUpdated callback) {
        HZCameraSettings.sharedSettings().getFirmwareInfo(new CalibrationTableUpdateCallback(this, callback));
    }

    interface ICalibrationTableInfoUpdated {
        void onCaliTableVersionReceived(String version);

        void onUpdateCaliTableVersionFailed();
    }
}
