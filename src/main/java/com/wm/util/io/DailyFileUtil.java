package com.wm.util.io;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *	Names and roll-over times of files that are started anew each day.
 */
public final class DailyFileUtil {

	/**
	 * Builds the name of today's file from a base name: the date (yyyyMMdd) is put
	 * before the extension of the last path element, e.g. "logs/server.log" gives
	 * "logs/server_20240131.log" and "logs/trace" gives "logs/trace_20240131".
	 */
	public static String generateFilename(String pattern) {
		// Formatted in the default time zone, the same zone getMidnightTime uses.
		String stamp = new SimpleDateFormat("yyyyMMdd").format(new Date());
		// Both separators count, so a dot in a directory name is not taken for the extension:
		// "logs.d/trace" gives "logs.d/trace_yyyyMMdd".
		int slash = Math.max(pattern.lastIndexOf('/'), pattern.lastIndexOf('\\'));
		int dot = pattern.lastIndexOf('.');
		// The dot must come after the first character of the last element, so "logs/.profile" gets
		// the stamp at the end.
		if (dot > slash + 1)
			return pattern.substring(0, dot) + "_" + stamp + pattern.substring(dot);
		return pattern + "_" + stamp;
	}

	/**
	 * @return the time of the coming midnight (the start of tomorrow), in milliseconds
	 */
	public static long getMidnightTime() {
		Calendar c = Calendar.getInstance();
		// Adding a day, then zeroing the time, gives the start of tomorrow in the default zone;
		// add rolls the month and year over.
		c.add(Calendar.DAY_OF_MONTH, 1);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}
}
