package com.wm.app.repov4;

/**
 * The NOWAIT and INDEFINITE sentinels are dequeue timeouts in milliseconds. Any positive value is
 * a real wait, 0 waits forever and -1 returns at once.
 */
public interface IRepoQueue {

    /** Indicate that a dequeue operation should not wait if no item is
      * immediately available. */
    public static final int NOWAIT    = -1;

    /** Indicate that a dequeue operation should never timeout. */
    public static final int INDEFINITE =  0;

    /** Enqueue an object in the queue.
      */
    public void enqueue(Object value) throws RepositoryException;
    /**
     * The key lets a later dequeue(String, long) fetch this particular element rather than the
     * next one in order.
     */
    public void enqueue(String key, Object value) throws RepositoryException;

    /** Retrieve the next object from the queue.
      * Waits for timeout in milliseconds for an object to be enqueued
      * (see NOWAIT and INDEFINITE).
      */
    public Object dequeue(long timeout) throws RepositoryException;

    /** Retrieve the element with the given key from the queue.
      * Waits for timeout in milliseconds for an object to be enqueued
      * (see NOWAIT and INDEFINITE).
      */
    public Object dequeue(String key, long timeout) throws RepositoryException;

    /** Destroy this queue and all of its contents. */
    public void destroy() throws RepositoryException;
}
