package com.wm.app.repov4.server;

import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.txn.ITransactionResource;

/**
 * Timestamp queue that takes part in transactions. Keys are long values joined by a colon, such as
 * "4:0". Elements given no key get one built from the system time.
 */
public interface IRepoServerQueue extends ITransactionResource, IRepoServerObject
{

    /** This method enqueues an object in the queue
     * @param txContext -- transaction context
     * @param value -- element to be stored
     * @throws RepositoryException
     */
	public void enqueue(RepoTxContext txContext, Object value) throws RepositoryException;

    /** This method enqueues an object with the specified timestamp in this queue. Each time that 
     * an object is inserted into the queue, it is given a timestamp key if no key is specified. 
     * 
     * The timestamp values are in the format "0:0" and are positively signed. When displaying the keys, this method
     * determines values according to the order that the objects were enqueued.
     * 
     * The timestamp values are a series of long integers delimited by a colon. However, these times need not correlate
     * with wall-clock time and can be used to express any user-defined sequence of events. Each entity (thread) that
     * has access to the queue could reserve a numerical or time range via the colon-separated keys that are used here.
     * 
     * When replaying the queue for a dequeue operation, the current time value for the queue is used to select queue 
     * elements to be removed.
     * 
     * For example, consider that the represented queue is empty and both thread 0 and thread 1 have access to it.
     * Thread 0 enqueues an object without supplying a timestamp key. Thread 1 enqueues an object with a time key of
     * "4:0". Thread 1 then successfully dequeues the object with the key of "4:0". Thread 0 then successfully dequeues
     *  the object that it inserted with no timestamp key. 
     * In this case, the key would be something like "25221451:0" depending on the system time at the moment of insertion.
     * 
     * Extents of the queue are dynamically allocated and deallocated as needed. 
     * 
     * @param txContext -- transaction context
     * @param key -- timestamp
     * @param value -- element to be stored
     * @throws RepositoryException
     */
	public void enqueue(RepoTxContext txContext, String key, Object value)
			throws RepositoryException;

    /** This method dequeues the head object of the timestamp queue if there are objects in the queue. If there are
     * none, then the thread waits for the specified timeout for arrival on availability of another object. If after the
     * timeout interval expires, then a timeout exception is thrown.
     * 
     * When the current thread needs to dequeue something from the timestamp queue, it always removes the head of the queue.
     * When there is a choice of objects to remove from the queue, the objects are selected according to timestamp key
     * (<earliest>:<latest>) in this queue. First, elements are selected by the earliest component of the key. If more 
     * than one element is selected with the same earliest component, then the most recent is selected with the latest 
     * portion of the key.
     * 
     * @param txContext -- transaction context
     * @param timeout -- milliseconds to wait for object
     * @return head element of the queue
     * @throws RepositoryException
     */
	public Object dequeue(RepoTxContext txContext, long timeout) throws RepositoryException;

    /** This method dequeues the object with the specified timestamp in this queue. If there are no objects in the queue, 
     * or if there are no objects with a matching timestamp, then the thread waits for the specified timeout for arrival or
     * availability of another object. If no matching object has been enqueued before after the timeout interval, then a 
     * timeout exception is thrown.
     * 
     * The timestamp values are in the format <time1>:<time2> and are positively signed. Each time that an object is inserted 
     * into the queue, it is given a timestamp key if no key is specified. 
     * 
     * @param txContext -- transaction context
     * @param timestamp -- timestamp
     * @param timeout -- milliseconds to wait for object
     * @return matching element of the queue
     * @throws RepositoryException
     */
	public Object dequeue(RepoTxContext txContext, String timestamp, long timeout) throws RepositoryException;

    /**
     * This method unregisters the implicitly or explicitly registered IRepoServerQueue
     */
    public void destroy();

    /** This method returns an RepoCompoundKey that identifies the IRepoServerQueue
     * @return an RepoCompoundKey that identifies this IRepoServerQueue
     */
	public RepoCompoundKey getRepoKey();
}
