package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * A <code>ShortCoder</code> translates between <code>Short</code> and
 * schema <code>short</code>.
 */

public class ShortCoder extends BaseTypeCoder implements ISimpleTypeCoder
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
	 *	encode: convert Short to internal ascii representation
	 */
	public String encode(Object data)
	{
			return data.toString();
	}


	/**
	*	decode: convert ascii representation to Short
	**/
	public Object decode(String data)
	{
		if (data != null) {
			data = data.trim();
			if (data.length() > 0)
				return new Short(data);
		}

		return null;
	}

	public Class getJavaClass()
	{
		return Short.class;
	}
}
