package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Codes the text of a schema <code>long</code> field (a String in the document) as the broker's
 * long; text that is not one throws NumberFormatException.
 */
public class SchemaLongCoder extends LongCoder
{
	public SchemaLongCoder()
	{
		super ("0");
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// A trailing "L", as written in Java source, is not accepted and throws
		// NumberFormatException.
		super.encode(writer, Long.valueOf(data.toString().trim()));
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
