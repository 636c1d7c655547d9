package com.wm.lang.flow;

import com.wm.util.LocalizedException;
import com.wm.util.LocalizedExceptionInfo;

/**
 * An error raised while running or preparing a flow service.
 */
public class FlowException extends LocalizedException
{
	/**
	 * The exception this one stands for, when it wraps another.
	 */
	protected Exception ex;

	public FlowException(String msg)
	{
		super(msg);
	}

	/**
	 * The message is bundleID, looked up in the bundle of bundleClass.
	 */
	public FlowException(Class bundleClass, String bundleID, String trace)
	{
		super(bundleClass, bundleID, trace);
	}

	public FlowException(Class bundleClass, String bundleID, String trace, String arg)
	{
		super(bundleClass, bundleID, trace, arg);
	}

	/**
	 * args fill the message placeholders in order.
	 */
	public FlowException(Class bundleClass, String bundleID, String trace, Object[] args)
	{
		super(bundleClass, bundleID, trace, args);
	}

	public FlowException(LocalizedExceptionInfo lei)
	{
		super(lei);
	}
}
