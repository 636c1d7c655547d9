/*
 * Stand-in for the maker's globalization library (com.softwareag.g11n), which is not
 * published: own code, only the members the project calls. Handed on to java.text's
 * DateFormat and SimpleDateFormat.
 */
package com.softwareag.g11n.text;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Locale-aware date parsing and formatting.
 */
public class DateUtils {

    private static final String[] ISO_PATTERNS = {
        "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mm:ss",
        "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "HH:mm:ss", "HH:mm"
    };

    /**
     * The SimpleDateFormat pattern of the locale's medium date (and time) format.
     */
    public static String calculateDatePattern(Locale locale, boolean withTime) {
        DateFormat df = withTime
            ? DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale)
            : DateFormat.getDateInstance(DateFormat.MEDIUM, locale);
        return df instanceof SimpleDateFormat ? ((SimpleDateFormat) df).toPattern() : ISO_PATTERNS[3];
    }

    /**
     * Reads a date, a time or both from the text: the locale's formats (short to full) are
     * tried first, then the ISO 8601 forms. The whole text must be used.
     *
     * @throws ParseException when no format reads the text
     */
    public static Date getDateTimeFromString(String text, Locale locale) throws ParseException {
        if (locale == null)
            locale = Locale.getDefault();
        String s = text == null ? "" : text.trim();
        List formats = new ArrayList();
        int[] styles = { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL };
        for (int i = 0; i < styles.length; i++)
            for (int j = 0; j < styles.length; j++)
                formats.add(DateFormat.getDateTimeInstance(styles[i], styles[j], locale));
        for (int i = 0; i < styles.length; i++)
            formats.add(DateFormat.getDateInstance(styles[i], locale));
        for (int i = 0; i < styles.length; i++)
            formats.add(DateFormat.getTimeInstance(styles[i], locale));
        for (int i = 0; i < ISO_PATTERNS.length; i++)
            formats.add(new SimpleDateFormat(ISO_PATTERNS[i], Locale.ROOT));
        for (int i = 0; i < formats.size(); i++) {
            DateFormat df = (DateFormat) formats.get(i);
            df.setLenient(false);
            ParsePosition pp = new ParsePosition(0);
            Date d = df.parse(s, pp);
            if (d != null && pp.getIndex() == s.length())
                return d;
        }
        throw new ParseException(text, 0);
    }

    /** Formats the date with a SimpleDateFormat pattern in the locale. */
    public static String getLocalizedStringUsingPattern(Date d, Locale locale, String pattern) {
        return new SimpleDateFormat(pattern, locale).format(d);
    }

    /** Formats the date and time in the locale's medium format. */
    public static String getStringFromDate(Date d, Locale locale) {
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale).format(d);
    }
}
