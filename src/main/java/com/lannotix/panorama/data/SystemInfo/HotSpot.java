package com.lannotix.panorama.data.SystemInfo;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * The phone's own Wi-Fi hotspot, for cameras that join it instead of offering their own network.
 */
public class HotSpot {
    /**
     * WifiManager.isWifiApEnabled is not public API, so it is called by reflection; false when it
     * cannot be called.
     */
    public static boolean isApEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The IP address of the first client in the ARP table whose entry is complete (flags 0x2), or
     * null when there is none.
     */
    public static String getFirstConnectedHotIP() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/net/arp"));
            // The first line is the column header.
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] columns = line.trim().split("\\s+");
                if (columns.length >= 3 && "0x2".equals(columns[2])) {
                    return columns[0];
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
