package com.wm.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * A pool of SimpleDateFormat objects for one pattern. A SimpleDateFormat may not be used by
 * two threads at once, so each caller takes one with {@link #getInstance} and gives it back
 * with {@link #returnInstance}.
 */
public class SimpleDateFormatPool {

	private final String pattern;
	private final ArrayList<SimpleDateFormat> free = new ArrayList<SimpleDateFormat>();

	public SimpleDateFormatPool(String pattern) {
		this.pattern = pattern;
	}

	/** Takes a format from the pool, or makes a new one when the pool is empty. */
	public synchronized SimpleDateFormat getInstance() {
		int n = free.size();
		// Takes the last element, so the ArrayList shifts nothing.
		return n > 0 ? free.remove(n - 1) : new SimpleDateFormat(pattern);
	}

	/** Gives a format back to the pool. */
	public synchronized void returnInstance(SimpleDateFormat sdf) {
		// Null is ignored. The pool has no limit: every format given back is kept.
		if (sdf != null)
			free.add(sdf);
	}
}
