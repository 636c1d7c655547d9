package com.wm.util.text;

import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Keeps a bounded queue of pregenerated UUIDs, refilled by daemon threads and watched by a monitor
 * thread.
 */
public class UUIDManager {

    // ------------------------------- MEMBER VARIABLES --------------------------------

    private BlockingQueue<String> queue = new ArrayBlockingQueue<String>(MAXUUIDS);
    private UUIDMgrDaemon daemon = null;
    private UUIDMgrMonitor monitor = null;

    // Singleton instance
    private static UUIDManager uuidMgr = new UUIDManager();
    private static boolean useQueue = false;
    /**
     * The queue field is initialized using this constant; it is a compile-time constant, so it is
     * already set when the field initializer runs.
     */
    private static final int MAXUUIDS = 500000;

    // ------------------------------- CONSTRUCTORS --------------------------------

    public UUIDManager() {
        // Every instance starts its own filler and monitor threads, including the static
        // singleton.
        super();

        // start the daemon to fill the UUID queue and just be ready in general...
        daemon = new UUIDMgrDaemon();
        daemon.setDaemon(true);
        daemon.setName("UUIDManagerDaemon-" + daemon.getName());
        daemon.start();

        monitor = new UUIDMgrMonitor();
        monitor.setDaemon(true);
        monitor.setName("UUIDMonitor-" + monitor.getName());
        monitor.start();
    }

    // -------------------------------- METHODS --------------------------------

    public static UUIDManager current() {
        return uuidMgr;
    }

    // Get a UUID from the queue, blocking until one is available.
    // Returns null if interrupted.
    public String generate() {

        // Regardless of if it's being used, grab a UUID off the queue
        String uuid = null;
        try {
            // Blocks until a UUID is queued; any exception, including interruption, leaves uuid
            // null.
            uuid = queue.take();
        } catch(Exception e) {

        }

        return uuid;
    }

    public boolean useQueue() {

        return useQueue;
    }

    // ---------------------------------- INNER CLASSES -------------------------------

    class UUIDMgrDaemon extends Thread {

        private boolean done = false;
        private Object sync = new Object();

        public UUIDMgrDaemon() {
            super();
        }

        public void run() {
            String uuid;

            while(!done) {
                try {
                    // If the useQueue flag isn't set, wait before filling up the queue
                    if (!useQueue) {
                        synchronized(sync) {
                            // While the queue is not in use, each filler generates at most about
                            // one UUID every 750 ms.
                            sync.wait(750);
                        }
                    }
                    uuid = UUID._generate(true);

                    // put blocks when the queue is full, so the filler stalls until space frees.
                    queue.put(uuid);
                } catch(Throwable t) {

                }
            }
        }

        public void shutdown() {
            done = true;
        }
    }

    // This monitor decides what action to take (fill the queue or turn off)
    // and how many fill-the-queue workers to start.
    class UUIDMgrMonitor extends Thread {
        private static final int MAXDAEMONS = 1;

        private ArrayList<UUIDMgrDaemon> workers = new ArrayList<UUIDMgrDaemon>();
        private boolean done = false;
        private Object sync = new Object();
        private int numDaemons = 0;

        public UUIDMgrMonitor() {
            super();
        }

        public void run() {
           int n;

           while(!done) {
               try {
                   // Capacity 0 means the queue is full.
                   n = queue.remainingCapacity();

                   if (n > 0) {
                       // If the queue is less than three-quarters full, start a filler thread
                       n = MAXUUIDS - n;
                       // Fill fraction. Example: remaining 200000 of 500000 gives 300000 / 500000
                       // = 0.6.
                       double pct = n / (double)MAXUUIDS;

                       // Below 75% full a filler is started, subject to MAXDAEMONS.
                       if (pct >= 0 && pct < .75)
                           this.spawnDaemon();
                       else
                           this.killAllDaemons();

                       // set the flag of whether to use the queue
                       if (pct < .1) {
                           useQueue = false;
                       }

                       if (pct > .75)
                           useQueue = true;
                   } else {
                       // The queue is at maximum capacity, so use it
                       useQueue = true;

                       // Turn off all daemons
                       if (workers.size() > 0)
                           this.killAllDaemons();
                   }

                   // sleep for a bit then do it all over again
                   synchronized (sync) {
                       // The monitor re-checks about every 250 ms.
                       sync.wait(250);
                   }
               } catch(Throwable e) {

               }
            }
        }

        private void spawnDaemon() {
            // numDaemons is never decremented, so at most MAXDAEMONS workers are ever started by
            // this monitor.
            if (numDaemons < MAXDAEMONS) {
                UUIDMgrDaemon t = new UUIDMgrDaemon();
                t.setDaemon(true);
                t.start();
                workers.add(t);
                numDaemons++;
            }

        }

        private void killAllDaemons() {
            UUIDMgrDaemon t;

            // The loop removes from the front while comparing against a shrinking size, so with
            // several workers only about half are shut down per call.
            for(int i=0; i<workers.size(); i++) {
                t = workers.remove(0);
                t.shutdown();
            }
        }

        public void shutdown() {
            done = true;
        }
    }
}
