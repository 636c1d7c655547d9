package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Codes the text of a schema <code>int</code> field (a String in the document) as the broker's
 * int; text that is not one throws NumberFormatException.
 */
public class SchemaIntCoder extends IntegerCoder
{
	public SchemaIntCoder()
	{
		super ("0");
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Decimal digits with an optional sign. "2147483648" or "1.0" throws
		// NumberFormatException.
		super.encode(writer, Integer.valueOf(data.toString().trim()));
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
