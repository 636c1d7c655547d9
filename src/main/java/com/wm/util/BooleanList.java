package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A growable list of boolean values, like {@link List} but without boxing.
 */
public class BooleanList implements Serializable {

	private boolean[] list;
	private int curPtr = 0;

	/** Creates a list with initial capacity of 10. */
	public BooleanList() {
		this(10);
	}

	/** Creates a list with the specified initial capacity. */
	public BooleanList(int size) {
		// Capacity is at least 1, so doubling in addBoolean always grows the array: 10 becomes 20,
		// then 40, and so on.
		list = new boolean[size > 0 ? size : 1];
	}

	/** Adds the value to the end of the list. */
	public void addBoolean(boolean v) {
		if (curPtr >= list.length) {
			boolean[] newlist = new boolean[list.length * 2];
			System.arraycopy(list, 0, newlist, 0, list.length);
			list = newlist;
		}
		list[curPtr++] = v;
	}

	/** Returns the value stored at the specified index. */
	public boolean booleanAt(int index) {
		// The index is checked against size, not capacity, so slots past the end, including those
		// left by reset, cannot be read.
		if (index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list[index];
	}

	/** Returns the number of values in the list. */
	public int size() {
		return curPtr;
	}

	/** Empties the list, keeping its buffer. */
	public final void reset() {
		// Old values stay in the buffer until addBoolean overwrites them.
		curPtr = 0;
	}

	/** Returns the values as Boolean objects. */
	public Enumeration elements() {
		return new BooleanListEnumerator(this);
	}
}
