package com.wm.util;

/**
 * One entry of a {@link StringSet} bucket chain.
 */
class StringSetEntry {
	/**
	 * The stored Name, whose string the enumerator returns.
	 */
	Name name;
	StringSetEntry next;
}
