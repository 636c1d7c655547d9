package com.wm.lang.flow;

/**
 * A token of an expression: a type code, and for the subclasses a value. The value getters
 * of this base class throw, because a plain token (an operator or punctuation) has no value.
 */
public class ExpressionToken
{
	protected int type;

	public ExpressionToken(int type)
	{
		this.type = type;
	}

	public int getType()
	{
		return type;
	}

	public String getString() throws WattExpressionException
	{
		// Subclasses override only the getters for the value they carry, so asking a token for the
		// wrong kind of value throws here.
		throw new WattExpressionException("Token " + type + " has no string value");
	}

	public int getInteger() throws WattExpressionException
	{
		throw new WattExpressionException("Token " + type + " has no integer value");
	}

	public float getFloat() throws WattExpressionException
	{
		throw new WattExpressionException("Token " + type + " has no float value");
	}

	public String toString()
	{
		// The # prefix marks a bare type code, as opposed to a literal value.
		return "#" + type;
	}
}
