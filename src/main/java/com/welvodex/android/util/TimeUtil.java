/*
 * Works on times given as decimal strings of epoch seconds.
 */
package com.welvodex.android.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
	public static String getTimeFormat(String _format ,String _time){
		// Seconds become milliseconds, so "60" gives 60000; non-numeric input throws
		// NumberFormatException.
		long timeMillis = Long.valueOf(_time) * 1000;
		
		Date date = new Date(timeMillis);
		SimpleDateFormat formatter = new SimpleDateFormat(_format);
		return formatter.format(date);
	}
	
	public static String compareToTime(String _startTime, String _endTime){
		String result = "";
		long currentTime = (System.currentTimeMillis()/1000);
		long startTime = Long.valueOf(_startTime);
		long endTime = Long.valueOf(_endTime);
		if(currentTime < startTime){
			result = "Waiting";
		}else if(currentTime >= startTime && currentTime <= endTime){
			result = "Running";
		}else
			result = "Finished";
		
		return result;
	}
}
