package com.wm.soap.coder;

/**
 * A coder for a value written as element text.
 */
public interface ISimpleTypeCoder extends ITypeCoder
{
	/**
	 * Gives the element text of the value.
	 */
	String encode(Object data);

	/**
	 * Reverses encode, turning element text back into the value.
	 */
	Object decode(String data);
}
