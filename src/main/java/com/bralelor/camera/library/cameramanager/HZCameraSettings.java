package com.bralelor.camera.library.cameramanager;

import com.bralelor.camera.library.callback.CommonCommandCallbackAdapter;
import com.bralelor.camera.library.command.AudioSwitchCommand;
import com.bralelor.camera.library.command.DeviceStatusCommand;
import com.bralelor.camera.library.command.FirmwareInfoCommand;
import com.bralelor.camera.library.command.SendInfoCommand;
import com.bralelor.camera.library.command.SetDelayTimeCommand;
import com.bralelor.camera.library.command.SetSteeringPositionCommand;
import com.bralelor.camera.library.command.SetSysTimeCommand;
import com.bralelor.camera.library.command.SetWhiteBalanceCommand;
import com.bralelor.camera.library.command.WifiChooseCommand;
import com.bralelor.camera.library.protocol.DeviceConnector;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Manager for camera settings
 *
 * Manages camera parameters.
 */
public class HZCameraSettings {

    /**
     * Singleton instance
     */
    private static HZCameraSettings sharedInstance = null;

    /*
    Camera white balance value
     */
    public enum HZWhiteBalanceValue {
        kAuto(0),           // Auto
        kDaylight(5200),    // Fine weather
        kOvercast(5500),    // Cloudy weather
        kTungstenFilament(3400),    // Tungsten lamp
        Fluorescent(2800);  // Fluorescent lamp

        private final int mValue;
        HZWhiteBalanceValue(int v) { mValue = v;}
        public int getValue() {return mValue;}
    }

    /*
    Camera steering engine position
     */
    public enum HZSteeringEnginePosition {
        kPosition1(0),      // 1
        kPosition2(1),      // 2
        kPosition3(2),      // 3
        kPosition4(3),      // 4
        kUnknown(9);        // Unknown value

        private final int mValue;
        HZSteeringEnginePosition(int v) {mValue = v;}
        public int getValue() {return mValue;}
    }

    //==========================================================================
    // Callback interfaces
    //--------------------------------------------------------------------------
    public interface HZIReadSystemInfoCallback extends HZICommandCommonResultCallback {
        void onSystemInfoReceived(HZSystemInfoModel systemInfo);
    }

    public interface HZIReadCameraStateCallback extends HZICommandCommonResultCallback {
        void onCameraStateReceived(HZCameraStateModel model);
    }

    public interface HZIReadFirmwareInfoCallback extends HZICommandCommonResultCallback {
        void onFirmwareInfoReceived(HZFirmwareInfoModel model);
    }

    //==========================================================================

    /**
     * Low-level command sender
     */
    private DeviceConnector commandSender = null;

    private HZCameraSettings() {
        commandSender = DeviceConnector.getInstance();
    }

    /**
     * Acquire the singleton instance
     * @return The singleton instance
     */
    public static HZCameraSettings sharedSettings() {
        synchronized (HZCameraSettings.class) {
            if (null == sharedInstance) {
                sharedInstance = new HZCameraSettings();
            }
        }
        return sharedInstance;
    }

    /**
     * Read the camera system info
     *
     * @param callback The callback
     * @note Command
     */
    public void getSystemInfo(HZIReadSystemInfoCallback callback) {
        SendInfoCommand command = new SendInfoCommand();
        commandSender.sendCommand(command, new SystemInfoReadCallback(this, callback, callback));
    }

    /**
     * Read the camera state, including delay interval, prompt tone volume and signal channel
     *
     * @param callback The callback
     */
    public void getCameraState(HZIReadCameraStateCallback callback) {
        DeviceStatusCommand command = new DeviceStatusCommand();
        commandSender.sendCommand(command, new CameraStateReadCallback(this, callback, callback));
    }

    /**
     * Read firmware info of the camera, including version, serial number
     * @param callback The callback
     */
    public void getFirmwareInfo(HZIReadFirmwareInfoCallback callback) {
        FirmwareInfoCommand command = new FirmwareInfoCommand();
        commandSender.sendCommand(command, new FirmwareInfoReadCallback(this, callback, callback));
    }

    /**
     * Set camera system time
     * @param callback The callback
     * @note Command
     */
    public void setSystemTime(HZICommandCommonResultCallback callback) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String systemTime = sdf.format(new Date());

        SetSysTimeCommand command = new SetSysTimeCommand(systemTime);
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }

    /**
     * Open or close the prompt tone volume
     * @param isOn Turn on/off the volume
     * @param callback The callback
     * @note Command
     */
    public void turnOnPromptToneVolume(boolean isOn, HZICommandCommonResultCallback callback) {
        int volume = isOn ? 2 : 0;

        AudioSwitchCommand command = new AudioSwitchCommand(volume);
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }

    /**
     * Re-optimize the communication channel between the camera and the mobile device(phone)
     * @param callback The callback
     * @note Command
     */
    public void optimizeSignalChannel(HZICommandCommonResultCallback callback) {

        // 0 means automatically optimize...
        WifiChooseCommand command = new WifiChooseCommand(0);
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }

    /**
     * Set delay time to take photo
     * @param interval Delay time interval
     * @param callback The callback
     * @note Command
     */
    public void setTakePhotoDelayInterval(HZCameraStateModel.HZTakePhotoDelayInterval interval, HZICommandCommonResultCallback callback) {
        SetDelayTimeCommand command = new SetDelayTimeCommand(interval.getValue());
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }

    /**
     * Set white balance value
     * @param value White balance value
     * @param callback The callback
     * @note Command
     */
    public void setWhiteBalance(HZWhiteBalanceValue value, HZICommandCommonResultCallback callback) {
        SetWhiteBalanceCommand command = new SetWhiteBalanceCommand(value.getValue());
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }

    /**
     * Set steering engine position
     * @param position Steering engine position
     * @param delay Delay before moving the steering engine
     * @param callback The callback
     * @note Command
     */
    public void setSteeringEninePostion(HZSteeringEnginePosition position, int delay, HZICommandCommonResultCallback callback) {

        SetSteeringPositionCommand command = new SetSteeringPositionCommand(position.getValue(), delay);
        commandSender.sendCommand(command, new CommonCommandCallbackAdapter(callback));
    }
}
