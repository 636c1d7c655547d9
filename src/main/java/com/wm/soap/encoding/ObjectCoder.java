/*
 * Passes values through as text. encode uses toString, so a null value throws, and decode returns
 * the received string unchanged, so every decoded value is a String.
 */
package com.wm.soap.encoding;

import com.wm.soap.coder.BaseTypeCoder;
import com.wm.soap.coder.ISimpleTypeCoder;

/**
 * A <code>ObjectCoder</code> translates between <code>Object</code> and undeclared element.
 */

public class ObjectCoder extends BaseTypeCoder implements ISimpleTypeCoder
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
		return data.toString();
	}

	public Object decode(String data)
	{
		return data;
	}

	public Class getJavaClass()
	{
		return Object.class;
	}
}
