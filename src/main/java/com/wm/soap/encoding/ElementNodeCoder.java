/*
 * Converts an XML element into its escaped markup text and parses markup text back into the first
 * element it contains. It serves as the simple-type coder for ElementNode values.
 */
package com.wm.soap.encoding;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/**
 * A <code>ElementNodeCoder</code> translates between <code>ElementNode</code>
 * objects and their escaped markup.
 */

public class ElementNodeCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	public boolean isComplexTypeCoder()
	{
		return false;
	}

	public String encode(Object data)
	{
		StringBuffer sb = new StringBuffer();
		if (data instanceof ElementNode)
		{
			ElementNode doc = (ElementNode)data;
			try
			{
				// The markup is written into the buffer that is escaped below; input of any other
				// type leaves that buffer empty.
				doc.appendGeneratedMarkup(sb);
			}
			catch (Exception e)
			{
				// A failure while generating markup is not thrown; the literal text Error is
				// appended to the output instead.
				sb.append("Error");
			}
		}
		//escape bogus chars
		return StringDT.HTMLEncode(sb.toString());

	}

	public Object decode(String data)
	{
		try
		{
			// Any parse failure makes decode return null instead of throwing.
			Document doc = new Document(data, null, "UTF8", false, true);
			return doc.getFirstElement();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public Class getJavaClass()
	{
		return ElementNode.class;
	}

}
