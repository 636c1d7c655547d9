/*
 * Each constructor only forwards its arguments to WattException, either a plain message or a
 * bundle class and key with a source id and zero, one or several substitution values, so this type
 * adds nothing but its own name for callers to catch.
 */
package com.wm.lang.flow;

import com.wm.lang.widl.WattException;

/**
 * Thrown when a parsed expression cannot be evaluated against its data.
 */
public class WattEvaluationException extends WattException
{
	public WattEvaluationException()
	{
		super();
	}

	public WattEvaluationException(String message)
	{
		super(message);
	}

	public WattEvaluationException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public WattEvaluationException(Class bundleClass, String bundleKey, String sourceID, String substitution)
	{
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public WattEvaluationException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}
}
