package com.wm.lang.xql;

import java.io.Serializable;

/**
 * An ordered list of query results. Each entry is a value (a node, an attribute, or a primitive
 * such as a String, Integer, Float or Boolean) together with the document position of the node
 * it came from; positions order merged sets in document order.  Sets handed out by a query
 * context are marked pooled so that they can be recycled.
 */
final class ResultSet implements Serializable
{
	Object[] values;
	int[] positions;
	int size;
	boolean pooled;

	ResultSet()
	{
		this(8);
	}

	ResultSet(int capacity)
	{
		// Zero or negative capacities become 1; a negative length would make array creation throw.
		if (capacity < 1)
			capacity = 1;
		values = new Object[capacity];
		positions = new int[capacity];
	}

	/** Appends a value with its position. */
	void addValue(Object value, int position)
	{
		// Adding one entry to a full set doubles it, e.g. 8 slots become 16.
		if (size == values.length)
			grow(size + 1);
		values[size] = value;
		positions[size] = position;
		size++;
	}

	/**
	 * Appends entry index of another set, with its position; an index past the end of that set
	 * adds nothing.
	 */
	void addValue(ResultSet source, int index)
	{
		// Indexes out of range, negative ones included, add nothing rather than throw.
		if (index >= 0 && index < source.size)
			addValue(source.values[index], source.positions[index]);
	}

	/** Appends all entries of another set, in order. */
	void addValues(ResultSet other)
	{
		int n = other.size;
		// Grows once for the whole batch: 6 of 8 used plus 5 more needs 11, and doubling gives 16.
		if (size + n > values.length)
			grow(size + n);
		System.arraycopy(other.values, 0, values, size, n);
		System.arraycopy(other.positions, 0, positions, size, n);
		size += n;
	}

	Object getValue(int index)
	{
		return values[index];
	}

	int getPosition(int index)
	{
		return positions[index];
	}

	int getSize()
	{
		return size;
	}

	/** Empties the set, dropping its references. */
	void reset()
	{
		// Only used slots are nulled so the values can be collected; positions past size are
		// simply ignored.
		for (int i = 0; i < size; i++)
			values[i] = null;
		size = 0;
	}

	boolean isPooled()
	{
		return pooled;
	}

	void setPooled(boolean pooled)
	{
		this.pooled = pooled;
	}

	private void grow(int min)
	{
		// Doubling, unless min is larger: 4 slots needing 10 become 10, not 8.
		int capacity = values.length * 2;
		if (capacity < min)
			capacity = min;
		Object[] v = new Object[capacity];
		int[] p = new int[capacity];
		System.arraycopy(values, 0, v, 0, size);
		System.arraycopy(positions, 0, p, 0, size);
		values = v;
		positions = p;
	}

	/**
	 * Merges two sets ordered by position into a new set ordered by position. Entries with the
	 * same position keep their order, those of the first set first; all duplicates are kept.
	 */
	static ResultSet mergeKeepDups(ResultSet a, ResultSet b)
	{
		// Sized to hold both inputs exactly, so the merge never grows.
		ResultSet merged = new ResultSet(a.size + b.size);
		int i = 0, j = 0;
		while (i < a.size && j < b.size) {
			// Strict < sends ties to a, so a's entries precede b's at the same position.
			if (b.positions[j] < a.positions[i]) {
				merged.addValue(b.values[j], b.positions[j]);
				j++;
			}
			else {
				merged.addValue(a.values[i], a.positions[i]);
				i++;
			}
		}
		// At most one of these two tail loops copies anything.
		for (; i < a.size; i++)
			merged.addValue(a.values[i], a.positions[i]);
		for (; j < b.size; j++)
			merged.addValue(b.values[j], b.positions[j]);
		return merged;
	}

	/**
	 * Merges two sets ordered by position into a new set ordered by position, leaving out an
	 * entry of the second set that duplicates one of the first set at the same position.  Nodes
	 * are duplicates when they are the same object; with usePositionDups (attributes, which
	 * share the position of their element) values that are equal are duplicates.
	 */
	static ResultSet mergeRemoveDups(ResultSet a, ResultSet b, boolean usePositionDups)
	{
		ResultSet merged = new ResultSet(a.size + b.size);
		int i = 0, j = 0;
		while (i < a.size || j < b.size) {
			// Ties go to a; only entries of b are tested as duplicates, and duplicates inside one
			// set are kept.
			if (j >= b.size || (i < a.size && a.positions[i] <= b.positions[j])) {
				merged.addValue(a.values[i], a.positions[i]);
				i++;
			}
			else {
				Object value = b.values[j];
				int position = b.positions[j];
				// contains scans all of a for every b entry taken, so the cost is a.size times
				// b.size at worst.
				if (!a.contains(value, position, usePositionDups))
					merged.addValue(value, position);
				j++;
			}
		}
		return merged;
	}

	private boolean contains(Object value, int position, boolean equalValues)
	{
		for (int k = 0; k < size; k++) {
			if (positions[k] != position)
				continue;
			Object v = values[k];
			// Identity always matches, two nulls included; equals is consulted only when
			// equalValues is set.
			if (v == value || (equalValues && v != null && v.equals(value)))
				return true;
		}
		return false;
	}
}
