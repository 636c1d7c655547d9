package com.wm.lang.widl;

/**
 * Thrown when an object reference (ORN/WQL) is malformed or cannot be resolved.
 */
public class WattReferenceException extends WattException
{
	public WattReferenceException()
	{
		super();
	}

	public WattReferenceException(String message)
	{
		super(message);
	}

	public WattReferenceException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattReferenceException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WattReferenceException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
