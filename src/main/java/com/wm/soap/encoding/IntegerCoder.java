package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * A <code>IntegerCoder</code> translates between <code>Integer</code> and
 * schema <code>integer</code>.
 */

public class IntegerCoder extends BaseTypeCoder implements ISimpleTypeCoder
{
	public boolean isSimpleTypeCoder()
	{
		return true;
	}

	public boolean isComplexTypeCoder()
	{
		return false;
	}


	/**
	 *	encode: convert Integer to internal ascii representation
	 */
	public String encode(Object data)
	{
			return data.toString();
	}


	/**
	*	decode: convert ascii representation to Integer
	**/
	public Object decode(String data)
	{
		if (data != null) {
			data = data.trim();
			if (data.length() > 0)
				return new Integer(data);
		}

		return null;
	}

	public Class getJavaClass()
	{
		return Integer.class;
	}
}
