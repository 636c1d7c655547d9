package com.wm.app.log;

/**
 * Called back by a consumer with each entry that passes its filters.
 */
public interface JournalLogListener
{
	/**
	 * Called only with entries that passed the consumer's level and product filters.
	 */
	public void processEntry(JournalLogEntry entry);
}
