package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <code>SchemaDateCoder</code> is a date type coder which codes and decodes "yyyy-mm-dd"
 * values in schema format.
 */
public class SchemaDateCoder extends ISO8601Coder
{
	/* 
	 * The date format requested by this coder
	 */
	private static final String DFSTR = "yyyy-MM-dd";
	
	/**
	 * The default is the UTC date at the moment the class is loaded, not at the time of use.
	 */
	private static final String DEFAULT = createDateFormatter(DFSTR).format(new Date());
	
	/**
	 * Constructs a SchemaDateCoder with default final-most value.
	 */
	public SchemaDateCoder()
	{
		super (DEFAULT);
	}
	
	/*
	 * see parent
	 */
	public void encode(BytePoolWriter writer, Object data, Integer timezone)
	{
		int[] timespace = new int[7];
		// Only the date fields are set; the time slots stay zero, so the value is midnight UTC
		// before the offset is applied.
		parseDateInUTC((String) data, 0, timespace);

		Calendar calendar = computeCalendarInUTC(timespace);
		// A positive offset moves the stored date back by one day. Example: 2020-01-15 at +05:00
		// is stored as 2020-01-14 19:00 UTC.
		calendar.add(Calendar.MILLISECOND, -timezone.intValue());

		short year = (short) calendar.get(Calendar.YEAR);
		byte month = (byte) calendar.get(Calendar.MONTH);
		month ++;
		byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
		byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
		byte minute = (byte) calendar.get(Calendar.MINUTE);
		short second = (short) ((byte) calendar.get(Calendar.SECOND));
		short millisecond = (short) calendar.get(Calendar.MILLISECOND);
		
		// set the date type marker in the 3 most significant bits
		{
			// Clears the top bits before setting 001, which marks a date-only value. Here the
			// marker differs from the 101 used in encodeDateTime.
			hour &= 0x1F;
			hour |= 0x20;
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

	/*
	 * format the date
	 * @see com.wm.broker.encoding.ISO8601Coder#format(java.util.Calendar)
	 */
	protected String format(Calendar date)
	{
		return createDateFormatter(DFSTR).format(date.getTime());
	}

	/*
	 * see parent
	 */
	public Object decode(BytePoolReader reader, Integer timezone)
	{
		Calendar calendar = _decode(reader);
		String date = null;
		
		// With no zone given, the date is rendered in UTC and written without a suffix.
		if (timezone != null)
			applyRawOffset(calendar, timezone);

		DateFormat df = createDateFormatter(DFSTR);

		synchronized (df) 
		{
			date = df.format(calendar.getTime());
		}
		
		if (timezone != null)
			date = appendTimeZone(date, timezone);

		return date;
	}
}
