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

	/**
	 * Takes the message from the bundle key with one substitution.
	 */
	public SoapCoderException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}
}
