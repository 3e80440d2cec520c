/*
 * Keeps two version strings for each camera, a latest one and a current one, in the
 * "hz_camera_info" SharedPreferences file, behind one process-wide instance. Each put and get
 * builds its key as a fixed prefix followed by the camera id, so the two versions of one camera
 * never share a key.
 */
package com.bralelor.camera.library.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

public class CameraStore {
    private static CameraStore instance;
    private SharedPreferences prefs;

    private CameraStore(Context context) {
        prefs = context.getSharedPreferences("hz_camera_info", 0);
    }

    /**
     * The first caller's context opens the preferences. Once the instance exists, the contexts of
     * later callers are ignored.
     */
    public static CameraStore getInstance(Context context) {
        CameraStore cameraStore;
        synchronized (CameraStore.class) {
            if (instance == null) {
                instance = new CameraStore(context);
            }
            cameraStore = instance;
        }
        return cameraStore;
    }

    /**
     * A null or empty cameraId gives the empty key whatever the prefix, so all such calls read and
     * write one shared entry.
     */
    private String buildKey(String prefix, String cameraId) {
        StringBuilder key = new StringBuilder();
        if (!TextUtils.isEmpty(prefix)) {
            key.append(prefix);
        }
        if (!TextUtils.isEmpty(cameraId)) {
            key.append(cameraId);
            return key.toString();
        }
        return "";
    }

    public void putLatestVersion(String cameraId, String version) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(buildKey("hzcamera_version_latest_", cameraId), version);
        // apply() updates the in-memory values at once and writes them to disk in the background.
        editor.apply();
    }

    public String getLatestVersion(String cameraId) {
        // Returns the empty string when nothing was stored for the camera.
        return this.prefs.getString(buildKey("hzcamera_version_latest_", cameraId), "");
    }

    public void putCurrentVersion(String cameraId, String version) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString(buildKey("hzcamera_version_current_", cameraId), version);
        editor.apply();
    }

    public String getCurrentVersion(String cameraId) {
        return this.prefs.getString(buildKey("hzcamera_version_current_", cameraId), "");
    }
}
