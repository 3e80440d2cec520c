package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.protocol.JsonResponse;

import org.json.JSONObject;

/**
 * Model for camera state, for example, delay time to take photo, prompt tone volume, etc.
 */
public class HZCameraStateModel {

    //==========================================================================
    // Countdown time interval to take photo
    //--------------------------------------------------------------------------

    public enum HZTakePhotoDelayInterval {
        kDelaySec3(3),      // Default
        kDelaySec5(5),
        kDelaySec10(10),
        ;

        private final int mValue;
        HZTakePhotoDelayInterval(int value) {
            mValue = value;
        };

        public int getValue() {return mValue;}

        static public HZTakePhotoDelayInterval intervalForValue(int value) {
            if (value == kDelaySec3.mValue) return kDelaySec3;
            if (value == kDelaySec5.mValue) return kDelaySec5;
            if (value == kDelaySec10.mValue) return kDelaySec10;

            return kDelaySec3;    // Default vallue
        }
    }

    public HZTakePhotoDelayInterval mTakePhotoDelayInterval = HZTakePhotoDelayInterval.kDelaySec3; // in seconds

    //==========================================================================
    // Prompt tone volume
    //--------------------------------------------------------------------------

    public int mPromptToneVolume = 0;
    public boolean mPrompttoneVolumeOn = true;

    public int mSignalChannel = 6;                  // Signal channel
    public boolean mAutoSwitchSignalChannel = false;

    /**
     * Construct camera state model with JSON response
     *
     * @param response The JSON response
     * @return The model object
     */
    public static HZCameraStateModel fromResponse(JsonResponse response) {
        if (null == response || null == response.json) {
            return null;
        }

        HZCameraStateModel model = new HZCameraStateModel();
        JSONObject json = response.json;
        model.mTakePhotoDelayInterval = HZTakePhotoDelayInterval.intervalForValue(json.optInt("keyTime", HZTakePhotoDelayInterval.kDelaySec3.mValue));

        model.mPromptToneVolume = json.optInt("audioVolume", 0);

        model.mPrompttoneVolumeOn = model.mPromptToneVolume > 0;

        // Channel 0 means the channel is switched automatically
        model.mSignalChannel = json.optInt("wifiChannel", 0);
        model.mAutoSwitchSignalChannel = model.mSignalChannel == 0;

        return model;
    };
}
