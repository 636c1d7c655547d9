package com.wm.broker.encoding;

import com.wm.broker.coder.BrokerBaseTypeCoder;
import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;
import com.wm.broker.coder.IBrokerSimpleTypeCoder;

/**
 * <code>LegacyCharacterCoder</code> is a simple type coder which codes and decodes a single
 * character written as one byte; characters above 0xFF are replaced by '_'.
 */
public class LegacyCharacterCoder extends BrokerBaseTypeCoder implements IBrokerSimpleTypeCoder
{
	/**
	 * The default is a single NUL character, so charAt(0) in encode succeeds on it.
	 */
	private final static String DEFAULT = new String(new char[] {(char) 0});

	/*
	 * the wire size which occupies 1 byte
	 */
	private final static int WIRE_SIZE = 1;
	
	/*
	 * <i>see parent</i>
	 */
	public int getBrokerType()
	{
		return 49;
	}
	
	/*
	 * <i>see parent</i>
	 */
	public int getCoderType()
	{
		return 1;
	}
	
	/**
	 * Constructs a legacy character string coder, with a default
	 * legacy character string, the default value for this coder.
	 */
	public LegacyCharacterCoder()
	{
		super (DEFAULT, WIRE_SIZE);
	}

	/*
	 * <i>see parent</i>
	 */
	public void encode(BytePoolWriter writer, Object data)
	{
		// Only the first character is encoded; an empty string throws
		// StringIndexOutOfBoundsException.
		char c = ((String) data).charAt(0);
		if (c > 255)
			c = '_';	// Replace with _ if illegal character.
		writer.writeByte((byte)c);
	}

	/*
	 * <i>see parent</i>
	 */
	public Object decode(BytePoolReader reader)
	{
		char [] value = new char[1];
		// Masks to 0-255 so bytes above 0x7F decode as Latin-1 characters instead of sign-extended
		// values.
		value[0] = (char) ((int) reader.readByte() & 0x00FF);
		return new String (value);
	}

	/*
	 * <i>see parent</i>
	 */
	public String getJavaClassName()
	{
		return String.class.getName();
	}
}
