/*
 * Wraps a fixed string as a tree expression. Every getter ignores the tree it is given and returns
 * the same text, as a string, a one-element array or an object.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

/**
 * An expression whose value is its own text, whatever tree it is evaluated against.
 */
public class CachedConstantExpression extends CachedTreeExpression
{
	String expression;

	public CachedConstantExpression(String expression) throws WattException
	{
		// Only null is rejected here; an empty string passes and becomes a constant like any
		// other.
		if (expression == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
		this.expression = expression;
	}

	public String getExpression()
	{
		return expression;
	}

	public String getString(Object tree)
	{
		return expression;
	}

	public String[] getStringArray(Object tree)
	{
		return new String[] { expression };
	}

	public Object getObject(Object tree)
	{
		return expression;
	}
}
