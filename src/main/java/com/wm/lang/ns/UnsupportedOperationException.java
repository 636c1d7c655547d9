package com.wm.lang.ns;

/**
 * Exception type thrown when an unsupported operation is attempted.
 */
class UnsupportedOperationException extends RuntimeException
{
	/**
	 * Constructs an <code>UnsupportedOperationException</code> with no detail message. A detail message is a String that describes this particular 
	 * exception.
	 */
	public UnsupportedOperationException()
	{
	}
}
