package com.wm.io.queue;

import com.wm.util.BasisException;

/**
 * Thrown when an item cannot be enqueued, dequeued, committed or aborted.
 */
public class QueueException extends BasisException
{
	public QueueException()
	{
	}

	/**
	 * id is looked up in bundle, such as the BAQ keys of QueueDataExcpMsgs.
	 */
	public QueueException(String id, String bundle, Throwable cause)
	{
		super(id, bundle, cause);
	}
}
