package com.wm.io.comm;

import com.wm.util.BasisException;

/**
 * Thrown when a link cannot be opened, or a message cannot be sent or received.
 */
public class CommException extends BasisException
{
	/**
	 * Bundle used by the constructors that take no bundle name.
	 */
	protected static String BUNDLE = "com.wm.resources.CoreExcpMsgs";

	public CommException()
	{
	}

	/**
	 * @param s message id in the core bundle, also used as the default message
	 */
	public CommException(String s)
	{
		super(s, BUNDLE, s);
	}

	public CommException(String id, String bundle)
	{
		super(id, bundle);
	}

	public CommException(String id, String bundle, String[] parms)
	{
		super(id, bundle, parms);
	}

	public CommException(String id, String bundle, String[] parms, String defaultValue)
	{
		super(id, bundle, parms, defaultValue);
	}

	/**
	 * Wraps a cause; the message is the cause's.
	 */
	public CommException(Throwable cause)
	{
		super(cause == null ? null : cause.toString(), cause);
	}

	public CommException(String id, String bundle, Throwable cause)
	{
		super(id, bundle, cause);
	}
}
