/*
 * Carries a coder's type error either as a plain message or as a resource bundle class, key and
 * source id, with no substitution, one, or an array of them. Each constructor passes its arguments
 * unchanged to the matching LocalizedIOException constructor.
 */
package com.wm.util.coder;

import com.wm.util.LocalizedIOException;

/**
 * Thrown by the coders when data holds a type they cannot encode or decode.
 */
public class InvalidDatatypeException extends LocalizedIOException
{
	public InvalidDatatypeException()
	{
		super();
	}

	public InvalidDatatypeException(String s)
	{
		super(s);
	}

	public InvalidDatatypeException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public InvalidDatatypeException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public InvalidDatatypeException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions)
	{
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}
}
