/*
 * Stand-in for the panorama camera that the vendor's native layer talks to: one camera at
 * 127.0.0.1 (the setting camera.pano.ip points the module at it). It keeps the sessions prepared
 * with it, holds the photos it takes (small JPEGs it makes itself) in a folder of its own, lists,
 * downloads and formats them, and has the properties the module reads: date, capture delay and
 * burst number (one capture takes as many photos as a panorama needs). Property calls that the
 * module does not make answer as a camera that lacks that property.
 */
package com.evsalor.control.core.jni;

import com.evsalor.control.core.util.type.NativeFile;
import com.evsalor.control.customer.ICatchCameraProperty;
import com.evsalor.control.customer.type.ICatchCamByteArray;
import com.evsalor.reliant.customer.type.ICatchFile;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class JCamera implements ICatchCameraProperty {
    public static final String ADDRESS = "127.0.0.1";
    private static final int DATE_TIME = 0x5011;
    private static final int CAPTURE_DELAY = 0x5012;
    private static final int BURST_NUMBER = 0x5018;
    private static final int PHOTO = 1;
    private static final int PHOTO_WIDTH = 64;
    private static final int PHOTO_HEIGHT = 32;
    private static JCamera camera;
    private static final Map<Integer, JCamera> sessions = new HashMap<>();

    private final File storage;
    private final List<File> photos = new ArrayList<>();
    private int photoNumber;
    private String date = "";
    /**
     * Capture delay and burst number are fixed in this stub. setCaptureDelay and setBurstNumber
     * return false and report no supported values, whereas the camera these calls reach normally
     * lets the module change both.
     */
    private final int captureDelay = 0;
    private final int burstNumber = 4;

    private JCamera(File storage) {
        this.storage = storage;
    }

    /**
     * The camera, made on first use with an empty storage folder of its own.
     */
    public static synchronized JCamera get() {
        if (camera == null) {
            try {
                camera = new JCamera(Files.createTempDirectory("pancam").toFile());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return camera;
    }

    /**
     * Prepares sessionID with the camera at remoteIP; false when no camera answers there.
     */
    public static synchronized boolean connect(int sessionID, String remoteIP) {
        if (!ADDRESS.equals(remoteIP)) {
            return false;
        }
        sessions.put(sessionID, get());
        return true;
    }

    public static synchronized boolean disconnect(int sessionID) {
        return sessions.remove(sessionID) != null;
    }

    /**
     * The camera that sessionID is prepared with, or null.
     */
    public static synchronized JCamera getCamera_Jni(int sessionID) {
        return sessions.get(sessionID);
    }

    /**
     * The folder holding the photo files.
     */
    public File getStorage() {
        return storage;
    }

    /**
     * Takes burst-number photos, each a JPEG of one plain colour named SA followed by its number.
     */
    synchronized boolean capture() {
        try {
            for (int i = 0; i < burstNumber; i++) {
                photoNumber++;
                BufferedImage image = new BufferedImage(PHOTO_WIDTH, PHOTO_HEIGHT, BufferedImage.TYPE_INT_RGB);
                Graphics graphics = image.getGraphics();
                graphics.setColor(Color.getHSBColor(photoNumber / 8f, 0.6f, 0.9f));
                graphics.fillRect(0, 0, PHOTO_WIDTH, PHOTO_HEIGHT);
                File photo = new File(storage, String.format("SA%06d.JPG", photoNumber));
                ImageIO.write(image, "jpg", photo);
                photos.add(photo);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The files of fileType as ';'-separated records in NativeFile's form; null when there are none.
     */
    synchronized String listFiles(int fileType) {
        if (fileType != PHOTO || photos.isEmpty()) {
            return null;
        }
        StringBuilder list = new StringBuilder();
        for (File photo : photos) {
            ICatchFile file = new ICatchFile(Integer.parseInt(photo.getName().substring(2, 8)), PHOTO,
                    "/DCIM/" + photo.getName(), photo.getName(), photo.length(), date, 0, PHOTO_WIDTH,
                    PHOTO_HEIGHT, 0, 0);
            list.append(NativeFile.toString(file)).append(';');
        }
        return list.toString();
    }

    synchronized boolean download(ICatchFile file, String localPath) {
        if (file == null) {
            return false;
        }
        try {
            Files.copy(new File(storage, file.getFileName()).toPath(), new File(localPath).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    synchronized boolean format() {
        for (File photo : photos) {
            photo.delete();
        }
        photos.clear();
        return true;
    }

    @Override
    public boolean checkCameraCapabilities(int propId) {
        return getSupportedProperties().contains(propId);
    }

    @Override
    public List<Integer> getSupportedProperties() {
        return Arrays.asList(DATE_TIME, CAPTURE_DELAY, BURST_NUMBER);
    }

    @Override
    public synchronized boolean setStringPropertyValue(int propertyID, String propertyValue) {
        if (propertyID != DATE_TIME) {
            return false;
        }
        date = propertyValue;
        return true;
    }

    /**
     * In milliseconds.
     */
    @Override
    public synchronized int getCurrentCaptureDelay() {
        return captureDelay;
    }

    @Override
    public synchronized int getCurrentBurstNumber() {
        return burstNumber;
    }

    @Override
    public int getCurrentPropertyValue(int propertyID) { return -1; }

    @Override
    public int getCurrentPropertyValue(int propertyID, int isPreview) { return -1; }

    @Override
    public boolean setPropertyValue(int propertyID, int propertyValue) { return false; }

    @Override
    public boolean setPropertyValue(int propertyID, int propertyValue, int isPreview) { return false; }

    @Override
    public List<Integer> getSupportedPropertyValues(int propertyID) { return Collections.emptyList(); }

    @Override
    public List<Integer> getSupportedPropertyValues(int propertyID, int isPreview) { return Collections.emptyList(); }

    @Override
    public ICatchVideoFormat getCurrentStreamingInfo() { return null; }

    @Override
    public boolean setStreamingInfo(ICatchVideoFormat format) { return false; }

    @Override
    public List<ICatchVideoFormat> getSupportedStreamingInfos() { return Collections.emptyList(); }

    @Override
    public ICatchCamByteArray getCurrentByteArrayPropertyValue(int propertyID, int defaultVal, int byteLength) { return null; }

    @Override
    public boolean setByteArrayPropertyValue(int propertyID, ICatchCamByteArray propertyValue, int defaultVal) { return false; }

    @Override
    public String getCurrentStringPropertyValue(int propertyID) { return null; }

    @Override
    public String getCurrentStringPropertyValue(int propertyID, int isPreview) { return null; }

    @Override
    public boolean setStringPropertyValue(int propertyID, String propertyValue, int isPreview) { return false; }

    @Override
    public List<String> getSupportedStringPropertyValues(int propertyID) { return Collections.emptyList(); }

    @Override
    public List<String> getSupportedStringPropertyValues(int propertyID, int isPreview) { return Collections.emptyList(); }

    @Override
    public String getCurrentImageSize() { return null; }

    @Override
    public List<String> getSupportedImageSizes() { return Collections.emptyList(); }

    @Override
    public boolean setImageSize(String imageSize) { return false; }

    @Override
    public List<String> getSupportedVideoSizes() { return Collections.emptyList(); }

    @Override
    public String getCurrentVideoSize() { return null; }

    @Override
    public boolean setVideoSize(String videoSize) { return false; }

    @Override
    public List<Integer> getSupportedBurstNumbers() { return Collections.emptyList(); }

    @Override
    public boolean setBurstNumber(int burstNumber) { return false; }

    @Override
    public int getCurrentTimeLapseInterval() { return -1; }

    @Override
    public List<Integer> getSupportedTimeLapseIntervals() { return Collections.emptyList(); }

    @Override
    public boolean setTimeLapseInterval(int interval) { return false; }

    @Override
    public int getCurrentTimeLapseDuration() { return -1; }

    @Override
    public List<Integer> getSupportedTimeLapseDurations() { return Collections.emptyList(); }

    @Override
    public boolean setTimeLapseDuration(int duration) { return false; }

    @Override
    public List<Integer> getSupportedCaptureDelays() { return Collections.emptyList(); }

    @Override
    public boolean setCaptureDelay(int delay) { return false; }

    @Override
    public int getCurrentUpsideDown() { return -1; }

    @Override
    public boolean setUpsideDown(int upsideDown) { return false; }

    @Override
    public int getCurrentDateStamp() { return -1; }

    @Override
    public List<Integer> getSupportedDateStamps() { return Collections.emptyList(); }

    @Override
    public boolean setDateStamp(int dateStamp) { return false; }

    @Override
    public int getCurrentZoomRatio() { return -1; }

    @Override
    public int getMaxZoomRatio() { return -1; }

    @Override
    public int getPreviewCacheTime() { return -1; }

    @Override
    public int getCurrentLightFrequency() { return -1; }

    @Override
    public List<Integer> getSupportedLightFrequencies() { return Collections.emptyList(); }

    @Override
    public boolean setLightFrequency(int lightFrequency) { return false; }

    @Override
    public int getProperty(int propertyID, byte[] value) { return -1; }

    @Override
    public boolean setProperty(int propertyID, byte[] value, int valueSize) { return false; }

    @Override
    public int getCurrentSlowMotion() { return -1; }

    @Override
    public boolean setSlowMotion(int slowMotion) { return false; }

    @Override
    public int getCurrentSeamless() { return -1; }

    @Override
    public boolean setSeamless(int seamless) { return false; }

    @Override
    public int getNumberOfSensors() { return -1; }

    @Override
    public List<Integer> getSupportedWhiteBalances() { return Collections.emptyList(); }

    @Override
    public int getCurrentWhiteBalance() { return -1; }

    @Override
    public boolean setWhiteBalance(int whiteBalance) { return false; }
}
