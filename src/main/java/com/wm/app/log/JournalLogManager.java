package com.wm.app.log;

/**
 * The root of a journal log: it hands out producers, which log entries, and consumers, which
 * receive the entries that pass their filters.
 */
public interface JournalLogManager
{
	public JournalLogProducer createProducer();

	public JournalLogConsumer createConsumer();

	/**
	 * The given listener is told of failures that this manager's consumers report.
	 */
	public void registerFailureNotify(JournalLogFailureListener callbackObject);
}
