package com.wm.soap.coder;

import com.wm.util.LocalizedException;

/**
 * Checked exception of the SOAP coders (registration and forward references).
 */
public class SoapCoderException extends LocalizedException
{
	public SoapCoderException(String message)
	{
		super(message);
	}

	public SoapCoderException(Throwable cause)
	{
		super(cause);
	}

	public SoapCoderException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public SoapCoderException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public SoapCoderException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
