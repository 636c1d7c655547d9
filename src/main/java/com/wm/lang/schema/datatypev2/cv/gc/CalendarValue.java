package com.wm.lang.schema.datatypev2.cv.gc;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.Datatype2Keys;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.util.GregorianCalendar;

/**
 * This is a super class for base dateTime Datatypes. Where base date time
 * Datatypes are: dateTime, date, time, gYearMonth, gMonth, gDay, gMonthDay,
 * and gYear
 */

public abstract class CalendarValue extends CanonicalValue implements Datatype2Keys
{
/**
 * Sentinel meaning no year was read, chosen outside the years the patterns produce in practice.
 */
static final int NOT_A_YEAR = -5000;
/**
 * Returned by compare when order cannot be decided; it is neither 1, -1 nor 0, so every relational
 * test below yields false.
 */
static final int INDETERMINATE = 5000;

// field keys in comparison order, from year down to second
static final String[] fieldKeys = {"dateyear", "dateMonth", "dateDay", "dateHour", "dateMinute", "dateSecond"};

/**
 * Sets a lexical representation of a datatype as specified in the pattern
 * and adds the timezone to the vales class of the CalendarValue object.
 * The absence of any time zone designator means that the time zone is undetermined.
 * Therefore, two otherwise comparable values, one with and one without a time zone,
 * are incomparable
 */
public void setCanonicalValue(String lexRep) throws NSException
    {
    if (checkPattern(lexRep))
        {
        try
            {
            // The pattern check runs first because toFieldValues slices by fixed offsets and would
            // fail or mis-split on unmatched text.
            _value = toFieldValues(lexRep);

            boolean valid = isValid(_value);
            if (!valid)
                throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");

            // The lexical form is stored only after the value passes validation, so toString keeps
            // the last accepted value.
            _lexRep = lexRep;
            }
        catch (NSException e)
            {
            throw new NSException(e.toString());
            }
        }
    else
        throw new NSException(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");
    }


/**
 * Most times, doing nothing looks the best implementation.
 * For example, compare("2002-01-01", "2002-02-31"), where "2002-02-31"
 * is not a valid date.
 * We should not assume any invalid Date later than a valid Date.
 * Compare is not allowed, return null (indeterminant)
 */
protected boolean isValid(CanonicalValue cvalue)
    {
    // Only guards against unset values; day-of-month checks happen in the private isValid on field
    // values.
    return cvalue != null && _value != null && cvalue.toString() != null;
    }

/**
 * @return 1, -1, 0 (greater than, less than, equal),
 *         INDETERMINATE if the order cannot be determined,
 *         null (if not comparable, or invalid)
 */
public Integer compare(CanonicalValue cValue)
    {
    if (!isValid(cValue))
        return null;

    try
        {
        // The other value is reparsed from its lexical form through this subclass's toFieldValues,
        // so it is read with this type's layout.
        Values value = toFieldValues(cValue.toString());
        return compareTo(_value, value);
        }
    catch (Exception e)
        {
        return null;
        }
    }

/**
 * @return true if this object is comparable with the passed in value
 *         and this is greater than the passed in value
 *         otherwise, false
 */
public boolean greaterThan(CanonicalValue cValue)
    {
    Integer cmp = compare(cValue);
    return (cmp == null? false:cmp.intValue() == 1);
    }

/**
 * @return true if this object is comparable with the passed in value
 *         and this is less than the passed in value,
 *         otherwise, false
 */
public boolean lessThan(CanonicalValue cValue)
    {
    Integer cmp = compare(cValue);
    return (cmp == null? false:cmp.intValue() == -1);
    }

/**
 * @return true if this object is comparable with the passed in value
 *         and this is greater than or equal to the passed in value,
 *         otherwise, false
 */
public boolean greaterThanOrEqualTo(CanonicalValue cValue)
    {
    Integer cmp = compare(cValue);
    return (cmp == null? false:(cmp.intValue() == 1 || cmp.intValue() == 0));
    }

/**
 * @return true if this object is comparable with the passed in value
 *         and this is less than or equal to the passed in value,
 *         otherwise, false
 */
public boolean lessThanOrEqualTo(CanonicalValue cValue)
    {
    Integer cmp = compare(cValue);
    return (cmp == null? false:(cmp.intValue() == -1 || cmp.intValue() == 0));
    }

/**
 * @return true if this object is comparable with the passed in value
 *         and this is equal to the passed in value,
 *         otherwise, false
 */
public boolean equals(CanonicalValue cValue)
    {
    Integer cmp = compare(cValue);
    return (cmp == null? false:cmp.intValue() == 0);
    }

/**
 * Returns a lexical representation of a datatype as specified in the pattern
 * and with the timezone preserved.
 * produce Date, Time and DateTime
 */

public String toString()
    {
    return _lexRep;
    }

Values _value = null;
String _lexRep = null;
abstract Values toFieldValues(String lexRep) throws NSException;
abstract PlugableRegex getPattern();

/**
 * @return true  if value matched the pattern
 *         false   otherwise
 * @exception NSException thrown when an internal error happen
 */
public boolean checkPattern(String value) throws NSException
    {
    boolean result = false;

    PlugableRegex pattern = getPattern();
    if (pattern == null)
        return result;

    result = pattern.match(value);

    return result;
    }

protected static int compareTo(Values first, Values second) throws NSException
    {
    // make a copy of the values
    Values p = (Values) first.clone();
    Values q = (Values) second.clone();

    try {
        p = normalize(p);
        q = normalize(q);
        }
    catch (NSException nse)
        {
        throw new NSException(nse.toString());
        }

    boolean pIsUtc = p.getBoolean("dateIsUTC");
    boolean qIsUtc = q.getBoolean("dateIsUTC");

    // When both sides are UTC, or both have no zone, fields compare directly.
    if ((pIsUtc && qIsUtc) || (!pIsUtc && !qIsUtc))
        {
        // compare field values
        return fieldCompare(p, q);
        }

    int j = INDETERMINATE;
    // A value without a zone may lie anywhere from -14:00 to +14:00; this is greater only if
    // greater than its earliest instant, less only if less than its latest, otherwise
    // indeterminate.
    if (pIsUtc && !qIsUtc)
        {
        // This aliases q rather than copying it; that is fine only because q is already a private
        // clone.
        Values qClone = q;
        // After the first normalize, dateIsUTC is true, so a fresh copy of q is taken below before
        // applying +14:00.
        qClone.put("dateTimeZone", "-14:00");
        qClone = normalize(qClone);

        j = fieldCompare(p, qClone);
        if (j == 1)
            return j;

        qClone = (Values) q.clone();
        qClone.put("dateTimeZone", "14:00");
        qClone = normalize(qClone);

        j = fieldCompare(p, qClone);
        if (j == -1)
            return j;
        else
            return INDETERMINATE;
        }
    else if (!pIsUtc && qIsUtc)
        {
        // Mirror of the branch above with this value as the one lacking a zone.
        Values pClone = p;
        pClone.put("dateTimeZone", "-14:00");
        pClone = normalize(pClone);

        j = fieldCompare(pClone, q);
        if (j == -1)
            return j;

        pClone = (Values) p.clone();
        pClone.put("dateTimeZone", "14:00");
        pClone = normalize(pClone);

        j = fieldCompare(pClone, q);
        if (j == 1)
            return j;
        else
            return INDETERMINATE;
        }

    return INDETERMINATE;
    }

// compare each date/time instant field values
private static int fieldCompare(Values p, Values q) throws NSException
    {
    for (int i=0; i < fieldKeys.length; i++)
        {
        // fields unset on both sides are skipped; a field set on only one side is indeterminate
        if (p.get(fieldKeys[i]) != null || q.get(fieldKeys[i]) != null)
            {
            if ((p.get(fieldKeys[i]) == null && q.get(fieldKeys[i]) != null) ||
                (p.get(fieldKeys[i]) != null && q.get(fieldKeys[i]) == null)
                )
                return INDETERMINATE;
           else // both are set now
                {
                // Index 5 is seconds, which may carry a fraction, so it is compared as a double
                // instead of an int.
                if (i == 5)
                    {
                    try
                        {
                        Double d = new Double(p.getString(fieldKeys[i]));
                        double dp = d.doubleValue();
                        d = new Double(q.getString(fieldKeys[i]));
                        double dq = d.doubleValue();

                        if (dp - dq > 0)
                            return 1;
                        else if (dp - dq < 0)
                            return -1;
                        }
                    catch (Exception e)
                        {
                        throw new NSException(e.toString());
                        }
                    }
                else
                    {
                    if (p.getInt(fieldKeys[i]) - q.getInt(fieldKeys[i]) < 0)
                        return -1;
                    else if (p.getInt(fieldKeys[i]) - q.getInt(fieldKeys[i]) > 0)
                        return 1;
                    }
                }
            }
        } // end of for

    // Equal when every field set on both sides matches.
    return 0;
    }

protected static Values normalize(Values dateFields) throws NSException
    {
    // Values already in UTC or without a zone are returned unchanged.
    if ((dateFields == null) ||
        (dateFields.getBoolean("dateIsUTC")) ||
        dateFields.get("dateTimeZone") == null)
        {
        return dateFields;
        }

    String tz = (String) dateFields.get("dateTimeZone");

    boolean neg = false;
    if (tz.startsWith("-"))
        {
        neg = true;
        }
    int index = tz.indexOf(':');

    Values timeZone = new Values();
    try {
        // Parses around the colon, e.g. "+05:30" gives hours 05 and minutes 30.
        int min = Integer.parseInt(tz.substring(index + 1, index + 3));
        int h = Integer.parseInt(tz.substring(index - 2, index));
        // The offset is negated to reach UTC, so +05:30 adds -5 h -30 m; for a negative zone the
        // hour is parsed without its sign, so -05:30 adds +5 h +30 m.
        if (!neg)
            {
            h = h * -1;
            min = min * -1;
            }
        timeZone.put("dateHour", h);
        timeZone.put("dateMinute", min);
        }
    catch (NumberFormatException ne)
        {
        throw new NSException("invalid timeZone value");
        }

    // The zone is removed before adding, so it is absent from the result.
    dateFields.remove("dateTimeZone");
    Values normalizedValue = addDurationToDateTime(dateFields, timeZone);
    normalizedValue.put("dateIsUTC", "true");
    return normalizedValue;
    }


/**
 * Floor division, so negatives round down: fQuotient(-1, 60) is -1, not 0.
 */
private static int fQuotient(double a, double b)
    { return (new Double(Math.floor (a / b))).intValue(); }

/**
 * Range form for one-based fields: fQuotient(13, 1, 13) is 1, a carry of one year.
 */
private static int fQuotient(double Value, double low, double high)
    {
    double temp1 = low;
    double temp2 = high;
    if (temp1 > high)
        {
        temp1 = high;
        temp2 = low;
        }
    return fQuotient((Value - temp1), (temp2 - temp1));
    }

private static double modulo(double a, double b)
    {
    return a - fQuotient(a, b) * b;
    }

/**
 * Wraps into [low, high): modulo(13, 1, 13) is 1 and modulo(0, 1, 13) is 12.
 */
private static double modulo(double Value, double low, double high)
    {
    double temp1 = low;
    double temp2 = high;
    if (temp1 > temp2)
        {
        temp1 = high;
        temp2 = low;
        }
    return temp1 + modulo((Value - temp1), (temp2 - temp1));
    }

private static int maxDayInMonthFor(int yearValue, int monthValue)
    {
    // The month is wrapped first so callers may pass 0 or 13, e.g. eMonth - 1 for January gives
    // December of the prior year.
    double mon = modulo (monthValue, 1, 13);
    int yr = yearValue + fQuotient(monthValue, 1, 13);
    if((mon == 1) || (mon == 3) || (mon == 5) || (mon == 7) ||
        (mon == 8) || (mon == 10) || (mon == 12))
        return 31;
    else if ((mon == 4) || (mon == 6) || (mon == 9) || (mon == 11))
        return 30;
    else if ((mon == 2) && (modulo(yr, 400) == 0) || ((modulo(yr, 100) != 0) &&
        (modulo(yr, 4) == 0)))
        return 29;
    else
        return 28;
    }

/**
 * Adds a duration to date fields with carries from seconds up to years; fields absent from the
 * input stay absent in the result.
 */
static Values addDurationToDateTime(Values dateTime, Values duration)
    {
    boolean hasMonth = false;
    boolean hasYear = false;
    boolean hasZone = false;
    boolean hasSeconds = false;
    boolean hasMinutes = false;
    boolean hasHours = false;
    boolean hasDays = false;

    boolean isUTC = false;

    // dateTimes values
    int sMonth;
    int sYear;
    String eZone;
    double sSecond;
    int sMinute;
    int sHour;
    int sDay;

    // duration' values
    int dMonth;
    int dYear;
    double dSecond;
    int dMinute;
    int dHour;
    int dDay;

    //additions
    int eMonth;
    int eYear;
    double eSecond;
    int eMinute;
    int eHour;
    int eDay;

    int carry;

    sMonth = dateTime.getInt("dateMonth", -1);
    if (sMonth != -1)
        hasMonth = true;
    else
        sMonth = 1;

    dMonth = duration.getInt("dateMonth", 0);
    // Month is added first because the day-of-month limit depends on the final year and month.
    double temp = (sMonth + dMonth);
    double dValue = modulo(temp, 1, 13);
    Double d = new Double (dValue);
    eMonth = d.intValue();
    carry = fQuotient(temp, 1, 13);

    sYear = dateTime.getInt("dateyear", NOT_A_YEAR);
    dYear = duration.getInt("dateyear", 0);
    if (sYear != NOT_A_YEAR)
        hasYear = true;
    else
        sYear = 0;
    // The month carry feeds into the year, e.g. month 12 plus 1 gives month 1 and one more year.
    eYear = sYear + dYear + carry;

    eZone = dateTime.getString("dateTimeZone");

    sSecond = 0;
    String t = dateTime.getString("dateSecond");
    if (t != null)
        {
        try
            {
            Double dd = new Double(t);
            sSecond = dd.doubleValue();
            hasSeconds = true;
            }
        catch (Exception e)
            {}
        }

    t = duration.getString("dateSecond");
    dSecond = 0;
    if (t != null)
        {
        try
            {
            Double dd = new Double(t);
            dSecond = dd.doubleValue();
            }
        catch (Exception e)
            {}
        }

    temp = (sSecond + dSecond);
    eSecond = modulo(temp, 60);
    carry = fQuotient(temp, 60);

    sMinute = dateTime.getInt("dateMinute", -1);
    if (sMinute != -1)
        hasMinutes = true;
    else
        sMinute = 0;

    dMinute = duration.getInt("dateMinute", 0);
    temp = (sMinute + dMinute + carry);
    eMinute = (new Double (modulo(temp, 60))).intValue();
    carry = fQuotient(temp, 60);

    sHour = dateTime.getInt("dateHour", -1);
    if (sHour != -1)
        hasHours = true;
    else
        sHour = 0;

    dHour = duration.getInt("dateHour", 0);
    temp = (sHour + dHour + carry);
    eHour = (new Double (modulo(temp, 24))).intValue();
    carry = fQuotient(temp, 24);

    sDay = dateTime.getInt("dateDay", -1);
    if (sDay != -1)
        hasDays = true;
    else
        sDay = 0;

    dDay = duration.getInt("dateDay", 0);
    int maxDay = maxDayInMonthFor(eYear, eMonth);
    // days in the previous month, used when borrowing
    int nMaxDay = maxDayInMonthFor(eYear, eMonth -1);
    int tempDays = -1;
    // The start day is clamped into the target month, e.g. day 31 in a 30-day month becomes 30.
    if (sDay > maxDay)
        tempDays = maxDay;
    else if ( sDay < 1)
        tempDays = 1;
    else
        tempDays = sDay;
    eDay = tempDays + dDay + carry;

    // Repeats until the day fits its month, borrowing or carrying one month per pass with limits
    // recomputed each time.
    while (true)
        {
        if (eDay < 1)
            {
            eDay = eDay+nMaxDay;
            carry = -1;
            }
        else if (eDay > maxDay)
            {
            eDay = eDay - maxDay;
            carry = 1;
            }
        else
            break;

        temp = (eMonth+carry);
        eMonth = (new Double (modulo(temp, 1, 13))).intValue();
        eYear = eYear + fQuotient(temp, 1, 13);
        maxDay = maxDayInMonthFor(eYear, eMonth);

        nMaxDay = maxDayInMonthFor(eYear, eMonth -1);
        }

    Values finalDateTime = new Values();
    if (hasYear)
        finalDateTime.put("dateyear", eYear);

    if (hasMonth)
        finalDateTime.put("dateMonth", eMonth);

    if (hasDays)
        finalDateTime.put("dateDay", eDay);

    if (hasHours)
        finalDateTime.put("dateHour", eHour);

    if (hasMinutes)
        finalDateTime.put("dateMinute", eMinute);

    if (hasSeconds)
        finalDateTime.put("dateSecond", Double.toString(eSecond));

    // hasZone is never set in this method, so the zone is never copied into the result.
    if (hasZone)
        finalDateTime.put("dateTimeZone", eZone);

    return finalDateTime;
    }

private boolean isValid(Values calendarValue)
    {
    // type 5 skips the day-of-month check
    if (getType() == TYPE_DURATION)
        return true;

    String d = calendarValue.getString("dateDay");
    String m = calendarValue.getString("dateMonth");
    if (d != null && m != null)
        {
        // Parsed values may carry a leading minus (negative years prefix the month and day), so
        // the sign is removed before lookup.
        int day = Integer.parseInt(d);
        if (day < 0)
            day *= -1;

        int month = Integer.parseInt(m);
        if (month < 0)
            month *= -1;

        // Month is assumed to be 1 to 12; the patterns ensure that for matched input.
        int maxDays = monthToMaxDays[month];
        // if maxDays is not -1, we can check the max days of the month
        if (maxDays != -1)
            {
            if (day <= maxDays)
                return true;
            else
                return false;
            }
        else
            {
            // in the case of February, we need to taking leap year into account.
            if (day <= 29)
                {
                String y = calendarValue.getString("dateyear");
                // no year, default is leap year, so return true;
                if (y == null)
                    return true;
                
                int year = Integer.parseInt(y);
                // if it is leap year February 29 is legal.
                if (calendar.isLeapYear(year))
                    return true;
                else if (day<= 28)
                    return true;
                }
            return false;
            }
        }

    // there is no day or month set
    return true;
    }

/**
 * Shared instance, used only for isLeapYear.
 */
private static final GregorianCalendar calendar = new GregorianCalendar();

// number of days for the month, -1 means it is February
private static final int monthToMaxDays[] =
   {0, 31, -1, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
}
