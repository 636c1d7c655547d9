package com.wm.app.b2b.util;

import com.wm.util.LocalizedException;

/**
 * An error of the client-side document utilities (query records, regions, query strings); the
 * messages are those of resources.ClientExceptionBundle.
 */
public class ClientException extends LocalizedException
{
	/**
	 * A plain message with no bundle lookup.
	 */
	public ClientException(String message)
	{
		super(message);
	}

	public ClientException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public ClientException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}

	/**
	 * With a single substitution, such as a field name or an index.
	 */
	public ClientException(Class bundleClass, String bundleKey, String sourceID, Object substitution)
	{
		// This wraps one value in an array. An Object[] argument still resolves to the array
		// overload above, because that overload is the more specific one.
		super(bundleClass, bundleKey, sourceID, new Object[] { substitution });
	}
}
