package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

import java.nio.charset.StandardCharsets;

/**
 * The string of the broker's headers (event type and field names), laid out as the legacy
 * string: a length that counts itself, the bytes, padding to the next 4-byte boundary. With utf8 the bytes are
 * UTF-8, else ISO Latin 1 with '_' for characters past 255.
 */
public class StringValueCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	private final static String DEFAULT = "";

	private final static int WIRE_SIZE = 4;

	private final boolean utf8;

	public StringValueCoder()
	{
		this (false);
	}

	public StringValueCoder(boolean utf8)
	{
		// WIRE_SIZE is both the size of the length field and the padding unit.
		super (DEFAULT, WIRE_SIZE);
		this.utf8 = utf8;
	}

	public int getBrokerType()
	{
		return 65;
	}

	public int getCoderType()
	{
		return 1;
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// A value that is not a String throws ClassCastException.
		String s = (String) data;
		byte[] bytes;
		if (utf8)
		{
			// UTF-8 may take several bytes per character, so the length can exceed s.length().
			bytes = s.getBytes(StandardCharsets.UTF_8);
		}
		else
		{
			bytes = new byte[s.length()];
			for (int i = 0; i < bytes.length; i++)
			{
				char c = s.charAt(i);
				// Keeps one byte per character. For example, "a€" is written as "a_", and decodes
				// back as "a_".
				bytes[i] = (byte) (c > 255 ? '_' : c);
			}
		}
		writer.startStringValue();
		writer.write(bytes);
		writer.endStringValue();
	}

	public Object decode(BytePoolReader reader)
	{
		// The stored length counts its own 4 bytes, so a stored 7 means 3 bytes of text.
		final int length = reader.readInt() - WIRE_SIZE;
		if (length < 0)
			throw new IllegalArgumentException("invalid string length: " + length);
		byte[] bytes = new byte[length];
		reader.read(bytes);
		// The writer pads to the next 4-byte boundary of the pool, and a field name does not start
		// on one (it follows the field's length and type), so the padding is skipped by position.
		final int transitPosition = reader.getPosition() % WIRE_SIZE;
		if (transitPosition != 0)
			reader.skip (WIRE_SIZE - transitPosition);
		return new String(bytes, utf8 ? StandardCharsets.UTF_8 : StandardCharsets.ISO_8859_1);
	}

	public String getJavaClassName()
	{
		return String.class.getName();
	}
}
