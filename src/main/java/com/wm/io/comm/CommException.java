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
		// The id doubles as the fallback text, so a missing bundle entry still yields a readable
		// message.
		super(s, BUNDLE, s);
	}

	public CommException(String id, String bundle)
	{
		super(id, bundle);
	}

	/**
	 * Wraps a cause under the core bundle's general message.
	 */
	public CommException(Throwable cause)
	{
		// This is the same general message id that CodecException wraps causes with.
		super("BAC.0002.0000", BUNDLE, cause);
	}

	public CommException(String id, String bundle, Throwable cause)
	{
		super(id, bundle, cause);
	}
}
