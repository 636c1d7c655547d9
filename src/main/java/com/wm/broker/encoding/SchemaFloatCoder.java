package com.wm.broker.encoding;

import com.wm.broker.coder.BytePoolReader;
import com.wm.broker.coder.BytePoolWriter;

/**
 * Codes the text of a schema <code>float</code> field (a String in the document) as the broker's
 * float; text that is not one throws NumberFormatException.
 */
public class SchemaFloatCoder extends FloatCoder
{
	public SchemaFloatCoder()
	{
		super ("0.0");
	}

	public void encode(BytePoolWriter writer, Object data)
	{
		// Text beyond the float range becomes Infinity rather than failing. Extra digits are
		// rounded.
		super.encode(writer, Float.valueOf(data.toString().trim()));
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
