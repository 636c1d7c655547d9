/*
 * Walks a StringSet's bucket array from its last slot down to the first, following each bucket's
 * chain, and returns each entry's name as a String.
 */
package com.wm.util;

import com.wm.util.resources.UtilExceptionBundle;

import java.util.Enumeration;

/**
 * Enumerates the strings of a {@link StringSet}.
 */
class StringSetEnumerator implements Enumeration {
	private final StringSetEntry[] table;
	private int index;
	private StringSetEntry entry;

	StringSetEnumerator(StringSetEntry[] table) {
		this.table = table;
		this.index = table.length;
	}

	public boolean hasMoreElements() {
		// Skips empty buckets; index counts down and the slot read is the one just below it, so it
		// stops after slot 0.
		while (entry == null && index > 0)
			entry = table[--index];
		return entry != null;
	}

	public Object nextElement() {
		if (!hasMoreElements())
			throw new LocalizedNoSuchElementException(UtilExceptionBundle.class,
					UtilExceptionBundle.STRINGSET_NOSUCHELMENT, "");
		StringSetEntry e = entry;
		entry = e.next;
		return e.name.toString();
	}
}
