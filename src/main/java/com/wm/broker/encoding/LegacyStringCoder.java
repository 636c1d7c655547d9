package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * <code>LegacyStringCoder</code> is a simple type coder which codes and decodes character
 * strings at one byte per character; characters above 0xFF are replaced by '_'.
 */
public class LegacyStringCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private final static String DEFAULT = "";
	
	/*
	 * the wire size which occupies 4 bytes
	 */
	private final static int WIRE_SIZE = 4;	

	/**
	 * Constructs a legacy string coder, with a default
	 * empty string, the default value for this coder.
	 */
	public LegacyStringCoder()
	{
		super (DEFAULT, WIRE_SIZE);
	}
	
	/*
	 * <i>see parent</i>
	 */
	public int getBrokerType()
	{
		return 65;
	}
	
	/*
	 * <i>see parent</i>
	 */
	public void encode(BytePoolWriter writer, Object data)
	{
		writer.startStringValue();
		// The loop edits its own copy from toCharArray, so the caller's string stays unchanged.
		final char [] c = ((String) data).toCharArray();
		byte [] bytes = new byte[c.length];
		for (int i = 0; i < c.length; i++)
		{
			if (c[i] > 255)
				c[i] ='_';	// Replace with _ if illegal character.
			bytes[i] = (byte)c[i];
		}
		writer.write (bytes);
		writer.endStringValue();
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode(BytePoolReader reader)
	{
		// The length prefix includes its own 4 bytes, so those are subtracted to get the character
		// count; a negative result is rejected.
		final int length = reader.readInt() - WIRE_SIZE;
		if (length < 0)
			throw new IllegalArgumentException("invalid string length: " + length);

		// grow with the bytes actually read rather than the declared length
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < length; i++)
			value.append((char) ((int) reader.readByte() & 0x00FF));

		// skip the padding up to the next 4-byte boundary
		final int transitPosition = length % WIRE_SIZE;
		if (transitPosition != 0)
			reader.skip (WIRE_SIZE - transitPosition);

		return value.toString();
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return String.class.getName();
	}
	
	/*
	 * <i>see parent</i>
	 */
	public int getCoderType()
	{
		return 1;
	}
}
