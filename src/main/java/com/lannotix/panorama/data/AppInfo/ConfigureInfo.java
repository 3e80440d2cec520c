/*
 * Lazily created singleton that copies stored settings into the static AppInfo fields.
 */
package com.lannotix.panorama.data.AppInfo;

import android.content.Context;

/**
 * Loads the stored settings into AppInfo.
 */
public class ConfigureInfo {
    private static ConfigureInfo instance;

    public static synchronized ConfigureInfo getInstance() {
        if (instance == null) {
            instance = new ConfigureInfo();
        }
        return instance;
    }

    public void initCfgInfo(Context context) {
        // Until this runs, AppInfo.inputIp keeps its default of null, so it must run before
        // anything reads that field.
        AppInfo.inputIp = AppSharedPreferences.readDataByName(context, AppSharedPreferences.OBJECT_NAME_INPUT_IP);
    }
}
