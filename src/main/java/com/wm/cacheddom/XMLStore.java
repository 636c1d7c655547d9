package com.wm.cacheddom;

/**
 * Store for the partitions of cached DOM documents, shared by the partition tables.
 */
public interface XMLStore {
	/**
	 * Location codes returned by getStatus; PartitionTable reports OBJECT itself for partitions
	 * held in its local pool.
	 */
	static final int UNKNOWN = 0;
	static final int OBJECT = 1;
	static final int INMEMORY = 2;
	static final int OFFHEAP = 3;
	static final int ONDISK = 4;	
	boolean initialize();
	boolean isInit();
	Object getXMLStoreId();
	void put(Object key, Object value);
	/**
	 * The key's entry is removed from the store, so the caller's copy becomes the only one until
	 * it is put back again.
	 */
	Object getAndRemove(Object pageId);
	void shutdown(boolean discard);
	void remove(Object id);

	public void addPartitionTable(PartitionTable ptable);
	public void removePartitionTable(PartitionTable ptable);
	int getWriteCount();
	int getReadCount();
	long getMaxSystemLocalBytes();
	long getMaxDocumentLocalBytes();
	
	/**
	 * Amounts are in kilobytes and must match what was reserved earlier.
	 */
	public void releaseKBytes(int approxKSize);

	public void reserveKBytes(int approxKSize);
	
	/**
	 * Returns false when no budget is left, rather than blocking as reserveKBytes may.
	 */
	public boolean tryReserveKBytes (int approxKSize);
	/**
	 * Sets whether heap usage is throttled.
	 * @param throttle
	 */
	void setThrottleHeapUsage(boolean throttle);
	void setDefaultPartitionBytes(int partitionBytes);
	int getDefaultPartitionBytes();
	/**
	 * Useful for debugging; returns the stored object for the key.
	 * @param key
	 * @return
	 */
	Object peek(Object key);
	/**
	 * Gets the status of the content stored under the key.
	 * @param key
	 * @return
	 */
	int getStatus(Object key);
	/**
	 * Gets error message for failure to initialize 
	 * @return
	 */
	public String getInitializationFailureMessage();
	/**
	 * Gets whether the associated application is in shutdown mode
	 * @return
	 */
	public boolean isShuttingDown();
	/**
	 * Signals shutdown.
	 */
	public void setShuttingDown();
	public boolean isShuttingDownWait();
	
	public void updatePeakDocumentLocalKBytes(int curVal);
	public void setPeakDocumentLocalKBytes(int peakVal);
	public int getPeakDocumentLocalKBytes();
}
