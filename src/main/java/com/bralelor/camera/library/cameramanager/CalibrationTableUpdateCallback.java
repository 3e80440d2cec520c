/*
 * Copies the result of a firmware info read into a shared HZCameraConfigure and passes calibration
 * table outcomes to an optional listener. Success without data is ignored here, because the data
 * arrives through onFirmwareInfoReceived. A failure clears the stored calibration version. A
 * received model updates serial number, firmware version and hardware version, and the listener
 * hears exactly one of two outcomes: the version, or a failure.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.util.StringUtils;

class CalibrationTableUpdateCallback implements HZCameraSettings.HZIReadFirmwareInfoCallback {

    final HZCameraConfigure configure;
    final HZCameraConfigure.ICalibrationTableInfoUpdated updateListener;

    CalibrationTableUpdateCallback(HZCameraConfigure configure,
                                   HZCameraConfigure.ICalibrationTableInfoUpdated updateListener) {
        this.configure = configure;
        this.updateListener = updateListener;
    }

    @Override
    public void onSucceed(HZCameraEvent event) {
        // Ignored...
    }

    @Override
    public void onFailed(HZCameraEvent event, int error) {
        // Clearing here means the configure never keeps a calibration version from an earlier read
        // after a failed one.
        configure.caliTableVersion = null;
        if (updateListener != null) {
            updateListener.onUpdateCaliTableVersionFailed();
        }
    }

    @Override
    public void onFirmwareInfoReceived(HZFirmwareInfoModel model) {
        // Firmware info is kept even without a listener, as for the request sent on connect. The
        // calibration version is kept only for a listener, so switchToCamera still fetches and
        // stores it for its camera.
        if (model != null) {
            configure.serialNumber = model.mSNNumber;
            configure.firmwareVersion = model.mFirmwareVersion;
            configure.hardwareVersion = model.mHardWareVersion;
        }
        if (updateListener != null) {
            if (model != null) {
                configure.caliTableVersion = model.mCaliTableVersion;
                StringUtils.newStringBuilder("Update latest calibration table version: ")
                        .append(configure.caliTableVersion)
                        .toString();

                // A null or empty version counts as failure, so the listener gets
                // onUpdateCaliTableVersionFailed rather than an empty string.
                if (!TextUtils.isEmpty(configure.caliTableVersion)) {
                    updateListener.onCaliTableVersionReceived(configure.caliTableVersion);
                } else {
                    updateListener.onUpdateCaliTableVersionFailed();
                }
            } else {
                // A null model, for example when the response carried no JSON, is reported to the
                // listener as a failure.
                updateListener.onUpdateCaliTableVersionFailed();
            }
        }
    }
}
