package com.wm.driver.data.fs;

import java.util.Enumeration;

/**
 * Provides a method to push back elements onto the enumeration.
 */
final class BufferedEnumeration {
	/* The base enumeration. */
	private Enumeration en;
	/* The pushback slot.  If occupied, then we return from here.   This
	 * should only be used once to push back any element that was looked
	 * at but not consumed.
	 */
	private Object pb;
	
	/**
	 * Construct a new <code>BufferedEnumeration</code>.
	 * @param en The <code>Enumeration</code> with the pushback capability.
	 */
	BufferedEnumeration(Enumeration en) {
		this.en = en;
	}

	/**
	 * Tests if this enumeration contains more elements.
	 * @return True if this enumeration contains more elements; false otherwise.
	 */
	boolean hasMoreElements() {
		// A pushed-back element counts as available even after the base enumeration ends.
		return en.hasMoreElements() || pb != null;
	}

	/**
	 * Returns the next element of this enumeration.
	 * @return The next element of this enumeration.
	 * @exception NoSuchElementException
	 */
	Object nextElement() {
		if (pb != null) {
			Object o = pb;
			pb = null;
			return o;
		}
		return en.nextElement();
	}

	/*
	 * Pushes back an element of the enumeration.
	 */
	void pushBackElement(Object obj) {
		// Only one element can be held; a second push before reading it throws.
		if (pb != null) {
			throw new RuntimeException("BAC.0001.0055");
		}
		pb = obj;
	}
}
