package com.wm.util.sync;

import com.wm.util.BasisRuntimeException;

/*
 * WmMutex is an implementation of simple mutual exclusion.  The mutex is a
 * recursive mutex meaning only one thread of execution may enter and acquire
 * a given mutex repeatedly.  The mutex is implemented on a
 * synchronized block of code to guard the state of the methods and uses notify
 * and wait calls to sequence the access to the mutex for multiple threads.
 * This class can be used to manage and protect resources that can be claim
 * and returned repeatedly for a specific type of resource.
 *
 * A WmMutex is associated with an thread object instead of a transaction to
 * allow WmMutex to be used on non-transactionable as well as transactionable
 * resources (VRs).
 *
 */

public class WmMutex {

	// resource bundle of error strings
	private static final String COREBUNDLE = "com.wm.resources.CoreExcpMsgs";

	// owner thread of the mutex
	private Thread _owner;
	// number of waiting threads
	private int _waiters;
	// lock count of the owner
	private int _count;

	// locked is a boolean which handles a thread being woken while other
	// threads are still spinning waiting to be removed from the runnable
	// queue by the interpreter. It prevents a waiting thread from taking
	// the mutex unless unlock() has cleared it before calling notify().
	private boolean locked;	

	/**
	 * Constructor will initialize a WmMutex object.
	 */
	public WmMutex() {
	    _owner = null;
	    _waiters = 0;
	    _count = 0;
	    locked = true;
	}

	/**
	 * The lock() method will block the acquisition of the mutex until the
	 * mutex can be gained by the simple caller.
	 *
	 * <p> The lock() method will lock the object mutex.  If the object is
	 * currently locked, then the calling thread will block until the object
	 * may become available for ownership.  If the caller already has
	 * ownership, then the ownership count is incremented.
	 *
	 */
	public synchronized void lock() {
	    Thread t = Thread.currentThread();
	    // Ownership is tied to the calling thread; a thread that already holds the mutex only
	    // raises the count.
	    if (_owner == null || !_owner.equals(t)) {
		++_waiters;
		// The thread that finds _waiters at 1 is the only contender and takes the mutex at once.
		while (_waiters > 1) {
		    try {
			wait();
			// A wakeup with locked still set did not come from unlock(), so the thread goes back
			// to waiting.
			if (locked)
			    continue;
			// Setting locked again consumes the hand-off so no second waiter can treat the same
			// notify as its own.
			locked = true;
		    } catch (InterruptedException ex) {
			continue;
		    }
		    break;
		}
		_count = 1;
		_owner = t;

		locked = true;
	    } else
		++_count;
	}
	
	/**
	 * The unlock() method is used to free a WmMutex for the lock owner.
	 *
	 * <P> The unlock() method will release the mutex scope for the caller if
	 * the caller is the one holding the lock.  If this is true, then the
	 * waiters count will be decremented.  Should any number of threads be
	 * waiters then one thread will be issued a notify.  Finally, all the
	 * member variables of the WmMutex are reinitialized for the next
	 * thread ready to acquire a lock.
	 *
	 */
	public synchronized void unlock() {
	    Thread t = Thread.currentThread();
	    if (_owner == null || !_owner.equals(t))
		throw new BasisRuntimeException("BAC.0008.0030", COREBUNDLE, new String[] { "thread" });
	    if (--_count > 0) return;
	    if (_waiters > 0) {
		// Cleared before notify() so the woken thread can tell this hand-off from a spurious
		// wakeup.
		locked = false; /* this one notifies the next thread to lock */
		notify(); 
	    }
	    _owner = null;
	    _count = 0;
	    // The owner was counted in _waiters by lock(), so releasing removes it from the count.
	    --_waiters;
	}

	/**
	 * The isAcquired() method will return true if the method is owns the
	 * mutex.
	 *
	 * <P> The isAcquired() method will return true if the calling thread
	 * is the owner of the mutex; false otherwise.
	 *
	 * @return  boolean true if the mutex is acquired by me.
	 */
	public synchronized boolean isAcquired() {
	    Thread t = Thread.currentThread();
	    // _waiters includes the owner, so it is non-zero whenever this thread holds the mutex.
	    if (_owner != null && _owner.equals(t) && _waiters != 0)
		return true;
	    return false;
	}

	/**
	 * The isOwned() method will return true if the mutex is
	 * locked by some thread; false otherwise.
	 *
	 * <P> The WmMutex.isOwned() method returns status as to if the
	 * mutex is currently locked.  Should one
	 * thread have the WmMutex lock then the isOwned() method
	 * will return true.
	 *
	 * @return  boolean true if someone owns the mutex, false otherwise.
	 */
	public synchronized boolean isOwned() {
	    return _owner != null;
	}
}
