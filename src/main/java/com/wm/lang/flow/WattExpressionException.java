/*
 * Each constructor passes its arguments unchanged to WattException: none, a literal message, or a
 * bundle class and key plus a source id and none, one or several substitution values. Catching
 * this type singles out parse failures from evaluation failures.
 */
package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * Thrown when an expression cannot be parsed.
 */
public class WattExpressionException extends WattException
{
	public WattExpressionException()
	{
		super();
	}

	public WattExpressionException(String message)
	{
		super(message);
	}

	public WattExpressionException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattExpressionException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WattExpressionException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
