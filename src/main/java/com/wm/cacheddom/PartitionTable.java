package com.wm.cacheddom;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * <p>
 * Overview</br>
 * PartitionTable is the center of the memory management for cached DOM
 * documents. It allocates the partitions that hold the encoded nodes and
 * resolves node ids to the partition holding them.
 * A partition table is active from the time it is created until it is released.
 * During this time, partitions that do not fit in the local pool are handed to
 * the XMLStore. When 'release' is called, all stored partitions are removed.
 * </br></br>
 * Implementation</br>
 * The low level store API is embodied in XMLStore.
 * </p>
 */
public class PartitionTable {
	// partition management...
	int curAllocIndex = 0;
	/**
	 * Index into the partition lists of the most recent general (node-holding) partition; 0 until
	 * the first general alloc, so alloc skips closing a range on the first call.
	 */
	int curGeneralIndex = 0;
	/**
	 * Position in the compact lists, which count general partitions only, so binary search in
	 * getLocator never meets the 0 limits that text-only partitions put in entryLimit.
	 */
	int curCompactIndex = 0;
	/**
	 * Highest node id per partition index, with 999999999 for the open current partition and 0 for
	 * text-only ones; the linear search relies on this ascending-with-zeros layout.
	 */
	ArrayList <Integer> entryLimit = new ArrayList<Integer>();
	ArrayList <Integer> compactEntryLimit = new ArrayList<Integer>();
	ArrayList <Integer> compactEntryMap = new ArrayList<Integer>();
	/**
	 * getLocator searches linearly while fewer than this many general partitions exist, and
	 * switches to the binary search over the compact lists from then on.
	 */
	public int linearLimit = 15;
	ArrayList <int [] > util = new ArrayList <int [] > ();
	ArrayList <Object> storeId = new ArrayList <Object> ();
	XMLStore xmlStore;
	int curNodeId = 0;
	// partition currently receiving general node data
	CachedPartitionImpl curPartition;
	// partition currently receiving text-only data
	CachedPartitionImpl curTextOnlyPartition = null;

	int size;
	int propSize;
	int charSize;
	int locatorSize;
	long propPct;
	long charPct;
	long locPct;
	long runningProp;
	long runningChar;
	long runningLoc;
	int readCount;
	int writeCount;
	// partitions held in memory, most recently used first
	LinkedList<CachedPartitionImpl> pool;
	// number of partitions held in memory
	int pcount = 0;
	static final int PMIN = 6;
	int localNum;
	// partition size in kilobytes, used for the heap memory accounting
	private int approxKSize;
	
	static final int IX_PROPS_UTIL = 0;
	static final int IX_CHAR_UTIL = 1;
	static final int IX_LOC_UTIL = 2;
	static final int IX_KB_ALLOC = 3;
	static final int IX_PROPS_COUNT = 4;
	static final int IX_CHARS_COUNT = 5;
	static final int IX_LOC_COUNT = 6;
	
	public static boolean traceInit = false;
	

	
	public static void setTraceInit(boolean traceInit) {
		PartitionTable.traceInit = traceInit;
	}

	public PartitionTable(CachedDocumentImpl doc, XMLStore store, int initSize) {
		// prefill so the partition index starts at 1
		entryLimit.add((Integer)null);
		storeId.add(null);
		compactEntryLimit.add((Integer)null);
		compactEntryMap.add((Integer)null);
		xmlStore = store;
		size = initSize; 
		xmlStore.initialize();
		xmlStore.addPartitionTable(this);
		long maxDocBytes = store.getMaxDocumentLocalBytes();
		long maxSysBytes = store.getMaxSystemLocalBytes();
		if (maxDocBytes > maxSysBytes) {
			maxDocBytes = maxSysBytes;
		}
		propPct = 55;
		charPct = 35;
		locPct = 10;
		// Number of partitions that may stay on the heap, e.g. 6,000,000 bytes / 250,000 bytes =
		// 24.
		localNum = (int) (maxDocBytes / size);
		if (localNum < PMIN) {
			localNum = PMIN;
			// have to shrink the partition size so the minimum number of partitions fits
			size = (int)(maxDocBytes / localNum);
			if (traceInit) {
				System.out.println("--->>>>--->>>--- enhanced parsing partition size recalculated to: "
					+ size / 1000 + "K");
			}
		}
		pool = new LinkedList<CachedPartitionImpl>();
		// set up memory management tools
		approxKSize = (size + 999) / 1000;
		if (traceInit) {
			System.out.println("+++ Partition table has: " + localNum + " memory-resdient slots");
		}
	}
	
	public XMLStore getXMLStore() {
		return xmlStore;
	}
	
	
	/**
	 * Allocates a new partition, closing the node range of the current general partition.
	 * The space is split between props, chars and locators using the current percentages,
	 * enlarged where the requested minimum sizes do not fit.
	 */
	public void alloc(boolean textOnly, int minPropSize, int minCharSize) {
		// close the node range of the previous general partition
		if (!textOnly && curGeneralIndex > 0) {
			// Seals the previous general partition at the last node id encoded into it; this must
			// happen before curGeneralIndex moves on.
			entryLimit.set(curGeneralIndex, curNodeId);
			curPartition.isCurrent = false;
			compactEntryLimit.set(curCompactIndex, curNodeId);
		} 
		curAllocIndex++;
		if (!textOnly) {
			curGeneralIndex = curAllocIndex;
			curCompactIndex++;
		}
		Object xsId = xmlStore.getXMLStoreId();
		// Automatic adjustment
		if (textOnly) {
			propSize = 0;
			locatorSize = 0;
			// in this case we can give all the room from the excess props and locators to chars
			charSize = size / 2;
		} else if (minCharSize <= ((size) * charPct / 100 / 2) && minPropSize <= ((size) * propPct / 100 / 4)) {
				// default distribution
				propSize = (int) ((size) * propPct / 100 / 4);
				charSize = (int) ((size) * charPct / 100 / 2);
				locatorSize = (int) ((size) * locPct / 100 / 4);
				if (locatorSize == 0) {
					locatorSize = 1;
				}
		} else {
			// the requests are too large for the default proportions. Expand each based on percentage but without regard for limits
			charSize = minCharSize;
			propSize = minPropSize;
			locatorSize = 1;
			// Bytes left after the minimum requests, split by the current percentages; this can be
			// negative when the requests nearly fill the partition, which shrinks the shares.
			int newSize = size - charSize * 2 - propSize * 4 - locatorSize * 4;
			propSize = (int) (propSize + newSize * propPct / 100 / 4);
			charSize = (int) (charSize + newSize * charPct / 100 / 2);
			locatorSize = (int) (locatorSize + newSize * locPct / 100 / 4);
		}
		// Room in the pool must be made, or a partition spilled to the store, before the new one
		// is added, so the pool count stays in step with pcount.
		freeLeastRecentlyUsed();
		CachedPartitionImpl cp = new CachedPartitionImpl(charSize,
				propSize, locatorSize, approxKSize, curAllocIndex, xsId);
		if (!textOnly) {
			curPartition = cp;
			curPartition.isCurrent = true;
			// set the min node id to the node id following the allocation of the previous partition
			curPartition.setMinNodeId(curNodeId + 1);
			// A placeholder limit keeps the open partition matching every node id above the sealed
			// ones until the next alloc seals it.
			entryLimit.add(999999999);
			compactEntryLimit.add(999999999);
			compactEntryMap.add(curGeneralIndex);
			addPoolEntry(cp);
		} else {
			curTextOnlyPartition = cp;
			// text only partitions hold no nodes
			entryLimit.add(0);
			addPoolEntry(cp);
		}
		// storeId stays index-aligned with entryLimit, since both get exactly one entry per alloc.
		storeId.add(xsId);
	}
	
	/**
	 * Releases all stored partitions and the reserved memory.
	 */
	public void release() {
		if (traceInit) {
			System.out.println("+++ Partition table released, shutdown wait modes: "
						+ xmlStore.isShuttingDown() + " " + xmlStore.isShuttingDownWait());
		}
		// when shutting down without waiting, nothing is cleaned up
		if (xmlStore.isShuttingDown() && !xmlStore.isShuttingDownWait()) {
			return;
		}
		for (Object id : storeId) {
			if (id != null) {
				xmlStore.remove(id);
			}
		}
		// return the initial reservation plus any partitions reserved beyond it
		xmlStore.releaseKBytes(approxKSize * PMIN);
		if (pcount > PMIN) {
			xmlStore.releaseKBytes(approxKSize * (pcount - PMIN));
		}
		xmlStore.removePartitionTable(this);
	}
	
	void reserve(int propCount, int charCount)  {
		if (propCount <= 0) {
			throw new UnexpectedCachingError("invalid-reserve-request");
		}
		// The check uses >=, so one slot in each area is always kept free, and every node needs
		// one locator slot.
		if (curPartition.propsIndex + propCount >= curPartition.propsSize
				|| curPartition.bufferIndex + charCount >= curPartition.bufferSize
				|| curPartition.locatorIndex + 1 >= curPartition.locatorSize) {
			// A single item which is larger than the partition size is rejected here;
			// the existing partition remains as is.
			if (propCount * 4 + charCount * 2 + 4 > size) {
				throw new PartitionSizeCachingException("");
			}
			// update stats
			int [] ourStats = curPartition.calcStats();
			if (ourStats != null) {
				util.add(ourStats);
			}
			if (ourStats != null) {
				updatePcts(ourStats);
			}
			// The new partition is sized to hold at least this request.
			alloc(false, propCount, charCount);
		}
	}

	public int encodeEvent(int event, byte flag, char extra) {
		// Node ids start at 1 and run without gaps in encoding order, which is what the entryLimit
		// ranges depend on.
		curNodeId++;
		curPartition.encodeEvent(event, extra, curNodeId);
		if (CachedDocumentImpl.traceCreate) {
			System.out.println(">>> encoding: " + event 
					+ " at: " + curNodeId);
		}
		return curNodeId;
	}
	
	public void encodeName(int nsIndex, int nameIndex) {
		// namespace index and name index packed into one int, names below 16M
		curPartition.encodeProp(nsIndex * 16777216 + nameIndex);
	}
	
	public void encodeProp(int value) {
		curPartition.encodeProp(value);
	}

	public void skip(int count) {
		curPartition.skip(count);
	}
	
	/**
	 * Gets the locator info for a node ID.
	 *
	 * @param nodeId the node id
	 * @return the locator
	 */
	public Locator getLocator(int nodeId) {
		// partition numbers start at 1
		// binary search once there are many partitions, linear search otherwise
		CachedPartitionImpl cb;
		// Binary search over compactEntryLimit for the first partition whose limit is >= nodeId.
		if (curGeneralIndex >= linearLimit) {
		int low = 1;
		int hi = curCompactIndex;
		int cur = (low + hi) / 2;
		while (true) {
			// check this one
			int limit = compactEntryLimit.get(cur);
			if (limit >= nodeId) {
				// either we landed on the right one or it's one earlier
				if (cur > 1) {
					int prevLimit = compactEntryLimit.get(cur - 1);
					// The previous partition already covers this id, so the answer lies lower.
					if (prevLimit >= nodeId) {
						// go lower
						hi = cur - 1;
						cur = (low + hi) / 2;
						continue;
					}
				}
				// The current partition is never placed in the store, so it is used directly and
				// not fetched.
				if (compactEntryMap.get(cur) == curGeneralIndex) {
					cb = curPartition;
				} else {
					cb = fetchBuffer(compactEntryMap.get(cur));
				}
				int bn = cb.baseNodeId;
				// Offset of the node in the partition's locator array, counted from the
				// partition's base node id.
				int offset = nodeId - bn;
				int [] p = cb.locator;
				return new Locator(cb.props, p[offset], cb.buffer, compactEntryMap.get(cur), cb);
			} else {
				if (cur < curCompactIndex) {
					// look higher
					low = cur + 1;
					cur = (low + hi) / 2;
					continue;
				}
			}
			// no match at all
			break;
		}
		
		} else {
		for(int j = 1; j <= curGeneralIndex; j++) {
				if (nodeId <= entryLimit.get(j)) {
					if (j == curGeneralIndex) {
						cb = curPartition;
					} else {
						cb = fetchBuffer(j);
					}
					int bn = cb.baseNodeId;
					int offset = nodeId - bn;
					int [] p = cb.locator;
					return new Locator(cb.props, p[offset], cb.buffer, j, cb);
				}
		}
		}
		// Reached only for a node id above every limit, which cannot happen while the current
		// partition holds 999999999.
		throw new UnexpectedCachingError("Partition Table lookup has failed");
	}
	
	/**
	 * Fetches a partition, from the local pool if present, otherwise from the store.
	 * A fetched partition is moved to the front of the pool.
	 */
	CachedPartitionImpl fetchBuffer(int tableIndex) {
		if (CachedNodeImpl.debug) {
			System.out.println("*** >>> fetching buffer: " + tableIndex);
		}
		// check our local pool
		Iterator<CachedPartitionImpl> iter = pool.iterator();
		while (iter.hasNext()) {
			CachedPartitionImpl cpi = iter.next();
			if (cpi.tableIndex == tableIndex) {
				// Moved to the front to keep the pool in most-recently-used order for eviction.
				iter.remove();
				pool.addFirst(cpi);
				return cpi;
			}
		}
		// not local, get it from the store
		Object id = storeId.get(tableIndex);
		if (CachedNodeImpl.debug) {
				System.out.println("*** ??? fetch real buffer: " + id);
		}
		// make room, then take it out of the store
		freeLeastRecentlyUsed();
		CachedPartitionImpl cb = (CachedPartitionImpl) xmlStore.getAndRemove(id);
		readCount++;
		addPoolEntry(cb);
		return cb;
	}

	public void freeLeastRecentlyUsed() {
		// The first PMIN slots are covered by the reservation made in init, so nothing more needs
		// reserving.
		if (pcount < PMIN) {
			pcount++;
			return;
		}
		if (pcount < localNum) {
			// try to grow the pool; failing that, a partition has to be written out
			boolean haveMore = xmlStore.tryReserveKBytes(approxKSize);
			if (haveMore) {
				pcount++;
				xmlStore.updatePeakDocumentLocalKBytes(approxKSize * pcount);
				return;
			}
		}
		// search from the least recently used end for a partition that is neither locked nor current
		CachedPartitionImpl lastNotLocked = null;
		
		Iterator<CachedPartitionImpl> iter = pool.descendingIterator();
		while (iter.hasNext()) {
			CachedPartitionImpl cpi = iter.next();
			// Locked partitions are still being read, as in spanned text, and the current
			// partition is still being written, so neither may be evicted.
			if (!cpi.isLocked() && ! cpi.isCurrent) {
				lastNotLocked = cpi;
				iter.remove();
				break;
			}
		}
		if (lastNotLocked == null) {
			// Every pooled partition is locked or current, so no room can be made.
			throw new UnexpectedCachingError("internal-partition-pool-exhausted");
		}
		// move it to the store
		xmlStore.put(lastNotLocked.xmlStoreId, lastNotLocked);
		writeCount++;
	}

	void addPoolEntry(CachedPartitionImpl cpi) {
		pool.addFirst(cpi);
	}

	
	public int getPartitionCount() {
		return storeId.size() - 1;
	}
	
	public void dump() {
		System.out.println("*** buffer table has enries: " + curGeneralIndex + " local buufers: " + pcount);
	}
	
	public void dumpUtil() {
		int tkb = 0;
		for (int [] stat : util) {
			if (stat == null) {
				continue;
			}
			System.out.println(">>> Util -- prop: " + stat[IX_PROPS_UTIL] + " char: " + stat[IX_CHAR_UTIL]
					+ " locator: " + stat[IX_LOC_UTIL]
					+ " KBytesUsed: " + stat[IX_KB_ALLOC]);
			tkb = tkb + stat[IX_KB_ALLOC];
		}
		System.out.println(">>> Total util: " + tkb * 100 / (curGeneralIndex * approxKSize));
	}

	/**
	 * Reserves the memory for the minimum pool and sets up an empty current partition.
	 */
	public void init() {
		xmlStore.reserveKBytes(approxKSize * PMIN);
		xmlStore.updatePeakDocumentLocalKBytes(approxKSize * PMIN);

		// init leaves a zero-sized current partition, so the first reserve call always triggers
		// alloc.
		Thread.yield();
		curPartition = new CachedPartitionImpl(0, 0, 0, 0, 0, null);
	}
	
	
	/**
	 * Gets the avail char space.
	 *
	 * @return the avail char space
	 */
	public int getAvailCharSpace() {
		if (curTextOnlyPartition == null) {
			alloc(true, 0, 0);
		}
		int avail = curTextOnlyPartition.bufferSize - curTextOnlyPartition.bufferIndex;
		// Fewer than 4 chars are treated as no room, and a fresh text-only partition is started.
		if (avail < 4) {
			alloc(true, 0, 0);
			avail = curTextOnlyPartition.bufferSize - curTextOnlyPartition.bufferIndex;
		}
		return avail;
	}
	
	/**
	 * Recalculates the default partition split percentages from the running usage counts,
	 * keeping each share above a minimum.
	 * @param info
	 */
	void updatePcts(int [] info) {
		runningProp += info[IX_PROPS_COUNT];
		runningChar += info[IX_CHARS_COUNT];
		runningLoc += info[IX_LOC_COUNT];
		// Note that char is presumed to be 2 bytes
		long total = runningProp * 4 + runningChar * 2
				+ runningLoc * 4;
		// Each share is its byte part of the total, e.g. 1000 props, 2000 chars and 250 locators
		// give 4000, 4000 and 1000 bytes, that is 44%, 44% and 11%.
		propPct = (new Long(runningProp * 4 * 100 / total)).intValue();
		charPct = (new Long(runningChar * 2 * 100 / total)).intValue();
		locPct = (new Long(runningLoc * 4 * 100 / total)).intValue();
		if (propPct < 20) {
			propPct = 20;
		}
		if (charPct < 10) {
			charPct = 10;
		}
		if (locPct < 5) {
			locPct = 5;
		}
		// After the minimums are raised, the shares can add up to more than 100, so they are
		// scaled back; integer division can leave the sum slightly below 100.
		int totPct = (int) (propPct + charPct + locPct);
		propPct = propPct * 100 / totPct;
		charPct = charPct * 100 / totPct;
		locPct = locPct * 100 / totPct;
	}
	
	public ArrayList<String> getSummaryReport(CachedDocumentImpl doc) {
		return getReport(doc, true);
	}
	
	public ArrayList<String> getFullReport(CachedDocumentImpl doc) {
		return getReport(doc, false);
	}

	public ArrayList<String> getReport(CachedDocumentImpl doc, boolean summaryOnly) {
		ArrayList<String> report = new ArrayList<String>();
		report.add("Read count: " + xmlStore.getReadCount() 
				+ " -- Write count: " + xmlStore.getWriteCount());
		int status = XMLStore.UNKNOWN;
		for (Object o : storeId) {
			if (o == null) {
				continue;
			}
			CachedPartitionImpl cbi = null;
			Iterator<CachedPartitionImpl> iter = pool.iterator();
			while (iter.hasNext()) {
				cbi = iter.next();
				if (cbi.xmlStoreId.equals(o)) {
					status = XMLStore.OBJECT;
					break;
				}
				cbi = null;
			}
			if (cbi == null) {
				status = xmlStore.getStatus(o);
				cbi = (CachedPartitionImpl) xmlStore.peek(o);
				status = doc.getPartitionTable().xmlStore.getStatus(o);
			}
			report.addAll(cbi.getReport(doc, summaryOnly, status));
		}
		return report;
	}


	public CachedPartitionImpl peek(int index) {
		CachedPartitionImpl cpi = null;
		Iterator<CachedPartitionImpl> iter = pool.iterator();
		while (iter.hasNext()) {
			cpi = iter.next();
			if (cpi.tableIndex == index) {
				return cpi;
			}
		}
		return (CachedPartitionImpl) xmlStore.peek(storeId.get(index));
	}


	public long getHeapBytesInUse() {
		return (long) pcount * size;
	}


	public int getHeapPartitionCount() {
		return pcount;
	}

	
	public int getTotalPartitionCount() {
		return curAllocIndex;
	}


	public long getTotalBytesInUse() {
		return (long) curAllocIndex * size;
	}


	/**
	 * Gets where the partition with the given index is held: OBJECT when it is in the local pool,
	 * otherwise the status reported by the store, UNKNOWN for an index beyond the table.
	 */
	public int getPartitionStatus(int index) {
		if (index >= storeId.size()) {
			return XMLStore.UNKNOWN;
		}
		CachedPartitionImpl cbi = null;
		Iterator<CachedPartitionImpl> iter = pool.iterator();
		while (iter.hasNext()) {
			cbi = iter.next();
			if (cbi.tableIndex == index) {
				return XMLStore.OBJECT;
			}
		}
		Object o = storeId.get(index);
		return xmlStore.getStatus(o);
	}


	public int getActualPartitionSize() {
		return size;
	}

}
