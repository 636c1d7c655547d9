package com.wm.app.b2b.util.tx;

import com.wm.app.b2b.client.ServiceException;
import com.wm.app.b2b.client.TContext;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.pool.ObjectPool;
import com.wm.util.pool.PooledObject;
import com.wm.util.pool.PooledThread;
import com.wm.util.pool.ThreadPool;
import com.wm.util.resources.TXJobExceptionBundle;
import com.wm.util.sync.CountingSemaphore;
import com.wm.util.text.UUID;
import com.wm.util.tx.TXJob;
import com.wm.util.tx.TXJobException;
import com.wm.util.tx.TXJobStore;

import java.io.OutputStream;
import java.io.Writer;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Client JobManager for executing Long Running Transactions on a remote server.
 */
public class TXRmtJobMgr implements Runnable {
    public static final int TRXJOB0039 = 39;
    public static final int TRXJOB0040 = 40;
    public static final int TRXJOB0041 = 41;
    public static final int TRXJOB0042 = 42;
    public static final int TRXJOB0043 = 43;
    public static final int TRXJOB0044 = 44;
    public static final int TRXJOB0045 = 45;
    public static final int TRXJOB0046 = 46;
    public static final int TRXJOB0047 = 47;
    public static final int TRXJOB0048 = 48;
    public static final int TRXJOB0049 = 49;
    public static final int TRXJOB0050 = 50;
    public static final int TRXJOB0051 = 51;
    public static final int TRXJOB0052 = 52;
    public static final int TRXJOB0053 = 53;
    public static final int TRXJOB0054 = 54;
    public static final int TRXJOB0055 = 55;
    public static final int TRXJOB0056 = 56;
    public static final int TRXJOB0057 = 57;
    public static final int TRXJOB0058 = 58;
    public static final int TRXJOB0059 = 59;
    public static final int TRXJOB0060 = 60;
    public static final int TRXJOB0061 = 61;
    public static final int TRXJOB0062 = 62;
    public static final int TRXJOB0063 = 63;
    public static final int TRXJOB0064 = 64;
    public static final int TRXJOB0065 = 65;
    public static final int TRXJOB0066 = 66;
    public static final int TRXJOB0067 = 67;
    public static final int TRXJOB0068 = 68;
    public static final int TRXJOB0074 = 74;
    public static final int TRXJOB0104 = 104;

    // the following identifiers are for job status
    public static final Integer TXSTATUS_START = 1;
    public static final Integer TXSTATUS_STOP = 2;
    public static final Integer TXSTATUS_DISABLE = 3;
    public static final Integer TXSTATUS_CREATE = 4;
    public static final Integer TXSTATUS_END = 5;
    public static final Integer TXSTATUS_EXPIRE = 6;
    public static final Integer TXSTATUS_RESET_LOG = 7;
    public static final Integer TXSTATUS_RESET_LOGSTREAM = 8;
    public static final Integer TXSTATUS_RESET_LOGWRITER = 9;
    public static final Integer TXSTATUS_JOB_STARTED = 10;
    public static final Integer TXSTATUS_JOB_RESTARTED = 11;
    public static final Integer TXSTATUS_RETRY_LIMIT = 12;
    public static final Integer TXSTATUS_INVOKE = 13;
    public static final Integer TXSTATUS_RETRIEVE_COMPLETED_JOB = 14;
    public static final Integer TXSTATUS_RETRIEVE_ERROR = 15;
    public static final Integer TXSTATUS_EXECUTE = 16;
    public static final Integer TXSTATUS_JOB_ERROR = 17;
    public static final Integer TXSTATUS_JOB_SUCCESS = 18;
    public static final Integer TXSTATUS_RESTART = 19;
    public static final Integer TXSTATUS_EXPIRE_HEURISTIC = 20;
    public static final Integer TXSTATUS_HEURISTIC_RETRY = 21;
    public static final Integer TXSTATUS_HEURISTIC_FAIL = 22;
    public static final Integer TXSTATUS_JOB_DATA_RETRIEVED = 23;
    public static final Integer TXSTATUS_JOB_DATA_RETRIEVAL_ERROR = 24;
    public static final Integer TXSTATUS_MAPPED_TID = 25;
    public static final Integer TXSTATUS_END_ONEWAY = 26;

    private static String self = "TXRmtJobMgr";

    private final static String TXJOBMGR_TRUSTDECIDER_MGR = "com.wm.app.b2b.util.tx.TxJobMgrTrustDeciderManager";

    // constant members
    private Thread runner;				// the thread running run()
    private int timeout;				// time before waking up
    private long backoffTime;           // retry backoff time in milliseconds
    private ThreadPool tPool;			// the threadpool executing the jobs
    private Hashtable jobs;				// the table of jobs loaded from the store
    private TXJobStore jobStore;		// store for LRT jobs
    private boolean auditLog;			// if true, log through the AuditLogManager; otherwise use local file/stream/writer
    private Method txOutLog;            // AuditLogManager method for logging
    private Method getClusterHostnames;	// ClusterManager method for getting host names of cluster members
    private TXJobLog jobLog;			// TXJobLog for writing to stream or file
    private long defaultTTL;            // default time to live, in minutes

    private int mgrRefs;				// number of users of JobManager
    private boolean newJobs;			// new job(s) to be examined

    // objects used as a common mutex with the runner
    private CountingSemaphore jobsObj = new CountingSemaphore(0);

    // set of class properties
    private static String TX_IFC = "wm.server.tx";

    private static String TX_SVC_START = "start";

    private static String TX_SVC_RESTART = "restart";

    private static String TX_SVC_EXECUTE = "execute";

    private static String TX_SVC_END = "end";

    // the global singleton JobManager
    private static TXRmtJobMgr jobMgr;
    private static boolean enabled;

    //Controls debug level.  1 - writes thread hashcode and timestamp to SystemOut, 2 - writes stack trace
    private static int debugLevel;

    /**
     * Open the internal TX log stream.
     */
    private TXRmtJobMgr(OutputStream logstream, Writer logwriter, boolean audit) throws TXJobException {
        // get config parms
        this.auditLog = audit;

        // Get audit log
        if (auditLog) {
            try {
                Class alm = Class.forName("com.wm.app.b2b.server.AuditLogManager");
                txOutLog = alm.getMethod("txOutLog", new Class[]{int.class, String.class, String.class});
            } catch (Exception ex) {
                throw new TXJobException(ex);
            }
            // Get standard log
        } else if (logstream != null) {
            jobLog = new TXJobLog(logstream);
        } else if (logwriter != null) {
            jobLog = new TXJobLog(logwriter);
        } else {
            jobLog = new TXJobLog(Config.getProperty("tx.log", "watt.tx.logfile"));
        }

        //dynamically load com.wm.app.b2b.server.tx.TXDBJobStore if Integration Server
        if (Boolean.getBoolean("watt.server")) {
            try {
                Class dbjs = Class.forName("com.wm.app.b2b.server.tx.TXDBJobStore");
                jobStore = (TXJobStore) dbjs.newInstance();
            } catch (ClassNotFoundException cnfe) {
            } catch (Exception e) {
                throw new TXJobException(e);
            }
        }

        //if not running on IS, or unable to load TXDBJobStore, fall back to RepoJobStore
        if (jobStore == null) {
            jobStore = new TXRepoJobStore();
        }

        // Try to get ClusterManger
        try {
            Class clMgr = Class.forName("com.wm.app.b2b.server.cluster.ClusterManager");
            getClusterHostnames = clMgr.getMethod("getClusterHostNames");
        } catch (Exception e) {
            // don't fail; cluster stuff won't get hosts
        }

        //setup debugging for JobMgr
        debugLevel = 0;
        try {
            String level = System.getProperty("watt.tx.debug", "0");
            debugLevel = Integer.parseInt(level);
        } catch (Exception e) {
            // oh well, no debugging for us!
        }

        // load the jobs repository first, if it can't load, don't do anything
        try {
            // If the jobs cannot be loaded, construction stops here, leaving timeout, backoff, TTL
            // and the thread pool unset.
            jobs = jobStore.loadJobs();
        } catch (Exception e) {
            return;
        }

        // default time is seconds, calculate as millis
        timeout = 60;
        String sweepTime = Config.getProperty("watt.tx.sweepTime");
        try {
            timeout = Integer.parseInt(sweepTime);
        } catch (Exception e) {
        }
        // watt.tx.sweepTime is in seconds. For example, 60 becomes a 60,000 ms semaphore wait.
        timeout *= 1000;

        // how long before new jobs time out.  Default is 30 minutes
        defaultTTL = 30L;
        String timeToLive = Config.getProperty("watt.tx.defaultTTLMins");
        try {
            // An unparsable or missing property keeps the default. The same applies to the other
            // settings below.
            defaultTTL = Long.parseLong(timeToLive);
        } catch (Exception e) {
        }


        // retry backoff time in seconds, default to 1 minute
        backoffTime = 60L;
        String backoffProp = Config.getProperty("watt.tx.retryBackoffTime");
        try {
            backoffTime = Long.parseLong(backoffProp);
        } catch (Exception e) {
        }
        // Backoff is configured in seconds. For example, 60 becomes 60,000 ms.
        backoffTime *= 1000L;

        // how many LRT threads
        int threadCount = 5;
        String jobsProp = Config.getProperty("watt.tx.jobThreads");
        try {
            threadCount = Integer.parseInt(jobsProp);
        } catch (Exception e) {
        }

        // allocate the TX script pool
        tPool = new JobMgrThreadPool(threadCount);

        // document successful initialization
        JournalLogger.logDebugPlus(3, TRXJOB0039, JournalLogger.FAC_TRXJOB, tPool.toString());
    }

    /**
     * Init the JobManager instance, using an outputstream.
     * Must be called exactly once for the life of the process.
     *
     * @param logstream OutputStream stream to be used for logging
     * @return JobManager instance
     */
    public static TXRmtJobMgr init(OutputStream logstream) throws TXJobException {
        // Each init overload rejects a second initialization while enabled. After shutdown clears
        // enabled, init may run again.
        if (enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }
        // The trust decider is installed only when SSL support is present. Any failure is ignored.
        if (com.wm.security.Config.isSSLPresent()) {
            try {
                Class mgr = Class.forName(TXJOBMGR_TRUSTDECIDER_MGR);
                TrustDeciderManager tdm = (TrustDeciderManager) mgr.newInstance();
                TrustManager.setManager(tdm);
            } catch (Throwable t) { /* do nothing */ }
        }
        jobMgr = new TXRmtJobMgr(logstream, null, false);
        enabled = true;
        return init();
    }

    /**
     * Init the JobManager instance, using a writer.
     * Must be called exactly once for the life of the process.
     *
     * @param logwriter Writer stream to be used for logging
     * @return JobManager instance
     */
    public static TXRmtJobMgr init(Writer logwriter) throws TXJobException {
        if (enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }
        TxJobMgrTrustDeciderManager.init();
        jobMgr = new TXRmtJobMgr(null, logwriter, false);
        enabled = true;
        return init();
    }

    /**
     * Init the JobManager instance, not using a stream, assuming use of IS AuditLogManager
     * (only valid if running on IS).  Must be called exactly once for the life of the process.
     *
     * @param audit true if using AuditLogManager, otherwise false
     * @return JobManager instance
     */
    public static TXRmtJobMgr init(boolean audit) throws TXJobException {
        if (enabled) {
            JournalLogger.logError(TRXJOB0040, JournalLogger.FAC_TRXJOB);
            throw new TXJobException(TXJobExceptionBundle.class,
                                     TXJobExceptionBundle.TXJOB_ALREADY_INITED, "");
        }
        TxJobMgrTrustDeciderManager.init();
        jobMgr = new TXRmtJobMgr(null, null, true);
        enabled = true;
        return init();
    }

    /**
     * Set up the job manager, starting thread
     * Must be called exactly once for the life of the process.
     *
     * @return the JobManager instance
     * @throws TXJobException
     */
    private static TXRmtJobMgr init() throws TXJobException {
        // boot the thread running the queue
        jobMgr.runner = new Thread(jobMgr, "webM Client TX Remote Job Manager");
        jobMgr.runner.setDaemon(true);
        jobMgr.runner.start();
        // Busy-wait until the runner thread is alive, so the caller of init gets a manager whose
        // scavenger loop is already running when the Start status is logged.
        while (!jobMgr.runner.isAlive()) {
            Thread.yield();
        }

        // document successful initialization
        JournalLogger.logDebugPlus(3, TRXJOB0041, JournalLogger.FAC_TRXJOB);

        jobMgr.log(TXRmtJobMgr.TXSTATUS_START, "TXRmtJobManager", null);
        return jobMgr;
    }

    /**
     * Get the global JobManager instance
     * previously returned from init().
     *
     * @return global JobMgr or null if not enabled
     */
    public static TXRmtJobMgr get()
            throws TXJobException {
        if (!enabled) {
            JournalLogger.logDebugPlus(3, TRXJOB0042, JournalLogger.FAC_TRXJOB);
            return null;
        }

        TXRmtJobMgr mgr;
        // This synchronizes on jobMgr itself, which throws NullPointerException if shutdown
        // cleared it while enabled was still true.
        synchronized (jobMgr) {
            JournalLogger.logDebugPlus(3, TRXJOB0043, JournalLogger.FAC_TRXJOB);
            mgr = jobMgr;
        }
        return mgr;
    }

    /**
     * Add an external reference to the JobManager.
     * The count of these references must be cleared
     * later by a matching release.
     */
    public void access() {
        synchronized (this) {
            mgrRefs++;
        }
    }

    /**
     * Release an external reference to the JobManager.
     */
    public void release() {
        synchronized (this) {
            // Extra releases are logged but never drive the count below zero.
            if (mgrRefs > 0) {
                mgrRefs--;
                JournalLogger.logDebugPlus(3, TRXJOB0044, JournalLogger.FAC_TRXJOB);
            } else {
                JournalLogger.logDebugPlus(3, TRXJOB0045, JournalLogger.FAC_TRXJOB);
            }
        }
    }

    /**
     * Query if the JobManager is still enabled.
     *
     * @return true if enabled, false otherwise
     */
    public boolean enabled() {
        return enabled;
    }

    /**
     * Shut down the JobManager
     *
     * @param force false if check references
     */
    public static void shutdown(boolean force) throws TXJobException {
        if (jobMgr == null) {
            return;
        }
        // Outstanding access() references block shutdown unless force is set. A forced shutdown
        // ignores them and clears the count.
        if (jobMgr.mgrRefs > 0) {
            JournalLogger.logDebugPlus(3, TRXJOB0046, JournalLogger.FAC_TRXJOB);
            if (!force) {
                throw new TXJobException(TXJobExceptionBundle.class,
                                         TXJobExceptionBundle.TXJOB_TXMGR_JOBS_SHUTDOWN, "");
            }
        }
        jobMgr.terminate(true);
    }

    /**
     * Terminate the Job Manager, really, for real!
     */
    private void terminate(boolean logError) {
        // say goodbye, clear references, and bam!
        JournalLogger.logDebugPlus(3, TRXJOB0047, JournalLogger.FAC_TRXJOB);
        // Clear enabled first, so the runner loop and any waiting retrieveJob calls stop.
        enabled = false;
        if (logError) {
            // This goes through the static jobMgr, which must still be set at this point. That is
            // why the log call comes before the reference is cleared below.
            jobMgr.log(TXRmtJobMgr.TXSTATUS_STOP, "TXRmtJobManager", null);
        }
        synchronized (this) {
            mgrRefs = 0;
            jobMgr = null;
        }

        // Make sure JobStore is shutdown first, before all else
        if (jobStore != null) {
            // Shut the store down before interrupting the runner and releasing the pool threads.
            jobStore.shutdown();
        }

        // shutdown jobs manager locally
        if ((runner != null) && (runner.isAlive() && runner != Thread.currentThread())) {
            runner.interrupt();
        }

        //shutdown TXJobLog, depending on how logging is done
        if (!auditLog) {
            jobLog.close();
        }

        // shutdown all local jobs, that should terminate everything nicely
        if (tPool != null) {
            tPool.releaseAll();
        }
    }

    /**
     * Disable the JobManager due to fatal error.
     */
    private void disable(Throwable e) {
        disable(e, false);
    }

    /**
     * Disable the JobManager due to fatal error.
     */
    private void disable(Throwable e, boolean logError) {
        JournalLogger.logError(TRXJOB0048, JournalLogger.FAC_TRXJOB);
        // Disable only once. Later calls just log the error.
        if (!enabled()) {
            return;
        }
        // Skip the Disable status entry when the failure came from logging itself, to avoid
        // looping through log().
        if (!logError) {
            log(TXRmtJobMgr.TXSTATUS_DISABLE, "TXRmtJobManager", e.toString());
        }
        debugLog("disabling JobMgr", null, 7);
        enabled = false;
    }

    /**
     * Reset the log file.
     */
    public void resetLogFile(String logfile) throws TXJobException {
        if (!auditLog) {
            log(TXRmtJobMgr.TXSTATUS_RESET_LOG, logfile, null);
            jobLog.resetFile(logfile);
            log(TXRmtJobMgr.TXSTATUS_RESET_LOG, null, null);
        }
    }

    /**
     * Reset the log on the JobManager
     */
    public void resetLogStream(OutputStream logstream) throws TXJobException {
        if (!auditLog) {
            log(TXRmtJobMgr.TXSTATUS_RESET_LOGSTREAM, null, null);
            jobLog.setCustomStream(logstream);
            log(TXRmtJobMgr.TXSTATUS_RESET_LOGSTREAM, null, null);
        }
    }

    /**
     * Reset the log on the JobManager
     *
     * @param logwriter The writer to log to
     */
    public void resetLogWriter(Writer logwriter) throws TXJobException {
        if (!auditLog) {
            log(TXRmtJobMgr.TXSTATUS_RESET_LOGWRITER, null, null);
            jobLog.setCustomWriter(logwriter);
            log(TXRmtJobMgr.TXSTATUS_RESET_LOGWRITER, null, null);
        }
    }

    /**
     * Start a new Transaction
     *
     * @param ttl time to live in minutes
     * @return the newly allocated handle
     */
    public String startJob(TContext context, long ttl)
            throws TXJobException {
        return startJob(context, null, ttl, 0);
    }

    /**
     * Start a new job, with the given number of retries
     *
     * @param context The TContext (credentials, connection) detail for this transaction
     * @param ttl     Time to live in minutes
     * @param retries Number of retry attempts, 0 for none
     * @return Transaction ID (tid)
     * @throws TXJobException if there's a problem creating the job
     */
    public String startJob(TContext context, long ttl, int retries) throws TXJobException {
        return startJob(context, null, ttl, retries);
    }

    /**
     * Start a job which follows another job.  The follow on job will be held
     * until the job it follows is completed.
     *
     * @param context  The TContext (credentials, connection) detail for this transaction
     * @param followTid Transaction ID of the transaction to follow.  Use null for no follow.
     * @param ttl      Time to live in minutes
     * @param retries  Number of retry attempts, 0 for none
     * @return Transaction ID (tid)
     */
    public String startJob(TContext context, String followTid, long ttl, int retries) throws TXJobException {
        // create LRT object and add it to the table
        if (ttl == 0) {
            ttl = defaultTTL;    // minutes
        }
        String tid = UUID.generate();
        // ttl is given in minutes and stored in milliseconds. For example, a ttl of 0 uses
        // defaultTTL, 30 by default, which gives 1,800,000 ms.
        TXRmtJob job = new TXRmtJob(tid, context, ttl * 60 * 1000);
        if (retries > 0) {
            job.setRetryLimit(retries);
        }
        if (followTid != null) {
            job.setFollowTid(followTid);
        }
        // Add the job under the jobs lock, the same one processJobs holds while taking its key
        // snapshot and clearing newJobs.
        synchronized (jobs) {
            debugLog("creating job", tid, 6);
            jobStore.addJob(tid, job);
            newJobs = true;
        }

        wakeRunner();
        this.log(TXSTATUS_CREATE, job.getStatusMsg(), null);
        return tid;
    }


    /**
     * Execute a service as a "oneway" invoke: the job is ended once the service has run.
     *
     * @param tid the transaction handle (tid)
     * @param ifc Interface of service to execute
     * @param svc Service to execute
     * @param data IData input to the service
     * @throws TXJobException if there's a problem executing the job
     */
    public void sendJob(String tid, String ifc, String svc, IData data) throws TXJobException {
        doSend(tid, ifc, svc, data, true);
    }

    /**
     * Execute a service and keep its results for later retrieval.
     *
     * @param tid the transaction handle (tid)
     * @param ifc Interface of service to execute
     * @param svc Service to execute
     * @param data IData input to the service
     * @throws TXJobException if there's a problem executing the job
     */
    public void executeJob(String tid, String ifc, String svc, IData data) throws TXJobException {
        doSend(tid, ifc, svc, data, false);
    }

    /**
     * Execute a service either as a "oneway", or as a synchronous execution.
     *
     * @param tid the transaction handle (tid)
     * @param ifc Interface of service to execute
     * @param svc Service to execute
     * @param data IData input to the service
     * @param fireAndForget If true, this is a oneway invocation.  Otherwise, the results of the service are kept for retrieval
     * @throws TXJobException if there's a problem executing the job
     */
    private void doSend(String tid, String ifc, String svc, IData data, boolean fireAndForget) throws TXJobException {
        synchronized (jobStore) {
            // get the object
            TXRmtJob job = null;
            if (tid != null) {
                debugLog("doSend getting job", tid, 6);
                job = (TXRmtJob) jobStore.getJob(tid);
            }
            if (job == null) {
                JournalLogger.logDebugPlus(3, TRXJOB0049, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                        TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
            }

            // The one-way flag is set before the validity checks, so it is changed even if the
            // send is rejected.
            job.setOneWay(fireAndForget);
            if (data == null) {
                data = IDataFactory.create();
            }

            // make sure it is not expired!
            debugLog("doSend entering sync block", tid, 0);
            synchronized (job) {
                debugLog("doSend entered sync block", tid, 0);
                // Expired or removed jobs are rejected before start() is called.
                if (jobStore.jobGone(tid) || job.isExpired()) {
                    jobStore.releaseJob(tid);
                    JournalLogger.logDebugPlus(3, TRXJOB0050, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                            TXJobExceptionBundle.TXJOB_TX_EXPIRED_TRANSACTION, "");
                }

                // double invocation fails
                if (!job.isNew()) {
                    jobStore.releaseJob(tid);
                    JournalLogger.logDebugPlus(3, TRXJOB0051, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                            TXJobExceptionBundle.TXJOB_TX_DUPLICATE_TRANSACTION, "");
                }

                // wake up the scavenger
                debugLog("starting job", tid, 0);
                // Persist the started job and wake the runner, so it is dispatched without waiting
                // out the sweep timeout.
                job.start(ifc, svc, data);
                jobStore.updateJob(job);
                newJobs = true;
                wakeRunner();
                this.log(TXSTATUS_JOB_STARTED, job.getStatusMsg(), null);
            }
        }
    }

    /**
     * Wait for a job to complete, and return the results
     *
     * @param tid the transaction handle to wait for
     * @return the results of the job
     */
    public IData retrieveJob(String tid) throws TXJobException {
        return retrieveJob(tid, true);
    }

    /**
     * If the job has not yet completed, optionally return instead of blocking and waiting
     * for job to complete.
     *
     * @param tid The transaction handle to wait for.
     * @param block If true, block until job completes.  Otherwise check status of job, and return the results if completed.  Null is returned if the job has not yet completed.
     * @throws TXJobException if there's a problem retrieving the job
     * @return The results of the job
     */
    public IData retrieveJob(String tid, boolean block) throws TXJobException {

        // sleep briefly before looking up the job
        try {
            // Pause 100 ms before every lookup, including non-blocking ones.
            Long waitTime = 100L;
            Thread.currentThread().sleep(waitTime);
        } catch (InterruptedException ie) {
        }

        // get the object
        TXRmtJob job = null;
        if (tid != null) {
            debugLog("retrieveJob getting job", tid, 6);
            job = (TXRmtJob) jobStore.getJob(tid);
        }
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0051, JournalLogger.FAC_TRXJOB, tid);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                    TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
        }

        // Non-blocking callers get null once the job has been handed to a worker and is running.
        synchronized (job.getObjectToSync()) {
            if (!block && job.isInvoked()) {
                return null;
            }
        }

        // wait until the job is done
        debugLog("retrieveJob entering sync block", tid, 0);
        synchronized (job) {
            debugLog("retrieveJob entered sync block", tid, 0);
            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0052, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                        TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }

            // only retrieve legal jobs
            if (job.isNew()) {
                jobStore.releaseJob(tid);
                // don't report in Audit Log
                JournalLogger.logDebugPlus(3, TRXJOB0053, JournalLogger.FAC_TRXJOB);
                // A job that was never sent cannot be retrieved. This error is not written to the
                // audit log.
                throw new TXJobIllegalArgumentException("[Tx] New transaction " + job.getTid(), false);
            }

            // wait - special code needed in case of pending time out
            while (job.isPending()) {
                if (!block) {
                    jobStore.releaseJob(tid);
                    return null;
                }
                // Ensure the runner looks at this job promptly instead of waiting out the sweep
                // timeout.
                newJobs = true;
                wakeRunner();
                jobStore.doWait(job);
                // A shutdown or fatal error that happens while waiting surfaces here as a
                // disabled-manager exception.
                if (!enabled) {
                    throw new TXJobException(TXJobExceptionBundle.class,
                                             TXJobExceptionBundle.TXJOB_OUT_MGR_DISABLE, "");
                }
                job = (TXRmtJob) jobStore.getJob(tid);
                if (job == null) {
                    JournalLogger.logDebugPlus(3, TRXJOB0052, JournalLogger.FAC_TRXJOB, tid);
                    throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                            TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
                }
                if (job.isPending()) {
                    jobStore.releaseJob(tid);
                }
            }

            if (job.isFailed()) {		// the job fail!
                // Heuristic failures are thrown with the heuristic flag set. Other failures are
                // reported as expired, with exceedsRetries flagged when the retry limit was hit.
                if (job.isHeuristicFailure()) {
                    jobStore.releaseJob(tid);
                    // don't report in Audit Log
                    JournalLogger.logDebugPlus(3, TRXJOB0054, JournalLogger.FAC_TRXJOB);
                    TXJobException je = new TXJobException(TXJobExceptionBundle.class,
                            TXJobExceptionBundle.TXJOB_TX_FAILED_TRANS, "");
                    je.setHeuristic();
                    throw je;
                }
                jobStore.releaseJob(tid);
                // don't report in Audit Log
                JournalLogger.logDebugPlus(3, TRXJOB0055, JournalLogger.FAC_TRXJOB);
                TXJobException je = new TXJobException(TXJobExceptionBundle.class,
                                                       TXJobExceptionBundle.TXJOB_TX_EXPIRED_TRANS, "");
                if (job.exceedsRetries()) {
                    je.setExceedsRetries();
                }
                throw je;
            }
            // The local instance may be stale, so the store copy is checked before giving up.
            if (!job.isDone()) {
                // the job may have been replaced in the store; fetch it again
                job = (TXRmtJob) jobStore.getJob(tid);
                if (!job.isDone()) {
                    jobStore.releaseJob(tid);
                    // don't report in Audit Log
                    JournalLogger.logDebugPlus(3, TRXJOB0056, JournalLogger.FAC_TRXJOB);
                    throw new TXJobException(TXJobExceptionBundle.class,
                                             TXJobExceptionBundle.TXJOB_TX_EXPIRED_RETR, "");
                }
            }

            // get the job data
            try {
                IData data = jobStore.getJobData(job);
                this.log(TXSTATUS_JOB_DATA_RETRIEVED, job.getStatusMsg(), null);
                return data;
            } catch (TXJobException e) {
                this.log(TXSTATUS_JOB_DATA_RETRIEVAL_ERROR, null, job.getStatusMsg());
                throw e;
            } finally {

                // throw away the job
                jobStore.releaseJob(tid);
            }
        }
    }

    /**
     * End a completed Job
     *
     * @param tid the transaction handle (tid) to end
     * @throws TXJobException if there's a problem ending the job
     */
    public void endJob(String tid) throws TXJobException {
        if (tid == null) return;
        TXRmtJob job = (TXRmtJob) jobStore.getJob(tid);
        if (job == null) {
            return;
        }
        debugLog("endJob entering sync block", tid, 0);
        synchronized (job) {
            debugLog("endJob entered sync block", tid, 0);
            // make sure it is not expired!
            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0074, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                        TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }
            doEnd(job);
        }
        this.log(TXSTATUS_END, job.getStatusMsg(), null);
    }

    /**
     * Run the "end" service on the remote side to remove the job from the remote database
     *
     * @param job The TXRmtJob to end
     * @throws TXJobException if there's a problem removing the local job
     */
    private void doEnd(TXRmtJob job) throws TXJobException {

        // remote job no longer needed - so remove it from the remote database
        // Note if a problem occurs, not much we can do about it....
        if (!job.needsRmtTid()) {
            try {
                Values in = new Values();
                in.put("tid", job.getRmtTid());
                TContext tc = job.getContext();
                tc.clusterInvokeJob(TX_IFC, TX_SVC_END, in);
            } catch (Exception e) {
                JournalLogger.logDebugPlus(3, TRXJOB0057, JournalLogger.FAC_TRXJOB, job.getTid());
            }
        }

        //In all cases, we need to remove the job from the local side
        jobStore.removeJob(job.getTid());
    }

    /**
     * Restart a failed job
     *
     * @param tid the transaction handle to restart
     * @throws TXJobException if there's a problem restarting the job
     */
    public void restartJob(String tid) throws TXJobException {
        if (tid == null) return;

        // get the object
        TXRmtJob job = (TXRmtJob) jobStore.getJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0058, JournalLogger.FAC_TRXJOB, tid);
            throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                    TXJobExceptionBundle.TXJOB_TX_UNKNOWN_TRANSACTION, "");
        }

        // reset the object
        debugLog("restartJob entering sync block", tid, 0);
        synchronized (job) {
            debugLog("restartJob entered sync block", tid, 0);
            // make sure it is not expired!
            if (jobStore.jobGone(tid)) {
                JournalLogger.logDebugPlus(3, TRXJOB0059, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                        TXJobExceptionBundle.TXJOB_TX_ENDED_TRANSACTION, "");
            }

            // only failed jobs can be restarted
            if (!job.isFailed()) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0060, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                                                        TXJobExceptionBundle.TXJOB_TX_ACTIVE_TRANSACTION, "");
            }

            // is there data to restart the job with?
            if (!jobStore.jobHasData(job)) {
                jobStore.releaseJob(tid);
                JournalLogger.logDebugPlus(3, TRXJOB0061, JournalLogger.FAC_TRXJOB, tid);
                throw new TXJobIllegalArgumentException(TXJobExceptionBundle.class,
                        TXJobExceptionBundle.TXJOB_TX_NON_PENDING_TRANSACTION, "");
            }

            // re-start the job, resetting the data
            job.restart();
            // Re-add the job under the jobs lock and flag new work, so the runner picks up the
            // restart.
            synchronized (jobs) {
                jobStore.addJob(tid, job);
                newJobs = true;
            }
            wakeRunner();
            this.log(TXSTATUS_JOB_RESTARTED, job.getStatusMsg(), null);
        }
    }

    /**
     * Return a list of current jobids
     *
     * @return enumeration of active jobs
     */
    public Enumeration getJobIds() {
        return jobStore.jobKeys();
    }

    /**
     * Return the status of a job as a string value.
     *
     * @param tid the transaction handle to check
     * @return job status
     */
    public String getJobStatus(String tid) {
        if (tid == null) {
            return "UNKNOWN";
        }
        // viewJob is used for status queries, so no lock is held afterward and nothing needs
        // releasing.
        TXRmtJob job = (TXRmtJob) jobStore.viewJob(tid);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0062, JournalLogger.FAC_TRXJOB, tid);
            return "UNKNOWN";
        }
        return job.getStatus();
    }

    /**
     * Return the status of a job as an integer value.
     *
     * @param transId the transaction handle to check
     * @return job status
     */
    public int getJobStatusVal(String transId) {
        if (transId == null) {
            return TXJob.UNKNOWN;
        }
        TXRmtJob job = (TXRmtJob) jobStore.viewJob(transId);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0062, JournalLogger.FAC_TRXJOB, transId);
            return TXJob.UNKNOWN;
        }
        return job.getStatusVal();
    }

    /**
     * Retrieve input/output for the job specified by transaction ID
     *
     * @param transId ID of transaction to retrieve data for
     * @return the job data, or null if no job is found or the data cannot be retrieved
     */
    public IData getJobData(String transId) {
        if (transId == null) {
            return null;
        }
        try {
            // getJob locks the job, so it is released once the data has been read.
            TXRmtJob job = (TXRmtJob) jobStore.getJob(transId);
            if (job == null) {
                JournalLogger.logDebugPlus(3, TRXJOB0063, JournalLogger.FAC_TRXJOB, transId);
                return null;
            }
            IData data = jobStore.getJobData(job);
            jobStore.releaseJob(transId);
            return data;
        } catch (TXJobException e) {
            JournalLogger.log(9998, JournalLogger.FAC_TRXJOB, e);
            return null;
        }
    }

    /**
     * If this Job is waiting on another job, return the transaction ID
     * of the transaction being waited on.  Return null if there is no chained wait, or if the
     * chained-waited on job has completed.
     *
     * @param transId The transaction Id to retrieve the chained wait for
     * @return Job this job is waiting on, or null if there is no wait
     */
    public String getChainedWait(String transId) {
        if (transId == null) {
            return null;
        }
        TXRmtJob job = (TXRmtJob) jobStore.viewJob(transId);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0063, JournalLogger.FAC_TRXJOB, transId);
            return null;
        }
        return chainedWait(job);
    }

    /**
     * Given a local Tid, return the associated remote Tid
     * If no mapping exists for the local Tid, return null
     *
     * @param transId The local transaction ID
     * @return The remote transaction ID
     */
    public String getRmtTid(String transId) {
        if (transId == null) {
            return null;
        }
        TXRmtJob job = (TXRmtJob) jobStore.viewJob(transId);
        if (job == null) {
            JournalLogger.logDebugPlus(3, TRXJOB0064, JournalLogger.FAC_TRXJOB, transId);
            return null;
        }
        return job.getRmtTid();
    }

    /**
     * Log a TX status message.
     * If audit logging is on, will use AuditLogManager
     * Otherwise, will use TXJobLog
     *
     * @param status TXSTATUS_ identifier for the status message
     * @param msg Status message related to the log entry
     * @param emsg Error message related to the log entry
     */
    private void log(Integer status, String msg, String emsg) {
        try {
            if (!auditLog) {
                String logmsg = getTxStatusAsString(status);
                if (msg != null) {
                    logmsg += (" " + msg);
                }
                if (emsg != null) {
                    logmsg += (" " + emsg);
                }
                jobLog.write(logmsg);
            } else {
                Object[] parms = new Object[]{status, msg, emsg};
                // AuditLogManager.txOutLog is static, so it is invoked with a null target.
                txOutLog.invoke(null, parms);
            }
        } catch (Exception e) {
            // A logging failure disables the manager. logError=true stops disable from logging
            // again through the same failing path.
            disable(e, true);
        }
    }

    /**
     * Return the status name for a given status ID
     *
     * @param status The status ID to return the name for
     * @return The status name
     */
    private String getTxStatusAsString(Integer status) {
        String s = null;
        // Auto-unboxing throws NullPointerException for a null status. Any unknown value maps to
        // NoValue.
        switch (status) {
            case 1:
                s =  "Start";
                break;
            case 2:
                s =  "Stop";
                break;
            case 3:
                s =  "Disable";
                break;
            case 4:
                s =  "Create";
                break;
            case 5:
                s =  "End";
                break;
            case 6:
                s =  "Expire";
                break;
            case 7:
                s =  "Reset Log";
                break;
            case 8:
                s =  "Reset Log Stream";
                break;
            case 9:
                s =  "Reset Log Writer";
                break;
            case 10:
                s =  "Job Started";
                break;
            case 11:
                s =  "Job Restarted";
                break;
            case 12:
                s =  "Retry Limit";
                break;
            case 13:
                s =  "Invoke";
                break;
            case 14:
                s =  "Retrieve Completed Job";
                break;
            case 15:
                s =  "Retrieve Error";
                break;
            case 16:
                s =  "Execute";
                break;
            case 17:
                s =  "Job Error";
                break;
            case 18:
                s =  "Job Success";
                break;
            case 19:
                s =  "Restart";
                break;
            case 20:
                s =  "Expire(HeuristicFailure)";
                break;
            case 21:
                s =  "Heuristic Error Retry";
                break;
            case 22:
                s =  "Heuristic Error Fail";
                break;
            case 23:
                s =  "Job Data Retrieved";
                break;
            case 24:
                s =  "Job Data Retrieval Error";
                break;
            case 25:
                s =  "Mapped Tid";
                break;
            case 26:
                s =  "End (Oneway)";
                break;
            default:
                s = "NoValue";
                break;
        }
        return s;
    }

    /**
     * Safely wake up the runner
     */
    private void wakeRunner() {
        jobsObj.semPost();
    }

    /**
     * Manage the joblist, scavenging for timed out or deactivated jobs.
     */
    public void run() {

        // loop by sleeping, scavenging, and waiting
        do {
            try {

                // Remove stale locks from the job store
                purgeStaleLocks();

                // process any waiting work
                processJobs();

                // wait for more work
                if (!newJobs) {
                    // Sleep only when no new work was flagged during this pass. A startJob,
                    // doSend, restartJob or retrieveJob that sets newJobs after the flag was
                    // cleared forces another immediate pass, and the semaphore post from
                    // wakeRunner ends the wait early.
                    jobsObj.semWait(timeout);
                }

            } catch (InterruptedException ie) {

                // ignored; the loop ends once the manager is disabled

            } catch (Throwable t) {

                // something bad has happened - log this and disable the JobMgr
                disable(t);
            }

        } while (enabled());

        // say goodbye
        JournalLogger.logDebugPlus(3, TRXJOB0065, JournalLogger.FAC_TRXJOB);
    }

    /**
     * Delete stale lock entries from the persistent store.
     */
    private void purgeStaleLocks() {
        try {
            Values hostnames = null;
            if (getClusterHostnames != null) {

                // The method is static on ClusterManager, so it is invoked with a null target.
                // Each host name is paired with itself to build a two-column Values for the store.
                String[] h = (String[])getClusterHostnames.invoke(null, (Object[])null);	// getClusterHostNames is declared as a static of ClusterManager
                String[][] h2 = new String[h.length][2];
                for (int i = 0; i < h.length; i++) {
                    h2[i][0] = h[i];
                    h2[i][1] = h[i];
                }
                hostnames = new Values(h2);
            }
            // hostnames stays null when ClusterManager could not be loaded. The store is handed
            // null in that case.
            jobStore.purgeStaleLocks(hostnames);
        } catch (Exception e) {
            JournalLogger.log(9998, JournalLogger.FAC_TRXJOB, e);
        }
    }

    /**
     * Process a wave of jobs
     */
    private void processJobs() {
        Enumeration e = null;
        synchronized (jobs) {
            e = jobStore.jobKeys();
            // Clear the flag while holding the jobs lock together with taking the key snapshot.
            // Work added after this point sets the flag again, so run() loops without waiting
            // rather than losing it.
            newJobs = false;
        }

        // loop until no more jobs
        while (e.hasMoreElements()) {
            try {
                String tid = (String) e.nextElement();
                // Take the job without blocking, so one locked job cannot stall the scan of the
                // others. A null here means the job is skipped for this pass only.
                TXRmtJob job = (TXRmtJob) jobStore.getJobNoWait(tid);
                // a null job means it could not be obtained from the job store
                if (job == null) {
                    continue;
                }
                debugLog("processJobs got job-" + job.getStatus(), tid, 0);
                synchronized (job) {
                    // check for active transactions
                    if (job.isActive()) {
                        // A job already handed to a worker is left alone. setActive(false) in
                        // JobExecutor's finally makes it eligible again.
                        jobStore.releaseJob(tid);
                        continue;
                    }
                    if (job.isComplete()) {
                        jobStore.releaseJob(tid);
                        continue;
                    }
                    debugLog("processJobs entering sync block", tid, 0);
                    debugLog("processJobs entered sync block", tid, 0);
                    // check for exceeded retries
                    if (job.exceedsRetries()) {
                        this.log(TXSTATUS_RETRY_LIMIT, job.getStatusMsg(), null);
                        job.fail();
                        jobStore.updateJob(job, true, false);
                        jobStore.doNotify(job);
                        continue;
                    }

                    // handle expired jobs
                    if (job.isExpired()) {
                        this.log(TXSTATUS_EXPIRE, job.getStatusMsg(), null);
                        // only need to get rid of uninvoked jobs
                        if (job.isNew()) {
                            jobStore.removeJob(tid);
                        } else {
                            job.fail();
                            jobStore.updateJob(job, true, false);
                            jobStore.doNotify(job);
                        }
                        continue;
                    }

                    // process pending transactions.
                    if (job.isPending()) {

                        // check on retry backoff time
                        long lastUpdate = System.currentTimeMillis() - job.getTimeUpdated();
                        // Retried jobs wait backoffTime milliseconds after their last update. For
                        // example, with the default 60 s backoff, a job updated 20 s ago is
                        // skipped and looked at again on a later pass.
                        if (job.isRetry() && (lastUpdate < backoffTime)) {
                            jobStore.releaseJob(tid);

                            JournalLogger.logDebugPlus(3, TRXJOB0066, JournalLogger.FAC_TRXJOB);
                            continue;
                        }

                        // check to see if this is waiting on another transaction to complete
                        if (chainedWait(job) != null) {
                            jobStore.releaseJob(tid);
                            continue;
                        }
                    }

                    // hand the job to a pooled worker thread
                    JobExecutor je = new JobExecutor(job);
                    // Mark the job active before handing it to the pooled thread, so the next scan
                    // cannot dispatch it a second time while it runs.
                    PooledThread tp = (PooledThread) tPool.allocate();
                    // A job may get here without being pending, for example when it is new, in
                    // which case invokeJob releases it again.
                    job.setActive(true);
                    tp.runTarget(je);
                }

            } catch (TXJobException j) {
                // something bad!  so close up shop!
                disable(j);
                // A store failure disables the whole manager and drops the rest of this scan.
                // run() then ends its loop because enabled() is false.
                return;
            }
        }
    }

    /**
     * Return transaction ID that this job is waiting on to complete.  Null if
     * no job is being waited on.
     *
     * @param job The TXRmtJob to check
     * @return The transaction ID of the job being waited on
     */
    private String chainedWait(TXRmtJob job) {

        // get the job waiting on - load it to check for its state
        String tid = job.getFollowTid();
        if (tid == null) {
            return null;
        }
        TXRmtJob follow = (TXRmtJob) jobStore.viewJob(tid);
        if (follow == null) {
            return null;
        }

        // don't continue until follow job is done
        JournalLogger.logDebugPlus(3, TRXJOB0067, JournalLogger.FAC_TRXJOB, tid);
        // Returns the followed tid only while that job is present and not done.
        return follow.isDone() ? null : tid;
    }

    /**
     * Get the TXJobMgr thread pool.
     *
     * @return The thread pool used by JobManager
     */
    public ThreadPool getJobMgrPool() {
        return tPool;
    }


    /**
     * Runs a single job on the remote side.
     */
    class JobExecutor implements Runnable {
        TXRmtJob job;

        public JobExecutor(TXRmtJob job) {
            this.job = job;
        }

        /**
         * Process a unit of work
         */
        public void run() {
            TXRmtJobMgr.debugLog("JobExecutor started", job.getTid(), 0);
            try {
                // Invoke the job
                TContext tc = job.getContext();
                // Refresh the context's credentials before each remote invocation.
                tc.updateCredentials();
                invokeJob();
            } catch (TXJobException e) {
                // something bad!  so close up shop!
                disable(e);
                return;
            } catch (Throwable e) {
                // something bad!  so close up shop!
                disable(e);
                JournalLogger.logError(TRXJOB0068, JournalLogger.FAC_TRXJOB, e);
                return;
            } finally {
                // Always clear active, even after a failure, so the job can be seen by later
                // scans.
                job.setActive(false);
            }
        }

        /**
         * Get the job ID on the remote side
         */
        private void getRmtJobId() throws Exception {
            synchronized(job) {
                if (job.getRmtTid() == null || "".equals(job.getRmtTid())) {
                    Values in = new Values();
                    // ttl is kept in milliseconds, while the remote start takes minutes. For
                    // example, 1,800,000 ms becomes 30.
                    in.put("ttl", job.getTtl() / 60 / 1000);
                    TContext tc = job.getContext();
                    Values out = tc.clusterInvokeJob(TX_IFC, TX_SVC_START, in);
                    String tid = out.getString("tid");
                    // An empty or missing remote tid is only logged. The caller detects it through
                    // needsRmtTid().
                    if ((tid == null) || (tid.length() == 0)) {
                        JournalLogger.logDebug(TRXJOB0104, JournalLogger.FAC_TRXJOB, new Object[]{TX_IFC, TX_SVC_START});
                        return;
                    }
                    job.setRmtTid(tid);
                    // Persist the mapping right away, so a later retry or chained job finds the
                    // remote tid.
                    jobStore.updateJob(job, true, false);
                    TXRmtJobMgr.this.log(TXSTATUS_MAPPED_TID, "(Local=" + job.getTid() + "; Remote=" + tid + ")", null);
                }
            }
        }

        /**
         * Invoke the job on the remote side
         */
        private void invokeJob() throws Exception {
            try {
                debugLog("JobExecutor.invokeJob", job.getTid(), 0);
                // mark it as invoked
                synchronized (job.getObjectToSync()) {
                    job.setInvoked(true);
                }
                debugLog("invokeJob entering sync block", job.getTid(), 0);
                synchronized (job) {
                    debugLog("invokeJob entered sync block", job.getTid(), 0);
                    // make sure this wasn't just released
                    if (!jobStore.jobExists(job.getTid())) {
                        return;
                    }
                    // make sure this wasn't reset before release by someone else
                    if (job.isNew()) {
                        jobStore.releaseJob(job.getTid());
                        return;
                    }
                    // if this is the first tx on a chain, then we haven't started
                    // with the remote side.
                    if (job.needsRmtTid()) {
                        getRmtJobId();
                    }
                    // give up if the job was reset or no remote tid was obtained
                    if (job.isNew() || job.needsRmtTid()) {
                        jobStore.releaseJob(job.getTid());
                        return;
                    }
                    // fire off the job
                    TXRmtJobMgr.this.log(TXSTATUS_INVOKE, job.getStatusMsg(), null);
                    Values in = new Values();
                    in.put("tid", job.getRmtTid());
                    in.put("ifc", job.getIfc());
                    in.put("svc", job.getSvc());
                    in.put("data", jobStore.getJobData(job));
                    TContext tc = job.getContext();
                    Values out = tc.clusterInvokeJob(TX_IFC, TX_SVC_EXECUTE, in);
                    debugLog("finished clusterInvokeJob", job.getTid(), 0);
                    // Flag new work, so the runner does not sleep before it looks at completed or
                    // follow-on jobs.
                    newJobs = true;
                    job.done(out);
                    //Only update results if it's not a oneway invoke
                    if (!job.isOneWay()) {
                        jobStore.updateJob(job, true, false);
                        jobStore.doNotify(job);
                    } else {
                        //otherwise, call end, which cleans up local copy of job and removes remote job
                        doEnd(job);
                        TXRmtJobMgr.this.log(TXSTATUS_END_ONEWAY, job.getStatusMsg(), null);
                    }
                    wakeRunner();   // there is pending stuff
                }
            } catch (TXJobException e) {
                debugLog("JobExecutor.invokeJob TXJobException", job.getTid(), 0);
                // test for heuristic failure
                if (e.isTransient()) {
                    if (e.isFailedJob()) {	// put on the message log for analysis
                        debugLog("invokeJob-isFailed entering sync block", job.getTid(), 0);
                        synchronized (job) {
                            debugLog("invokeJob-isFailed entered sync block", job.getTid(), 0);
                            job.fail();
                            // don't remove the job, let the call fail to terminate
                            jobStore.updateJob(job, true, false);
                            TXRmtJobMgr.this.log(TXSTATUS_HEURISTIC_FAIL, job.getStatusMsg(), null);
                            jobStore.doNotify(job);
                        }
                    } else {					// just reset for a second pass at this
                        debugLog("invokeJob-not Failed entering sync block", job.getTid(), 0);
                        synchronized (job) {
                            debugLog("invokeJob-not Failed entered sync block", job.getTid(), 0);
                            job.retryFailed();
                            jobStore.updateJob(job);
                        }
                    }
                } else {	// something bad!
                    // Any non-transient TXJobException disables the manager.
                    disable(e);
                }

            } catch (ServiceException e) {
                // an error result was returned from the server call.
                // store the error details as the job's result.
                debugLog("JobExecutor.invokeJob ServiceException", job.getTid(), 0);
                // A service error is stored as the job's result under $error, $errorType and
                // $localizedError, and the job counts as done, so retrieveJob returns these fields
                // instead of throwing.
                Values out = new Values();
                out.put("$error", e.getMessage());
                out.put("$errorType", e.getErrorType());
                out.put("$localizedError", e.getLocalizedMessage());
                debugLog("invokeJob-SvcEx entering sync block", job.getTid(), 0);
                synchronized (job) {
                    debugLog("invokeJob-SvcEx entered sync block", job.getTid(), 0);
                    job.done(out);
                    jobStore.updateJob(job, true, false);
                    jobStore.doNotify(job);
                }

            } catch (Exception e) {
                // any other error - release the job
                jobStore.releaseJob(job.getTid());
            }
        }
    }

    /**
     * Pooled worker thread creating JobMgrThread instances
     */
    class JobMgrPooledThread extends PooledThread {
        public JobMgrPooledThread(ObjectPool pool, String tname) {
            super(pool, tname);
        }

        public Thread newThread(Runnable target) {
            // Jobs run on JobMgrThread instances instead of plain threads.
            return new JobMgrThread(target);
        }
    }

    /**
     * Thread pool running the job executors
     */
    class JobMgrThreadPool extends ThreadPool {
        public JobMgrThreadPool(int threadCount) {
            // The minimum and maximum pool sizes are equal, so the pool never grows beyond
            // threadCount.
            super(threadCount, threadCount, "webM Client TX Thread Pool");
        }

        public PooledObject createObject() {
            return new JobMgrPooledThread(this, "webM Client TX Thread Pool");
        }
    }
    
    /**
     *  Write a debug message to SystemOut if debugging is enabled.
     *  Includes current thread's hashcode and timestamp.
     *  
     *  @param msg Debug message to write in the log
     *  @param tid TID for the related job, or null if not relevant
     *  @param stackFrames Number of stack frames to log, 0 for none.
     */
    public static void debugLog(String msg, String tid, int stackFrames) {
        if (debugLevel < 1) {
            return;
        }
        StringBuffer sb = new StringBuffer("\n");
        sb.append(Thread.currentThread().hashCode());
        sb.append(": ");
        sb.append(new Timestamp(System.currentTimeMillis()).toString());
        sb.append(' ');
        if (tid != null) sb.append('[').append(tid).append("] ");
        if (msg != null) sb.append(msg);
        // Stack frames are printed only at debug level 2 or higher. Frame 0, which is debugLog
        // itself, is skipped.
        if (stackFrames > 0 && debugLevel > 1) {
            Exception ex = new Exception();
            StackTraceElement[] trace = ex.getStackTrace();
            int size = trace.length;
            for (int i = 1; i < size && i < stackFrames + 1; i++) {
                sb.append("\n  at ");
                sb.append(trace[i].getClassName());
                sb.append('.');
                sb.append(trace[i].getMethodName());
                sb.append('(');
                if (trace[i].isNativeMethod()) {
                    sb.append("native code");
                } else {
                    sb.append(trace[i].getLineNumber());
                }
                sb.append(')');
            }
        }
        System.out.println(sb);
    }
}
