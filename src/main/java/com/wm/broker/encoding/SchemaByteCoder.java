package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Codes the text of a schema <code>byte</code> field (a String in the document) as the broker's
 * byte; text that is not one throws NumberFormatException.
 */
public class SchemaByteCoder extends ByteCoder
{
	public SchemaByteCoder()
	{
		super ("0");
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Range -128 to 127 after trimming. "200" throws instead of wrapping.
		super.encode(writer, Byte.valueOf(data.toString().trim()));
	}

	public Object decode(BytePoolReader reader)
	{
		return String.valueOf(super.decode(reader));
	}

	public String getJavaClassName()
	{
		return String.class.getName();
	}
}
