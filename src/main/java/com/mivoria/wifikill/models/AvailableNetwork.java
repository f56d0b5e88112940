/*
 * Holds one scanned network with its signal level and timestamp, and formats both for display.
 */
package com.mivoria.wifikill.models;

import android.net.wifi.WifiManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class AvailableNetwork {
	public String ssid;
	public String bssid;
	public int level;
	public long timestamp;
	
	public String getDate(){
		Calendar c = Calendar.getInstance();
		// The timestamp is treated as microseconds; dividing by 1000 gives the milliseconds
		// Calendar expects.
		c.setTimeInMillis(timestamp/1000);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return dateFormat.format(c.getTime());
	}
	/**
	 * Returns a bucket from 0 to numberOfLevels - 1, higher for a stronger level.
	 */
	public int getSignalLevel(int numberOfLevels){
		return WifiManager.calculateSignalLevel(level, numberOfLevels);
	}
}
