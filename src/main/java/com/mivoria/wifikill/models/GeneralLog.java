/*
 * Log message record with an integer-coded date, readable as a Calendar or as "MM/dd/yyyy
 * HH:mm:ss" text.
 */
package com.mivoria.wifikill.models;

import com.mivoria.wifikill.util.DateTime;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class GeneralLog {
	public long id;
	public String message;
	public long dateAsInteger;
	
	public GeneralLog(String message){
		this.message = message;
		// The current moment is stamped at construction, so the message is dated when created, not
		// when saved.
		dateAsInteger = new DateTime().getDateTimeIntegerRepresentation(Calendar.getInstance());
	}
	
	/**
	 * Leaves every field at its default for the caller to fill in.
	 */
	public GeneralLog(){
		
	}
	
	public Calendar getDate(){
		return new DateTime().getCalendarDateTimeRepresentation(dateAsInteger);
	}
	
	public String getFriendlyDate(){
		Calendar c = new DateTime().getCalendarDateTimeRepresentation(dateAsInteger);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		return dateFormat.format(c.getTime());
	}
}
