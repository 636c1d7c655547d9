package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;
import com.wm.util.xform.StringDT;

/** 
 * A <code>StringCoder</code> provides encoding and decoding services mapping
 * Strings (java.lang) to schema <code>string</code>.
 */
 
public class StringCoder extends BaseTypeCoder implements ISimpleTypeCoder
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
		//escape bogus chars
		return StringDT.HTMLEncode(data.toString());
	}

	public Object decode(String data)
	{
		// the decoded result is not used; the data is returned as received
		String s = StringDT.HTMLDecode(data);
		return data;
	}

	public Class getJavaClass()
	{
		return String.class;
	}
}
