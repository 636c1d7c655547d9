package com.wm.cacheddom;

/**
 * Where the encoded record of one node is: the props array and the index of the record in it,
 * and the partition that holds them.
 */
public class Locator {
	public final int[] props;
	public final int propIndex;
	public final CachedPartitionImpl partition;

	public Locator(int[] props, int propIndex, char[] buffer, int partitionIndex, CachedPartitionImpl partition) {
		this.props = props;
		this.propIndex = propIndex;
		this.partition = partition;
	}

	/**
	 * Returns the prop at the given offset of the record.
	 */
	public int get(int offset) {
		// Offsets are the CachedNodeImpl.R_* constants. Only the array's own bounds are checked.
		return props[propIndex + offset];
	}

	public void set(int offset, int value) {
		// The write goes into the props array given to the constructor.
		props[propIndex + offset] = value;
	}
}
