/*
 * Formats epoch milliseconds into several fixed patterns and parses two of them back, all in the
 * JVM default time zone. It also shifts instants by the default zone offset when converting to or
 * from UTC. Each call builds its own SimpleDateFormat. Parse failures are logged at info level and
 * produce null.
 */
package com.brivilio.cdc.utils;

import com.brivilio.cdc.utils.logging.LogUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeDateUtils {
	public static String getFormattedTimestamp() {
		String timestamp = "";

		Date dNow = new Date(System.currentTimeMillis());
		String TIMESTAMP_FORMAT = "yyyyMMdd_-_HHmmZ";
		SimpleDateFormat ft = new SimpleDateFormat(TIMESTAMP_FORMAT);
		timestamp = ft.format(dNow);

		return timestamp;

	}

	/**
	 * Parses the compact pattern that getFormattedTimestamp produces; input that does not match
	 * returns null.
	 */
	public static Date getDateFromString(String dateString) {
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat("yyyyMMdd_-_HHmmZ");
		Date convertedDate = null;

		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			LogUtils.info(TimeDateUtils.class,
					"Exception when trying to parse string " + dateString + " to date");
		}

		return convertedDate;
	}

	public static String getFormattedTimestamp(long currentTimeMillis) {
		return getFormattedTimestamp(currentTimeMillis, false);
	}

	/**
	 * Both variants end with a numeric zone offset such as +0200; the seconds variant inserts ss
	 * before it.
	 */
	public static String getFormattedTimestamp(long currentTimeMillis, boolean includeSeconds) {
		String timeformat = includeSeconds ? "yyyyMMdd_-_HHmmssZ" : "yyyyMMdd_-_HHmmZ";
		String timestamp = "";

		SimpleDateFormat ft = new SimpleDateFormat(timeformat);
		timestamp = ft.format(currentTimeMillis);
		return timestamp;
	}

	public static String getFullFormattedTimestamp(long currentTimeMillis) {
		String timestamp = "";

		String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS Z";
		SimpleDateFormat ft = new SimpleDateFormat(TIMESTAMP_FORMAT);
		timestamp = ft.format(currentTimeMillis);

		return timestamp;
	}

	public static String getSimpleFormattedTimestamp(long currentTimeMillis) {
		String timestamp = "";

		String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat ft = new SimpleDateFormat(TIMESTAMP_FORMAT);
		timestamp = ft.format(currentTimeMillis);

		return timestamp;
	}

	/**
	 * Reverses getSimpleFormattedTimestamp at one-second precision; unparseable input returns
	 * null.
	 */
	public static Date convertToTimestamp(String formattedTimestamp) {
		SimpleDateFormat dateFormat;
		dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date convertedDate = null;

		try {
			convertedDate = dateFormat.parse(formattedTimestamp);
		} catch (ParseException e) {
			LogUtils.info(TimeDateUtils.class,
					"Exception when trying to parse string " + formattedTimestamp + " to date");
		}

		return convertedDate;
	}

	/**
	 * Subtracts the default zone's offset at that instant, so formatting in local time prints the
	 * UTC wall clock; e.g. at +2h the value moves back 7,200,000 ms. The millisecond field is the
	 * literal text 000, not the real milliseconds.
	 */
	public static String getFormattedUTCTime(long utcTimeInMsec) {
		String timestamp = "";

		final long utcDif = TimeZone.getDefault().getOffset(utcTimeInMsec) * -1L;
		long timeAfterFix = utcTimeInMsec + utcDif;

		String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.000";
		SimpleDateFormat ft = new SimpleDateFormat(TIMESTAMP_FORMAT);
		timestamp = ft.format(timeAfterFix);
		return timestamp;
	}

	/**
	 * Null or empty input becomes "-"; any other string is returned unchanged.
	 */
	public static String getFormatedTime(String time_str) {
		if (time_str == null || time_str.isEmpty()) {
			return "-";
		}

		return time_str;
	}

	/**
	 * Adds the default zone offset, the opposite shift to createUTCTimestampForUTCLong.
	 */
	public static long createUTCLongForUTCTimestamp(java.util.Date timestampUTC) {
		long utcDif = TimeZone.getDefault().getOffset(timestampUTC.getTime());
		long timeBeforeFix = timestampUTC.getTime();
		long timeAfterFix = timeBeforeFix + utcDif;
		return timeAfterFix;
	}

	/**
	 * The result is shifted by the negated default offset, and clearing the nanos also drops the
	 * milliseconds.
	 */
	public static Timestamp createUTCTimestampForUTCLong(long longUTC) {
		long utcDif = TimeZone.getDefault().getOffset(longUTC) * -1L;
		long timeAfterFix = longUTC + utcDif;
		Timestamp timeStamp = new Timestamp(timeAfterFix);
		timeStamp.setNanos(0);
		return timeStamp;
	}

}
