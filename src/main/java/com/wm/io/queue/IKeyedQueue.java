package com.wm.io.queue;

/**
 * A queue whose items carry keys, so that an item can be dequeued by key.
 */
public interface IKeyedQueue
{
	/**
	 * Adds an item under a generated key.
	 */
	public void enqueue(Object obj) throws QueueException;

	/**
	 * The caller picks the key that the item can later be dequeued by.
	 */
	public void enqueue(String key, Object obj) throws QueueException;

	/**
	 * Takes the next item, waiting up to the given milliseconds; the item stays
	 * reserved until it is committed or aborted. Returns null when none came.
	 */
	public IQueueObject dequeue(long wait) throws QueueException;

	/**
	 * Waits only for the item under key; wait is in milliseconds, as in dequeue(long).
	 */
	public IQueueObject dequeue(String key, long wait) throws QueueException;

	/**
	 * Takes and removes the next item, returning its data, or null when none came.
	 */
	public Object dequeueCommit(long wait) throws QueueException;

	/**
	 * Like dequeueCommit(long), but only for the item under key.
	 */
	public Object dequeueCommit(String key, long wait) throws QueueException;

	public void close();
}
