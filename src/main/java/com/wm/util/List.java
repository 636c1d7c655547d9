package com.wm.util;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A simple class with methods similar to java.util.Vector. This class differs from
 * java.util.Vector in that it internally stores a reference to a growable Object[]
 * array.
 */

public class List implements Serializable {

	private Object[] list;
	private int curPtr = 0;

	/** Creates a List with initial capacity of 10. */
	public List() {
		this(10);
	}

	/** Creates a List with the specified initial capacity. */
	public List(int size) {
		list = new Object[size];
	}

	/** Creates a List from an Object[]. */
	public List(Object[] o) {
		this();
		if (o != null)
			for (int i = 0; i < o.length; i++)
				addElement(o[i]);
	}

	/** Creates a List with the specified Enumeration. */
	public List(Enumeration e) {
		this();
		if (e == null)
			return;
		while (e.hasMoreElements())
			addElement(e.nextElement());
	}

	/** Adds the specified Object to the end of the list. */
	public void addElement(Object o) {
		// The array is doubled as soon as it fills, so the next write always has room; for
		// example, 10 entries grow it to 20.
		if (list.length == 0)
			list = new Object[1];
		list[curPtr++] = o;
		if (curPtr >= list.length) {
			Object[] newlist = new Object[list.length * 2];
			System.arraycopy(list, 0, newlist, 0, list.length);
			list = newlist;
		}
	}

	/** Tells whether the Object is in the list. */
	public boolean contains(Object o) {
		for (int i = 0; i < curPtr; i++) {
			// This uses identity only, while indexOf also uses equals().
			if (list[i] == o) {
				return true;
			}
		}
		return false;
	}

	/** Returns the Object stored at the specified index. */
	public Object elementAt(int index) {
		// Bounds are checked against capacity, not size, so slots past size() return stale values
		// or null instead of throwing.
		if (index < 0 || index >= list.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		}
		return list[index];
	}

	/** Returns the index of the specified Object. */
	public int indexOf(Object o) {
		return indexOf(o, 0);
	}

	/** Returns the index of the specified Object after the given starting point. */
	public int indexOf(Object o, int start) {
		for (int i = start; i < curPtr; i++) {
			Object c = list[i];
			if (c == o) {
				return i;
			}
			if (c != null && c.equals(o)) {
				return i;
			}
		}
		return -1;
	}

	/** Removes the specified Object, if it's in the list. */
	public void removeElement(Object o) {
		int index = indexOf(o);
		if (index >= 0) {
			removeElementAt(index);
		}
	}

	/** Returns the last item in the list. */
	public Object lastElement() {
		if (curPtr > 0) {
			return list[curPtr - 1];
		} else {
			throw new NoSuchElementException();
		}
	}

	/** Removes the last element in the list. */
	public Object removeLastElement() {
		if (curPtr > 0) {
			return list[--curPtr];
		} else {
			throw new NoSuchElementException();
		}
	}

	/** Sets the element at the specified index, which may lie anywhere within the current capacity. */
	public void setElementAt(Object o, int index) {
		if (index >= 0 && index < list.length)
			list[index] = o;
		else
			throw new ArrayIndexOutOfBoundsException(index);
	}

	/** Removes an element at the specified index. */
	public void removeElementAt(int index) {

		// Accepts any index below capacity; an index at or beyond size shifts no live elements but
		// still lowers the size by one.
		if (curPtr <= 0 || index < 0 || index >= list.length) {
			throw new ArrayIndexOutOfBoundsException(index);
		}

		if (index >= 0) {
			for (int i = index; i < curPtr; i++) {
				// When the array is full, i + 1 can reach list.length; addElement keeps at least
				// one slot spare, which prevents this.
				list[i] = list[i + 1];
			}
		}
		curPtr--;
	}

	/** Copies elements into an Object array. Doesn't bother trimming the list. */
	public void copyInto(Object[] o) {
		// o must hold at least size() elements.
		System.arraycopy(list, 0, o, 0, curPtr);
	}

	/** Returns the currently allocated capacity of the list. */
	public int capacity() {
		return list.length;
	}

	/** Returns the number of elements in the list. */
	public int size() {
		return curPtr;
	}

	/** Tells whether the List is empty or not. */
	public final boolean isEmpty() {
		return curPtr == 0;
	}

	/** Resets the List by truncating its size, but does not clean out references in the buffer. */
	public final void reset() {
		curPtr = 0;
	}

	/** Truncates the size of this list if the specified value is non-negative and less than the current size. */
	public final void truncate(int newSize) {
		if (newSize >= 0 && newSize < curPtr) {
			curPtr = newSize;
		}
	}

	/** Returns an Enumeration for use in loops that only read elements. */
	public Enumeration elements() {
		return new ListEnumerator(this);
	}

	/**
	 * Returns the elements from the list as a String[] array. The array is a shallow
	 * copy that refers to the same objects as the list.
	 */
	public String[] getStrings() {
		String[] s = new String[curPtr];
		// Every element must be a String, or arraycopy throws ArrayStoreException.
		copyInto(s);
		return s;
	}

	/** Aids in debugging. Prints out all of the items in the list. */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		for (int i = 0; i < curPtr; i++) {
			if (i < curPtr - 1)
				sb.append(list[i]).append(", ");
			else
				sb.append(list[i] == null ? "null" : list[i].toString());
		}
		sb.append('}');
		return sb.toString();
	}

}
