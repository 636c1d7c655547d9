package com.wm.app.log;

import java.util.Hashtable;

/**
 * Receives the entries of its manager that pass its filters: entries at or below the filter level,
 * of the filtered products (and major codes), or of every product when none is filtered.
 */
public interface JournalLogConsumer
{
	public void setListener(JournalLogListener l);

	/**
	 * Entries whose level is above this one are not passed to the listener.
	 */
	public void setFilterLevel(int level);

	public int getFilterLevel();

	public void addFilterProductId(String prodId);

	/**
	 * The majors narrow the product filter to those major codes. The one-argument form filters by
	 * product alone.
	 */
	public void addFilterProductId(String prodId, int[] majors);

	public void removeFilterProductId(String prodId);

	public Hashtable getFilterProductIds();

	public void failureNotify(Exception e);
}
