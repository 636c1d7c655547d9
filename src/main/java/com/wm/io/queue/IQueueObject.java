package com.wm.io.queue;

/**
 * An item taken from a queue: commit removes it for good, abort hands it back
 * to the queue.
 */
public interface IQueueObject
{
	public Object getData();

	public void commit() throws QueueException;

	/**
	 * After abort the item can be dequeued again.
	 */
	public void abort() throws QueueException;
}
