package com.lannotix.panorama.data.AppInfo;

/**
 * Process-wide state of the panorama module.
 */
public class AppInfo {
    /**
     * In live mode the camera is reached at inputIp instead of the fixed address.
     */
    public static boolean enableLive = false;
    public static String inputIp;
    public static boolean isDownloading = false;
    public static int currentViewpagerPosition = 0;
}
