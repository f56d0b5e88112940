/*
 * Trusted network record: name, BSSID, a hidden flag kept as an int, and an integer-coded date
 * added that can be read as a Calendar or as formatted text.
 */
package com.mivoria.wifikill.models;

import com.mivoria.wifikill.util.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TrustedNetwork {
	public long id;
	public String ssid;
	public String bssid;
	public int hiddenAsInteger;
	public long dateAddedAsInteger;

	public Calendar getDate(){
		return new DateTime().getCalendarDateTimeRepresentation(dateAddedAsInteger);
	}
	public String getFriendlyDate(){
		Calendar c = new DateTime().getCalendarDateTimeRepresentation(dateAddedAsInteger);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return dateFormat.format(c.getTime());
	}
	
	public boolean isHidden(){
		// Any positive value counts as hidden; zero and negatives do not.
		return hiddenAsInteger > 0 ? true : false;
	}
}
