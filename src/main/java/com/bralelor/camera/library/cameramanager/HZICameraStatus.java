package com.bralelor.camera.library.cameramanager;

public interface HZICameraStatus {
    //Messages from camera to Apps layer
    int kOK                         = 200;
    int kParseJsonFailed            = 1000;
    int kOpenFileFailed             = 1001; //Open file failed
    int kCameraBusy                 = 1002; //Apps send too fast.
    int kJsonCommandNotSupport      = 1003; //This json command not support.
    int kSteeringEngineStopped      = 1004; //The camera's steering engine is stopped,put the camera to the right direction, please.
    int kCreateFileFailed           = 1005; //Create file error.
    int kSteeringEngineInitialFailed= 1006; //Steering engine initialized error
    int kDeleteOpeningFileFailed    = 1007; //Try to delete opening file.
    int kDeleteFileFailed           = 1008; //Delete old photos failed.
    int kGetCameraInfoFailed        = 1009; //Get camera info failed
    int kStartStopGetSystemInfoFailed  = 1010; //Start/Stop get system info failed
    int kInitialBatteryFailed       = 1011; //Initial battery failed
    int kInitialRTCFailed           = 1012; //Initial RTC failed
    int kGetExposureParamFailed     = 1013; //Get exposure param failed
    int kGetWhiteBalanceParamFailed = 1014; //Get white balance param failed
    int kAutoSceneFailed            = 1015; //Get over exposure threshod and white balance scene failed
    int kInitialUSBFailed           = 1016; //Initial USB failed
    int kClientExitWithException    = 1017; //Client socket closed with exception
    int kCaptureImageFailed         = 1018; //Capture Image failed
    int kSaveImageFailed            = 1019; //Save Image failed. Cannot find writable dir, check your usb can be writed.
    int kLowMemory                  = 1020; //File storage memory space is not enough.
    int kCameraInUsed               = 1021; //The camera is in used by another socket
    int kCameraBusyInPhotoTransferring = 1022; //The UDP socket cannot bind to listen, maybe the socket is in photo transfering
    int kHeartPackageBack           = 1023; //Get heart package from Macro server, we return message to clear status
    int kInitialGyroFailed          = 1024; //Initial gyroscope failed.
    int kCreateThreadFailed         = 1025; //Create thread failed.
    int kPrintJsonFailed            = 1026; //Json print string failed.
    int kInitalKeyFailed            = 1027; //Initial key failed.
    int kStartAction                = 1028; //Start action failed.
    int kSetExposureParamFailed     = 1029; //Set Exposure Param failed
    int kSetWhiteBalanceParamFailed = 1030; //Set White Balance Param failed.
    int kSetSystemTimeFailed        = 1031; //Set system time failed
    int kWriteFileFailed            = 1032; //Write file failed
    int kRecieveCalibrationTableFailed    = 1033; //Recieve calibration table failed
    int kInitialLEDFailed           = 1034; //Initial LED failed
    int kTurnLEDOnFailed            = 1035; //Turn LED on failed
    int kReadHardwareParamFailed    = 1036; //Read hardware Param failed
    int kReadSystemTimeFailed       = 1037; //Read system time failed
    int kFinishTakePhoto            = 1038; //Take photo finished.
    int kLowBattery                 = 1039; //Low battery status.
    int kChargingChipError          = 1040; //Charging chip Error.
    int kMediaComponentsInitializedFailed       = 1041; //Media components initialize failed.
    int kTakePhotoSetupCheckingFailed           = 1042; //Should not initialize media components now.
    int kDeviceInCharging                       = 1043; //The device is in charging.
    int kLowMemoryBufferSize                    = 1044; //Wireless buffer has not much data space available.
    int kInvalidDataLength                      = 1045; //There is too much data in the data.
    int kInvalidCommandFormat                   = 1046; //The command from APP is invalid.
    int kSendDataFailed                         = 1047; //Send data error.
    int kSwitchPromptAudioFailed                = 1048; //Switch promptAudio failed.
    int kDeviceInStorageMode                    = 1049; //The device is in storage mode.
}
