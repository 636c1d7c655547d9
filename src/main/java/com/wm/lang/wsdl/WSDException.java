package com.wm.lang.wsdl;

import com.wm.util.LocalizedException;

/**
 * Thrown when a web service description can't be read, compiled or generated.
 */
public class WSDException extends LocalizedException
{
	public WSDException(String message)
	{
		super(message);
	}

	/** Keeps the localized message of a LocalizedException cause. */
	public WSDException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The message is the bundle entry of bundleKey, looked up in bundleClass.
	 */
	public WSDException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WSDException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	/**
	 * The substitutions fill the placeholders of the bundle entry, in order.
	 */
	public WSDException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
