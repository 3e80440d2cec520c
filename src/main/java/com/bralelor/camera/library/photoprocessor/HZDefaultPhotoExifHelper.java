/*
 * Copies a fixed set of EXIF tags from one JPEG to another and stamps identity and pixel size onto
 * a photo. Reading goes through ExifInterface and writing through
 * ProtocolUtils.writeExifAttributes. copyDefaultExifInfo reads the chosen tags from the source,
 * lays fixed values and the current time over them, and writes the merged map to the target. The
 * two writeXHW methods write small maps directly. The helper holds no state, so one instance can
 * serve any number of photos.
 */
package com.bralelor.camera.library.photoprocessor;

import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.bralelor.camera.library.command.ProtocolUtils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class HZDefaultPhotoExifHelper {
    private static final String TAG = "HZPhotoExifHelper";

    public HZDefaultPhotoExifHelper() {
    }

    /**
     * A tag the source lacks is left out of the map rather than written as null.
     */
    public void copyDefaultExifInfo(String inputPath, String outputPath) {
        ArrayList<String> keyList = new ArrayList();
        keyList.add("ExifVersion");
        keyList.add("DateTimeOriginal");
        keyList.add("DateTimeDigitized");
        keyList.add("DateTime");
        keyList.add("Make");
        keyList.add("Model");
        keyList.add("Artist");
        keyList.add("Software");
        keyList.add("FNumber");
        keyList.add("ExposureTime");
        keyList.add("ExposureBiasValue");
        keyList.add("PhotographicSensitivity");
        keyList.add("ColorSpace");
        keyList.add("PixelXDimension");
        keyList.add("PixelYDimension");
        keyList.add("GPSVersionID");
        keyList.add("GPSLatitude");
        keyList.add("GPSLatitudeRef");
        keyList.add("GPSLongitude");
        keyList.add("GPSLongitudeRef");
        keyList.add("GPSAltitude");
        keyList.add("GPSAltitudeRef");
        keyList.add("ExifVersion");
        keyList.add("LightSource");
        keyList.add("Orientation");
        // Null only when the source path fails ProtocolUtils.validFilePath, and then nothing is
        // written. A read error instead gives a partial or empty map, and the overrides below are
        // still written.
        Map exifMap = this.readExifInfo(inputPath, keyList);
        if (null != exifMap) {
            HashMap<String, String> newInfo = new HashMap();
            long curTimeMillis = System.currentTimeMillis();
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            // Uses the fixed GMT+8 zone whatever the device's zone is. One timestamp feeds all
            // three date tags, so they are identical.
            formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String curDateTime = formatter.format(new Date(curTimeMillis));
            newInfo.put("DateTime", curDateTime);
            newInfo.put("DateTimeDigitized", curDateTime);
            newInfo.put("DateTimeOriginal", curDateTime);
            newInfo.put("ColorSpace", String.valueOf(1));
            newInfo.put("ExposureBiasValue", "0/256");
            newInfo.put("FNumber", "2.3");
            // putAll replaces any values read from the source, so these fixed settings win over
            // the original photo's.
            exifMap.putAll(newInfo);
            HashMap<String, String> miscInfoMap = new HashMap();
            miscInfoMap.put("ExifVersion", "0230");
            miscInfoMap.put("LightSource", String.valueOf(0));
            miscInfoMap.put("Orientation", String.valueOf(1));
            // Merged last, these overwrite the copied ExifVersion, LightSource and Orientation
            // values too.
            exifMap.putAll(miscInfoMap);
            this.writeExifInfo(outputPath, exifMap);
        }

    }

    public void writeXHWCameraInfo(String photoPath, String deviceId, String sn) {
        String ret = ProtocolUtils.validFilePath(photoPath);
        if (ret == null) {
            return;
        }
        // Skips only when both values are empty; a missing one is left empty in the Artist string.
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(sn)) {
            return;
        }

        HashMap<String, String> artistMap = new HashMap();
        // The format is sn-deviceId; for example, sn "A1" with a null deviceId gives "A1-".
        artistMap.put("Artist", (sn == null ? "" : sn) + "-" + (deviceId == null ? "" : deviceId));
        this.writeExifInfo(photoPath, artistMap);
    }

    /**
     * No path check here. StitchTask passes the panorama width and half of it as the height.
     */
    public void writeXHWPhotoDimension(String photoPath, int width, int height) {
        HashMap<String, String> dimensionMap = new HashMap();
        dimensionMap.put("PixelXDimension", String.valueOf(width));
        dimensionMap.put("PixelYDimension", String.valueOf(height));
        this.writeExifInfo(photoPath, dimensionMap);
    }

    private void writeExifInfo(String photoPath, Map<String, String> exifInfo) {
        ProtocolUtils.writeExifAttributes(photoPath, exifInfo);
    }

    /**
     * Returns null for a path rejected by validFilePath or for an empty key list. Otherwise it
     * reads from the path validFilePath returned and keeps only keys whose value is non-null.
     */
    private Map readExifInfo(String photoPath, List<String> exifKeyList) {
        String ret = ProtocolUtils.validFilePath(photoPath);
        if (ret == null || exifKeyList.size() <= 0) {
            return null;
        }

        HashMap exifMap = new HashMap();

        try {
            ExifInterface oldexif = new ExifInterface(ret);
            for (String key : exifKeyList) {
                String attrValue = oldexif.getAttribute(key);
                if (null != attrValue) {
                    exifMap.put(key, attrValue);
                }
                String log = "READ: " + key + ": " + attrValue;
            }
        } catch (IOException exe) {
            // The tags collected before the failure are returned; the map is empty if opening the
            // file itself failed.
            Log.w(TAG, "Read exif information failed.");
        }
        return exifMap;
    }
}
