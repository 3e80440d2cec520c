package com.lannotix.panorama.data.SystemInfo;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MWifiManager {
    /**
     * The name of the Wi-Fi network the phone is on, without the quotes Android puts around it.
     */
    public static String getSsid(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = wifiManager.getConnectionInfo().getSSID();
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
