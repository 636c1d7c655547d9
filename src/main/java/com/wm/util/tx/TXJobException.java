package com.wm.util.tx;

import com.wm.util.LocalizedException;

/**
 * A guaranteed-delivery job could not be stored, found or run. A transient exception
 * (the server could not be reached, the invoke failed on the way) may succeed when the
 * job is tried again; a failed job (heuristic failure or retries used up) is given up.
 */
public class TXJobException extends LocalizedException {

	/**
	 * This is true only through the constructors that take the flag; every other constructor
	 * leaves it false.
	 */
	boolean transientError;
	boolean heuristic;
	boolean exceedsRetries;

	public TXJobException(String s) {
		super(s);
	}

	public TXJobException(String s, boolean transientError) {
		super(s);
		this.transientError = transientError;
	}

	public TXJobException(Throwable cause) {
		super(cause);
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID, boolean transientError) {
		super(bundleClass, bundleKey, sourceID);
		this.transientError = transientError;
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID, Throwable cause) {
		// The trailing null is passed through to LocalizedException as is.
		super(bundleClass, bundleKey, sourceID, cause, null);
	}

	public TXJobException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, boolean transientError) {
		super(bundleClass, bundleKey, sourceID, cause, null);
		this.transientError = transientError;
	}

	/** @return true when trying the job again may succeed */
	public boolean isTransient() {
		return transientError;
	}

	/** Marks the job as failed by a heuristic decision. */
	public void setHeuristic() {
		heuristic = true;
	}

	/** Marks the job as having used up its retries. */
	public void setExceedsRetries() {
		exceedsRetries = true;
	}

	/** @return true when the job is given up: heuristic failure or no retries left */
	public boolean isFailedJob() {
		// transientError is not consulted, so an exception can be both transient and a failed job.
		return heuristic || exceedsRetries;
	}
}
