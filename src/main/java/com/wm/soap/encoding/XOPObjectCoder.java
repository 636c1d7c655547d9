package com.wm.soap.encoding;

import com.wm.util.XOPObject;

import java.io.IOException;

/** 
* The simple type coder for <code>com.wm.util.XOPObject</code>.
* @invisible
* @X-ifc (XOPObjectCoder)
* @X-serialVersionUID
*/

public class XOPObjectCoder extends StringCoder
{
	/**
	 * Strings go through the plain string encoding; anything else is cast to XOPObject and
	 * rendered as Base64.
	 */
	public String encode(Object value)
	{
		if (value == null)
			return null;
		// A non-String value that is not an XOPObject throws ClassCastException here, since only
		// IOException is caught.
		try {
			if (value instanceof String)
				return super.encode(value);
			else
				// the value is assumed to be a XOPObject
				return ((XOPObject)value).getAsBase64EncodedString();
		} catch (IOException ioe) {
		}
		// Reached only when the Base64 conversion throws IOException; the value's toString is
		// returned instead.
		return value.toString();
	}

	/** Decodes the input String into a <code>XOPObject</code> object */
	public Object decode(String value)
	{
		// Null input gives null; any other string is wrapped as an XOPObject.
		if (value != null)
			return new XOPObject(value);
		return null;
	}

	/** Returns the class associated with this coder., XOPObject.class */
	public Class getJavaClass()
	{
		return XOPObject.class;
	}
}
