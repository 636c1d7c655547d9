package com.wm.app.log.impl.basic;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogListener;

import java.util.BitSet;
import java.util.Enumeration;
import java.util.Hashtable;

public class BasicLogConsumer
	implements JournalLogConsumer
{
	// ---------------------------------------------------------------------
	// The rest of this is implementation-specific, not in the API
	// ---------------------------------------------------------------------

	BasicLogManager _logMan;
	/**
	 * Consumers form a singly linked list owned by BasicLogManager, which appends new ones at the
	 * tail.
	 */
	BasicLogConsumer _nextConsumer = null;

	// A callback listener that gets notified of "filter-qualifying" new entries
	JournalLogListener _listener = null;
	// The severity level "at or above which" we want to be notified
	int _filterLevel = Integer.MAX_VALUE;
	// A hashtable of product IDs: an empty BitSet value means all major codes,
	// otherwise the BitSet holds the major codes we want to see
	Hashtable _filterIds = null;

	public void setListener(JournalLogListener l) {
		_listener = l;
	}

	public void setFilterLevel(int level) {
		_filterLevel = level;
	}

	public void addFilterProductId(String prodId) {
		if (_filterIds == null) {
			_filterIds = new Hashtable();
		}
		// An empty BitSet means every major code of this product passes, and it replaces any major
		// filter set before.
		_filterIds.put(prodId, new BitSet(0));
	}

	public void addFilterProductId(String prodId, int[] majors) {
		BitSet bs = null;
		if (_filterIds == null) {
			_filterIds = new Hashtable();
		} else {
			bs = (BitSet)_filterIds.get(prodId);
		}
		// An existing empty set means "all majors", so a fresh set is started; otherwise new
		// majors are added to the ones already there.
		if (bs == null || bs.length() == 0) {
			bs = new BitSet(64);
		}
		for (int i=0; i < majors.length; i++) {
			// A negative major code makes BitSet.set throw IndexOutOfBoundsException.
			bs.set(majors[i]);
		}
		_filterIds.put(prodId, bs);
	}

	public void removeFilterProductId(String prodId) {
		if (_filterIds != null) {
			_filterIds.remove(prodId);
			if (_filterIds.size() == 0) {
				// A null table means no product filter, so removing the last product makes every
				// product pass again, not none.
				_filterIds = null;
			}
		}
	}

	public int getFilterLevel() {
		return _filterLevel;
	}

	public Hashtable getFilterProductIds() {
		Hashtable ht = null;
		if (_filterIds != null) {
			// Only the table is cloned; BitSet values kept for "all majors" are the same objects
			// held by this consumer.
			ht = (Hashtable)_filterIds.clone();
		}
		if (ht != null) {
			String k;
			BitSet bs;
			int i,j;
			int[] ia;
			Enumeration en = ht.keys();
			while (en.hasMoreElements()) {
				k = (String)en.nextElement();
				bs = (BitSet)ht.get(k);
				// Non-empty sets become sorted int arrays, e.g. bits 2 and 7 give {2, 7}; an empty
				// BitSet is returned as is for "all majors".
				if (bs.length() != 0) {
					for (i=j=0; i < bs.length(); i++) {
						if (bs.get(i)) { j++; }
					}
					ia = new int[j];
					for (i=j=0; i < bs.length(); i++) {
						if (bs.get(i)) { ia[j++]=i; }
					}
					ht.put(k, ia);
				}
			}
		}
		return ht;
	}

	public void failureNotify(Exception e) {
		_logMan.notifyFailure(e);
	}

	BasicLogConsumer(BasicLogManager logMan) {
		_logMan = logMan;
		// Integer.MAX_VALUE lets entries of every level pass the level check until a lower level
		// is set.
		_filterLevel = Integer.MAX_VALUE;
		// note: listener==null means we won't be notified of new message entries
	}

	void notifyListener(JournalLogEntry entry) {
		if (_listener != null) {
			if (passesFilter(entry.getProductId(),entry.getMajor(),entry.getLevel())) {
				_listener.processEntry(entry);
			}
		}
	}

	boolean passesFilter(String prodId, int major, int level) {
		boolean ret = false;

		// Check to see if this entry qualifies for notification
		if (level <= _filterLevel) {
			if (_filterIds == null) {
				// Any product-Id is acceptable
				ret = true;
			} else if (_filterIds.containsKey(prodId)) {
				BitSet majors = (BitSet)_filterIds.get(prodId);
				if (majors.length() == 0 || majors.get(major)) {
					// Either there is no major-filter for the product,
					// or we have a listener for this major code
					ret = true;
				}
			}
		}

		return ret;
	}

}
