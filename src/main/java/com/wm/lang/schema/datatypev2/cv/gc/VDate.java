/*
 * Splits an XML Schema date such as 2002-01-31+05:30 into the year, month, day and zone fields
 * that the calendar comparisons use. Input must match one of three patterns: an optional Z, an
 * offset up to 11:59, or an offset of exactly 12:00.
 */
package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

public class VDate extends CalendarValue
{
public int getType()
    {
    return TYPE_DATE;
    }

/**
 * These are possible patterns:
 *  -yyyy-mm-dd
 *  -yyyy-mm-dd[+|-]hh:mm
 *  -yyyy-mm-dd[+|-]12:00
 *  -yyyy-mm-ddZ
 */
Values toFieldValues(String s) throws NSException
    {
    if (s == null)
        return null;

    //split into its components
    Values fields = new Values();

    // Searching from index 1 skips a leading minus, so indexDe is the dash that ends the year.
    int indexDe = s.indexOf('-', 1);
    int indexZ = s.indexOf('Z');
    int indexColon = s.indexOf(':');
    boolean neg = false;

    if (s.startsWith("-"))
        neg = true;

    String year = s.substring(0, indexDe);
    // Year zero is rejected, whatever its sign or digit count.
    if (Integer.parseInt(year) == 0)
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.YEAR_ZERO_NOT_ALLOWED, "");

    fields.put("dateyear", s.substring(0, indexDe));
    if (neg)
        {
        // For a negative year the month and day also get a minus, so -0044-03-15 gives month -03
        // and day -15. The validity check strips those signs.
        fields.put("dateMonth", "-" + s.substring(indexDe+1, indexDe+3));
        fields.put("dateDay", "-" + s.substring(indexDe+4, indexDe+6));
        }
    else
        {
        fields.put("dateMonth", s.substring(indexDe+1, indexDe+3));
        fields.put("dateDay", s.substring(indexDe+4, indexDe+6));
        }
    // Z takes priority over an offset. Otherwise the zone is the six characters from the sign
    // before the colon, such as +05:30.
    if (indexZ != -1)
        fields.put("dateIsUTC", "true");
    else if(indexColon != -1)
        fields.put("dateTimeZone", s.substring(indexColon-3, indexColon+3));

    return fields;
    }

PlugableRegex getPattern()
    {
    return _pattern;
    }

static final String[] strPatterns =
    {
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))(Z)?",
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)((0[0-9])|(1[0-1])):([0-5][0-9]))?",
    "(-)?([1-9][0-9]*)?\\d{4}-((0[1-9])|(1[0-2]))-(([0][1-9])|([1-2][0-9])|(3[0-1]))((\\+|-)(12:00))?"
    };

static PlugableRegex _pattern = PlugableRegex.create(0, strPatterns);
}
