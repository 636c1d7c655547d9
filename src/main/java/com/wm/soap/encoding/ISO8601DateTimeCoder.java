package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.DateTimeDT;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A <code>ISO8601DateTimeCoder</code> translates between <code>java.util.Date</code> and schema <code>dateTime</code>
 * in ISO 8601 format. DateTime values must have values for all date/time
 * fields (except for timezone).
 */
public class ISO8601DateTimeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
	protected static final char Z = 'Z';
	protected static final char PLUS = '+';
	protected static final char MINUS = '-';
	protected static final char HYPHEN = '-';
	protected static final char DOT = '.';
	protected static final Integer UTC_RAW_OFFSET = new Integer(0);
	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
	// indeces for retrieving values from the array of date time values
	protected final int YEAR = 0;
	protected final int MONTH = 1;
	protected final int DAY = 2;
	protected final int HOUR = 3;
	protected final int MINUTE = 4;
	protected final int SECOND = 5;
	protected final int MILLISECOND = 6;
	// common
	protected static final String STR_COLON="\u003A";// :
	protected static final String STR_SEPARATOR = "T";// this seperates date from time yyyyMMddTHHmmss 
	// decoding
	protected static final String STR_HYPHEN = "\u002D"; // a hyphen
	protected static final String STR_DOT = "\u002E"; // .
	protected static final String STR_Z = "Z";
	protected static final String STR_MINUS = "-";
	protected static final String STR_PLUS = "+";
	protected static final String STR_ZERO = "0";
	// encoding
	private static final String DASH = "-";
				
	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	public boolean isComplexTypeCoder()
	{
		return false;
	}

	/**
	*	constructor
	*/
	public ISO8601DateTimeCoder(){}

	/**
	 *	encode: convert Date object to iSO 8601 DateTime representation 
	 * The convertDate method will always convert to UTC, the way we want to send the date back.
	 */
	public String encode(Object data)
	{
		// A String passes through unchanged, so callers may supply a value that is already
		// formatted.
		if (data.getClass() == String.class)return data.toString();

		Date d = (Date)data;
		// convertDate method converts string to UTC (GMT). We want this as the return.
		return DateTimeDT.convertDate(d,"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'","GMT");
	}

	/**
	*	decode: convert String DateTime representation to Date
	**/

	public Object decode(String data)
	{
		int timespace[] = new int[7];
		
		// The date fields fill slots 0 to 2 of timespace, with months stored 0-based; the time
		// fields fill slots 3 to 6.
		int dateOffset = parseDateInUTC(data, 0, timespace);
		if (dateOffset != -1) {
			// either T or Z
			parseTimeInUTC(data, dateOffset + 1, timespace);
		}

		String timezone = null;
		// A '+' anywhere in the text is taken as the start of the zone offset.
		int plusIndex = data.indexOf(PLUS);
		if(plusIndex == -1)
		{
			int minusIndex = data.lastIndexOf(HYPHEN);
			int colonIndex = data.indexOf(STR_COLON);
			// A '-' counts as a zone only when it comes after the first colon, so date hyphens
			// such as "2004-03-05" are not mistaken for an offset.
			if (minusIndex != -1 && minusIndex > colonIndex)
				timezone=data.substring(minusIndex);
		}
		else
			timezone=data.substring(plusIndex);

		return getDate(timespace,timezone);
	}

	public Class getJavaClass()
	{
		return Date.class;
	}


	/**
	 * Parses the date part. We will always use UTC when retrieving the values from the string. 
	 * However, the decode method will allow for time zones to be included in the
	 * date/time. If the date cannot be parsed, the current UTC date and time are stored and
	 * -1 is returned; parseTimeInUTC will then not be called.
	 *
	 * <P>Partial representations of date time values are not supported 
	 * in this implementation.
	 */
	protected int parseDateInUTC(String data, int startIndex, int[] timespace)
	{
 		// The search starts at index 1, so a leading minus sign on the year is not taken for the
 		// separator.
 		int yearOffset = data.indexOf(HYPHEN, 1 );
		try {
			timespace[YEAR]  = Integer.parseInt(data.substring(startIndex, yearOffset));
			// This substring result is discarded; it only throws early when the text is too short.
			data.substring(yearOffset + 1, yearOffset + 3);
			timespace[MONTH]  = Integer.parseInt(data.substring(yearOffset + 1, yearOffset + 3));
			timespace[DAY]  = Integer.parseInt(data.substring(yearOffset + 4, yearOffset + 6));
			// Months are 0-based in Calendar, so "03" is stored as 2.
			timespace[MONTH]--;//months are 0-based in java
		}
		catch (Exception e) {
			//if data could not be parsed it could be incomplete - return current values
			Date date = new Date();
			GregorianCalendar calendar = new GregorianCalendar(UTC);
			timespace[YEAR]=calendar.get(Calendar.YEAR);
			timespace[MONTH]=calendar.get(Calendar.MONTH);
			timespace[DAY]=calendar.get(Calendar.DAY_OF_MONTH);
			timespace[HOUR]=calendar.get(Calendar.HOUR_OF_DAY);
			timespace[MINUTE]=calendar.get(Calendar.MINUTE);
			timespace[SECOND]=calendar.get(Calendar.SECOND);
			timespace[MILLISECOND]=calendar.get(Calendar.MILLISECOND);
			// -1 tells decode to skip time parsing; every field, the time of day included, now
			// holds the current UTC values.
			return -1;
		}
		// This points at the character after the day; decode skips it, whether 'T' or something
		// else, and starts the time one position later.
		return yearOffset + 6;
	}
	
	/**
	 * Parses the time of day, with optional fractional seconds ending at
	 * 'Z', '+' or '-'.
	 */
	protected void parseTimeInUTC(String data, int startIndex, int[] timespace)
	{
		try {
			timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex + 2));
			timespace[MINUTE] = Integer.parseInt(data.substring(startIndex + 3, startIndex + 5));
			timespace[SECOND] = Integer.parseInt(data.substring(startIndex + 6, startIndex + 8));
			// parse fractional value if it exists, method : .NNNNNN
			if (data.length() > startIndex + 8 && data.charAt(startIndex + 8) == DOT) {
				// charAt is using startIndex and not 0 since timezone
				// may be included and we don't care about parsing its value
				int i = startIndex + 9;
				for (int size = data.length(); i < size; i++) {
					// get the fractional part up to the timezone
					// that is, either Z, '+' or '-' is reached
					char end = data.charAt(i);
					if (end == Z || end == PLUS || end == MINUS) {
						break;
					}
				}
				
				// This assumes at least one fractional digit; ".Z" gives an empty string and the
				// catch replaces the whole time with the current values.
				int fractionalSec = Integer.parseInt(data.substring(startIndex + 9, i));
				// The digits are scaled to milliseconds: with n digits, the value is divided by
				// 10^(n-3). ".5" (n=1) gives 500, and ".123456" (n=6) gives 123456/1000, which
				// rounds to 123.
				int millisec = (int)Math.round(fractionalSec / Math.pow( 10.0, i - startIndex - 12));
				timespace[MILLISECOND] = millisec;
			}
		}
		catch (Exception e) {
			//if data could not be parsed it could be incomplete - return current values
			GregorianCalendar calendar = new GregorianCalendar(UTC);
			timespace[HOUR] = calendar.get(Calendar.HOUR_OF_DAY);
			timespace[MINUTE] = calendar.get(Calendar.MINUTE);
			timespace[SECOND] = calendar.get(Calendar.SECOND);
			timespace[MILLISECOND] = calendar.get(Calendar.MILLISECOND);
		}
	}
	
	/**
	 * Convenience method to call getDate(int[], String) without a timezone.
	 * @return Date value representing the parsed timespace array.
	 */
	protected Date getDate(int[] timespace)
	{
		return (getDate(timespace, null));
	}
	
	/**
	 * @return Date value representing the parsed timespace array.
	 */
	protected Date getDate(int[] timespace, String timezone) {
		// compute the date taking UTC as the base.
		Calendar calendar = null;
		if(timezone == null){
			calendar = computeCalendarInUTC(timespace);
			return (calendar.getTime());
		}
		else{
			// The offset text is appended to "GMT", e.g. "+05:00" becomes "GMT+05:00".
			// TimeZone.getTimeZone falls back to GMT on an unrecognised id.
			timezone = ("GMT" + timezone);
		}
		calendar = computeCalendarInUTC(timespace, TimeZone.getTimeZone(timezone));

		// copy the instant into a UTC calendar
		Calendar calUtc = new GregorianCalendar(UTC);
		// Only the instant carries over; the result is the same moment, interpreted in UTC.
		calUtc.setTimeInMillis(calendar.getTimeInMillis());
		return calUtc.getTime();
	}

	/**
     * @return Calendar constructed from the timespace array in UTC
     */
    protected Calendar computeCalendarInUTC(int[] timespace)
	{
    	return (computeCalendarInUTC(timespace, UTC));
    }

    /**
     * Returns a Calendar constructed from the timespace array in the specified time zone.
     *
     * @return Calendar constructed from the timespace array.
     */
    protected Calendar computeCalendarInUTC(int[] timespace, TimeZone timeZone) {
        // The calendar is not cleared, so any field not set below would keep the current time.
        GregorianCalendar calendar = new GregorianCalendar(timeZone);

		calendar.set(Calendar.YEAR, timespace[YEAR]);
		calendar.set(Calendar.MONTH, timespace[MONTH]);
		calendar.set(Calendar.DAY_OF_MONTH, timespace[DAY]);
		calendar.set(Calendar.HOUR_OF_DAY, timespace[HOUR]);
		calendar.set(Calendar.MINUTE, timespace[MINUTE]);
		calendar.set(Calendar.SECOND, timespace[SECOND]);
		calendar.set(Calendar.MILLISECOND, timespace[MILLISECOND]);
		
        return calendar;
    } 	
}
