package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Codes the text of a schema <code>boolean</code> field (a String in the document) as the broker's
 * boolean; "true" and "1" are true, other text false.
 */
public class SchemaBooleanCoder extends BooleanCoder
{
	public SchemaBooleanCoder()
	{
		super ("false");
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Trimmed and compared ignoring case, so " TRUE " and "1" are true. Null data throws
		// NullPointerException.
		super.encode(writer, parse(data.toString().trim()));
	}

	public Object decode(BytePoolReader reader)
	{
		return String.valueOf(super.decode(reader));
	}

	private static Boolean parse(String s)
	{
		return Boolean.valueOf(s.equals("1") || s.equalsIgnoreCase("true"));
	}

	public String getJavaClassName()
	{
		return String.class.getName();
	}
}
