package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * A <code>LongCoder</code> translates between <code>Long</code> and
 * schema <code>long</code>.
 */

public class LongCoder extends BaseTypeCoder implements ISimpleTypeCoder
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
	 *	encode: convert Long to internal ascii representation
	 */
	public String encode(Object data)
	{
			return data.toString();
	}


	/**
	*	decode: convert ascii representation to Long
	**/
	public Object decode(String data)
	{
		if (data != null) {
			data = data.trim();
			if (data.length() > 0)
				return new Long(data);
		}

		return null;
	}

	public Class getJavaClass()
	{
		return Long.class;
	}
}
