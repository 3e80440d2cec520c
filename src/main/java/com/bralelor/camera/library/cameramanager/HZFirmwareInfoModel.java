/*
 * Holds the identity and version details the camera reports about itself. fromResponse returns
 * null when there is no response or no JSON. Otherwise it fills each missing string key with "".
 * The calibration table version is taken from the first element of the "calibration" array,
 * preferring "House" over "old". If neither holds a non-empty value, the constructor's default is
 * kept.
 */
package com.bralelor.camera.library.cameramanager;

import android.text.TextUtils;

import com.bralelor.camera.library.protocol.JsonResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Model of firmware, contains current firmware version, hardware version, etc.
 */
public class HZFirmwareInfoModel {

    public String mFirmwareVersion;         // Firmware version
    public String mHardWareVersion;         // Hardware version
    /**
     * This field has package visibility, so only classes in this package, such as
     * CalibrationTableUpdateCallback, read it.
     */
    String mCaliTableVersion;               // Calibration table version
    public String mSNNumber;                // Serial number

    public String mManufacturer;            // Manufacturer
    public String mDeviceModel;             // Device model

    public HZFirmwareInfoModel() {
        // The default is set in the constructor, so a response without a usable calibration entry
        // still leaves the field non-empty.
        mCaliTableVersion = "littleChart.hz";
    }

    public static HZFirmwareInfoModel fromResponse(JsonResponse response) {
        if (null == response || null == response.json) {
            return null;
        }

        HZFirmwareInfoModel model = new HZFirmwareInfoModel();

        JSONObject json = response.json;
        model.mFirmwareVersion = json.optString("FirmwareVersion", "");
        model.mHardWareVersion = json.optString("hardwareVersion", "");
        model.mSNNumber = json.optString("SNnum", "");

        model.mManufacturer = json.optString("manufacturer", "");

        model.mDeviceModel = json.optString("deviceModel", "");

        // Calibration table version: "House" first, then "old"
        JSONArray calibration = json.optJSONArray("calibration");
        if (null != calibration && calibration.length() > 0) {
            // Only the first array element is consulted; any later entries are ignored.
            JSONObject caliInfo = calibration.optJSONObject(0);

            // optString without a fallback returns "" for a missing key, so the isEmpty check
            // covers both a missing and an empty value. For example, {"House":"","old":"v2"}
            // yields "v2".
            String caliTableVersion = caliInfo.optString("House");
            if (!TextUtils.isEmpty(caliTableVersion)) {
                model.mCaliTableVersion = caliTableVersion;
            } else {
                caliTableVersion = caliInfo.optString("old");
                if (!TextUtils.isEmpty(caliTableVersion)) {
                    model.mCaliTableVersion = caliTableVersion;
                }
            }
        }

        return model;
    }
}
