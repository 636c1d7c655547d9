package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogProducer;

/**
 * Makes a BasicLogEntry of each call and hands it to the consumers of its BasicLogManager.
 */
public class BasicLogProducer
	extends JournalLogProducer
{
	BasicLogManager _logMan;

	/**
	 * Package-private, so only code in this package can create a producer.
	 */
	BasicLogProducer(BasicLogManager logMan) {
		_logMan = logMan;
	}

	public void logEntry(String bundle, String prodId, int major, int minor, int level,
		String dfltTxt, Object[] parms, boolean lookupByMajor) {
		// Checked first so that no entry is built when no consumer would receive it.
		if (!_logMan.anyListeners(prodId, major, level)) {
			return;
		}
		_logMan.notifyListeners(new BasicLogEntry(bundle, prodId, major, minor, level, dfltTxt,
			parms, lookupByMajor));
	}

	public boolean anyListeners(String prodId, int major, int level) {
		return _logMan.anyListeners(prodId, major, level);
	}
}
