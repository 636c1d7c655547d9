package com.wm.lang.flow;

/**
 * A token carrying a floating point literal.
 */
public class FloatToken extends ExpressionToken
{
	float value;

	public FloatToken(int type, float value)
	{
		super(type);
		this.value = value;
	}

	/**
	 * getInteger is not overridden, so a float token has no integer value.
	 */
	public float getFloat()
	{
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
