package com.wm.util.security;

import java.util.Arrays;

/**
 * A password or other secret held as characters.
 */
public class WmSecureString
{
	private char[] chars;

	public WmSecureString(String value)
	{
		// null is held as zero characters, the same as an empty value.
		this.chars = value == null ? new char[0] : value.toCharArray();
	}

	public WmSecureString(char[] value)
	{
		// Copied, so later changes to the caller's array do not reach the held characters.
		this.chars = value == null ? new char[0] : value.clone();
	}

	/**
	 * Returns a copy of the characters.
	 */
	public char[] getChars()
	{
		// A copy, so the caller can overwrite it without touching the held characters.
		return chars.clone();
	}

	public boolean equals(Object o)
	{
		return (o instanceof WmSecureString) && Arrays.equals(chars, ((WmSecureString) o).chars);
	}

	public int hashCode()
	{
		return Arrays.hashCode(chars);
	}

	public String toString()
	{
		return new String(chars);
	}
}
