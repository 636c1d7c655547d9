package com.wm.cacheddom;

import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/*
 * Abstract base-class for limiting the number of partitions held in internal
 *  memory across all active documents dealt with by an implementation of 
 *  CachedDOM XML Document services.
 *  
 * Implements control of free memory and management of limits on memory used, both
 *  on a system and a document basis.
 * 
 * Callouts for the subclass to manage internal-storage and retrieval and removal
 *  of partitions according to a uniform policy as governed by  limit parameters.  
 *  
 */

public abstract class XMLStoreThrottledBase implements XMLStore {

    // System-wide parameters
    //
    private long maxHeapBytes;						// JVM's maximum heap size
    /**
     * A value of -1 (or any value not above zero) means unset; getMaxSystemLocalBytes() then
     * derives it from the system share and caches it.
     */
    private long maxSystemLocalBytes = -1;			// limiting allocation for all documents, by total bytes across all concurrently active documents
    private long maxDocumentLocalBytes = -1;		// limiting per-document reservation, by total bytes
    /**
     * Negative means unset; getSystemShare() substitutes 0.75 on first read.
     */
    private Double systemShare = -1.0;				//  0.75 = 75% of the maximum heap
    private Double documentShare = -1.0;			//  0.75 = 75% of the maximum heap
    private int defaultPartitionBytes = -1;

    private boolean isWaiting = false;				// true if last shutdown() specified a "wait" for active documents
    
    private int peakSystemLocalKBytes = 0;
    private int peakDocumentLocalKBytes = 0;
    private boolean throttleHeapUsage = false;		// if true, reservations are limited by the localBytes semaphore

    protected boolean initialized = false;			// set by initialize(), cleared by shutdown()

    // Values related to measurement units use for DOM overhead estimates in the implementation
    //
    final static long KILOBYTES = 1024;
    final static long MEGABYTES = 1024*1024;
    /**
     * 1024*1024*1024 is int arithmetic, 1073741824, which still fits in an int before widening to
     * long; a larger product would overflow.
     */
    final static long GIGABYTES = 1024*1024*1024;


    /**
     * Created only by initialize() when throttleHeapUsage is set; it stays null otherwise, so
     * every use must be guarded by that flag.
     */
    Semaphore localBytes;				// available kB permits, shared by threads using the XMLStore 

    /**
     * Starts with 10000 permits and each active document takes one; shutdown(true) waits to take
     * all 10000 back, so more than 10000 concurrent documents would block addPartitionTable.
     */
    Semaphore activeDocCount;			// for tracking count of active documents, semaphore used to detect wind-down
    int maxLocalKBytes;					// total allocation limit in kB for in-VM document data structures
    HashSet<PartitionTable> activeBTs = new HashSet<PartitionTable> ();

    public static boolean traceMemory = false;						// TRACE
    public static boolean traceReserve = false;						// TRACE
    public static void setTraceMemory (boolean t) {traceMemory = t;} // TRACE
    public static void setTraceReserve (boolean t) {traceReserve = t;} // TRACE
    
    //---------------------------------------------------------------------
    public XMLStoreThrottledBase () { 
    	super ();
    	maxHeapBytes = Runtime.getRuntime().maxMemory();   
    }

    // ---------------------------------------------------------------------
    // Support for PartitionTableStats as part of a management interface
    //
	public PartitionTable[] getPartitionTables () { return activeBTs.toArray(new PartitionTable[0]);} 
	public int[] getPartitionTableSizes () {
			// The index advances even for a null entry, so result positions stay aligned with the
			// set's iteration order and a null table yields 0.
			int[] result = new int[activeBTs.size()]; int i=-1;
			for (PartitionTable pt : activeBTs) { i++; if (pt != null) result[i] = pt.getPartitionCount(); }
			return result;
		}


    // ---------------------------------------------------------------------
    // Accessors for memory management parameters
    //
	public synchronized void setSystemSharePct (int pct) { 
		// Limits are fixed once initialized; later setter calls are silently ignored.
		if (isInit()) return; 
		if (pct > 100) pct = 100;
		// Integer percent, e.g. 40 gives a share of 0.4; values over 100 are capped, negatives
		// pass through and are later treated as unset.
		this.systemShare = pct / 100.0;
	}
	public synchronized void setDocumentSharePct (int pct) { 
		if (isInit()) return; 
		if (pct > 100) pct = 100;
		this.documentShare = pct / 100.0;
	}
	public synchronized void setSystemShare (double share) { 
		if (isInit()) return; 
		if (share > 1) share = 1.0;
		this.systemShare = share;
		// Clearing the byte limit makes the next getMaxSystemLocalBytes() recompute it from this
		// share.
		this.maxSystemLocalBytes = -1;
	}
	public synchronized void setDocumentShare (double share) { 
		if (isInit()) return; 
		if (share > 1) share = 1.0;
		this.documentShare = share;
		this.maxDocumentLocalBytes = -1;
	}
	public synchronized void setMaxSystemLocalBytes (long bytes) { 
		if (isInit()) return; 
		if  (bytes>maxHeapBytes) bytes = maxHeapBytes;
		this.maxSystemLocalBytes = bytes;
	}
	public synchronized void setMaxDocumentBytes (long bytes) { 
		if (isInit()) return; 
		if  (bytes>maxHeapBytes) bytes = maxHeapBytes;
		this.maxDocumentLocalBytes = bytes;
	}
	/**
	 * Not synchronized, unlike the setters; the default is written back on first read.
	 */
	public Double getDocumentShare () { if (this.documentShare<0) this.documentShare=0.75; return this.documentShare;}
	public double getSystemShare () { if (this.systemShare<0) this.systemShare=0.75; return this.systemShare;}
	@Override	public synchronized long getMaxSystemLocalBytes () { if (this.maxSystemLocalBytes>0) return this.maxSystemLocalBytes;
												// Example: a 4 GiB max heap with share 0.75 yields 3
												// GiB, cached for later calls.
												this.maxSystemLocalBytes = (long)(this.maxHeapBytes * getSystemShare()); return this.maxSystemLocalBytes;
											}
	@Override	public synchronized long getMaxDocumentLocalBytes () { if (this.maxDocumentLocalBytes>0) return this.maxDocumentLocalBytes;
													this.maxDocumentLocalBytes = (long)(this.maxHeapBytes * getDocumentShare()); return this.maxDocumentLocalBytes;
												}


    // ---------------------------------------------------------------------
    @Override	public synchronized void addPartitionTable (PartitionTable partitionTable) { 
    	this.activeBTs.add (partitionTable); 
    	// Any exception, including interruption, is swallowed, so the document may be registered
    	// without holding a permit; removePartitionTable still releases one.
    	try { this.activeDocCount.acquire(); } catch (Exception e) {}
    	}
	@Override	public synchronized void removePartitionTable (PartitionTable partitionTable) { 
    	this.activeBTs.remove (partitionTable); 
    	this.activeDocCount.release();
    	}


    // ---------------------------------------------------------------------
    // XMLStore methods invoked by IDocument and IDocumentFactory
    //
	@Override	public synchronized boolean initialize () { 	
		if (this.initialized) return true;
		activeDocCount = new Semaphore(10000);
		if (this.throttleHeapUsage) { 
			// Divides by 1000, not KILOBYTES, so a permit is a decimal kB; 3,000,000,000 bytes
			// gives 3,000,000 permits. The cast truncates to int, so limits above about 2.1 TB
			// would overflow.
			this.maxLocalKBytes = (int) (this.getMaxSystemLocalBytes() / 1000);
			// Non-fair, so a small request may be granted ahead of a larger one already waiting.
			this.localBytes = new Semaphore(this.maxLocalKBytes,false); // non-fair semaphore
		}
		this.initialized = true;
		return true;
	}
	public synchronized boolean isInit() { 	return this.initialized;	}

	/**
	 * Not synchronized; it blocks while holding all document permits and never releases them, so a
	 * later initialize() is needed to create a fresh semaphore.
	 */
	@Override	public void shutdown (boolean waitForEmpty) {
		if (!isInit()) return;
		
		this.isWaiting = waitForEmpty;
		// Collecting garbage first lets unreachable documents finish before the wait below.
		System.gc();
	
		// Wait until all active documents have given back their count
		if (waitForEmpty) {
			// Blocks until every document counted by addPartitionTable has been removed; an
			// interrupt ends the wait early and shutdown continues.
			try { activeDocCount.acquire(10000); } catch (Exception e) {}
		}
		
		this.initialized = false;	
	}

	@Override	public void releaseKBytes (int approxKSize) { 
		if (!this.throttleHeapUsage) return;
		localBytes.release(approxKSize);
	    if (traceReserve) System.out.println("!!!!! Cached DOM Memory throttle release for thread "+Thread.currentThread().getId()+" -- size req: "+approxKSize+" -- avail: "+localBytes.availablePermits());
	}

    // ---------------------------------------------------------------------
	/**
	 * @see com.wm.cacheddom.XMLStore#tryReserveKBytes(int)
	 */
	@Override	public boolean tryReserveKBytes (int approxKSize) { 
		// Lazily initializes, so the throttle settings must be applied before the first
		// reservation.
		initialize();
		if (!this.throttleHeapUsage) return true;
	    if (traceReserve) System.out.println("!!!!! Cached DOM Memory throttle reserve for thread "+Thread.currentThread().getId()+" -- size req: "+approxKSize+" -- avail: "+localBytes.availablePermits());
		// Non-blocking: either all requested permits are taken or none.
		boolean acquired = localBytes.tryAcquire(approxKSize);
	    if (traceMemory) System.out.println("*** tryReserver has actual free memory: "+Runtime.getRuntime().freeMemory() / 1000000+"M"); // TRACE
		if (acquired) {
			// The peak update is not atomic, so concurrent callers may under-record the peak.
			int inuse = this.maxLocalKBytes - localBytes.availablePermits();
			if (inuse > peakSystemLocalKBytes) peakSystemLocalKBytes = inuse;
			}
		return acquired; 
	}

    /**
     * Reserves the given kB, retrying with a gc() and a doubled wait after each
     * timeout; throws a RuntimeException when all tries fail.
     * @param approxKSize
     */
	@Override	public void reserveKBytes (int approxKSize) { 
		initialize();
		if (!this.throttleHeapUsage) return;
	    if (traceReserve) System.out.println("!!!!! Cached DOM Memory throttle reserve for thread "+Thread.currentThread().getId()+" -- size req: "+approxKSize+" -- avail: "+localBytes.availablePermits());
		// Nine timed tries with waits of 1, 2, 4 ... 256 seconds, about 511 seconds in total
		// before failing.
		int tries = 9;
		int waitTime = 1;
		while (tries-- > 0) {
			boolean gotMem = false;
			// An interrupt is logged and counted as a failed try; the interrupt status is not
			// restored.
			try { gotMem = localBytes.tryAcquire(approxKSize, waitTime, TimeUnit.SECONDS); } catch (Exception e) {System.out.println("!!!!! Cached Memeory throttle unexpectedly interrupted !!!!!");}
		    if (gotMem) {
				int inuse = this.maxLocalKBytes - localBytes.availablePermits();
				if (inuse > peakSystemLocalKBytes) peakSystemLocalKBytes = inuse;
				return; 
			    }
		    System.out.println("!!!!! Cached DOM Memory throttle has stalled on thread "+Thread.currentThread().getId()+" -- size req: "+approxKSize+" -- avail: "+localBytes.availablePermits()+" -- running gc() !!!!!");
		    System.gc();	// force cleanup of dead documents
		    waitTime *= 2;
		}
	    throw new RuntimeException("!!!!! Cached DOM Memory throttle has failed on thread "+Thread.currentThread().getId()+" !!!!!");
	}

    // ---------------------------------------------------------------------
	@Override	public void setDefaultPartitionBytes (int dpsize) { if (isInit()) return; this.defaultPartitionBytes = dpsize; }
	@Override	public int getDefaultPartitionBytes() { return this.defaultPartitionBytes; }

    // ---------------------------------------------------------------------
	@Override	public void setThrottleHeapUsage (boolean throttle) {
		if (isInit()) return;
		this.throttleHeapUsage = throttle;
	}

    // ---------------------------------------------------------------------
	public int getLocalKBytesInUse () {if (this.localBytes == null) return 0; return this.maxLocalKBytes-this.localBytes.availablePermits();	}
	
 	@Override	public boolean isShuttingDownWait () { return (this.isWaiting);}

 	
 	// Peak memory usage tracking
	@Override	public int getPeakDocumentLocalKBytes () { return this.peakDocumentLocalKBytes; }
	public int getPeakSystemLocalKBytes () { return this.peakSystemLocalKBytes; }
	public void setPeakSystemLocalKBytes (int kbytes) { this.peakSystemLocalKBytes=kbytes; }
	@Override	public void setPeakDocumentLocalKBytes (int kb) { this.peakDocumentLocalKBytes = kb;}
	@Override	public void updatePeakDocumentLocalKBytes (int kb) { // set only if larger than current value
		if (kb>this.peakDocumentLocalKBytes) this.peakDocumentLocalKBytes=kb;
		}
 	
 }
