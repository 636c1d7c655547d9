package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <code>SchemaTimeCoder</code> is a time type coder which codes and decodes "hh:mm:ss.SSS"
 * values in schema format.
 */
public class SchemaTimeCoder extends ISO8601Coder
{
	/* 
	 * The time format requested by this coder
	 */
	private static final String LONG_TFSTR = "HH:mm:ss.SSS";
	private static final String TFSTR = "HH:mm:ss";
	
	/**
	 * The default is the UTC time of day when the class is loaded.
	 */
	private static final String DEFAULT = createDateFormatter(TFSTR).format(new Date());
	
	/**
	 * Constructs a SchemaTimeCoder with default final-most value.
	 */
	public SchemaTimeCoder()
	{
		super (DEFAULT);
	}
	
	/*
	 * see parent
	 */
	public void encode(BytePoolWriter writer, Object data,  Integer timezone)
	{
		String time = (String) data;
		int[] timespace = new int[7];
		// The date slots stay zero, and computeCalendarInUTC then makes day 0 roll back to the
		// previous month's last day; only the time fields are used on output.
		parseTimeInUTC(time, 0, timespace);

		encodeDateTime(writer, timespace, timezone);
	}

	/*
	 * format the date
	 * @see com.wm.broker.encoding.ISO8601Coder#format(java.util.Calendar)
	 */
	protected String format(Calendar time)
	{
		return createDateFormatter(LONG_TFSTR).format(time.getTime());
	}

	/*
	 * see parent
	 */
	public Object decode(BytePoolReader reader, Integer timezone)
	{
		Calendar calendar = _decode(reader);
		String time = null;
		
		if (timezone != null)
			applyRawOffset(calendar, timezone);

		// Milliseconds are printed only when nonzero. An offset can move the time across midnight,
		// but only the time of day appears in the result.
		String fmtStr = calendar.get(Calendar.MILLISECOND) > 0? LONG_TFSTR:TFSTR;
		DateFormat df = createDateFormatter(fmtStr);

		synchronized (df) 
		{
			time = df.format(calendar.getTime());
		}
		
		if (timezone != null)
			time = appendTimeZone(time, timezone);
		
		return time;
	}
}
