/*
 * Counts repository operations in per-type buckets, each with its own lock so that counting one
 * type never waits on another, and reports the counts together with JVM memory use and thread
 * count as name and value pairs.
 */
package com.wm.app.repov4.server;

public class RepoServerStats {
    public static final int INSERT = 0, DELETE = 1, UPDATE = 2, READ = 3, ENQ = 4, DEQ = 5, CREATE = 7, OTHER = 8;
    private static final int BUCKETS = 9;
    private long[] _buckets = new long[BUCKETS];
    private Object[] _locks = new Object[BUCKETS];
    
    public RepoServerStats() {
        for (int i = 0; i < BUCKETS; i++) {
            _buckets[i] = 0;
            _locks[i] = new Object();
        }
    }

    public void increment(int bucket) {
        // Any bucket number of 9 or more is counted as OTHER; for example increment(12) adds one
        // to bucket 8.
        if (bucket >= BUCKETS) {
            bucket = OTHER;
        }
        synchronized(_locks[bucket]) {
            _buckets[bucket]++;
        }
    }
    
    public Object[][] getStatistics() {
        Runtime rt = Runtime.getRuntime(); 
        // Used memory is the heap currently allocated minus the free part of it.
        long mem = (rt.totalMemory() - rt.freeMemory());
        long threads = Thread.activeCount();
        return new Object[][] {
            {"MemoryUsed", mem},
            {"Threads", threads},
            {"Insert", _buckets[INSERT]},
            {"Delete", _buckets[DELETE]},
            {"Update", _buckets[UPDATE]},
            {"Read", _buckets[READ]},
            {"Enq", _buckets[ENQ]},
            {"Deq", _buckets[DEQ]},
            {"Create", _buckets[CREATE]},
            {"Other", _buckets[OTHER]}
        };
    }
}
