package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;
import android.util.Log;

import com.bralelor.camera.library.callback.FileTransferCallbackAdapter;
import com.bralelor.camera.library.command.FirmwareInfoCommand;
import com.bralelor.camera.library.command.ProtocolUtils;
import com.bralelor.camera.library.command.UpgradePatchCommand;
import com.bralelor.camera.library.protocol.DeviceConnector;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manager to handle firmware version checks and firmware transfer
 */
public class HZFirmwareManager {

    /**
     * Callback for the firmware state check
     */
    public static interface HZIFirmwareStateCallback {

        /**
         * @param toVersion - Version to upgrade to
         */
        void onNeedUpgradeTo(VersionModel toVersion);
    }

    public static interface HZIReadFirmwareInfoCallback extends HZICommandCommonResultCallback {
        void onFirmwareInfoReceived(HZFirmwareInfoModel model);
    }

    /**
     * Firmware version entry parsed from the version list
     *
     * JSON keys:
     * firmware_version         -- firmware version
     * is_force_upgrade         -- forced upgrading flag
     * is_compatible_version    -- compatible version flag
     * release_note             -- firmware release note
     * firmware_file_name       -- firmware filename
     */
    static public class VersionModel {
        public String mVersion;

        public boolean mIsForceUpgrade = false;
        public boolean mIsCompatibleVersion = false;
        public String mFirmwareReleaseNotes;
        public String mFileName;
    }

    private DeviceConnector commandSender = null;

    /**
     * Singleton instance
     */
    private static HZFirmwareManager sharedInstance = null;

    private HZFirmwareManager() {
        commandSender = DeviceConnector.getInstance();
    }

    /**
     * Acquire the singleton instance
     * @return The singleton instance
     */
    public static HZFirmwareManager sharedManager() {
        synchronized (HZCameraSettings.class) {
            if (null == sharedInstance) {
                sharedInstance = new HZFirmwareManager();
            }
        }
        return sharedInstance;
    }

    /**
     * Read camera firmware info (version, serial number, device model...)
     * @param callback The callback
     * @note It is the same as HZCameraSettings.getFirmwareInfo
     */
    public void getFirmwareInfo(HZIReadFirmwareInfoCallback callback) {
        FirmwareInfoCommand command = new FirmwareInfoCommand();
        commandSender.sendCommand(command, new FirmwareManagerInfoCallback(this, callback, callback));
    }

    public void checkFirmwareState(final byte[] versionList, HZIFirmwareStateCallback callback) {

        getFirmwareInfo(new FirmwareUpgradeChecker(this, callback, versionList));
    }

    /**
     * Transfer the firmware package file at the given path to camera
     * @param path - file path
     * @param callback - callback
     */
    public void sendFirmware(String path, HZIFileTransferResultCallback callback) {
        if (TextUtils.isEmpty(path)) {
            return;
        }

        try {
            FileInputStream in = new FileInputStream(new File(path));
            sendFirmware(in, new StreamClosingCallback(this, callback, in));
        } catch (FileNotFoundException e) {
            Log.w("HZFirmwareManager", "Try to transfer empty file.");
            if (callback != null) {
                callback.onFailed(HZCameraEvent.kUnknown, HZILocalErrorCode.kSendRequestFailed);
            }
        }
    }

    /**
     * Transfer firmware package to camera
     * @param in - The input stream of firmware package
     * @param callback - callback
     */
    public void sendFirmware(InputStream in, HZIFileTransferResultCallback callback) {
        if (null == in) {
            return;
        }

        try {
            // The package is read whole first: available() counts only the bytes ready now, and
            // the length is announced before the content.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                content.write(buffer, 0, read);
            }
            long contentLength = content.size();

            UpgradePatchCommand command = new UpgradePatchCommand(new ByteArrayInputStream(content.toByteArray()), contentLength);
            commandSender.sendStreamCommand(command, new FileTransferCallbackAdapter(callback));
        } catch (IOException e) {
            Log.w("HZFirmwareManager", "Transfer firmware package failed.");
            if (callback != null) {
                callback.onFailed(HZCameraEvent.kUnknown, HZILocalErrorCode.kSendRequestFailed);
            }
        }
    }

    /**
     * Download address of the firmware package with the given file name
     */
    public String firmwareAddress(String fileName) {
        return TextUtils.isEmpty(fileName) ? null :
                "http://updates.example/firmware/" + fileName + ".zip";
    }

    /**
     * Find the latest version within the given major version
     *
     * @param all - A list of firmware version model
     * @param broadcastHardwareVersion - Major version, the first part of the version.
     * For example, "1.0.45" the major is "1"
     * @return - Latest version with that major version, null if none
     */
    final VersionModel findLatestVersion(List<VersionModel> all, String broadcastHardwareVersion) {
        if (all == null || all.size() <= 0) {
            return null;
        }

        if (TextUtils.isEmpty(broadcastHardwareVersion)) {
            return null;
        }

        VersionModel res = null;
        for (VersionModel model : all) {
            String version = model.mVersion;
            if (!TextUtils.isEmpty(version)) {
                String[] dots = version.trim().split("\\.");
                if (dots.length >= 1) {
                    String major = dots[0];     // Major version, for example, 1 for 1.0.23
                    if (major.equals(broadcastHardwareVersion)) {
                        // Find out latest version for current major version
                        if (null == res) {
                            res = model;
                        } else {
                            // Find out latest version
                            if (ProtocolUtils.isVersionNewer(version, res.mVersion)) {
                                res = model;
                            }
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Find the latest forced-upgrade version within the given major version
     *
     * @param all - All of version information
     * @param broadcastHardwareVersion - Major version of current connected camera
     * @return - Latest forced-upgrade version, null if none
     */
    final VersionModel findLatestForceUpgradeVersion(List<VersionModel> all, String broadcastHardwareVersion) {
        if (all == null || all.size() <= 0) {
            return null;
        }

        if (TextUtils.isEmpty(broadcastHardwareVersion)) {
            return null;
        }

        VersionModel res = null;
        for (VersionModel model : all) {
            String version = model.mVersion;
            if (!TextUtils.isEmpty(version)) {
                String[] dots = version.trim().split("\\.");
                if (dots.length >= 1) {
                    String major = dots[0];     // Major version, for example, 1 for 1.0.23
                    if (major.equals(broadcastHardwareVersion)) {
                        // Latest version among the forced ones
                        if ((null == res || ProtocolUtils.isVersionNewer(version, res.mVersion))
                                && model.mIsForceUpgrade) {
                            res = model;
                        }
                    }
                }
            }
        }
        return res;
    }

    /**
     * Find the nearest compatible version that is newer than the camera's current software version,
     * within the same major version
     *
     * @param all - All versions information.
     * @param broadcastHardwareVersion - Major version of current connected camera
     * @param broadcastSoftwareVersion - Software version for camera. For example, 1.0.45
     * @return - Compatible version we should upgrade
     */
    final VersionModel findLatestCompatibleVersion(List<VersionModel> all,
                                                     String broadcastHardwareVersion,
                                                     String broadcastSoftwareVersion) {
        if (all == null || all.size() <= 0) {
            return null;
        }

        if (TextUtils.isEmpty(broadcastHardwareVersion) ||
                TextUtils.isEmpty(broadcastSoftwareVersion)) {
            return null;
        }

        VersionModel latest = null;

        for (VersionModel model : all) {
            String version = model.mVersion;
            if (!TextUtils.isEmpty(version)) {
                String[] dots = version.trim().split("\\.");
                if (dots.length >= 1) {
                    String major = dots[0];     // Major version, for example, 1 for 1.0.23
                    if (major.equals(broadcastHardwareVersion)) {

                        // First, only need to choose versions always newer than current device software version
                        if (ProtocolUtils.isVersionNewer(version, broadcastSoftwareVersion)) {
                            if (latest == null || ProtocolUtils.isVersionNewer(latest.mVersion, version)) {
                                if (model.mIsCompatibleVersion) {
                                    latest = model;
                                }
                            }
                        }
                    }
                }
            }
        }

        return latest;
    }

    /**
     * Firmware version list on server
     */
    public String firmwareVersionAddress() {
        return "http://updates.example/firmware/firmware_pkg_version.json";
    }

    String parseMajorVersion(String version) {
        if (TextUtils.isEmpty(version)) {
            return null;
        }

        version = version.trim();
        String[] dots = version.split("\\.");
        return dots.length >= 1 ? dots[0] : null;
    }

    ArrayList<VersionModel> parseVersionList(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        String json = new String(data, StandardCharsets.UTF_8);

        json = json.trim();
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("xhw_firmware_version");
            if (array != null && array.length() > 0) {

                ArrayList<VersionModel> version = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObj = array.optJSONObject(i);

                    VersionModel model = null;
                    if (jsonObj != null) {
                        model = new VersionModel();

                        jsonObj.optString("fid", "");
                        model.mVersion = jsonObj.optString("firmware_version", "");
                        model.mIsForceUpgrade = jsonObj.optBoolean("is_force_upgrade", false);
                        model.mIsCompatibleVersion = jsonObj.optBoolean("is_compatible_version", false);

                        model.mFirmwareReleaseNotes = jsonObj.optString("release_note", "");
                        model.mFileName = jsonObj.optString("firmware_file_name", "");
                    }

                    if (model != null) {
                        version.add(model);
                    }
                }
                return version;
            }
        } catch (JSONException e) {
            Log.w("HZFirmwareManager", "Parse firmware version list failed.");
        }

        return null;
    }
}
