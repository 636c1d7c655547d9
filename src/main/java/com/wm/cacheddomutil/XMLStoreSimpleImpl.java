/*
 * Holds document partitions in an Object array indexed by integer ids that getXMLStoreId hands out
 * in increasing order. put stores a payload, growing the array when needed; getAndRemove takes it
 * out and clears the slot, while peek reads it in place, and both fail when the slot is empty.
 * Memory reservation does nothing here, so reserveKBytes and tryReserveKBytes always succeed, and
 * the byte limits come from the heap that is free at the time. A single shared instance is made
 * lazily by create() and dropped by destroy() or destroyImmediate().
 */
package com.wm.cacheddomutil;

import com.wm.cacheddom.PartitionTable;
import com.wm.cacheddom.UnexpectedCachingError;
import com.wm.cacheddom.XMLStore;

import java.util.HashSet;

/*
 * Simple in-memory XMLStore keeping partitions in an array indexed by
 *   store id, without memory throttling.
 *  
 */
public class XMLStoreSimpleImpl implements XMLStore {

	private static XMLStoreSimpleImpl globalStore;
	public static boolean traceAccess; 							
	public static void setTraceAccess (boolean t) {traceAccess = t;}

    private int getCount = 0;
    private int putCount = 0;
    private int defaultPartitionBytes = 10000;

    /**
     * Slot 0 is never filled by ids from getXMLStoreId, since the counter is incremented before
     * the first id is returned.
     */
    Object[] store = new Object[10000];
    private int curStoreId = 0;
    
    boolean initialized = false;
    
	HashSet<PartitionTable> activeBTs = new HashSet<PartitionTable> ();
	private int peakDocumentLocalKBytes = 0,peakSystemLocalKBytes = 0;
	
    public static XMLStore create() {
    	if (globalStore == null)
    		globalStore = new XMLStoreSimpleImpl();
    	return globalStore;
    }

    public synchronized Object getXMLStoreId() {
		curStoreId++;
		return new Integer (curStoreId);
    }

    public static XMLStoreSimpleImpl getGlobalStore() {
    	return globalStore;
    }

    public synchronized void put(Object xstoreId, Object payload) {
		int i = ((Integer)xstoreId).intValue();
		// Growth doubles the array once and copies the old entries; for example, id 10000 with
		// 10000 slots yields 20000 slots.
		if (i >= store.length) {
			Object[] newStore = new Object[2*store.length];
			System.arraycopy(store, 0, newStore, 0, store.length);
			store = newStore;
		}
		store[i] = payload;

		putCount++;
    }

    public synchronized Object getAndRemove(Object xstoreId) {
		Object o = store[((Integer)xstoreId).intValue()];
		// An empty slot means the id was never put or was already taken, so each payload can be
		// taken out only once.
		if (o==null) {
			throw new UnexpectedCachingError("Partition "+xstoreId+" cannot be located in the cache.");
		}
		store[((Integer)xstoreId).intValue()] = null;
		
		if (traceAccess) println("+++ XMLStoreEhcache getAndRemove: " + xstoreId);

		getCount++;
		return o;
    }

	public synchronized Object peek(Object xstoreId) {
		// Unlike getAndRemove, the slot stays filled and the read count is not incremented.
		Object o = store[((Integer)xstoreId).intValue()];
		if (o==null) {
			throw new UnexpectedCachingError("Partition "+xstoreId+" cannot be located in the cache.");
		}
		if (traceAccess) println("+++ XMLStoreEhcache getAndRemove: " + xstoreId);
		return o;
    }

	/**
	 * Only the flag changes; stored payloads and the global instance stay as they are, and the
	 * wait argument has no effect.
	 */
	public void shutdown(boolean wait) { initialized = false; }

	public String getInitializationFailureMessage() { return null; }

    public boolean initialize() { 
    	initialized = true; 
    	return true;
    }

    public boolean isInit () { return initialized;}
    
    public static void destroy() {
    	if (globalStore != null)
    		globalStore.shutdown(true);
    	globalStore = null;
    }
    
    public static void destroyImmediate() {
    	if (globalStore != null)
    		globalStore.shutdown(false);
    	globalStore = null;
    }

    public void remove(Object xstoreId) {
    	// Clears the slot even when it is already empty, without raising an error or changing
    	// either counter.
    	store[((Integer)xstoreId).intValue()] = null;
    	
		if (traceAccess) println("+++ XMLStoreEhcache Remove: " + xstoreId);
    }

	public synchronized void addPartitionTable (PartitionTable t) { this.activeBTs.add (t); }

	public synchronized void removePartitionTable (PartitionTable t) { this.activeBTs.remove (t); }

    public int getWriteCount() {
    	return putCount;
    }

    public int getReadCount() {
    	return getCount;
    }

	public int getStatus(Object xstoreId) { return 0; }
	
    /**
     * Runs a gc and returns half the heap free at that moment, so the value changes between calls;
     * for example, 400 MB free gives 200 MB here, and getMaxDocumentLocalBytes, which runs another
     * gc, gives about 100 MB.
     */
    public long getMaxSystemLocalBytes () { System.gc(); return Runtime.getRuntime().freeMemory()/2; }
    
    public long getMaxDocumentLocalBytes () { return getMaxSystemLocalBytes()/2; }

	public void releaseKBytes (int approxKSize) { }

	public void reserveKBytes (int approxKSize) { }  // no throttling

	public boolean tryReserveKBytes (int approxKSize) { return true; } 

	public void setThrottleHeapUsage (boolean throttle) { }
	
	public void setDefaultPartitionBytes (int dpsize) { defaultPartitionBytes = dpsize; }
	public int getDefaultPartitionBytes() { return defaultPartitionBytes; }
	
	private void println (String s) { System.out.println (s); }

 	public boolean isShuttingDown () { return false;}
 	public void setShuttingDown () { }
 	public boolean isShuttingDownWait () { return false;}

 	// Peak memory usage tracking
	@Override	public int getPeakDocumentLocalKBytes () { return this.peakDocumentLocalKBytes; }
	@Override	public void setPeakDocumentLocalKBytes (int kb) { this.peakDocumentLocalKBytes = kb;}
	@Override	public void updatePeakDocumentLocalKBytes (int kb) { // set only if larger than current value
		if (kb>this.peakDocumentLocalKBytes) this.peakDocumentLocalKBytes=kb;
		}

}
