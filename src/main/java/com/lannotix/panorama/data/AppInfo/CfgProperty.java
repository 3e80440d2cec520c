/*
 * Reads values from a Java properties file at a fixed path. The single-key lookup caches its
 * results per instance and loads the file only on a cache miss. The list lookup always rereads the
 * file and neither reads nor fills that cache.
 */
package com.lannotix.panorama.data.AppInfo;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class CfgProperty {
	/**
	 * Each instance caches the values of its own file, keyed by property name.
	 */
	private Map<String , String> propertyMap  = new HashMap<String, String>();
	private String fileName;

	public CfgProperty(String fileName){
		this.fileName = fileName;
	}

	public String getProperty(String key) throws FileNotFoundException, IOException{
		String value = propertyMap.get(key);
		Properties prop = new Properties();
		// A key absent from the file is cached as null, so each later call for it misses again and
		// reloads the file.
		if(value == null){

			FileInputStream fis = new FileInputStream(fileName);
			try {
				prop.load(fis);
			} finally {
				fis.close();
			}
			value = prop.getProperty(key);
			// Once a non-null value is cached, later edits to the file are not seen for that key
			// by this instance.
			propertyMap.put(key , value);

		}
		return value;

	}
	public Map<String, String> getProperty(List<String> keys) throws FileNotFoundException, IOException{
		Map<String, String> map = new HashMap();
		Properties prop = new Properties();
		FileInputStream fis = null;
		try {
			fis =  new FileInputStream(fileName); 
			prop.load(fis);
			for(String key : keys){
				// Keys missing from the file map to null.
				map.put(key, prop.getProperty(key));
			}
		} finally{
			// fis stays null if the file could not be opened, so there is nothing to close.
			if(fis != null){
				fis.close();
			}
		}
		return map;
	}
}
