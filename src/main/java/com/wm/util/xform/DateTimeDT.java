package com.wm.util.xform;

import com.wm.util.Config;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * convert date and time
 *
 */
public class DateTimeDT {
  public static final String WATT_SERVER_DATE_SUPPRESSPATTERNERROR = "watt.server.date.suppressPatternError";

  /**
   * date time format
   *
   * @param inString - value to convert
   * @param currentPattern - current value pattern
   * @param newPattern - new pattern
   */
  public static String dateTimeFormat(String inString, String currentPattern, String newPattern) {
    return dateTimeFormat(inString, currentPattern, newPattern, Locale.getDefault());
  }

  public static String dateTimeFormat(String inString, String currentPattern, String newPattern, Locale loc) {
    return dateTimeFormat(inString, currentPattern, newPattern, loc,  true);
  }

  public static String dateTimeFormat(String inString, String currentPattern, String newPattern, Locale loc, boolean lenient) {

    // let's just return if we're handed nothing
    if (inString == null || inString.length() == 0) return inString;

    if (currentPattern == null || newPattern == null)
      return null;

    if (loc == null)
      loc = Locale.getDefault();

    SimpleDateFormat currentForm = new SimpleDateFormat(currentPattern, loc);
    SimpleDateFormat newForm = new SimpleDateFormat(newPattern, loc);

    // Leniency affects only parsing; newForm is used only to format.
    currentForm.setLenient(lenient);

    /*
     * Default property value
     * for watt.server.pubDateTimeFormat.javaSlidingWindow
     * is 'false'.
     */

    String useJavaSlidingWindow =
        Config.getProperty("false", "watt.server.pubDateTimeFormat.javaSlidingWindow");

    // Any value other than exactly "false" keeps SimpleDateFormat's own window of 80 years back to
    // 20 ahead.
    if(useJavaSlidingWindow.equals("false")){
      /*
       * Two digit years fall into the 100 years
       * starting 50 years in the past
       */

      Calendar c = Calendar.getInstance();
      // The window starts 50 years before now: with the current year ending in 30, "80" parses
      // into the previous century and "79" into this one.
      c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 50);

      currentForm.set2DigitYearStart(c.getTime());
    }

    // A failed parse yields null rather than throwing; text after the matched part is ignored.
    Date d = currentForm.parse(inString, new ParsePosition(0));
    if (d == null) return null;

    // Both formats use the default time zone, so the time is re-rendered, never converted between
    // zones.
    return newForm.format(d);
  }

  /**
   * get current date
   *
   * @param pattern - date format
   * @param timeZoneID - Time Zone identifier
   */
  public static String currentDate(String pattern, String timeZoneID) {
    return currentDate(pattern, timeZoneID, null);
  }

  public static String currentDate(String pattern, String timeZoneID, Locale loc) {
    return convertDate(new Date(), pattern, timeZoneID, loc);
  }

  /**
   * convert date
   *
   * @param dt - date to convert
   * @param pattern - date format
   * @param timeZoneID - Time Zone identifier
   */
  public static String convertDate(Date dt, String pattern, String timeZoneID) {
    return convertDate( dt, pattern, timeZoneID, null);
  }

  public static String convertDate(Date dt, String pattern, String timeZoneID, Locale loc) {
    SimpleDateFormat sdf;

    if (loc == null)
      sdf = new SimpleDateFormat(pattern);
    else
      sdf = new SimpleDateFormat(pattern, loc);

    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);
    if (tz == null)
      sdf.setTimeZone(TimeZone.getDefault());
    else
      sdf.setTimeZone(tz);
    return sdf.format(dt);
  }

  /**
   * date build
   *
   * @param pattern - date format
   * @param year - four digit year string
   * @param month - one based month
   * @param dayofmonth - day of month
   * @param timeZoneID - tiem zone identifier
   */
  public static String dateBuild(String pattern, String year, String month, String dayofmonth, String timeZoneID) {
    return dateBuild(pattern, year, month, dayofmonth, timeZoneID, null);
  }

  public static String dateBuild(String pattern, String year, String month, String dayofmonth, String timeZoneID, Locale loc) {
    if (pattern == null) return null;
    if (loc == null)
      loc = Locale.getDefault();

    Calendar cal = Calendar.getInstance();
    // Fields not given come from now, including the time of day.
    cal.setTime(new Date());
    if (year != null && year.length() != 0) {
      // A non-numeric year, month or day throws NumberFormatException.
      int iYear = Integer.parseInt(year);
      // Only one- or two-digit strings go through the window; "007" is kept as year 7.
      if (year.length() <= 2)
        iYear = convertTwoDigitYear(iYear);
      cal.set(Calendar.YEAR, iYear);
    }
    if (month != null && month.length() != 0) {
      // The calendar is lenient by default, so month 13 rolls into January of the next year.
      cal.set(Calendar.MONTH, Integer.parseInt(month) - 1); //Calendar takes zero based month
    }
    if (dayofmonth != null && dayofmonth.length() != 0) {
      cal.set(Calendar.DATE, Integer.parseInt(dayofmonth));
    }

    SimpleDateFormat sdf = new SimpleDateFormat(pattern, loc);
    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);
    if (tz == null)
      sdf.setTimeZone(TimeZone.getDefault());
    else
      sdf.setTimeZone(tz);
    // The fields were set in the default zone, so with another timeZoneID the output shows that
    // instant converted, not the given wall-clock values.
    return sdf.format(cal.getTime());
  }

  /**
   * date time build
   *
   * @param pattern - date format
   * @param year - four digit year string
   * @param month - one based month
   * @param dayofmonth - day of month
   * @param hour - hour
   * @param minute - minute
   * @param second - second
   * @param millis - milliseconds
   * @param timeZoneID - Time Zone identifier
   */
  public static String dateTimeBuild(String pattern, String year, String month, String dayofmonth, String hour, String minute, String second, String millis, String timeZoneID) {
    return dateTimeBuild(pattern, year, month, dayofmonth, hour, minute, second, millis, timeZoneID, null);
  }

  public static String dateTimeBuild(String pattern, String year, String month, String dayofmonth, String hour, String minute, String second, String millis, String timeZoneID, Locale loc) {
    if (pattern == null) return null;
    if (loc == null)
      loc = Locale.getDefault();

    Calendar cal = Calendar.getInstance(loc);
    cal.setTime(new Date());
    if (year != null && year.length() != 0) {
      int iYear = Integer.parseInt(year);
      if (year.length() <= 2)
        iYear = convertTwoDigitYear(iYear); //Calendar cannot perform implict year substition
      cal.set(Calendar.YEAR, iYear);
    }
    if (month != null && month.length() != 0) {
      cal.set(Calendar.MONTH, Integer.parseInt(month) - 1); //Calendar takes zero based month
    }
    if (dayofmonth != null && dayofmonth.length() != 0) {
      cal.set(Calendar.DATE, Integer.parseInt(dayofmonth));
    }
    if (hour != null && hour.length() != 0) {
      cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
    }
    else
      cal.set(Calendar.HOUR_OF_DAY, 0);
    if (minute != null && minute.length() != 0) {
      cal.set(Calendar.MINUTE, Integer.parseInt(minute));
    }
    else
      cal.set(Calendar.MINUTE, 0);
    if (second != null && second.length() != 0) {
      cal.set(Calendar.SECOND, Integer.parseInt(second));
    }
    else
      cal.set(Calendar.SECOND, 0);
    if (millis != null && millis.length() != 0) {
      cal.set(Calendar.MILLISECOND, Integer.parseInt(millis));
    }
    else
      cal.set(Calendar.MILLISECOND, 0);

    SimpleDateFormat sdf = new SimpleDateFormat(pattern, loc);
    TimeZone tz = null;
    if (timeZoneID != null)
      tz = TimeZone.getTimeZone(timeZoneID);
    sdf.setTimeZone(tz == null ? TimeZone.getDefault() : tz);
    return sdf.format(cal.getTime());
  }

  /**
   * date time format
   *
   * @param when - a java timestamp (ms since 1970)
   * @param format -- string containing the desired time format
   */
  public static String dateTimeFormat(long when, String format) {

    Date d = new Date(when);
    // Default locale and default time zone.
    SimpleDateFormat sdf = new SimpleDateFormat(format);

    return sdf.format(d);

  }

  /**
   * date time build - parse a date string in the given format.
   *
   * @param dateTime -- the date string to parse
   * @param format -- string containing the time format of dateTime
   * @return - the java coded date (ms since 1970), or -1 if it cannot be parsed
   */
  public static long dateTimeBuild(String dateTime, String format) {

    return dateTimeBuild( dateTime,  format,  true);
  }

  public static long dateTimeBuild(String dateTime, String format, boolean lenient) {

    SimpleDateFormat sdf = new SimpleDateFormat(format);
    sdf.setTimeZone(TimeZone.getDefault());
    sdf.setLenient(lenient);

    Date d = sdf.parse(dateTime, new ParsePosition(0));

    // -1 is also the valid time one millisecond before the epoch, so that instant cannot be told
    // apart from a failed parse.
    return (d != null) ? d.getTime() : -1;
  }

  private static int convertTwoDigitYear(int yy) {
    // 100 still goes through the window. Results lie from 49 years back to 50 ahead: with the
    // current year ending in 30, 85 would land 55 ahead and moves back a century, while 79 lands
    // 49 ahead and stays.
    if (yy > 100)
      return yy;
    final int thisCCYY = Calendar.getInstance().get(Calendar.YEAR);
    final int thisCC = thisCCYY / 100;
    int CCYY = thisCC * 100 + yy;
    int delta = CCYY - thisCCYY;    // positive if in the future

    if (delta > 50)
      CCYY -= 100;
    else if (delta < -49)
      CCYY += 100;
    return CCYY;
  }
}
