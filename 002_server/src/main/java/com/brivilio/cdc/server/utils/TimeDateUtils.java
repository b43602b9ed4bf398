/*
 * Formats and parses timestamps with a fresh SimpleDateFormat on every call, in the JVM default
 * time zone. Both parsers log a failure through LogUtils.info and return null. The UTC helpers
 * shift epoch milliseconds by the default zone's offset at that instant, in opposite directions
 * for the two conversions.
 */
package com.brivilio.cdc.server.utils;

import com.brivilio.nms.infra.log.LogUtils;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeDateUtils {

	public static String getFormattedTimestamp() {
		String timestamp = "";

		Date dNow = new Date(System.currentTimeMillis());

		// The pattern yields the date digits, the literal _-_, hour and minute, then a numeric
		// zone offset such as +0200; getDateFromString reads the same shape.
		SimpleDateFormat ft = new SimpleDateFormat("yyyyMMdd_-_HHmmZ");
		timestamp = ft.format(dNow);

		return timestamp;
	}

	public static Date getDateFromString(String dateString) {

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyyMMdd_-_HHmmZ");
		// Stays null when parsing fails, so callers must handle a null Date.
		Date convertedDate = null;

		try {
			convertedDate = dateFormat.parse(dateString);
		} catch (ParseException e) {
			LogUtils.info(TimeDateUtils.class,
					"Exception when trying to parse string " + dateString
							+ " to date");

		}

		return convertedDate;

	}

	public static String getFormattedTimestamp(long currentTimeMillis) {
		return getFormattedTimestamp(currentTimeMillis, false);
	}

	public static String getFormattedTimestamp(long currentTimeMillis,
			boolean includeSeconds) {
		String timeformat = "yyyyMMdd_-_HHmmZ";
		if (includeSeconds) {
			timeformat = "yyyyMMdd_-_HHmmssZ";
		}
		String timestamp = "";
		SimpleDateFormat ft = new SimpleDateFormat(timeformat);
		// DateFormat.format(Object) accepts the boxed long as epoch milliseconds.
		timestamp = ft.format(currentTimeMillis);
		return timestamp;
	}

	public static String getFullFormattedTimestamp(long currentTimeMillis) {
		String timestamp = "";
		SimpleDateFormat ft = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss.SSS Z");
		timestamp = ft.format(currentTimeMillis);

		return timestamp;
	}

	public static String getSimpleFormattedTimestamp(long currentTimeMillis) {
		String timestamp = "";
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		timestamp = ft.format(currentTimeMillis);

		return timestamp;
	}

	public static Date convertToTimestamp(String formattedTimestamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		Date convertedDate = null;

		try {
			convertedDate = dateFormat.parse(formattedTimestamp);
		} catch (ParseException e) {
			LogUtils.info(TimeDateUtils.class,
					"Exception when trying to parse string "
							+ formattedTimestamp + " to date");

		}

		return convertedDate;
	}

	public static String getFormattedUTCTime(long utcTimeInMsec) {

		String timestamp = "";
		long utcDif = TimeZone.getDefault().getOffset(utcTimeInMsec);

		// With a +2 h default offset (7200000 ms) the input moves back two hours, so the
		// local-zone formatter prints the UTC wall-clock time. The .000 in the pattern is literal
		// text, not milliseconds.
		long timeAfterFix = utcTimeInMsec + utcDif * -1;

		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.000");
		timestamp = ft.format(timeAfterFix);

		return timestamp;
	}

	public static String getFormatedTime(String time_str) {

		// Null and empty strings both become a single dash.
		if (time_str != null && !time_str.isEmpty()) {
			return time_str;
		} else {
			return "-";
		}

	}

	public static long createUTCLongForUTCTimestamp(Date timestampUTC) {
		long utcDif = TimeZone.getDefault()
				.getOffset(timestampUTC.getTime());
		long timeBeforeFix = timestampUTC.getTime();
		// Adds the offset, the reverse of the shift in createUTCTimestampForUTCLong.
		long timeAfterFix = timeBeforeFix + utcDif;
		return timeAfterFix;
	}

	public static Timestamp createUTCTimestampForUTCLong(long longUTC) {
		long utcDif = TimeZone.getDefault().getOffset(longUTC);
		long timeAfterFix = longUTC + utcDif * -1;
		Timestamp timeStamp = new Timestamp(timeAfterFix);
		timeStamp.setNanos(0); // drop the sub-second part
		return timeStamp;

	}
}
