/*
 * Turns timestamps given in seconds into display strings. Each method multiplies by 1000 to get
 * the milliseconds Date expects, then formats with one of the static SimpleDateFormat instances,
 * which use the default locale and time zone. The public pickerFormat and magaCoverFormat can also
 * be used directly by callers. The getFullTime overload that takes a pattern builds a fresh
 * formatter on each call.
 */
package com.belvarel.xnote.provider;

import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatProvider {

	private static SimpleDateFormat fullFormatter = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm");
	private static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	private static SimpleDateFormat ymFormatter = new SimpleDateFormat(
			"yyyy-MM");
	private static SimpleDateFormat dhFormatter = new SimpleDateFormat(
			"dd HH:mm");
	/**
	 * Two-digit year; for example, 0 seconds in UTC gives "70/01/01".
	 */
	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yy/MM/dd");
	private static SimpleDateFormat ymdFormat = new SimpleDateFormat(
			"yyyy/MM/dd");
	
	public static SimpleDateFormat pickerFormat = new SimpleDateFormat(
			"yyyy-MM:dd:HH:mm:ss");
	/**
	 * A month, day, year pattern with two literal characters written as Unicode escapes.
	 */
	public static SimpleDateFormat magaCoverFormat = new SimpleDateFormat(
			"MM\u6708dd\u65e5,yyyy");

	// Time values passed in are in seconds.
	public static String getMonthInfo(long time) {
		// Seconds to milliseconds; for example, 0 gives the epoch, which shows as "1970-01" in
		// UTC.
		time = time * 1000;
		Date dateTime = new Date(time);
		String info = ymFormatter.format(dateTime);
		return info;
	}

	public static String getTimeInfo(long time) {
		time = time * 1000;
		Date dateTime = new Date(time);
		String info = dhFormatter.format(dateTime);
		return info;
	}

	public static String getDayInfo(long time) {

		time = time * 1000;
		Date dateTime = new Date(time);
		String info = dayFormat.format(dateTime);
		return info;
	}

	public static String getYMDInfo(long time) {
		time = time * 1000;
		Date dateTime = new Date(time);
		String info = ymdFormat.format(dateTime);
		return info;
	}
	
	public static String getPickerTimeInfo(long time) {
		time = time * 1000;
		Date dateTime = new Date(time);
		String info = pickerFormat.format(dateTime);
		return info;
	}

	public static String getFullTime(long time) {
		Date d1;
		String t1;
		time = time * 1000;
		d1 = new Date(time);
		t1 = fullFormatter.format(d1);
		return t1;
	}

	public static String getFullTime(long time, String formatStr) {
		Date d1;
		String t1;
		// A pattern that is not valid makes the constructor throw IllegalArgumentException before
		// any formatting happens.
		SimpleDateFormat format = new SimpleDateFormat(formatStr);
		time = time * 1000;
		d1 = new Date(time);
		t1 = format.format(d1);
		return t1;
	}

	public static String getDate(long time) {
		time = time * 1000;
		Date date = new Date(time);

		return dateFormat.format(date);
	}

	public static String getTime(long time) {
		time = time * 1000;
		Date dateTime = new Date(time);
		String info = timeFormat.format(dateTime);
		return info;
	}
	
	public static String getCoverDate(long time){
		time = time * 1000;
		Date date = new Date(time);
		return magaCoverFormat.format(date);
	}
}
