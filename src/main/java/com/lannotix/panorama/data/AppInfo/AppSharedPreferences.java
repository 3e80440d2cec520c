/*
 * Saves and reads string values by key in the app-private "storeInfo" preferences file. Writes are
 * committed synchronously, and reads of an unset key fall back to the camera.pano.ip system
 * property, or to a fixed address if that property is unset.
 */
package com.lannotix.panorama.data.AppInfo;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSharedPreferences {

	private static final String FILE_NAME = "storeInfo";
	public static final String OBJECT_NAME_INPUT_IP = "inputIp";
	public static final String OBJECT_NAME_LIVE_URL = "liveUrl";
	/**
	 * write data to SharePreference
	 */
	public static void writeDataByName(Context ctx, String objectName, String value){
		SharedPreferences settings = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		
		editor.putString(objectName, value);
		// commit() writes to disk before returning, so a read right after sees the value.
		editor.commit();
	}
	
	/**
	 * read data from SharePreference, defaulting to "192.168.1.1"
	 */
	public static String readDataByName(Context ctx, String objectName){
		SharedPreferences settings = ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		
		// The fallback applies to every key, so an unset liveUrl also returns an IP string.
		return settings.getString(objectName, System.getProperty("camera.pano.ip", "192.168.1.1"));
	}
}
