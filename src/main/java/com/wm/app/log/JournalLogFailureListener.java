package com.wm.app.log;

/**
 * Told of the failures that consumers report to their manager.
 */
public interface JournalLogFailureListener
{
	/**
	 * Receives each failure that a consumer reports, as its exception.
	 */
	public void notify(Exception e);
}
