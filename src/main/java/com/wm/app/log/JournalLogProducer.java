package com.wm.app.log;

/**
 * Logs entries into its manager.
 */
public abstract class JournalLogProducer
{
	/**
	 * With lookupByMajor false, the message is not looked up by major and minor codes. The shorter
	 * form passes true.
	 */
	public abstract void logEntry(String bundle, String prodId, int major, int minor, int level,
		String dfltTxt, Object[] parms, boolean lookupByMajor);

	/**
	 * Logs an entry whose message is looked up by its major and minor codes.
	 */
	public void logEntry(String bundle, String prodId, int major, int minor, int level,
		String dfltTxt, Object[] parms) {
		logEntry(bundle, prodId, major, minor, level, dfltTxt, parms, true);
	}

	/**
	 * True if some consumer would receive an entry of this product, major code and level.
	 */
	public abstract boolean anyListeners(String prodId, int major, int level);
}
