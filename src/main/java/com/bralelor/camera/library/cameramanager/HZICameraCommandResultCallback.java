package com.bralelor.camera.library.cameramanager;

public interface HZICameraCommandResultCallback {

    interface ISuccessCallback {

        /**
         * Notify command successful
         * @param event - Event message from camera
         */
        void onSucceed(HZCameraEvent event);
    }

    interface IFailureCallback {

        /**
         * Notify command failed
         * @param event - Event message from camera
         * @param error - Error code, for example, code in HZICameraStatus and HZILocalErrorCode
         */
        void onFailed(HZCameraEvent event, int error);
    }
}
