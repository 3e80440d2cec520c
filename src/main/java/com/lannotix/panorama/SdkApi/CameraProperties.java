package com.lannotix.panorama.SdkApi;

import com.evsalor.control.core.jni.JCameraProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera properties of a connected session, addressed by their PTP codes.
 */
public class CameraProperties {
    /**
     * PTP DateTime property.
     */
    private static final int PROPERTY_DATE_TIME = 0x5011;
    private int sessionID;

    public CameraProperties(int sessionID) {
        this.sessionID = sessionID;
    }

    public boolean hasFuction(int propertyID) {
        return JCameraProperty.checkCameraCapabilities_Jni(sessionID, propertyID);
    }

    /**
     * Sets the camera clock to this phone's time, in the PTP form yyyyMMddTHHmmss.
     */
    public boolean setCameraDate() {
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        return JCameraProperty.setStringPropertyValue_Jni(sessionID, PROPERTY_DATE_TIME, date);
    }

    /**
     * Capture delay in milliseconds.
     */
    public int getCurrentCaptureDelay() {
        return JCameraProperty.getCurrentCaptureDelay_Jni(sessionID);
    }

    public int getCurrentAppBurstNum() {
        return JCameraProperty.getCurrentBurstNumber_Jni(sessionID);
    }
}
