/*
 * Links consumers into a chain that starts at _firstConsumer, sends each logged entry to every
 * consumer's filter, and passes failures to one registered listener. Producers get a reference
 * back to this manager.
 */
package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogFailureListener;
import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;

public class BasicLogManager
	implements JournalLogManager
{
	// ---------------------------------------------------------------------
	// The rest of this is implementation-specific, not in the API
	// ---------------------------------------------------------------------

	String _sysId = null;

	JournalLogFailureListener _failListener = null;
	
	/**
	 * Guards the consumer chain. createConsumer and notifyListeners both hold it while they walk
	 * or extend the links.
	 */
	Object _lockConsumerList = new Object();
	BasicLogConsumer _firstConsumer = null;

	/**
	 * Creates a new (unconfigured) log manager instance for the indicated
	 * producer system.
	 */
	public BasicLogManager(String sysId) {
		_sysId = sysId;
		// all other fields use their initializers
	}

	public JournalLogProducer createProducer() {
		return (JournalLogProducer)new BasicLogProducer(this);
	}

	public JournalLogConsumer createConsumer() {
		BasicLogConsumer con = new BasicLogConsumer(this);
		synchronized (_lockConsumerList) {
			// New consumers are added at the tail, so entries reach consumers in the order they
			// were created.
			if (_firstConsumer == null) {
				_firstConsumer = con;
			} else {
				BasicLogConsumer con1 = _firstConsumer;
				while (con1._nextConsumer != null) {
					con1 = con1._nextConsumer;
				}
				con1._nextConsumer = con;
			}
		}
		return (JournalLogConsumer)con;
	}

	public void registerFailureNotify(JournalLogFailureListener callbackObject) {
		// Only one failure listener is kept, so a later call replaces the earlier one.
		_failListener = callbackObject;
	}

	void notifyListeners(JournalLogEntry entry) {
		synchronized (_lockConsumerList) {
			for (BasicLogConsumer con = _firstConsumer; con != null; 
				con = con._nextConsumer) {
				con.notifyListener(entry);
			}
		}
	}

	/**
	 * Stops at the first match. A consumer with no listener still counts here, because
	 * passesFilter checks only the level and product filters.
	 */
	boolean anyListeners(String prodId, int major, int level) {
		for (BasicLogConsumer con = _firstConsumer; con != null; 
			con = con._nextConsumer) {
			if (con.passesFilter(prodId,major,level)) {
				return true;
			}
		}
		return false;
	}

	void notifyFailure(Exception e) {
		if (_failListener != null) {
			_failListener.notify(e);
		}
	}
}
