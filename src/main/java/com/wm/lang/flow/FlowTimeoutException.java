package com.wm.lang.flow;

import com.wm.util.LocalizedExceptionInfo;

/**
 * FlowTimeoutException is a class used to indicate a time out of a flow service.
 */

public class FlowTimeoutException extends FlowException
{
	/**
	 * @param msg The error message
	 */
	public FlowTimeoutException(String msg)
	{
		super(msg);
	}


	/**
	 * @param bundleClass  The bundle class that defines the message
	 * @param bundleID  A message key
	 * @param trace  The source id
	 * @param arg  The argument
	 */
	public FlowTimeoutException(Class bundleClass, String bundleID, String trace, String arg)
	{
        super(bundleClass, bundleID, trace, arg);
	}

	/**
	 * @param bundleClass  The bundle class that defines the message
	 * @param bundleID  A message key
	 * @param trace  The source id
	 */
	public FlowTimeoutException(Class bundleClass, String bundleID, String trace)
	{
        super(bundleClass, bundleID, trace);
	}

	/**
	 * @param bundleClass  The bundle class that defines the message
	 * @param bundleID  A message key
	 * @param trace  The source id
	 * @param args  The arguments
	 */
	public FlowTimeoutException(Class bundleClass, String bundleID, String trace, Object[] args)
	{
        super(bundleClass, bundleID, trace, args);
	}

	public FlowTimeoutException( LocalizedExceptionInfo lei )
	{
        super(lei);
	}

	/*
	 * Create a FlowTimeoutException from an Exception by using the
	 * toString() of it as the message.
	 *
	 * @param ex  The exception to convert
	 */
	public FlowTimeoutException(Exception ex)
	{
        // The message is the source's toString(), which includes its class name as well as its
        // message.
        super(ex.toString());
		// The source exception is kept in the inherited field so the cause is not lost.
		this.ex = ex;
	}
	

}
