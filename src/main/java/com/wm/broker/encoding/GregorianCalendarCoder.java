/*
 * Writes a GregorianCalendar in the same eight-byte UTC layout and under the same broker type as
 * DateCoder, and reads it back as a new calendar. Encoding goes through the calendar's instant, so
 * the calendar's own time zone is not sent. Decoding always builds a UTC calendar without testing
 * the UTC flag, so the result shows the same instant in UTC fields.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Converts the <code>java.util.GregorianCalendar</code> contained in the
 * document node into the wire format
 */

public class GregorianCalendarCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
    /**
     * Captures the time the class loads as the default value.
     */
    private static final GregorianCalendar DEFAULT = new GregorianCalendar();

    protected static final TimeZone UTC = TimeZone.getTimeZone("GMT");
    
    /**
     * Serialized Date wire size
     */
    private static final int WIRE_SIZE = 8;
    
    public
    GregorianCalendarCoder()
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
        GregorianCalendar date = (GregorianCalendar)data;
        GregorianCalendar calendar = new GregorianCalendar(UTC);
        // Copying the instant into a fresh UTC calendar leaves the caller's calendar unchanged and
        // yields UTC field values.
        calendar.setTime(date.getTime());
        short year = (short) calendar.get(Calendar.YEAR);
        byte month = (byte) calendar.get(Calendar.MONTH);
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
        // Seconds take bits 10 to 15 and milliseconds bits 0 to 9. For example, 59 s and 999 ms
        // give 0xEC00 | 0x3E7 = 0xEFE7.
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
        // The 0x1f mask strips the flag bits set at encode, so 0xAD yields hour 13.
        int hour = reader.readByte() & 0x1f;
        int minute = reader.readByte();
        int seconds = reader.readShort();
        int milliseconds = seconds & 0x3ff;
        // The 0x3f mask discards the sign bits that a negative packed short still carries after
        // the shift.
        seconds = (seconds >> 10) & 0x3f;
        GregorianCalendar calendar;
        calendar = new GregorianCalendar(UTC);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, seconds);
        calendar.set(Calendar.MILLISECOND, milliseconds);
        // Returns the calendar itself rather than a Date. Each field down to milliseconds has been
        // set, so nothing of the creation time remains.
        return calendar;
    }

    @Override
	public String getJavaClassName()
    {
        return GregorianCalendar.class.getName();
    }
}
