package com.wm.util.sync;

/**
 * This class implements a set of simple synchronous queue methods.
 * The queue is a FIFO (First-In-First-Out) queue of slots of elements,
 * unbounded unless a maximum is set with setMax(int).  The slots of the
 * queue are organized as a linked list of elements.  Each element
 * contains an object reference.  The queue allows elements to be
 * 'stuffed' and 'drawn'.
 * Elements are inserted at the tail of the queue and removed from the
 * head of the queue, giving the behavior describe above.  The elements
 * of the queue are guarded by a lock to maintain integrity of content.
 * <P> This class can be used to manage and maintain a pool of
 * resources that can be claimed to perform work and returned to the
 * pool for reuse.
 */
public class SimpleQueue {
    // number of threads waiting on the queue
    private int _waiters;
    // queue is a first-in-first-out queue of Element elements
    private Element _firstQ;  // first element of the 'in-use' queue
    private Element _lastQ;   // last element of the 'in-use' queue
    private int _sizeQ;       // total size of the 'in-use' queue 
    private int _maxQ;        // maximum size of the 'in-use' queue
    // a set of elements that have been pre-allocated and can be reused
    private Element _firstFree;
    private int _sizeFree;	
    private int _maxFree;
    
    /**
     * Constructor will initialize a SimpleQueue object.
     */
    public SimpleQueue() {
	_waiters = 0;
	_firstQ = null;
	_lastQ = null;
	_sizeQ = 0;
	// Integer.MAX_VALUE makes the queue effectively unbounded until setMax(int) is called.
	_maxQ = Integer.MAX_VALUE;
	_firstFree = null;
	_sizeFree = 0;
	// Caps the recycled-element pool; elements dequeued beyond 1024 free ones are left to the
	// garbage collector.
	_maxFree = 1024;
    }

    /**
     * Constructor will initialize a SimpleQueue object with some number
     * of free elements.
     * @param free the number of free elements to preallocate, note that
     * if the number of elements free as specified is larger than going 
     * be some number this could use a lot of memory
     */
    public SimpleQueue(int free) {
	_waiters = 0;
	_firstQ = null;
	_lastQ = null;
	_sizeQ = 0;
	_maxQ = Integer.MAX_VALUE;
	_firstFree = null;
	_sizeFree = 0;
	_maxFree = 1024;
	Element r;
	// Preallocated elements are pushed onto the free list, but _sizeFree stays zero, so the pool
	// may grow up to 1024 beyond these.
	while (free-- > 0) {
	    r = new Element(null);
	    r.next = _firstFree;
	    _firstFree = r;
	}
    }

    /**
     * Insert a new object into the queue.
     *
     * <P> While the queue holds its maximum number of elements, the
     * enq(Object) method sleeps and retries.  The element insertion
     * into the queue is then surrounded with a synchronized scope.  The
     * method will check to see if there is a free element in the free
     * pool.  If there is then the first free element will be taken from
     * the pool. If not, a new element will be created.  It then checks
     * to see if the queue is empty.  If the
     * queue is empty, then the newly created element becomes the first
     * and last element of the queue.  If the queue is not empty, then
     * the element is inserted at the end of the queue.  In either case
     * a check is made to see if there are any waiters, i.e., call to
     * deq(long), and if there are then one is issued a notify() to
     * awaken it for the identified object in the queue.
     *
     * @param	o	the object to put into the queue
     * @see	java.lang.Object
     */
    public void enq (Object o) {

	// This spin runs outside the monitor, so several producers may pass it together and _sizeQ can
	// briefly exceed _maxQ; an interrupt is swallowed and the loop keeps polling every 5 ms.
	while (_sizeQ >= _maxQ) {
	    try { Thread.sleep(5); } catch (InterruptedException ex) { }
	}
	
	synchronized (this) {
	    Element r;
	    /**
	     * use the first free object if it is there
	     */
	    if (_firstFree != null) {
		// Reusing a pooled Element avoids an allocation; its next must be cleared because it still
		// points into the free list.
		r = _firstFree;
		_firstFree = r.next;
		r.e = o;
		r.next = null;
		_sizeFree -= 1;
	    } else 
		r = new Element(o);
	    /**
	     * link the object
	     */
	    if (_firstQ == null) {
		_firstQ = r;
		_lastQ = r;
	    } else {
		// _lastQ is non-null whenever _firstQ is, so the new element can be appended without
		// walking the list.
		Element r1 = _lastQ;
		r1.next = r;
		_lastQ = r;
	    }
	    /**
	     * increase the size of the queue
	     */
	    _sizeQ += 1;
	    /**
	     * if anyone is waiting for the queue.
	     */
	    if (_waiters > 0)
		notify();
	}
    }
    
    /**
     * Synchronized method to return the first object of the queue.
     * <P> This method allows the caller to retrieve the next object from
     * the queue.  This is a simple encapsulation around the parameterized
     * form of deq(long).  The first object from the queue is
     * removed and returned if one exists.
     *
     * @return	returns first object from the queue
     * @see	java.lang.Object
     * @see	com.wm.util.sync.SimpleQueue#deq(long)
     */
    public synchronized Object deq () { return deq(0); }
    
    /**
     * Wait for the next object to appear on the queue and return it.
     *
     * <P> This method returns the first entry on the queue if one exists.
     * If the queue does not have an object available the calling thread
     * will wait msec milliseconds for an object to be inserted into the
     * queue or wait until it is awakened.  If the queue goes from empty
     * to non-empty then one waiter will be notified that an element is
     * now available.  If msec is -1, then the deq(long) method will fall
     * through the primary conditional and not wait for an object to be
     * added into the queue.  The method will return the object found or
     * null. When an object is removed from the queue, it will check to
     * see if the number of free elements has gone below some maximum and
     * if not the element will be placed into the free element pool.
     *
     * @param	msec	the number of milliseconds to wait
     * @return	returns first object from the queue
     * @see	java.lang.Object
     */
    public synchronized Object deq (long msec) {
	Element r;
	Object o = null;
	do {
	    if (_firstQ != null) {
		/**
		 * Adjust the queue pointers to set the first element on
		 * on the queue as being next on deck.
		 */
		r = _firstQ;
		_firstQ = r.next;
		// Removing the last element must also clear _lastQ, otherwise the next enq would link onto
		// a detached element.
		if (_lastQ == r)
		    _lastQ = null;
		/**
		 * Decrement the size of the queue and store off the
		 * object. 
		 */
		_sizeQ -= 1;
		o = r.e;
		/**
		 * If the free pool has not grown too large then
		 * place the element into the free pool for reuse later.
		 * The interface to the free pool, when necessary, will
		 * return objects on the free list in the reverse order
		 * they are placed there.
		 */
		if (_sizeFree < _maxFree) {
		    Element r1 = _firstFree;
		    // Clearing e drops the reference to the dequeued object so a pooled element does not
		    // keep it reachable.
		    r.e = null;
		    r.next = r1;
		    _firstFree = r;
		    _sizeFree += 1;
		}
		/**
		 * Finally return the object pulled from the front of
		 * the queue.
		 */
		return o;
	    }
	    /**
	     * In this case, no object was found in the queue.  If the user
	     * just wanted to check the status of the queue, then just
	     * return the null object from the method.
	     */
	    if (msec == -1) return o;
	    /**
	     * Otherwise, increment the number of waiters on the queue and
	     * pause waiting to be notified when something hits the queue
	     * or the wait times out.
	     */
	    ++_waiters;
	    // A msec of zero waits with no timeout; an interrupt is swallowed and treated like a
	    // timeout, so deq() also returns null then.
	    try { wait(msec); } catch (InterruptedException ex) { msec = -1; }
	    // _waiters is only changed while holding the monitor, so enq sees an exact count when
	    // deciding to notify.
	    --_waiters;
	    /**
	     * If the queue is still empty after a timed wait, the method
	     * will fall through this conditional and continue on.  If,
	     * on the other hand, an object had been placed into the queue
	     * during this timed wait, then the do loop will continue at
	     * the top of the loop and will pick up the object now on the
	     * queue with no intervening timed out wait.
	     */
	} while (_firstQ != null || msec == 0);
	/**
	 * In this case, since the wait has timed out, then return the null
	 * object.
	 */
	return o;
    }
    
    /**
     * Returns boolean answer as to if the queue is empty or not.
     *
     * <P> The isEmpty() method returns true if there are no elements on
     * the queue; false otherwise.
     *
     * @return	true if queue is empty, false otherwise.
     */
    public boolean isEmpty() { return _firstQ == null; }

    /**
     * Returns queue length.
     *
     * <P> The length() method returns the current size of the queue.
     *
     * @return	int queue length
     */
    public int length() { return _sizeQ; }
    
    /**
     * No check is made; a value of zero or less makes every enq spin until setMax raises it again.
     */
    public void setMax(int i) { _maxQ = i; }

    /**
     * This class is used internal to the queue to link
     * and maintain the pointers to the elements within
     * the queue.
     */
    class Element {
	Object e;
	Element next;
	Element(Object o) { e = o; next = null; }
    }
}
