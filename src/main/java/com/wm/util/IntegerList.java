package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * A growable list of int values, like {@link List} but without boxing.
 */
public class IntegerList implements Serializable {

	private int[] list;
	private int curPtr = 0;

	/** Creates a list with initial capacity of 10. */
	public IntegerList() {
		this(10);
	}

	/** Creates a list with the specified initial capacity. */
	public IntegerList(int size) {
		// A capacity of 0 or less becomes 1, so the doubling in addInteger always grows the array.
		list = new int[size > 0 ? size : 1];
	}

	/** Adds the value to the end of the list. */
	public void addInteger(int v) {
		if (curPtr >= list.length) {
			// Doubling keeps adds cheap on average: 10 slots grow to 20, then 40, then 80.
			int[] newlist = new int[list.length * 2];
			System.arraycopy(list, 0, newlist, 0, list.length);
			list = newlist;
		}
		list[curPtr++] = v;
	}

	/** Returns the value stored at the specified index. */
	public int integerAt(int index) {
		// Bounded by size, not capacity, so the unused slots past the last value are out of range.
		if (index < 0 || index >= curPtr) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list[index];
	}

	/** Copies the values into an array. */
	public void copyInto(int[] o) {
		// Only the size() used values are copied, so o must hold at least that many.
		System.arraycopy(list, 0, o, 0, curPtr);
	}

	/** Returns the number of values in the list. */
	public int size() {
		return curPtr;
	}

	/** Returns the values as Integer objects. */
	public Enumeration elements() {
		return new IntegerListEnumerator(this);
	}
}
