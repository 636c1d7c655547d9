package com.wm.util.sync;

public class LatchedSemaphore {

	/**
	 * Count for number of threads waiting on this semaphore.
	 */
	int 	_waiters;

	/**
	 * Flag signifying the semaphore is signaled.
	 */
	boolean _signaled;

	/**
	 * locked is a boolean which handles the 3rd case described in
	 * semWait(int): a thread being launched while other threads are still
	 * spinning waiting to be removed from the runnable queue by the
	 * interpreter. It prevents any other threads from being notified until
	 * all the threads have been removed and notify() has been called.
	 */
	private boolean locked;

	/**
	 * Default constructor sets the inital state of the semaphore to not
	 * signaled.
	 *
	 * This semaphore is really intended to function as a simple unbounded
	 * resouce counting semaphore with one thread having ownership either by the
	 * _waiters or _signaled reaching zero. When a thread is posting or
	 * checking for semaphore locking, signaling will be sent to the other
	 * thread in the pair via notify() within a synchronized context. This
	 * prevents the thread notified to continue without regard to the current
	 * state of the _waiters and _signaled values updated.
	 *
	 */
	public LatchedSemaphore() { _waiters = 0; _signaled = false; locked = true; }

	/**
	 * Overloaded constructor allows the initial state to be passed.
	 *
	 * This semaphore is really intended to function as a simple unbounded
	 * resouce counting semaphore with one thread having ownership either by the
	 * _waiters or _signaled reaching zero. When a thread is posting or
	 * checking for semaphore locking, signaling will be sent to the other
	 * thread in the pair via notify() within a synchronized context. This
	 * prevents the thread notified to continue without regard to the current
	 * state of the _waiters and _signaled values updated.
	 *
	 * @param signaled Initial state of the semaphore.
	 */
	public LatchedSemaphore(boolean signaled) {
		_waiters = 0;
		_signaled = signaled;
		locked = true;
	}

	/**
	 * Wait until the semaphore is signaled.
	 *
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized void semWait() throws InterruptedException { semWait(0); }

	/**
	 * Wait until the semaphore is signaled or 'mills' has been reached.
	 *
	 * When a thread has counted zero, ownership changes from the the thread
	 * waiting as represented by an unsignaled state and _waiters set to one,
	 * to the thread in a signaled state and _waiters set to zero. Both these
	 * state conditions are available to the respective threads and initially
	 * a notification will be sent in one of the following ways:
	 *
	 * 1.) When transitioning from one thread to another via a signal to wake
	 *    one or more threads up. At this point either one thread owns the
	 *    resource and _signaled is true and _waiters is zero, or _signaled is
	 *    false and _waiters is greater than zero. This will only happen once
	 *    when the first thread begins waiting to having _waiters go to zero
	 *    and _signaled going to one.
	 *
	 * 2.) Whenever the waiting thread is released at the status of _waiters
	 *    changes from zero to greater than zero. As a signaling thread goes
	 *    through a zero'ing of _waiters, it notifies waiting threads that they
	 *    may access the shared code.
	 *
	 * A timed wait waits only once and returns whether or not the semaphore
	 * has been signaled meanwhile.
	 *
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized void semWait(int mills) throws InterruptedException {
		/**
		 * Increment the number of waiters.
		 */
		++_waiters;
		/**
		 * While not signaled continue to wait and expect to be notified by
		 * semPost().
		 */
		while (!_signaled) {
			// A mills of zero means wait with no timeout, so only a notify from semPost() or
			// another waiter can release this loop.
			if (mills == 0) {
				/**
				 * Wait for semPost() to notify before returning. This implies
				 * the semaphore is signaled as well as updating the wait count
				 * to be zero.
				 */
				wait();
				/**
				 * A third condition may exist which prevents the thread waiting
				 * to pause until all other waiters have been released. A
				 * notification from semPost will set locked to false and set
				 * _signaled to be true. If the flag is set to true before this
				 * thread has been updated, then it should wait until the
				 * waiters listed as runnable have changed state in the
				 * interpreter. Once they do their _waiters count will have
				 * gone down to zero and they will set the locked flag which
				 * will be notifed.
				 */
				if (!locked && _signaled) {
					locked = true;
					break;
				}
			} else {
				/**
				 * Wait for `mills' to timeout or be short notified by semPost().
				 */
				wait(mills);
				/**
				 * Whether released by semPost() or timed out, the thread
				 * falls out of the while so _waiters can be decremented and
				 * _signaled can be indicated.
				 */
				break;
			}
		}
		/**
		 * Decrement the number of threads waiting.
		 */
		--_waiters;
		// _waiters was decremented first, so a value above zero here means other threads are still
		// blocked on a signaled semaphore and one of them must be woken in turn.
		if (_signaled && _waiters > 0) {
			/*
			 * 3rd case. An additional _waiters exist but the semaphore is
			 * signaled. In this case this thread is responsible for going
			 * through the zero'ing of _waiters to determine when the next
			 * thread will be able to sequentially enter the critical section.
			 */
			locked = false;
			// Only one thread is woken per pass; each released waiter wakes the next, so three
			// waiters after one post are released one by one.
			notify();
		}
		// Restored on every exit so a later spurious wakeup cannot be mistaken for a hand-off.
		locked = true;
	}

	/**
	 * Mark the semaphore as signaled and wake up one waiting thread, if any.
	 */
	public synchronized void semPost()
	{
		// number of waiters always incremented and decremented in a synchronized
		// block so no reason to have another here.
		_signaled = true;
		// Nothing is notified when no one waits; the signal stays latched in _signaled until
		// semReset().
		if (_waiters > 0) {
			/*
			 * 1st case. A waiter exist, so this thread gives up CPU so the
			 * waiting thread gets its own context and one less waiter will be
			 * the result in semWait().
			 */
			locked = false;
			// notify(), not notifyAll(), so waiters are released one at a time through the chain
			// in semWait().
			notify();
		}
	}

	/**
	 * The isSignaled() method can be used to determine whether a semaphore
	 * is posted, i.e. signaled, or not.
	 *
	 * @return	boolean indicating whether or not semaphore is signaled.
	 */
    public synchronized boolean isSignaled() { return _signaled; }

	/**
	 * The semReset() is used to reset, i.e. not signaled, to the semaphore
	 * without disturbing waiters that may be expecting a notify() to occur
	 * prior to attempting a reinitialization.
	 */
	public synchronized void semReset() { _signaled = false; }

	/**
	 * Wait until the semaphore is signaled and reset.
	 *
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized void semWaitReset() throws InterruptedException { semWait(0); semReset(); }

	/**
	 * Wait until the semaphore is signaled or 'mills' has been reached and reset.
	 *
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized void semWaitReset(int i) throws InterruptedException { semWait(i); semReset(); }
}
