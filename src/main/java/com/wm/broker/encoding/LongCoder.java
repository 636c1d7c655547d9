package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * <code>LongCoder</code> is a simple type coder which codes and decodes long numbers
 * in two's complement form.
 */
public class LongCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * Default used by the base coder when no value is given.
	 */
	private final static Long DEFAULT = Long.valueOf(0);

	/*
	 * the wire size which occupies 8 bytes
	 */
	private final static int WIRE_SIZE = 8;
	
	/**
	 * Constructs a default long coder, with default value of
	 * a zero long number.
	 */
	public LongCoder()
	{
		// Uses the protected constructor so that subclasses can supply their own default while
		// keeping the 8-byte wire size.
		this (DEFAULT);
	}
	
	/**
	 * Constructs a default long coder, with the given final-most
	 * default value; size on the wire is always 8 bytes.
	 * 
	 * @param defaultValue the final-most default value for this coder.
	 */
	protected LongCoder (Object defaultValue)
	{
		super (defaultValue, WIRE_SIZE);
	}
	
	/*
	 * <i>see parent</i>
	 */
	public int getBrokerType()
	{
		return 8;
	}
	
	/*
	 * <i>see parent</i>
	 */
	public int getCoderType()
	{
		return 1;
	}
	
	/*
	 * <i>see parent</i>
	 */
	public void encode(BytePoolWriter writer, Object data)
	{
		// Throws ClassCastException unless the data is a Long.
		writer.writeLong(((Long)data).longValue());
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode(BytePoolReader reader)
	{
		// Reads eight bytes as one signed long.
		return Long.valueOf(reader.readLong());
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return Long.class.getName();
	}
}
