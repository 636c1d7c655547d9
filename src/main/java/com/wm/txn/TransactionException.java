package com.wm.txn;

import com.wm.util.BasisException;

/**
 * Thrown when a transaction cannot be started, joined, committed or aborted.
 * getId() tells the reason; "BAC.0004.0008" means the transaction was chosen as
 * the victim of a deadlock.
 */
public class TransactionException extends BasisException
{
	/**
	 * Carries no message id or text.
	 */
	public TransactionException()
	{
	}

	public TransactionException(String s)
	{
		// the string is both the message id and the default text, in the core bundle
		super(s, "com.wm.resources.CoreExcpMsgs", s);
	}

	public TransactionException(String id, String bundle)
	{
		super(id, bundle);
	}

	public TransactionException(String id, String bundle, String defaultValue)
	{
		super(id, bundle, defaultValue);
	}

	public TransactionException(String id, String bundle, String[] parms, String defaultValue)
	{
		super(id, bundle, parms, defaultValue);
	}

	/**
	 * Keeps the lower-level failure as the cause.
	 */
	public TransactionException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * The message id s is looked up in the named bundle, and the cause is kept as well.
	 */
	public TransactionException(String s, String bundle, Throwable cause)
	{
		super(s, bundle, cause);
	}
}
