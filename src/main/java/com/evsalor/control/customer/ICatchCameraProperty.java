package com.evsalor.control.customer;

import com.evsalor.control.customer.exception.IchCameraModeException;
import com.evsalor.control.customer.exception.IchDevicePropException;
import com.evsalor.control.customer.type.ICatchCamByteArray;
import com.evsalor.reliant.customer.exception.IchInvalidSessionException;
import com.evsalor.reliant.customer.exception.IchOutOfMemoryException;
import com.evsalor.reliant.customer.exception.IchSocketException;
import com.evsalor.reliant.customer.exception.IchTryAgainException;
import com.evsalor.reliant.customer.type.ICatchVideoFormat;

import java.util.List;

/**
 * Camera property access for one session. Most settings come as a getter for the current value, a
 * getter for the supported values and a setter. The setter's boolean reports whether the camera
 * accepted the value. The overloads that take isPreview pass whether live view has been entered,
 * and the plain forms leave that out. Values are exchanged as int, String, ICatchCamByteArray or
 * raw byte[] depending on the property. Every call can fail with a session, socket, camera-mode or
 * device-property exception, so callers must handle all four. getCurrentPropertyValue(int) can
 * also throw IchTryAgainException, and getCurrentByteArrayPropertyValue can also throw
 * IchOutOfMemoryException.
 */
public interface ICatchCameraProperty {
    /**
     *Check whether the camera supports the current property.
     * @param propId the property ID.
     * @return True if supported; otherwise return False.
     * @throws IchDevicePropException when SDK inner error.
     * @throws IchSocketException when socket Exception.
     * @throws IchInvalidSessionException when session is invalid.
     */
    boolean checkCameraCapabilities(int propId) throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get all the properties supported by the camera.
     * @return A List containing all the properties supported by the camera.
     * @throws IchSocketException when the socket connects error.
     * @throws IchCameraModeException when SDK inner error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedProperties() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get current property value by the specified property ID.
     * @param propertyID the property ID.
     * @return The camera's property value corresponding to the property ID by the SDK.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentPropertyValue(int propertyID) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException, IchTryAgainException;

    /**
     * Get current property value by the specified property ID.
     * @param propertyID the property ID.
     * @param isPreview whether the app has entered live view.
     * @return The property value corresponding to the property ID.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentPropertyValue(int propertyID, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;
    /**
     * Set the specified property's value.
     * @param propertyID ID of the property to be set.
     * @param propertyValue Property value to be set (the valueType is INT).
     * @return True if the value is set successfully; otherwise return False.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setPropertyValue(int propertyID, int propertyValue) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Set the specified property's value.
     * @param propertyID ID of the property to be set.
     * @param propertyValue Property value to be set (the valueType is INT).
     * @param isPreview whether the app has entered live view.
     * @return True if the value is set successfully; otherwise return False.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setPropertyValue(int propertyID, int propertyValue, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;


    /**
     * Get supported property values of the specified property ID.
     * @param propertyID the property ID.
     * @return A List containing supported property values.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedPropertyValues(int propertyID) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get supported property values of the specified property ID.
     * @param propertyID the property ID.
     * @param isPreview whether the app has entered live view.
     * @return A List containing supported property values.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedPropertyValues(int propertyID, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get streaming information.
     * @return The currently using streaming information.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    ICatchVideoFormat getCurrentStreamingInfo() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set streaming information.
     * @param format the ICatchVideoFormat.
     * @return True if set successfully; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setStreamingInfo(ICatchVideoFormat format) throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get all the supported streaming infos.
     * @return A List containing the supported streaming information.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<ICatchVideoFormat> getSupportedStreamingInfos() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get the property value of byte array value type by the specified propertyID.
     * @param propertyID the propertyID.
     * @param defaultVal the default value.
     * @param byteLength the length of the value in bytes.
     * @return The property value.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     * @throws IchOutOfMemoryException when the send buffer exceeded the maximum length.
     */
    ICatchCamByteArray getCurrentByteArrayPropertyValue(int propertyID, int defaultVal, int byteLength) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException, IchOutOfMemoryException;

    /**
     * Set the property by the specified propertyID and array value.
     * @param propertyID the property ID.
     * @param propertyValue property value to be set.
     * @param defaultVal the default value.
     * @return True if the value is set successfully; otherwise return False.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setByteArrayPropertyValue(int propertyID, ICatchCamByteArray propertyValue, int defaultVal) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get the current property value by specified propertyID.
     * @param propertyID the property ID to get its value.
     * @return The current property value.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    String getCurrentStringPropertyValue(int propertyID) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get the current property value by specified propertyID.
     * @param propertyID the property ID to get its value.
     * @param isPreview whether the app has entered live view.
     * @return The current property value.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    String getCurrentStringPropertyValue(int propertyID, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Set a new supported property value.
     * @param propertyID the property ID.
     * @param propertyValue property value to be set and of the property ID.
     * @return True if supported; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setStringPropertyValue(int propertyID, String propertyValue) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Set a new supported property value.
     * @param propertyID the property ID.
     * @param propertyValue property value to be set and of the property ID.
     * @param isPreview whether the app has entered live view.
     * @return True if supported; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setStringPropertyValue(int propertyID, String propertyValue, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;
    /**
     * Get all the supported property values corresponding to the property ID.
     * @param propertyID the property ID.
     * @return A List containing all the supported property values.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<String> getSupportedStringPropertyValues(int propertyID) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get all the supported property values corresponding to the property ID.
     * @param propertyID the property ID.
     * @param isPreview whether the app has entered live view.
     * @return A List containing all the supported property values.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<String> getSupportedStringPropertyValues(int propertyID, int isPreview) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get the image size.
     * @return The current image size.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    String getCurrentImageSize() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the supported image sizes.
     * @return The supported image sizes.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<String> getSupportedImageSizes() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set the image size.
     * @param imageSize the image size.
     * @return True if the image size is set successfully; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setImageSize(String imageSize) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the supported video sizes.
     * @return The supported video sizes.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<String> getSupportedVideoSizes() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get current video size value.
     * @return The current video size.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    String getCurrentVideoSize() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set the video Size.
     * @param videoSize the video size.
     * @return true if the video size is set successfully; otherwise return false.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setVideoSize(String videoSize) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get current burst number.
     * @return The current burst number.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentBurstNumber() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get all the supported burst numbers.
     * @return A list containing the supported burst mode values.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedBurstNumbers() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set a burst number.
     * @param burstNumber burst number to be set.
     * @return True if the burst number is set successfully. False otherwise.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setBurstNumber(int burstNumber) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;
    /**
     * Get the timelapse interval.
     * @return The current timelapse interval.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentTimeLapseInterval() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the supported timelapse interval.
     * @return A List containing supported timelapse intervals.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedTimeLapseIntervals() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set the timelapse interval.
     * @param interval timelapse interval.
     * @return If true, set the timeLapse interval successfully. false otherwise.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setTimeLapseInterval(int interval) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;


    /**
     * Get the timelapse duration.
     * @return The current timelapse duration.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentTimeLapseDuration() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the supported timelapse durations.
     * @return A List containing supported timelapse durations.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedTimeLapseDurations() throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set the timelapse duration.
     * @param duration the timelapse duration.
     * @return True if the timelapse duration is set successfully; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setTimeLapseDuration(int duration) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the current capture delay.
     * @return The capture delay.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentCaptureDelay() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get supported capture delays.
     * @return A List containing the supported capture delays.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedCaptureDelays() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set the capture delay.
     * @param delay the capture delay.
     * @return Return True if supported; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setCaptureDelay(int delay) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the current upside down value.
     * @return The current upside down value.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentUpsideDown() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set upside down.
     * @param upsideDown upside down value.
     * @return True if supported; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setUpsideDown(int upsideDown) throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the current date stamp.
     * @return The current date stamp.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentDateStamp() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get all the supported date stamps.
     * @return The supported date stamps.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedDateStamps() throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set the date stamp.
     * @param dateStamp the date stamp.
     * @return True when setting successful, false otherwise.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setDateStamp(int dateStamp) throws IchSocketException, IchCameraModeException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get current zoom ratio.
     * @return The current zoom ratio.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentZoomRatio() throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get maximum zoom ratio.
     * @return The maximum zoom ratio.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getMaxZoomRatio() throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get the preview cached time.
     * @return The preview cached time.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getPreviewCacheTime() throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get the light frequency.
     * @return The current light frequency.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentLightFrequency() throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get a list of all supported light frequency.
     * @return A list of light frequency.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    List<Integer> getSupportedLightFrequencies() throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set the light frequency.
     * @param lightFrequency the current light frequency.
     * @return True if supported; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setLightFrequency(int lightFrequency) throws IchCameraModeException, IchSocketException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get the property value by the propertyID.
     * @param propertyID the property ID to get.
     * @param value the property value to be got.
     * @return The property value corresponding to the property ID.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getProperty(int propertyID, byte[] value) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Set property value by the propertyID.
     * @param propertyID the property ID.
     * @param value the property value to be set.
     * @param valueSize the size of value.
     * @return Return True if supported; otherwise return False.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setProperty(int propertyID, byte[] value, int valueSize) throws IchInvalidSessionException, IchSocketException, IchCameraModeException, IchDevicePropException;

    /**
     * Get the current slow motion value.
     * @return The current slow motion value.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentSlowMotion() throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set the slow motion value.
     * @param slowMotion the slow motion value to be set.
     * @return True when setting successfully; otherwise return False.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setSlowMotion(int slowMotion) throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the current seamless value.
     * @return The current seamless value.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getCurrentSeamless() throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Set the seamless value.
     * @param seamless the seamless value to be set.
     * @return True when setting successfully. False for error.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    boolean setSeamless(int seamless) throws IchCameraModeException, IchSocketException, IchDevicePropException, IchInvalidSessionException;

    /**
     * Get the number of sensors.
     * @return The number of sensors.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchSocketException when the socket connects error.
     * @throws IchInvalidSessionException when session is invalid.
     * @throws IchDevicePropException when SDK inner error.
     */
    int getNumberOfSensors() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get all of the supported white balances.
     * @return the supported white balances.
     * @throws IchDevicePropException when SDK inner error.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchInvalidSessionException when session is invalid.
     */
    List<Integer> getSupportedWhiteBalances() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Get the current white balance.
     * @return The current white balance.
     * @throws IchDevicePropException when SDK inner error.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchInvalidSessionException when session is invalid.
     */
    int getCurrentWhiteBalance() throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;

    /**
     * Set the white balance.
     * @param whiteBalance white balance.
     * @return True when setting successfully, false otherwise.
     * @throws IchDevicePropException when SDK inner error.
     * @throws IchSocketException when socket Exception.
     * @throws IchCameraModeException when camera state is invalid for the operation.
     * @throws IchInvalidSessionException when session is invalid.
     */
    boolean setWhiteBalance(int whiteBalance) throws IchSocketException, IchCameraModeException, IchInvalidSessionException, IchDevicePropException;
}
