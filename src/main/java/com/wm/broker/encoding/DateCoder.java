/*
 * Packs a Date into eight bytes of UTC calendar fields and rebuilds a Date from those bytes. The
 * layout is year as a short, then month, day, hour and minute as bytes, then a short that packs
 * seconds with milliseconds. encode always converts to UTC and sets a flag in the hour byte.
 * decode reads that flag to choose between a UTC calendar and one in the default time zone.
 * GregorianCalendarCoder writes the same layout under the same broker type.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts the <code>java.util.Date</code> contained in the document node into
 * the wire format
 */

public class DateCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    /**
     * Created when the class loads, so the default value is the time of that moment.
     */
    private static final Date DEFAULT = new Date();

    protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
    
    /**
     * Serialized Date wire size
     */
    private static final int WIRE_SIZE = 8;
    
    public
    DateCoder()
    {
        super(DEFAULT, WIRE_SIZE);
    }

    @Override
	public int getBrokerType()
    {
        return 40;
    }

    @Override
	public int getCoderType()
    {
        return 1;
    }

    @Override
	public void encode(BytePoolWriter writer, Object data)
    {
        Date date = (Date)data;
        GregorianCalendar calendar = new GregorianCalendar(UTC);
        calendar.setTime(date);
        short year = (short) calendar.get(Calendar.YEAR);
        byte month = (byte) calendar.get(Calendar.MONTH);
        // Calendar months count from 0 but the wire counts from 1, so March (2) is written as 3.
        month++;
        byte day = (byte) calendar.get(Calendar.DAY_OF_MONTH);
        byte hour = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte minute = (byte) calendar.get(Calendar.MINUTE);
        short second = (short) ((byte) calendar.get(Calendar.SECOND));
        short millisecond = (short) calendar.get(Calendar.MILLISECOND);
        // Mark the hour byte as UTC
        hour |= 0xa0; 
        // Seconds in the upper 6 bits, milliseconds in the lower 10 bits
        second = (short) ((second << 10) & 0xFC00);
        // Example: 45 s and 123 ms give 45 << 10 = 0xB400, then 0xB400 | 123 = 0xB47B.
        // Milliseconds 0 to 999 fit in the 10 low bits.
        second |= millisecond;
        writer.writeShort(year);
        writer.writeByte(month);
        writer.writeByte(day);
        writer.writeByte(hour);
        writer.writeByte(minute);
        writer.writeShort(second);
    }

    /* (non-Javadoc)
     * @see com.wm.broker.coder.IBrokerSimpleTypeCoder#decode(com.wm.broker.coder.BytePoolReader)
     */
    @Override
	public Object decode(BytePoolReader reader)
    {
        int year = reader.readShort();
        int month = reader.readByte() - 1;
        int day = reader.readByte();
        int hour = reader.readByte();
        // Bit 5 is the UTC flag set by encode's 0xa0. Hour 13 is written as 0xAD, which gives flag
        // 1 here and hour 13 after the 0x1f mask; the mask also drops any sign extension from the
        // read.
        int isUtc = (hour >> 5) & 1;
        hour &= 0x1f;
        int minute = reader.readByte();
        int seconds = reader.readShort();
        // Undoes the packing: 0xB47B yields 123 ms from the low 10 bits and 45 s from the next 6.
        // The 0x3f mask drops the sign bits of a negative short.
        int milliseconds = seconds & 0x3ff;
        seconds = (seconds >> 10)
            & 0x3f;
        if (_verbose)
        {
            StringBuffer buf = new StringBuffer();
            buf.append("{year, month, days, hours, minutes, seconds, milliSeconds} = {");
            buf.append(year);
            buf.append(", ");
            buf.append(month);
            buf.append(", ");
            buf.append(day);
            buf.append(", ");
            buf.append(hour);
            buf.append(", ");
            buf.append(minute);
            buf.append(", ");
            buf.append(seconds);
            buf.append(", ");
            buf.append(milliseconds);
            buf.append('}');
            log(buf.toString());
        }
        GregorianCalendar calendar;
        // Without the flag, the fields are read as local time in the JVM default time zone.
        if (isUtc == 0)
        {
            calendar = new GregorianCalendar();
        }
        else
        {
            calendar = new GregorianCalendar(UTC);
        }
        // Every field from year to millisecond is set, so the current time the calendar was
        // created with does not leak into the result.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, milliseconds);
        return calendar.getTime();
    }

    /* (non-Javadoc)
     * @see com.wm.broker.coder.IBrokerSimpleTypeCoder#getJavaClassName()
     */
    @Override
	public String getJavaClassName()
    {
        return Date.class.getName();
    }
}
