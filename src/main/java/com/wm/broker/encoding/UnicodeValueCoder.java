/*
 * Writes each char of the text as one 16-bit unit between the writer's string start and end marks.
 * Decoding takes the length word, subtracts its own 4 bytes and turns each following pair of bytes
 * into a char. Supplementary characters therefore travel as their two surrogate units.
 */
package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * Converts a String (or any value, through toString) into the broker's unicode string: a
 * length that counts itself, the characters as UTF-16 big endian, padding to 4 bytes.
 */
public class UnicodeValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private final static String DEFAULT = "";

	private final static int WIRE_SIZE = 4;

	public UnicodeValueCoder()
	{
		super (DEFAULT, WIRE_SIZE);
	}

	public int getBrokerType()
	{
		return 66;
	}

	public int getCoderType()
	{
		return 1;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		writer.startStringValue();
		String s = data.toString();
		for (int i = 0; i < s.length(); i++)
			writer.writeShort(s.charAt(i));
		writer.endStringValue();
	}

	public Object decode(BytePoolReader reader)
	{
		final int length = reader.readInt() - WIRE_SIZE;
		// A negative or odd byte count cannot hold whole chars. For example, a length word of 9
		// leaves 5 bytes and is rejected.
		if (length < 0 || (length % 2) != 0)
			throw new IllegalArgumentException("invalid string length: " + length);
		StringBuilder value = new StringBuilder();
		for (int i = 0; i < length; i += 2)
			value.append((char) reader.readShort());
		// The padding follows from the byte count: 3 chars give 6 bytes, 6 % 4 = 2, so 2 bytes are
		// skipped to reach the next 4-byte boundary.
		final int transitPosition = length % WIRE_SIZE;
		if (transitPosition != 0)
			reader.skip (WIRE_SIZE - transitPosition);
		return value.toString();
	}

	public String getJavaClassName()
	{
		return String.class.getName();
	}
}
