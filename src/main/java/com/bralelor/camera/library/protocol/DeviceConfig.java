/*
 * Process-wide camera settings: a lazily created singleton that says whether a Wi-Fi SSID belongs
 * to a supported device and supplies the control socket address and RTSP URL, each of which a
 * system property can override.
 */
package com.bralelor.camera.library.protocol;

import java.net.InetSocketAddress;

/**
 * Configs about connected device.
 */
public class DeviceConfig {
    private static DeviceConfig instance;

    private DeviceConfig() {

    }

    /**
     * Singleton instance.
     */
    public static DeviceConfig getInstance() {
        synchronized (DeviceConfig.class) {
            if (instance == null) {
                instance = new DeviceConfig();
            }
        }
        return instance;
    }

    /**
     * Check wireless ssid, that had a prefix of 'XHW_' or '123KF_', optionally quoted.
     */
    public boolean isSupportedDevice(String SSID) {
        if (SSID == null) return false;

        String[] prefix = {"XHW_", "123KF_"};

        boolean isEqual = false;
        for (String item : prefix) {
            // Both the bare and the double-quoted forms match, so 123KF_01 and "XHW_01" with
            // quotes both pass; matching is case-sensitive.
            if (SSID.startsWith(item) || SSID.startsWith("\"" + item)) {
                isEqual = true;
                break;
            }
        }
        return isEqual;
    }

    /**
     * Wireless device address.
     */
    public InetSocketAddress getDefaultAddress() {
        // Properties are read on each call, so a changed value applies from the next call on; a
        // non-numeric camera.hz.port makes Integer.parseInt throw NumberFormatException.
        return new InetSocketAddress(System.getProperty("camera.hz.host", "192.168.0.100"),
                Integer.parseInt(System.getProperty("camera.hz.port", "7022")));
    }

    /**
     * Wireless video stream path.
     */
    public String getRtspUrl() {
        return System.getProperty("camera.hz.rtsp", "rtsp://192.168.0.100:8554/livestream/1");
    }
}
