package com.wm.app.log;

import java.util.Hashtable;

/**
 * A consumer of a manager's entries that writes them somewhere, with the consumer's filters.
 */
public interface JournalLogHandler
{
	public void destroy();

	/**
	 * Same rule as a consumer: entries at or below this level pass.
	 */
	public void setFilterLevel(int level);

	public int getFilterLevel();

	public void addFilterProductId(String prodId);

	public void addFilterProductId(String prodId, int[] majors);

	public void removeFilterProductId(String prodId);

	public Hashtable getFilterProductIds();
}
