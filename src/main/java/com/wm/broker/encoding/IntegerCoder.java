package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * <code>IntegerCoder</code> is a simple type coder which codes and decodes integer numbers
 * in two's complement form.
 */
public class IntegerCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * Default used by the base coder when no value is given.
	 */
	private final static Integer DEFAULT = Integer.valueOf(0);

	/*
	 * the wire size which is 4 bytes
	 */
	private final static int WIRE_SIZE = 4;	

	/**
	 * Constructs a default integer coder, with default value of
	 * a zero integer number.
	 */
	public IntegerCoder()
	{
		// Uses the protected constructor so that subclasses can supply their own default while
		// keeping the 4-byte wire size.
		this (DEFAULT);
	}
	
	/**
	 * Constructs a default integer coder, with the given final-most
	 * default value; size on the wire is always 4 bytes.
	 * 
	 * @param defaultValue the final-most default value for this coder.
	 */
	protected IntegerCoder (Object defaultValue)
	{
		super (defaultValue, WIRE_SIZE);
	}

	/*
	 * Integer type.
	 * See parent
	 */
	public int getBrokerType()
	{
		return 4;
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
		// Throws ClassCastException unless the data is an Integer; null data throws
		// NullPointerException.
		writer.writeInt(((Integer)data).intValue());
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode(BytePoolReader reader)
	{
		return Integer.valueOf(reader.readInt());
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return Integer.class.getName();
	}
}
