package com.wm.formatter;

import com.softwareag.g11n.text.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Formats Date and Calendar objects as date, time or date-time strings.
 *
 */
public final class UiDateFormatter extends UiFormatter {
    /**
     * Value for Date
     */
    public static final int DATE     = 1;

    /**
     * Value for Time
     */
    public static final int TIME     = 2;

    /**
     * Value for DateTime
     */
    public static final int DATETIME = 3;

    private int    type;
    private Locale locale;

    private UiDateFormatter(int dType, Locale aLocale) {
        type = dType;
        locale = aLocale;
    }

// static creator methods
    /**
     * FormatFactory methods
     *
     * @param dType
     * @param aLocale
     * @return
     */
    public static UiFormatter getInstance(int dType, Locale aLocale) {
        switch (dType) {
        case DATE:
        case TIME:
        case DATETIME:
            // Only these three codes are accepted, so the type field always holds DATE, TIME or
            // DATETIME.
            return new UiDateFormatter(dType, aLocale);

        default:
            throw new IllegalArgumentException();
        }
    }

// instance methods
    /**
     * Formats date and time objects into user-readable strings
     *
     * @param obj
     * @return
     * @throws java.text.ParseException
     */
    public String format(Object obj) throws ParseException {
        // A null argument matches neither branch and ends in ParseException.
        if (obj instanceof Date) {
            return format((Date) obj);
        } else if (obj instanceof Calendar) {
            return format((Calendar) obj);
        } else {
            throw new ParseException("", 0);
        }
    }

    public String format(Date d) throws ParseException {
        String dString;

        // DATETIME falls through to DATE, so both produce the same date pattern output.
        switch (type) {
        // differences here between Date, Time and DateTime
        case DATETIME:
        case DATE:
        	StringBuilder pattern = new StringBuilder(DateUtils.calculateDatePattern(locale, true));
        	
    	    // The default time zone is read on each call, so output follows any change to it.
    	    TimeZone tz = TimeZone.getDefault();
    	    GregorianCalendar cal = new GregorianCalendar(tz, locale);
    	    cal.setTime(d);
    	    
    	    // A zone letter is appended only when the pattern has none, so the zone is shown
    	    // exactly once.
    	    if ( pattern.indexOf("z") == -1 && pattern.indexOf("Z") == -1 ){
    	    	pattern.append('z');
    	    }
    	    
    	    SimpleDateFormat sdf = new SimpleDateFormat(pattern.toString(),locale);
    	    sdf.setTimeZone(tz);
            return sdf.format(cal.getTime());
        case TIME:
            dString =
                DateUtils.getLocalizedStringUsingPattern(d, locale, "HH:mm:ss.SSS z");
            break;
        // No constructor path can set type to 99, so this branch is never reached through
        // getInstance.
        case 99:
            dString = DateUtils.getStringFromDate(d, locale);
            break;
        default:
            throw new ParseException("", 0);
        }

        return dString;
    }

    /**
     * The calendar conversion is implemented by converting a calendar-
     * object into a date-object.
     *
     * @param c
     * @return
     * @throws java.text.ParseException
     */
    public String format(Calendar c) throws ParseException {
        // A null Calendar throws NullPointerException here; the Calendar's own time zone is
        // dropped and the formatter's zone is used instead.
        return format(c.getTime());
    }
}
