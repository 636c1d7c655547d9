package com.wm.cacheddom;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * <p>
 * Overview</br>
 * One partition of a cached document: the encoded records (props) of a range of nodes, their
 * locators (node id minus baseNodeId gives the index of the record in props), and a char buffer
 * for their text. A text-only partition holds text segments only.
 * </br></br>
 * Implementation</br>
 * A text segment is a two-char length header (high and low 16 bits) followed by the chars.
 * Partitions move between the partition table's pool and its XMLStore, so they are serializable;
 * the lock count is not.
 * </p>
 */
public class CachedPartitionImpl implements Serializable {

	private static final long serialVersionUID = 1L;

	int[] props;
	int propsIndex;
	int propsSize;
	char[] buffer;
	int bufferIndex;
	int bufferSize;
	int[] locator;
	int locatorIndex;
	int locatorSize;
	int baseNodeId;
	int tableIndex;
	Object xmlStoreId;
	boolean isCurrent;
	/**
	 * The count is transient, so a partition read back from the XMLStore starts unlocked.
	 */
	transient int lockCount;

	public CachedPartitionImpl(int charSize, int propSize, int locatorSize, int approxKSize,
			int tableIndex, Object xmlStoreId) {
		this.bufferSize = charSize;
		this.propsSize = propSize;
		this.locatorSize = locatorSize;
		this.buffer = new char[charSize];
		this.props = new int[propSize];
		this.locator = new int[locatorSize];
		this.tableIndex = tableIndex;
		this.xmlStoreId = xmlStoreId;
	}

	void setMinNodeId(int nodeId) {
		baseNodeId = nodeId;
	}

	/**
	 * Starts the record of a node: its locator entry points at the next prop, which holds the
	 * event (the node type) with the extra char in the high bits.
	 */
	void encodeEvent(int event, char extra, int nodeId) {
		// Records must be encoded in ascending node id. locatorIndex becomes one past this node,
		// so it counts the locator entries in use.
		locator[nodeId - baseNodeId] = propsIndex;
		locatorIndex = nodeId - baseNodeId + 1;
		// The event must fit in 16 bits because readers mask off the high bits.
		props[propsIndex++] = event | (extra << 16);
	}

	void encodeProp(int value) {
		props[propsIndex++] = value;
	}

	void skip(int count) {
		// Skipped props of a new array stay 0, which the link offsets read as no node.
		propsIndex += count;
	}

	/**
	 * Returns the number of chars that a segment of the given length needs.
	 */
	static int segmentSize(int length) {
		return length + 2;
	}

	/**
	 * Writes a text segment into the buffer and returns its offset.
	 */
	int encodeChars(char[] chars, int start, int length) {
		// There is no bounds check: the caller must leave room for segmentSize(length) chars. A
		// length of 70000 is stored as chars 1 and 4464.
		int offset = bufferIndex;
		buffer[bufferIndex++] = (char) (length >>> 16);
		buffer[bufferIndex++] = (char) (length & 0xFFFF);
		System.arraycopy(chars, start, buffer, bufferIndex, length);
		bufferIndex += length;
		return offset;
	}

	public void addLock() {
		lockCount++;
	}

	public void removeLock() {
		// The count never drops below zero, so an extra removeLock has no effect.
		if (lockCount > 0)
			lockCount--;
	}

	public boolean isLocked() {
		return lockCount > 0;
	}

	/**
	 * Returns the usage of this partition, indexed by the PartitionTable.IX_* constants, or null
	 * for an empty partition.
	 */
	int[] calcStats() {
		// The result is null only when both the props size and the chars size are 0.
		if (propsSize == 0 && bufferSize == 0)
			return null;
		int[] stats = new int[7];
		// Percentages are truncated: 99 props used of 200 gives 49.
		stats[PartitionTable.IX_PROPS_UTIL] = propsSize == 0 ? 0 : propsIndex * 100 / propsSize;
		stats[PartitionTable.IX_CHAR_UTIL] = bufferSize == 0 ? 0 : bufferIndex * 100 / bufferSize;
		stats[PartitionTable.IX_LOC_UTIL] = locatorSize == 0 ? 0 : locatorIndex * 100 / locatorSize;
		// Bytes are rounded up to whole thousands. 100 props, 500 chars and 100 locator entries
		// give 400 + 1000 + 400 = 1800 bytes, so 2.
		stats[PartitionTable.IX_KB_ALLOC] = (propsIndex * 4 + bufferIndex * 2 + locatorIndex * 4 + 999) / 1000;
		stats[PartitionTable.IX_PROPS_COUNT] = propsIndex;
		stats[PartitionTable.IX_CHARS_COUNT] = bufferIndex;
		stats[PartitionTable.IX_LOC_COUNT] = locatorIndex;
		return stats;
	}

	public ArrayList<String> getReport(CachedDocumentImpl doc, boolean summaryOnly, int status) {
		ArrayList<String> report = new ArrayList<String>();
		// With no nodes encoded, the range shows as base..base-1.
		report.add("Partition " + tableIndex + " (" + statusName(status) + "): nodes " + baseNodeId + ".."
				+ (baseNodeId + locatorIndex - 1) + ", props " + propsIndex + "/" + propsSize + ", chars "
				+ bufferIndex + "/" + bufferSize);
		if (!summaryOnly) {
			for (int i = 0; i < locatorIndex; i++) {
				int p = locator[i];
				report.add("  node " + (baseNodeId + i) + " type " + (props[p] & 0xFFFF) + " parent "
						+ props[p + CachedNodeImpl.R_PARENT]);
			}
		}
		return report;
	}

	static String statusName(int status) {
		switch (status) {
			case XMLStore.OBJECT: return "object";
			case XMLStore.INMEMORY: return "in memory";
			case XMLStore.OFFHEAP: return "off heap";
			case XMLStore.ONDISK: return "on disk";
			default: return "unknown";
		}
	}
}
