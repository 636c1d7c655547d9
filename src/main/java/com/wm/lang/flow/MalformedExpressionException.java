package com.wm.lang.flow;

/**
 * Thrown by ExpressionEvaluator when a flow condition is not a well-formed expression.
 */
public class MalformedExpressionException extends WattExpressionException
{
	public MalformedExpressionException()
	{
		super();
	}

	public MalformedExpressionException(String message)
	{
		super(message);
	}

	public MalformedExpressionException(Class bundleClass, String bundleKey, String sourceID)
	{
		// The message comes from bundleKey, looked up in the bundle of bundleClass.
		super(bundleClass, bundleKey, sourceID);
	}
}
