package com.wm.util.coder;

/**
 * An object that the coders send as its String value.
 */
public interface StringCodable
{
	/**
	 * Sent in the object's place; this interface has no method that rebuilds an object from the
	 * string.
	 */
	public String getValue();
}
