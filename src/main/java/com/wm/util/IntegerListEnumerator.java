/*
 * Walks an IntegerList from index zero, boxing each int as an Integer; the list size is rechecked
 * on every hasMoreElements call.
 */
package com.wm.util;

import java.util.Enumeration;

/** Enumeration for IntegerList */
class IntegerListEnumerator implements Enumeration {

	IntegerList v;
	int count = 0;

	public IntegerListEnumerator(IntegerList elements) {
		v = elements;
	}
	public boolean hasMoreElements() {
		return (count < v.size());
	}
	public Object nextElement() {
		return new Integer(v.integerAt(count++));
	}

}
