package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;

/**
 *	This class validates that the canonical form of a value meets the requirements
 *	of the data type anyURI.
 *
 */

public class VAnyUri extends CanonicalValue
{
	String _value = null;
	

	/**
	 * anyURI accepts any string, including null and empty; no syntax check is made.
	 */
	public VAnyUri () { }

	public void setCanonicalValue(
			String lexRep) throws NSException
			{
		// valueSpace is any URI
	    _value = lexRep;
			}


	public boolean equals(
			CanonicalValue cValue)
	{
	    // Compares against the other value's string form, so a value of a different type with
	    // identical text is considered equal.
	    return (cValue != null) && (_value != null && _value.equals(cValue.toString()));
	}


	public int size()
	{
		// Size is the character count.
		return _value == null ? -1 : _value.length();
	}


	public String toString()
	{
		// return cannonical value
	    return _value;
	}
	
	public int getType()
	{
		return TYPE_ANYURI;
	}
}
