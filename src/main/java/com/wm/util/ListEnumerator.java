/*
 * Walks a List by position from index zero; hasMoreElements rechecks size each call, so elements
 * appended during iteration are returned too.
 */
package com.wm.util;

import java.util.Enumeration;

/** Special class for List Enumeration */
class ListEnumerator implements Enumeration {

	List v;
	int count = 0;

	public ListEnumerator(List elements) {
		v = elements;
	}

	public boolean hasMoreElements() {
		return (count < v.size());
	}

	public Object nextElement() {
		return v.elementAt(count++);
	}
}
