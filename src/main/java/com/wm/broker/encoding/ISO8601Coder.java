package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerDateTypeCoder;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * <code>ISO8601Coder</code> is the base class for all ISO 8601 type coders.
 */
public abstract class ISO8601Coder extends BrokerBaseTypeCoder implements IBrokerDateTypeCoder
{
	/*
	 * the common date formatter
	 */
	protected static final DateFormat createDateFormatter(String pattern)
	{
		// Each call builds a new formatter, so callers never share a SimpleDateFormat instance
		// across threads.
		DateFormat df = new SimpleDateFormat(pattern);
		df.setTimeZone(UTC);
		return df;
	}

	/*
	 * zulu
	 */
	protected static final char Z = 'Z';
	
	/*
	 * plus character: +
	 */
	protected static final char PLUS = '+';
	
	/*
	 * minus character: -
	 */
	protected static final char MINUS = '-';
	
	/*
	 * hyphen character: -
	 */
	protected static final char HYPHEN = '-';
	
	/*
	 * dot character
	 */
	protected static final char DOT = '.';

	/*
	 * the Integer UTC raw offset EQUALS TO 0
	 */
	protected static final Integer UTC_RAW_OFFSET = Integer.valueOf(0);

	/*
	 * The UTC time zone
	 */
	protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");

	/**
	 * Offsets are carried as milliseconds; one minute is 60000 and one hour is 3600000.
	 */
	private static final int ONE_MINUTE = 60 * 1000;
	private static final int ONE_HOUR = 60 * ONE_MINUTE;
	
	/*
	 * position of 'field' in time-space for its index
	 */
	protected static final int YEAR = 0;
	/**
	 * Indexes into the seven-slot int array used by the parse, compute and decode steps; MONTH
	 * holds a zero-based month as Calendar expects.
	 */
	protected static final int MONTH = 1;
	protected static final int DAY = 2;
	protected static final int HOUR = 3;
	protected static final int MINUTE = 4;
	protected static final int SECOND = 5;
	protected static final int MILLISECOND = 6;
	
	/*
	 * the common character/string tokens
	 */
	protected static final String STR_COLON = ":";
	protected static final String STR_SEPARATOR = "T";
	protected static final String STR_HYPHEN = "-";
	protected static final String STR_DOT = ".";
	protected static final String STR_Z = "Z";
	protected static final String STR_MINUS = "-";
	protected static final String STR_PLUS = "+";
	protected static final String STR_ZERO = "0";

	/*
	 * the wire size which occupies 8 bytes
	 */
	private final static int WIRE_SIZE = 8;
	
	/**
	 * Constructs a default ISO 8601 coder, given the final-most default value;
	 * size on the wire is always 8 bytes.
	 * 
	 * @param defaultValue the default value for this coder, as the final-most
	 * 	default of all default values.
	 */
	protected ISO8601Coder (Object defaultValue)
	{
		super(defaultValue, WIRE_SIZE);
	}
	
	/**
	 * Any ISO8601 coder can do timezone testing.
	 * <p> As per specification, the following formats indicate a time zone:<ul>
	 * <li ><b>Z</b> - i.e. Zulu time zone, same time as UTC/GMT.</li>
	 * <li>+05:00 - i.e. Kazakhstan Western Kazakhstan Time zone, same time as +05:00 ahead of UTC/GMT.</li>
	 * <li>-04:30 - i.e. Venezuela Caracas Time zone, same time as -04:30 behind of UTC/GMT.</li>
	 * </ul>
	 * 
	 * @param data the data presented in ISO 8601 format, assuming such format is correct.
	 * @return the index at which the time zone starts when a valid zone is detected; unless no such zone exists, returns -1.
	 */
	private int indexOfTimeZone (Object data)
	{
		String dateTime = (String)data;
		
		// Reads the last character first: a trailing Z is the zone. Otherwise an offset such as
		// "+05:30" takes the last six characters, so its sign sits five places before the last
		// one.
		int pos = dateTime.length();
		pos--;
		char indicator = dateTime.charAt(pos);
		
		if (indicator == Z)
			return pos;
		else {
			pos -= 5;
			// A '-' there may be a date hyphen instead, as in "2020-01-15", where the character
			// three places on is another hyphen; only when it is not is the minus taken as a zone
			// sign.
			indicator = dateTime.charAt(pos);
			if (indicator == PLUS)
				return pos;
			else if (indicator == MINUS)
				if (dateTime.charAt(pos+3) != HYPHEN)
					return pos;
		}
		
		// doesnt have one
		return -1;
	}
	
	/**
	 * Any ISO8601 coder can do timezone testing.
	 * <p> As per specification, the following formats indicate a time zone:<ul>
	 * <li ><b>Z</b> - i.e. Zulu time zone, same time as UTC/GMT.</li>
	 * <li>+05:00 - i.e. Kazakhstan Western Kazakhstan Time zone, same time as +05:00 ahead of UTC/GMT.</li>
	 * <li>-04:30 - i.e. Venezuela Caracas Time zone, same time as -04:30 behind of UTC/GMT.</li>
	 * </ul>
	 * 
	 * @param data the data presented in ISO 8601 format
	 * @return true when a valid zone is detected; false otherwise
	 */
	public boolean hasTimeZone (Object data)
	{
		return indexOfTimeZone(data) > -1;
	}

	/**
	 * Use this method to obtain the (raw) time zone offset value from the given data.
	 *
	 * <p> As per specification, the following ISO 8601 formats indicate a time zone:<ul>
	 * <li ><b>Z</b> - i.e. Zulu time zone, same time as UTC/GMT.</li>
	 * <li>+05:00 - i.e. Kazakhstan Western Kazakhstan Time zone, same time as +05:00 ahead of UTC/GMT.</li>
	 * <li>-04:30 - i.e. Venezuela Caracas Time zone, same time as -04:30 behind of UTC/GMT.</li>
	 * </ul>
	 * <br>
	 * @param data the data presented in ISO 8601 format
	 *
	 * @return time zone offset represented in <i>java.util.Integer</i>
	 */
	public Integer retrieveTimeZone(Object data)
	{
		if (_verbose)
			log("retrieveTimeZone: (data=" + data + ")");
		
		int index = indexOfTimeZone(data);
		
		if (_verbose)
			log("~~~~ found time zone at position " + index + " ~~~~");
		
		String dateTime = (String)data;
		int length = dateTime.length();
		
		// An index at the last character means Z and yields a zero offset. If no zone was found,
		// index is -1 and the charAt below fails, so callers are expected to test hasTimeZone
		// first.
		if (index == length - 1) {
			if (_verbose)
				log("~~~~ time zone is Z ~~~~");

			return UTC_RAW_OFFSET;
		} else {
			char sign = dateTime.charAt(index);
			int hours = 0;
			int minutes = 0;
			
			try {
				
				hours = Integer.parseInt(dateTime.substring(index+1, index+3));
				minutes = Integer.parseInt(dateTime.substring(index+4, index+6));
				
			} catch (NumberFormatException nfe) {
				// On unparsable digits the failure is only logged and parsing goes on with
				// whatever hours and minutes were already read, which may still be zero.
				JournalLogger.log(30, 
						JournalLogger.FAC_CODER, 
						JournalLogger.WARNING, 
						data, 
						"0");
			}

			if (_verbose)
				log("~~~~ time zone [sign=" + sign + ", hours=" + hours + ", minutes=" + minutes + "] ~~~~");

			// Example: "-04:30" gives 4*3600000 + 30*60000 = 16200000, negated to -16200000.
			int rawoffset = hours * ONE_HOUR + minutes * ONE_MINUTE;
			if (sign == '-')
				rawoffset = -rawoffset;
			
			return rawoffset;
		}
	}

	/*
	 * format a calendar into a string
	 * @param date the calendar to be formatted
	 * @return the formatted string
	 */
	protected abstract String format(Calendar date);

	/*
	 * <i>see parent</i>
	 */
	public int getBrokerType() {
		return 40;
	}

	/*
	 * <i>see parent</i>
	 */
	public int getCoderType() {
		return 2;
	}

	/**
	 * Parse the time portion of the ISO 8601 data, i.e. "hh:mm:ss.SSS" and store the time
	 * value in the supplied time space at the correct index.
	 * 
	 * @param data the data to be parsed
	 * @param startIndex the index from which the parsing should start
	 * @param timespace the timespace to be operated upon
	 */
	protected void parseTimeInUTC (String data, int startIndex, int[] timespace)
	{
		try
		{
			// Expects "hh:mm:ss" starting exactly at startIndex, with single separators at the
			// fixed offsets +2 and +5.
			timespace[HOUR] = Integer.parseInt(data.substring(startIndex, startIndex+2));
			timespace[MINUTE] = Integer.parseInt(data.substring(startIndex+3, startIndex+5));
			timespace[SECOND] = Integer.parseInt(data.substring(startIndex+6, startIndex+8));
			
			if (data.length() > startIndex+8 && data.charAt(startIndex+8) == DOT)
			{
				int i = startIndex + 9;
				int size = data.length();
				
				// Fraction digits run until a zone sign or Z, or to the end of the string; at most
				// three are kept and scaled by their count. So ".5" gives 500 ms, and ".123456" gives 123.
				for (; i < size; ++ i)
				{
					char end = data.charAt(i);
					if (end == Z || end == PLUS || end == MINUS) 
						break;
				}

				int digits = Math.min(i, startIndex+9+3) - (startIndex+9);
				timespace[MILLISECOND] = Integer.parseInt(data.substring(startIndex+9, startIndex+9+digits));
				for (; digits < 3; ++ digits)
					timespace[MILLISECOND] *= 10;
			}
		}
		catch (NumberFormatException nfe)
		{
			JournalLogger.log(30, 
					JournalLogger.FAC_CODER, 
					JournalLogger.WARNING, 
					data, 
					"0");
		}
	}

	/**
	 * Parse the date portion of the ISO 8601 data, i.e. "yyyy-mm-dd" and store the date
	 * value in the supplied time space at the correct index.
	 * 
	 * @param data the data to be parsed
	 * @param startIndex the index from which the parsing should start
	 * @param timespace the timespace to be operated upon
	 * @return the index at which the parsing ends
	 */
	protected int parseDateInUTC (String data, int startIndex, int[] timespace)
	{
		// The year ends at the first hyphen after index 0, so a leading minus on the year is not
		// taken as a separator; the search starts from 1 regardless of startIndex.
		int yearOffset = data.indexOf(HYPHEN, 1);
		
		try
		{
			timespace[YEAR] = Integer.parseInt(data.substring(startIndex, yearOffset));
			timespace[MONTH] = Integer.parseInt(data.substring(yearOffset+1, yearOffset+3));
			timespace[DAY] = Integer.parseInt(data.substring(yearOffset+4, yearOffset+6));
			// Converts the one-based month from the text to Calendar's zero-based month.
			timespace[MONTH] -= 1;
		}
		catch (NumberFormatException nfe)
		{
			JournalLogger.log(30, 
					JournalLogger.FAC_CODER, 
					JournalLogger.WARNING, 
					data, 
					"0");
		}
		// Points just past "dd"; for "2020-01-15T..." that is 10, the index of 'T'.
		return yearOffset+6;
	}

	/**
	 * Compute a calendar of the supplied time space whose totally identical data values reside in the 
	 * time space as defined by this class.
	 * 
	 * @param timespace the time space (date digits)
	 * @return the Calendar for the given date digits with the UTC time zone applied.
	 */
	protected Calendar computeCalendarInUTC (int[] timespace)
	{
		// Fields are set in UTC, so no local zone or daylight-saving shift enters the result.
		GregorianCalendar calendar = new GregorianCalendar(UTC);
		calendar.set(Calendar.YEAR, timespace[YEAR]);
		calendar.set(Calendar.MONTH, timespace[MONTH]);
		calendar.set(Calendar.DATE, timespace[DAY]);
		calendar.set(Calendar.HOUR_OF_DAY, timespace[HOUR]);
		calendar.set(Calendar.MINUTE, timespace[MINUTE]);
		calendar.set(Calendar.SECOND, timespace[SECOND]);
		calendar.set(Calendar.MILLISECOND, timespace[MILLISECOND]);

		return calendar;
	}
	
	/* The following methods require implementation of protected references and methods by the subclasses. **/

	/*
	 * <i>see parent</i>
	 */
	public void encode (BytePoolWriter writer, Object data)
	{
		encode(writer, data, UTC_RAW_OFFSET);
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode (BytePoolReader reader)
	{
		return decode(reader, null);
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return String.class.getName();
	}
	
	/*
	 * apply raw offset upon given date
	 */
	protected void applyRawOffset (Calendar calendar, Integer timezone)
	{
		if (_verbose)
			log("applyRawOffset: (data=" + format(calendar) + ", timezone=" + timezone + ")");
		
		/*
		 * Apply Data together with Time Zone information
		 * to reconstruct the date string
		 */
		calendar.add(Calendar.MILLISECOND, timezone.intValue());
	}
	
	/*
	 * append time zone into given data
	 */
	protected String appendTimeZone (String date, Integer timezone)
	{
		if (_verbose)
			log("appendTimeZone: (data=" + date + ", timezone=" + timezone + ")");
		
		// A zero offset is always written as Z, never as "+00:00".
		if (timezone.equals(UTC_RAW_OFFSET))
			return date + Z;
		else
		{
			int rawoffset = timezone.intValue();
			boolean isNegative = rawoffset < 0;
			
			// Integer division truncates toward zero, so a negative offset yields negative parts
			// that are flipped after. Example: -16200000 gives -4 and -30, then "-04:30".
			int hours = rawoffset / ONE_HOUR;
			int minutes = (rawoffset % ONE_HOUR) / ONE_MINUTE;
			if (isNegative)
			{
				hours = -hours;
				minutes = -minutes;
			}

			String dateTZ = date;

			dateTZ = Strings.cat(dateTZ, isNegative? STR_MINUS:STR_PLUS);
			if (hours < 10)
				dateTZ = Strings.cat(dateTZ, STR_ZERO, Integer.toString(hours));
			else
				dateTZ = Strings.cat(dateTZ, Integer.toString(hours));

			if (minutes < 10)
				dateTZ = Strings.cat(dateTZ, STR_COLON, STR_ZERO, Integer.toString(minutes));
			else
				dateTZ = Strings.cat(dateTZ, STR_COLON, Integer.toString(minutes));

			return dateTZ;
		}
	}
	
	/*
	 * the common decode procedure/return
	 * @param reader the byte pool reader which contains the actual date data
	 * @return the calendar which represents the date data contained in the reader
	 */
	protected Calendar _decode (BytePoolReader reader)
	{
		// Wire layout over 8 bytes: a short year, then bytes for the one-based month, the day, the
		// hour with the type marker in its top 3 bits, and the minute, then a short packing
		// seconds in 6 bits and milliseconds in 10.
		int timespace[] = new int[7];
		timespace[YEAR] = reader.readShort();
		timespace[MONTH] = reader.readByte() - 1;
		timespace[DAY] = reader.readByte();
		// The hour needs only 5 bits, since values below 24 fit in 0x1F.
		timespace[HOUR] = reader.readByte() & 0x1F;	// make sure those three most significant bits are stripped

		timespace[MINUTE] = reader.readByte();
		timespace[SECOND] = reader.readShort();
		// Example: a packed value of 30<<10 | 250 splits into 30 seconds and 250 milliseconds.
		timespace[MILLISECOND] = timespace[SECOND] & 0x3FF;
		timespace[SECOND] = (timespace[SECOND] >> 10) & 0x3F;

		return computeCalendarInUTC(timespace);
	}
	
	/*
	 * the common encode procedure, see parent
	 */
	protected void encodeDateTime (BytePoolWriter writer, int[] timespace, Integer timezone)
	{
		Calendar calendar = computeCalendarInUTC(timespace);
		// Converts the local time to UTC by removing the zone offset before the fields are
		// written.
		calendar.add(Calendar.MILLISECOND, -timezone.intValue());
		
		if (_verbose)
			log("encodDateTime: (data=" + format(calendar) + ")");
		
		short year = (short) calendar.get(Calendar.YEAR);
		byte month = (byte) calendar.get(Calendar.MONTH);
		month ++;
		byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) calendar.get(Calendar.MINUTE);
		// Seconds are masked to 6 bits below, so anything above 63 would be lost.
		short second = (short) ((byte) calendar.get(Calendar.SECOND));
		short millisecond = (short) calendar.get(Calendar.MILLISECOND);

		// set the date type marker in the 3 most significant bits
		{
			// 0xA0 sets the high bits to 101 to mark a date-time value. The hour is below 24, so
			// these bits start clear.
			hour |= 0xA0;
		}
		
		// ! NOTE !: second part is less than 60 which is 6 bits (0x3F), while millisecond part is less than 1000 which is 10 bits (0x3FF)
		second = (short) (second << 10 & 0xFC00);
		second |= millisecond;

		writer.writeShort(year);
		writer.writeByte(month);
		writer.writeByte(day);
		writer.writeByte(hour);		// high bits identify specific date type
		writer.writeByte(minute);
		writer.writeShort(second);		
	}
}
