package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.util.Enumeration;

/**
 * Enumerates the keys or the values of a {@link FastHash}, bucket by bucket from the end of the
 * table.
 */
class FastHashEnumerator implements Enumeration {
	int index;
	FastHashEntry table[];
	FastHashEntry entry;
	boolean keys;

	FastHashEnumerator(FastHashEntry table[], boolean keys) {
		this.table = table;
		this.keys = keys;
		this.index = table.length;
	}

	public boolean hasMoreElements() {
		if (entry != null)
			return true;
		// Walks the buckets from the last one down. Entry is the next link of the current chain,
		// so a bucket is left only once its chain is used up.
		while (index-- > 0) {
			if ((entry = table[index]) != null)
				return true;
		}
		return false;
	}

	public Object nextElement() {
		if (entry == null) {
			while ((index-- > 0) && ((entry = table[index]) == null))
				;
		}
		if (entry != null) {
			FastHashEntry e = entry;
			// Step along the chain before returning, so the next call goes on in the same bucket.
			entry = e.next;
			return keys ? e.key : e.value;
		}
		throw new LocalizedNoSuchElementException(UtilExceptionBundle.class,
				UtilExceptionBundle.FASHHASH_NOSUCHELEMENT, "");
	}
}
