/*
 * Builds a takePhoto request with a delay and, when a latitude is given, GPS fields; its replies
 * map to kTakePhoto and drive TakePhotoProgressCallbackAdapter.
 */
package com.bralelor.camera.library.command;

import android.text.TextUtils;

public class TakePhotoCommand extends CameraCommand {
    private int delayTime = 0;
    private String gpsLatitude = "";
    private String gpsLongitude = "";
    private int gpsAltitude = 0;

    public TakePhotoCommand(int delayTime) {
        this.delayTime = delayTime;
        sendRequest();
    }

    @Override
    protected String buildParams() {
        // Only the latitude decides the branch. A null or empty latitude drops all GPS fields,
        // while a non-empty one also sends longitude and altitude, even if longitude is empty.
        // Field initializers run before the constructor body, so the one-argument constructor
        // always takes this branch.
        if (TextUtils.isEmpty(gpsLatitude)) {
            String format = ", \"delayTime\":%d";
            return String.format(format, delayTime);
        } else {
            String format = ", \"delayTime\":%d, \"au32GPSLatitude\":\"%s\", \"au32GPSLongitude\":\"%s\", \"au32GPSAltitude\":%d";
            return String.format(format, delayTime, gpsLatitude, gpsLongitude, gpsAltitude);
        }
    }

    public TakePhotoCommand(int delayTime, String gpsLatitude, String gpsLongitude, int gpsAltitude) {
        this.delayTime = delayTime;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.gpsAltitude = gpsAltitude;
        sendRequest();
    }

    @Override
    public String getKey() {
        return "takePhoto";
    }
}
