/*
 * Reports the free space on the phone's external storage.
 */
package com.lannotix.panorama.data.SystemInfo;

import android.os.Environment;
import android.os.StatFs;

public class SystemInfo {
    /**
     * Free bytes on external storage.
     */
    public static long getSDFreeSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // getAvailableBytes counts only the blocks that apps may use, not the reserved ones.
        return statFs.getAvailableBytes();
    }
}
