package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * <code>SchemaDateTimeCoder</code> is a date & time type coder which codes and decodes 
 * "yyyy-MM-ddThh:mm:ss.SSS" values in schema format.
 */
public class SchemaDateTimeCoder extends ISO8601Coder
{
	/* 
	 * The date & time format requested by this coder
	 */
	private static final String LONG_DTFSTR = "yyyy-MM-dd'T'HH:mm:ss.SSS";
	private static final String DTFSTR = "yyyy-MM-dd'T'HH:mm:ss";
	
	/**
	 * The default has no fraction part and reflects the UTC time when the class is loaded.
	 */
	private static final String DEFAULT = createDateFormatter(DTFSTR).format(new Date());
	
	/**
	 * Constructs a SchemaDateTimeCoder with default final-most value.
	 */
	public SchemaDateTimeCoder()
	{
		super (DEFAULT);
	}
	
	/*
	 * see parent
	 */
	public void encode(BytePoolWriter writer, Object data, Integer timezone)
	{
		int[] timespace = new int[7];
		int dateOffset = parseDateInUTC((String) data, 0, timespace);
		// Starts one past the date end, skipping the 'T' separator.
		parseTimeInUTC((String) data, dateOffset+1, timespace);

		encodeDateTime(writer, timespace, timezone);
	}

	/*
	 * format the date
	 * @see com.wm.broker.encoding.ISO8601Coder#format(java.util.Calendar)
	 */
	protected String format(Calendar date)
	{
		return createDateFormatter(LONG_DTFSTR).format(date.getTime());
	}

	/*
	 * see parent
	 */
	public Object decode(BytePoolReader reader, Integer timezone)
	{
		Calendar calendar = _decode(reader);
		String dateTime = null;
		
		// The offset is added before formatting so the text shows local wall time; the matching
		// suffix is appended afterwards.
		if (timezone != null)
			applyRawOffset(calendar, timezone);

		// The ".SSS" part is written only when the milliseconds are nonzero, so whole seconds
		// appear as "HH:mm:ss".
		String fmtStr = calendar.get(Calendar.MILLISECOND) > 0? LONG_DTFSTR:DTFSTR;
		DateFormat df = createDateFormatter(fmtStr);

		synchronized (df) 
		{
			dateTime = df.format(calendar.getTime());
		}
		
		if (timezone != null)
			dateTime = appendTimeZone(dateTime, timezone);

		return dateTime;
	}
}
