package com.cydelix.uc.wsclient.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 
 * DateTime util EN: DateTime utility for various purposes.
 */
public class DateTimeUtil {
	/**
	 * 
	 * Get today's date in the GMT+8 time zone.
	 * @return Today's date.
	 */
	public static String getCurrentDate(){
		// A new formatter per call because SimpleDateFormat is not thread-safe; the date is taken
		// in GMT+8, so near midnight it can differ from the local date.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date datetime = new Date();
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(datetime);
	}

	/**
	 * 
	 * Get the current date and time within the GMT+8 time zone.
	 * @return Current date and time.
	 */
	public static String getCurrentDateTime(){
		// The Z pattern appends the numeric offset, always +0800 here, e.g. 2020-01-02 03:04:05
		// +0800.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
		Date datetime = new Date();
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		return sdf.format(datetime);
	}

}
