/*
 * Holds an integer literal, returned by getInteger, widened by getFloat for float reads, and
 * printed by toString.
 */
package com.wm.lang.flow;

/**
 * A token carrying an integer literal.
 */
public class IntegerToken extends ExpressionToken
{
	int value;

	public IntegerToken(int type, int value)
	{
		super(type);
		this.value = value;
	}

	public int getInteger()
	{
		return value;
	}

	public float getFloat()
	{
		return value;
	}

	public String toString()
	{
		return String.valueOf(value);
	}
}
