package com.wm.passman;

import com.wm.util.BasisException;

/**
 * Thrown when a password cannot be stored, retrieved or removed.
 */
public class PasswordManagerException extends BasisException
{
	public PasswordManagerException()
	{
	}

	public PasswordManagerException(String id, String bundle)
	{
		super(id, bundle);
	}

	/**
	 * Wraps a cause under the core bundle's general message.
	 */
	public PasswordManagerException(Throwable cause)
	{
		// The message id and bundle are fixed here; only the cause varies.
		super("BAC.0002.0000", "com.wm.resources.CoreExcpMsgs", cause);
	}
}
