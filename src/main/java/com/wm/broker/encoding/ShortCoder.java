package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * <code>ShortCoder</code> is a simple type coder which codes and decodes short numbers
 * in two's complement form.
 */
public class ShortCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * Default used by the base coder when no value is given.
	 */
	private final static Short DEFAULT = Short.valueOf ((short)0);
	
	/*
	 * the wire size which occupies 2 bytes
	 */
	private final static int WIRE_SIZE = 2;	

	/**
	 * Constructs a default short coder, with default value of
	 * a zero short number.
	 */
	public ShortCoder()
	{
		// Uses the protected constructor so that subclasses can supply their own default while
		// keeping the 2-byte wire size.
		this (DEFAULT);
	}
	
	/**
	 * Constructs a default short coder, with the given final-most
	 * default value; size on the wire is always 2 bytes.
	 * 
	 * @param defaultValue the final-most default value for this coder.
	 */
	protected ShortCoder (Object defaultValue)
	{
		super (defaultValue, WIRE_SIZE);
	}

	/*
	 * <i>see parent</i>
	 */
	public int getBrokerType()
	{
		return 2;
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
		// Throws ClassCastException unless the data is a Short.
		writer.writeShort(((Short)data).shortValue());
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode(BytePoolReader reader)
	{
		// Reads two bytes as a signed short.
		return Short.valueOf(reader.readShort());
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return Short.class.getName();
	}
}
