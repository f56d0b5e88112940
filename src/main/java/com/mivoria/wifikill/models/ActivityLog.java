/*
 * Activity log record whose date is kept as an integer and turned into a Calendar through DateTime
 * on each call.
 */
package com.mivoria.wifikill.models;

import com.mivoria.wifikill.util.DateTime;

import java.util.Calendar;

public class ActivityLog {
	public long id;
	public int type;
	public long dateAsInteger;
	public int confidence;
	
	public Calendar getDate(){
		return new DateTime().getCalendarDateTimeRepresentation(dateAsInteger);
	}
}
