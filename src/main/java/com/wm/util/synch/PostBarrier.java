package com.wm.util.synch;

/**
 * A barrier that lets a waiting thread pass only after it has been posted. Each post adds
 * permitsPerPost passes, up to maxPermits (posts beyond the limit are not saved); each
 * barrierWait takes one pass, waiting while there is none.
 */
public class PostBarrier {

	private final int permitsPerPost;
	private final int maxPermits;
	private int permits;

	public PostBarrier(int permitsPerPost, int maxPermits) {
		this.permitsPerPost = permitsPerPost;
		this.maxPermits = maxPermits;
	}

	/** Waits until the barrier has been posted, then takes one pass. */
	public synchronized void barrierWait() {
		boolean interrupted = false;
		// An interrupt does not end the wait; the flag is set again after the pass is taken, so
		// the caller still sees it.
		while (permits <= 0) {
			try {
				wait();
			} catch (InterruptedException ie) {
				interrupted = true;
			}
		}
		permits--;
		if (interrupted)
			Thread.currentThread().interrupt();
	}

	/** Opens the barrier for the next waiter(s). */
	public synchronized void barrierPost() {
		// Capped: with 1 pass per post and a maximum of 1, two posts before any wait still let
		// only one waiter through.
		permits = Math.min(maxPermits, permits + permitsPerPost);
		// notifyAll, since a single post may add several passes.
		notifyAll();
	}
}
