/*
 * Maps int keys to objects with separate chaining: each slot of table heads a singly linked list
 * of Entry nodes, and new nodes are pushed at the head. put, get and remove all pick the slot
 * through index. put grows the array through rehash once count reaches threshold. elements walks
 * the live slots in order without copying them.
 */
package com.wm.util.data;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A hash table with int keys. It is not synchronized.
 */
public class IntHashtable
{
	private static final class Entry
	{
		int key;
		Object value;
		Entry next;
	}

	private Entry[] table;
	private int count;
	private int threshold;
	private static final float LOAD_FACTOR = 0.75f;

	public IntHashtable()
	{
		table = new Entry[101];
		threshold = (int) (table.length * LOAD_FACTOR);
	}

	private int index(int key, int length)
	{
		// Clearing the sign bit keeps the index in 0..length-1 for negative keys; e.g. -1 becomes
		// 0x7FFFFFFF, which is 33 modulo 101.
		return (key & 0x7FFFFFFF) % length;
	}


	public Object get(int key)
	{
		for (Entry e = table[index(key, table.length)]; e != null; e = e.next)
			if (e.key == key)
				return e.value;
		return null;
	}

	/**
	 * Puts the value under the key.
	 *
	 * @return the value the key held before, or null
	 */
	public Object put(int key, Object value)
	{
		int i = index(key, table.length);
		for (Entry e = table[i]; e != null; e = e.next)
		{
			if (e.key == key)
			{
				Object old = e.value;
				e.value = value;
				return old;
			}
		}
		// Growth is checked only when a new key is added, and the slot must be recomputed because
		// the array length changes. With 101 slots the threshold is (int) 75.75 = 75, so adding
		// the 76th key grows the table to 203 slots with threshold 152.
		if (count >= threshold)
		{
			rehash();
			i = index(key, table.length);
		}
		Entry e = new Entry();
		e.key = key;
		e.value = value;
		e.next = table[i];
		table[i] = e;
		count++;
		return null;
	}

	/**
	 * Removes the key.
	 *
	 * @return the value it held, or null
	 */
	public Object remove(int key)
	{
		int i = index(key, table.length);
		for (Entry e = table[i], prev = null; e != null; prev = e, e = e.next)
		{
			if (e.key == key)
			{
				if (prev == null)
					table[i] = e.next;
				else
					prev.next = e.next;
				count--;
				return e.value;
			}
		}
		return null;
	}

	private void rehash()
	{
		Entry[] old = table;
		Entry[] nt = new Entry[old.length * 2 + 1];
		for (int i = 0; i < old.length; i++)
		{
			for (Entry e = old[i]; e != null;)
			{
				Entry next = e.next;
				int j = index(e.key, nt.length);
				e.next = nt[j];
				nt[j] = e;
				e = next;
			}
		}
		table = nt;
		threshold = (int) (nt.length * LOAD_FACTOR);
	}

	/**
	 * Returns the values; the table must not change while it is walked.
	 */
	public Enumeration elements()
	{
		return new Enumeration()
		{
			int bucket = 0;
			// Field initializers run in declaration order, so bucket is already 0 when advance
			// looks for the first entry.
			Entry next = advance(null);

			private Entry advance(Entry e)
			{
				if (e != null && e.next != null)
					return e.next;
				while (bucket < table.length)
				{
					Entry f = table[bucket++];
					if (f != null)
						return f;
				}
				return null;
			}

			public boolean hasMoreElements()
			{
				return next != null;
			}

			public Object nextElement()
			{
				if (next == null)
					throw new NoSuchElementException();
				Entry e = next;
				next = advance(e);
				return e.value;
			}
		};
	}
}
