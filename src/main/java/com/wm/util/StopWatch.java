package com.wm.util;

/**
 * Adds up the time, in milliseconds, between each start and the stop that follows it.
 */
public class StopWatch {

	private long total;
	private long startedAt;
	private boolean running;

	/** Starts timing; does nothing if already running. */
	public synchronized void start() {
		// A second start keeps the first start time.
		if (!running) {
			startedAt = System.currentTimeMillis();
			running = true;
		}
	}

	/** Stops timing and adds the time since the start to the total. */
	public synchronized void stop() {
		if (running) {
			total += System.currentTimeMillis() - startedAt;
			running = false;
		}
	}

	/** The total time, including the time since the start when running. */
	public synchronized long getDuration() {
		// For example, a total of 500 with a start 200 ms ago gives 700 while running.
		return running ? total + System.currentTimeMillis() - startedAt : total;
	}

	/** Stops the watch and sets the total back to zero. */
	public synchronized void reset() {
		total = 0;
		// StartedAt is left as it is, because start sets it again before it is read.
		running = false;
	}

	/** Same as {@link #reset}: a cleared watch is stopped at zero. */
	public synchronized void clear() {
		reset();
	}
}
