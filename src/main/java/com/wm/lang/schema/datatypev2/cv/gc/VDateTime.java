/*
 * Splits an XML Schema dateTime such as 2002-01-31T10:20:30.5-05:00 into year, month, day, hour,
 * minute, second and zone fields for the calendar comparisons. Input must match one of four
 * patterns: an optional Z, an offset up to 14:00, an optional 12:00 offset, or the end-of-day time
 * 24:00:00.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDateTime extends CalendarValue
{
public int getType()
    {
    return TYPE_DATETIME;
    }

/**
 * These are possible patterns:
 *  -yyyy-mm-ddThh:mm:ss
 *  -yyyy-mm-ddThh:mm:ss[+|-]hh:mm
 *  -yyyy-mm-ddThh:mm:ss[+|-]12:00
 *  -yyyy-mm-ddThh:mm:ssZ
 */
Values toFieldValues(String s) throws NSException
    {
    if (s == null)
        return null;

    //split into its components
    Values fields = new Values();
    boolean neg = false;

    // Starting at index 1 skips a leading minus, so this finds the dash after the year.
    int indexMinus = s.indexOf('-', 1);
    int indexT = s.indexOf('T');
    int indexZ = s.indexOf('Z');
    int indexColon1 = s.indexOf(':');
    // A third colon exists only when an hh:mm offset follows the seconds.
    int indexColon2 = s.indexOf(':', indexColon1+1);
    int indexColon3 = s.indexOf(':', indexColon2+1);

    if (s.startsWith("-"))
        neg = true;

    String year = s.substring(0, indexMinus);
    if (Integer.parseInt(year) == 0)
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");

    fields.put("dateyear", year);
    if (neg)
        {
        fields.put("dateMonth", "-" + s.substring(indexMinus+1, indexMinus+3));
        // The day runs from after the month's dash up to T.
        fields.put("dateDay", "-" + s.substring(indexMinus+4, indexT));
        }
    else
        {
        fields.put("dateMonth", s.substring(indexMinus+1, indexMinus+3));
        fields.put("dateDay", s.substring(indexMinus+4, indexT));
        }

    // The hour lies between T and the first colon, and the minute lies between the first and
    // second colons.
    fields.put("dateHour", s.substring(indexT+1, indexColon1));
    fields.put("dateMinute", s.substring(indexColon1+1, indexColon2));

    if (indexZ != -1)
        {
        fields.put("dateIsUTC", "true");
        // With Z the seconds stop just before it, so 10:20:30.5Z gives "30.5".
        fields.put("dateSecond", s.substring(indexColon2 + 1, indexZ));
        }
    else
        if (indexColon3 != -1)
            {
            // The seconds end three characters before the zone colon, where the sign begins. The
            // zone is that sign plus hh:mm: for 10:20:30.5-05:00 the seconds are "30.5" and the
            // zone is "-05:00".
            fields.put("dateSecond", s.substring(indexColon2 + 1, indexColon3 - 3));
            fields.put("dateTimeZone", s.substring(indexColon3-3, indexColon3 + 3));
            }
        else
            // no time zone
            fields.put("dateSecond", s.substring(indexColon2 + 1));
    return fields;
    }

PlugableRegex getPattern()
    {
    return _pattern;
    }

static final String[] strPatterns =
    {
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))(Z)?",
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)(((0[0-9])|(1[0-3])):([0-5][0-9])|14:00))",
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))T(([0-1][0-9])|(2[0-3])):[0-5][0-9]:(([0-5][0-9](\\.[0-9]+)?)|(60))((\\+|-)12:00)?",
    // end-of-day time 24:00:00
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))T(24:00:00)"
    };

static final PlugableRegex _pattern = PlugableRegex.create(0, strPatterns);

}
