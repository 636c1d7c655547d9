package com.wm.lang.flow;

/**
 * A token carrying a string, such as a name or a quoted text.
 */
public class StringToken extends ExpressionToken
{
	String value;

	public StringToken(int type, String value)
	{
		super(type);
		this.value = value;
	}

	public String getString()
	{
		return value;
	}

	public String toString()
	{
		// Prints only the value, not the token type.
		return value;
	}
}
