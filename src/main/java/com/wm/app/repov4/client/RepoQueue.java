package com.wm.app.repov4.client;

import com.wm.app.repov4.IRepoQueue;
import com.wm.app.repov4.RepositoryException;

/**
 *<p>Base class for repository queues.
 */

public abstract class RepoQueue implements IRepoQueue {

	/**
	 * Places an item in the queue.
	 * @param item  This is an object that can be stored in the queue
	 */
	public abstract void enqueue(Object item) throws RepositoryException;

	/**
	 * Places an item in the named national queue.
	 * servers must be configured for national queues.
	 * if they are not, this will return an error.
	 * @param name  name of the national queue
	 * @param item  This is an object that can be stored in the queue
	 */
	public abstract void enqueue(String name, Object item) throws RepositoryException;

	/**
	 * Gets an item in the queue.  The object is deleted from the queue.
	 *
	 * @param  timeout  Specifies the number of milliseconds to wait for an item to be placed in the queue before timing-out
	 * @return  A reference to the object that was requested from the queue
	 */
	public abstract Object dequeue(long timeout) throws RepositoryException;

	/**
	 * Gets an item in the named national queue.  The object is deleted from the queue.
	 *
	 * @param  name  Name of the national queue
	 * @param  timeout  Specifies the number of milliseconds to wait for an item to be placed in the queue before timing-out
	 * @return  A reference to the object that was requested from the queue
	 */
	public abstract Object dequeue(String name, long timeout) throws RepositoryException;

}
