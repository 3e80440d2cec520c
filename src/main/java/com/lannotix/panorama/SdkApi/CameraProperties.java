package com.lannotix.panorama.SdkApi;

import com.evsalor.control.customer.ICatchCameraProperty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Camera properties of a connected session, addressed by their PTP codes. A property that cannot
 * be read counts as unsupported, or as -1.
 */
public class CameraProperties {
    /**
     * PTP DateTime property.
     */
    public static final int PROPERTY_DATE_TIME = 0x5011;
    private ICatchCameraProperty cameraProperty;

    public CameraProperties(ICatchCameraProperty cameraProperty) {
        this.cameraProperty = cameraProperty;
    }

    public boolean hasFuction(int propertyID) {
        try {
            return cameraProperty.checkCameraCapabilities(propertyID);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Sets the camera clock to this phone's time, in the PTP form yyyyMMddTHHmmss.
     */
    public boolean setCameraDate() {
        String date = new SimpleDateFormat("yyyyMMdd'T'HHmmss", Locale.US).format(new Date());
        try {
            return cameraProperty.setStringPropertyValue(PROPERTY_DATE_TIME, date);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Capture delay in milliseconds.
     */
    public int getCurrentCaptureDelay() {
        try {
            return cameraProperty.getCurrentCaptureDelay();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    public int getCurrentAppBurstNum() {
        try {
            return cameraProperty.getCurrentBurstNumber();
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }
}
