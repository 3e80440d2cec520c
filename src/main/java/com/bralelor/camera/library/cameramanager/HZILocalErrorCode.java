package com.bralelor.camera.library.cameramanager;

public interface HZILocalErrorCode {
    int kClientCodeOffset       = 2000;

    int kUnknownLocalError      = 2000;

    //Local error, not from camera
    int kSaveFileFailed         = 2001;
    int kCameraDisconnected     = 2002; //System disconnected with camera
    int kRomSpaceNotEnough      = 2003;

    int kRequestTimeout         = 2004;
    int kSendRequestFailed      = 2005;
}
