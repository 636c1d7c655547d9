package com.wm.util.synch;

/**
 * A lock that many readers may hold at once, or one writer alone. A waiting writer keeps
 * new readers out, so writers are not starved. release() gives up whichever lock the
 * calling thread holds. The locks are not reentrant.
 */
public class ReadWriteLock {

	private int readers;
	private Thread writer;
	private int waitingWriters;

	/** Waits until no writer holds or waits for the lock, then takes a read lock. */
	public synchronized void getForRead() {
		boolean interrupted = false;
		// Readers also wait while a writer is only waiting, so a thread that already holds a read
		// lock and asks again blocks forever once a writer waits.
		while (writer != null || waitingWriters > 0) {
			try {
				wait();
			} catch (InterruptedException ie) {
				interrupted = true;
			}
		}
		readers++;
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/** Waits until nobody holds the lock, then takes it for writing. */
	public synchronized void getForWrite() {
		boolean interrupted = false;
		// Counted before the wait, so new readers stay out from now on; the finally keeps the
		// count right however the wait ends.
		waitingWriters++;
		try {
			while (writer != null || readers > 0) {
				try {
					wait();
				} catch (InterruptedException ie) {
					interrupted = true;
				}
			}
			writer = Thread.currentThread();
		} finally {
			waitingWriters--;
		}
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/** Releases the write lock if the calling thread holds it, otherwise one read lock. */
	public synchronized void release() {
		// Readers are counted, not tracked by thread, so each release must match one get by the
		// same thread.
		if (writer == Thread.currentThread())
			writer = null;
		else if (readers > 0)
			readers--;
		// notifyAll, since both readers and writers may be waiting.
		notifyAll();
	}
}
