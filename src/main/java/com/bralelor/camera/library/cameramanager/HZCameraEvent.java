/*
 * Lists the camera operations that command results and timeouts are reported under, so callbacks
 * can tell which request a response belongs to.
 */
package com.bralelor.camera.library.cameramanager;

public enum HZCameraEvent {
    kConnectCamera,
    kDisconnectCamera,
    kTakePhoto,
    kRequestPhotoResNameList,
    kDeletePhotoResByNameList,
    kDeleteAllPhotoRes,
    kRequestPhotoResFile,
    kRequestCalibrationTable,
    kSetTakePhotoDelayInterval,
    kSetWhiteBalance,
    kSetSteeringMachinePoint,
    kSetSystemTime,
    kNotifySystemInformation,
    kCameraInUsed,
    kUnknown
}
