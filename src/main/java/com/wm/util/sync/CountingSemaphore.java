package com.wm.util.sync;

/**
 * A counting semaphore: semPost adds a permit and wakes one waiter, semWait takes a
 * permit, waiting while there is none.
 */
public class CountingSemaphore {

	/** Number of permits available. */
	int _count;

	/** Creates a semaphore with no permits. */
	public CountingSemaphore() { this(0); }

	/** Creates a semaphore with the given number of permits. */
	public CountingSemaphore(int count) { _count = count; }

	/**
	 * Waits until a permit is available and takes it.
	 *
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized void semWait() throws InterruptedException {
		// A loop, not an if: a woken thread may find the permit already taken, or wake for no
		// reason. A negative starting count needs that many posts before any wait passes.
		while (_count <= 0)
			wait();
		_count--;
	}

	/**
	 * Waits at most mills milliseconds (0 means no limit) for a permit.
	 *
	 * @return true if a permit was taken, false on timeout
	 * @exception InterruptedException Wait interrupted
	 */
	public synchronized boolean semWait(long mills) throws InterruptedException {
		// 0 or a negative time waits with no limit.
		if (mills <= 0) {
			semWait();
			return true;
		}
		// The deadline is fixed once, so each wake-up waits only for the time left.
		long end = System.currentTimeMillis() + mills;
		while (_count <= 0) {
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			wait(left);
		}
		_count--;
		return true;
	}

	/** Adds a permit and wakes a waiting thread. */
	public synchronized void semPost() {
		_count++;
		// notify wakes a single waiter, matching the single permit added.
		notify();
	}
}
