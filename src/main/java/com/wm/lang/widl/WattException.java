package com.wm.lang.widl;

import com.wm.util.LocalizedException;

/**
 * Base of the exceptions raised while parsing or evaluating query and flow expressions
 * (WQL/ORN references, XQL queries, flow conditions).
 */
public class WattException extends LocalizedException
{
	public WattException()
	{
		super();
	}

	public WattException(String message)
	{
		super(message);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WattException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
