package com.dravavia.worldtime.util;

import com.dravavia.worldtime.db.DBTables;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A city's local time from its standard offset from UTC in minutes and its daylight saving
 * window, whose start and end are UTC "MM-dd HH:mm" of each year. Saving adds one hour. Calendars
 * and formats here are kept in UTC, so their fields read the city's wall-clock time.
 */
public class Util {

	private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

	private Util() {}

	public static boolean isDst(String dst_start, String dst_end) {
		return isDst(dst_start, dst_end, System.currentTimeMillis());
	}

	/**
	 * Empty start or end: no saving. A start later than the end means that saving spans the new
	 * year, as in the southern hemisphere.
	 */
	static boolean isDst(String dst_start, String dst_end, long utcMillis) {
		if (dst_start == null || dst_start.isEmpty() || dst_end == null || dst_end.isEmpty())
			return false;
		String now = format("MM-dd HH:mm", utcMillis);
		if (dst_start.compareTo(dst_end) <= 0)
			return now.compareTo(dst_start) >= 0 && now.compareTo(dst_end) < 0;
		return now.compareTo(dst_start) >= 0 || now.compareTo(dst_end) < 0;
	}

	public static Calendar getDateTimeCalendar(int offset, String dst_start, String dst_end, boolean dst) {
		Calendar calendar = Calendar.getInstance(UTC, Locale.US);
		calendar.setTimeInMillis(localMillis(System.currentTimeMillis(), offset, dst));
		return calendar;
	}

	/** "14:05" in 24-hour form, else "02:05 PM". */
	public static String getStringDate(int offset, String dst_start, String dst_end, boolean hourFormat24) {
		Calendar calendar = getDateTimeCalendar(offset, dst_start, dst_end, isDst(dst_start, dst_end));
		return format(hourFormat24 ? "HH:mm" : "hh:mm a", calendar.getTimeInMillis());
	}

	/** "Mon", "Tue" and so on. */
	public static String getShortDay(Calendar calendar) {
		return format("EEE", calendar.getTimeInMillis());
	}

	/** That moment as the city's local "HH:mm", with the saving in force at that moment. */
	public static String convertUnixTimeToString(long unixSeconds, int offset, String dst_start, String dst_end) {
		long utcMillis = unixSeconds * 1000L;
		return format("HH:mm", localMillis(utcMillis, offset, isDst(dst_start, dst_end, utcMillis)));
	}

	/** prefs_sort: "2" city name, "3" local time, else the order in which the cities were added. */
	public static String getQuerySortFromItemId(String value) {
		if ("2".equals(value))
			return DBTables.WorldCity.CITY;
		if ("3".equals(value))
			return DBTables.WorldCity.OFFSET;
		return DBTables.UserData.SEQUENCE_NO;
	}

	private static long localMillis(long utcMillis, int offset, boolean dst) {
		return utcMillis + (offset + (dst ? 60 : 0)) * 60000L;
	}

	private static String format(String pattern, long millis) {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setTimeZone(UTC);
		return format.format(millis);
	}
}
