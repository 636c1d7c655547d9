package com.wm.util;

/**
 * One entry of a {@link FastHash} bucket chain.
 */
class FastHashEntry implements Cloneable {
	int hash;
	Object key;
	Object value;
	FastHashEntry next;

	FastHashEntry(int hash, Object key, Object value, FastHashEntry next) {
		this.hash = hash;
		this.key = key;
		this.value = value;
		this.next = next;
	}

	/** Copies this entry and the rest of its chain; keys and values are shared. */
	protected Object clone() {
		// The copy is recursive, one call for each remaining entry, and keeps the chain in the
		// same order.
		return new FastHashEntry(hash, key, value,
				next != null ? (FastHashEntry) next.clone() : null);
	}
}
