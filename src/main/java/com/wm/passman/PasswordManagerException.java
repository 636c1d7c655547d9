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

	public PasswordManagerException(String id, String bundle, String[] parms)
	{
		super(id, bundle, parms);
	}

	/**
	 * Wraps a cause; the message is the cause's.
	 */
	public PasswordManagerException(Throwable cause)
	{
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
