package com.wm.lang.widl;

/**
 * Thrown when an object reference (ORN/WQL) is malformed or cannot be resolved.
 */
public class WattReferenceException extends WattException
{
	public WattReferenceException()
	{
		super();
	}

	/**
	 * Carries a plain message text, not a bundle key.
	 */
	public WattReferenceException(String message)
	{
		super(message);
	}
}
