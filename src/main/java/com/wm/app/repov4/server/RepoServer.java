/*
 * Abstract repository server. The constructor configures a trace log shared by all instances,
 * optional statistics, the session timeout and the startup mode from Properties. init() then opens
 * a transactional backing store and ensures it holds a root directory attributes entry. A latched
 * semaphore, created closed, makes getRootDir and getRepoSession block in engineWait until init
 * ends. After that, checkServerState rejects calls once the state is DELETED or when no store
 * context was obtained, and a mutex serializes the creation of directories and sessions. The
 * expected order is construct, init, then request sessions or directories, and shutdown stops the
 * inherited event thread and closes the store.
 */
package com.wm.app.repov4.server;

import com.wm.app.repov4.IRepoDataInit;
import com.wm.app.repov4.RepositoryException;
import com.wm.app.repov4.log.MessageFormatter;
import com.wm.app.repov4.log.MessageObject;
import com.wm.app.repov4.log.Trace;
import com.wm.app.repov4.util.RepoBasicData;
import com.wm.app.repov4.util.RepoCompoundKey;
import com.wm.app.repov4.util.RepoTxContext;
import com.wm.control.ControlException;
import com.wm.data.DataException;
import com.wm.data.IData;
import com.wm.data.IDataSharedCursor;
import com.wm.txn.ITransaction;
import com.wm.txn.TransactionException;
import com.wm.util.data.TxnData;
import com.wm.util.sync.LatchedSemaphore;
import com.wm.util.sync.WmMutex;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;

public abstract class RepoServer extends RepoServerBase implements IRepoServerAdmin {

    /**
     * Message ids for RepositoryException: EXCP002 when init cannot open the backing store,
     * EXCP003 once the state is DELETED, and EXCP004 while no store context exists.
     */
    private static final String EXCP002 = "BAR.0017.0701";
    private static final String EXCP003 = "BAR.0017.0702";
    private static final String EXCP004 = "BAR.0017.0703";

    /**
     * Startup modes chosen by the "mode" property; the result is read only by isShareOutProc.
     */
    private static final int STANDALONE = 1;
    private static final int SHAREINPROC = 2;
    private static final int SHAREOUTPROC = 3;

    protected IData _context = null;
    protected Properties _prop = null;
    protected IRepoDataInit _idataInit = null;
    private RepoServerStats _stats = null;
    private Map _sessions = new Hashtable();
    /**
     * Replaced in the constructor by the "sessiontimeout" property (default "60"), then handed to
     * TxnData.setMaxLUWDuration in init to bound transaction duration.
     */
    private int _sessionTimeout = 60000;
    protected TxnData _td = null;
    private int _startupMode = STANDALONE;

    public static final int REPOVERSION = 4;
    public static final String REPOSITORY_ROOTDIR = "$$$wmRootDirectory/";
    public static final String REPODIR_ATTRIBUTES_KEY = "$$$REPO_Directory_Attributes";
    public static final String REPODATA_ATTRIBUTES_KEY = "$$$REPO_IData_Attributes";
    public static final String REPOQUEUE_ATTRIBUTES_KEY = "$$$REPO_Queue_Attributes";
    public static final String REPOVERSION_ATTRIBUTES_KEY = "$$$REPO_Version_Attributes";

    /**
     * Values of _state: setServerState accepts only these two, and checkServerState refuses work
     * when the state is DELETED.
     */
    public static final int DELETED = 0;
    public static final int ACTIVE = 1;

    /**
     * _engineLock holds callers back until init finishes; _engineMutex serializes the creation of
     * directories and sessions.
     */
    private LatchedSemaphore _engineLock = null;
    private WmMutex _engineMutex = null;
    private RepoTxContext _engineOwner = null;
    private int _state = DELETED;

    /**
     * Shared by all instances: the first constructor to run creates it under _sync, and later ones
     * reuse it and ignore their own debuglevel and logfile properties.
     */
    public static Trace log = null;
    public static Object _sync = new Object();

    public static final String MSGBUNDLE = "com.wm.app.repov4.log.RepoMessageBundle"; // RepoMessageBundle
    public static final int CAT = 1; // log category

    /**
     * Lets callers skip building a message when CAT has no listener at that level; returns false
     * before any server has created the log.
     */
    public static boolean hasListener(int level) {
        if (log == null) // Trace not initialized
            return false;
        return log.hasListener(CAT, level);
    }

    public static void log(MessageObject message) {
        if (log != null) { // Trace is initialized
            log.trace(message);
        }
    }

    /**
     * The superclass constructor has already started the event thread by the time this body runs.
     * Any failure here, such as a non-numeric debuglevel or sessiontimeout, is wrapped in
     * RepositoryException.
     */
    public RepoServer(IRepoDataInit idatainit, Properties prop) throws RepositoryException {
        _prop = prop;
        try {
            synchronized (_sync) {
                if (RepoServer.log == null) {
                    int debuglevel = Integer.valueOf(_prop.getProperty("debuglevel", "4"));
                    String logfile = _prop.getProperty("logfile", "logs/repo.log").trim();
                    // A slash counts as a directory part only after the first character: for
                    // "logs/repo.log" the directory "logs" is created when absent, while a bare
                    // "repo.log" with no separator becomes "logs" + separator + "repo.log".
                    int idx = logfile.lastIndexOf('/');
                    if (idx > 0) {
                        String logdir = logfile.substring(0, idx);
                        logdir = logdir.replace('/', File.separatorChar);
                        File dir = new File(logdir);
                        if (!dir.exists()) // create directory for log file
                        {
                            dir.mkdirs();
                        }
                        dir = null;
                    } else if (logfile.indexOf(File.separatorChar) < 0) // default path - "logs"
                    {
                        logfile = "logs" + File.separatorChar + logfile;
                    }
                    log = new Trace(logfile, new MessageFormatter(RepoServer.MSGBUNDLE));
                    log.setFilterLevel(Trace.ALLCATS, debuglevel);
                    log.enableThreadId();
                }
            }

            // Statistics are collected only when the property parses as true; otherwise
            // getStatsEngine returns null.
            boolean enableStats = new Boolean(_prop.getProperty("statistics", "false")).booleanValue();
            if (enableStats) {
                _stats = new RepoServerStats();
            }
            _sessionTimeout = Integer.valueOf(_prop.getProperty("sessiontimeout", "60")).intValue();
            // Mode strings other than the three checked below keep the default STANDALONE.
            String smode = _prop.getProperty("mode", "standalone");
            if (smode.equals("standalone")) {
                _startupMode = STANDALONE;
            } else if (smode.equals("shareinproc")) {
                _startupMode = SHAREINPROC;
            } else if (smode.equals("shareoutproc")) {
                _startupMode = SHAREOUTPROC;
            }

            _idataInit = idatainit;
            // The latch is posted when init() ends, whether it succeeds or fails. Until then,
            // engineWait() blocks getRootDir and getRepoSession.
            _engineLock = new LatchedSemaphore(true);
            _engineMutex = new WmMutex();
            _state = ACTIVE;
        } // try
        catch (Exception e) {
            throw new RepositoryException(e);
        }
    }

    /**
     * Whether the server was started in "shareoutproc" mode.
     * 
     * @return boolean true if the startup mode is shareoutproc
     */
    protected boolean isShareOutProc() {
        return _startupMode == SHAREOUTPROC;
    }

    void addSession(RepoServerSession session) {
    }

    void removeSession(RepoServerSession session) {
        // The session map is guarded by its own lock, separate from _engineMutex.
        synchronized (_sessions) {
            _sessions.remove(session.getSessionId());
        }
    }

    /**
     * Get Server-level statistics.
     */
    public RepoServerStats getStatsEngine() {
        return _stats;
    }

    /**
     * Wait for server to be loaded and initialized.
     * 
     */
    protected void engineWait() {
        // An interrupt ends the wait early without the latch being posted; checkServerState then
        // still rejects the call if init has not yet set _context.
        try {
            _engineLock.semWait();
        } catch (InterruptedException e) {
            // ignore
        }
    }

    /**
     * Initialize Repository engine.
     */
    public void init() throws RepositoryException {
        // Closing the latch first makes a repeated init block getRootDir and getRepoSession again
        // until this call ends.
        _engineLock.semReset();
        ITransaction txn = null;
        if (_idataInit == null) {
            // Posted before throwing so callers already waiting in engineWait are not left
            // blocked.
            _engineLock.semPost();
            throw new RepositoryException(EXCP002, null, "Unable to initialize Repository backing store");
        }
        _td = TxnData.create(_idataInit.init());
        if (_td != null) {
            // The timeout read from the properties becomes the maximum transaction duration on the
            // store.
            _td.setMaxLUWDuration(_sessionTimeout); // set txn duration
            _context = _td.getData();
            _idataInit.getStoreImpl();
            try {
                // Under the write lock, the root directory attributes entry is created if the
                // store lacks it, so the store holds it after a successful init.
                IDataSharedCursor cursor = _context.getSharedCursor();
                txn = cursor.startTXN(); // get write lock
                if (!cursor.first(REPODIR_ATTRIBUTES_KEY)) {
                    cursor.insertAfter(REPODIR_ATTRIBUTES_KEY, RepoBasicData.create());
                }
                cursor.destroy();
                txn.commitTXN();
            } catch (com.wm.data.DataException e) {
                // This commit only releases the lock taken above. Any failure it raises, including
                // a null txn when no cursor was obtained, is swallowed so that the original
                // DataException is the one reported.
                try {
                    txn.commitTXN();
                } catch (Exception ex) {
                }
                _engineLock.semPost();
                throw new RepositoryException(e);
            } catch (TransactionException e) {
                _engineLock.semPost();
                throw new RepositoryException(e);
            }
            // The success path and each handled failure post the latch once, releasing threads
            // blocked in engineWait.
            _engineLock.semPost();
            return;
        } else {
            // Posting before the throw releases callers already waiting in engineWait.
            _engineLock.semPost();
            throw new RepositoryException(EXCP002, null, "Unable to initialize Repository backing store");
        }
    }

    /**
     * Get the File System Root Directory
     * 
     * @return IRepoServerDirectory the root directory
     */
    public IRepoServerDirectory getRootDir(RepoServerSession session) throws RepositoryException {
        IRepoServerDirectory dir = null;
        engineWait(); // wait to make sure the server has been initialized
        checkServerState();
        try {
            // The mutex is released on each path out of the try: after construction, or in a catch
            // before rethrowing. A RepositoryException passes through unchanged, while other
            // exceptions are wrapped.
            _engineMutex.lock();
            // The root is addressed by the fixed REPOSITORY_ROOTDIR key within the store context
            // set up by init.
            dir = new RepoServerDirectory(_context, new RepoCompoundKey(REPOSITORY_ROOTDIR), session, this);
            _engineMutex.unlock();
            return dir;
        } catch (RepositoryException e) {
            _engineMutex.unlock();
            throw e;
        } catch (Exception ex) {
            _engineMutex.unlock();
            throw new RepositoryException(ex);
        }
    }

    public IRepoServerSession getRepoSession() throws RepositoryException {
        IRepoServerSession session = null;
        engineWait(); // wait to make sure the server has been initialized
        checkServerState();
        try {
            // Uses the same locking and exception handling as getRootDir.
            _engineMutex.lock();
            session = new RepoServerSession(this);
            _engineMutex.unlock();
            return session;
        } catch (RepositoryException e) {
            _engineMutex.unlock();
            throw e;
        } catch (Exception ex) {
            _engineMutex.unlock();
            throw new RepositoryException(ex);
        }
    }

    /**
     * Check if server is still active and initialized
     * 
     * @throws RepositoryException
     */
    protected void checkServerState() throws RepositoryException {
        // The DELETED check comes first, so a destroyed server reports EXCP003 even if init never
        // ran.
        if (_state == DELETED)
            throw new RepositoryException(EXCP003, null, "Repository server has been destroyed");
        if (_context == null)
            throw new RepositoryException(EXCP004, null, "Repository backing store not initialized");
    }

    /**
     * Get the state of the Repository engine
     * 
     * @return int ACTIVE or DELETED
     */
    public synchronized int getServerState() throws RepositoryException {
        return _state;
    }

    /**
     * Set the state of the Repository engine
     * 
     * @param state ACTIVE or DELETED; other values are ignored
     */
    public synchronized void setServerState(int state) throws RepositoryException {
        // Setting DELETED makes later getRootDir and getRepoSession calls fail with EXCP003.
        if (state == ACTIVE || state == DELETED)
            _state = state;
    }

    public void shutdown() {
        // Stops the inherited event thread first, then closes the transactional store. _td is
        // cleared so that a second call, such as from finalize, does not close it again.
        super.shutdown();
        if (_td != null)
            _td.close();
        _td = null;
    }

    protected void finalize() throws IOException {
        shutdown();
    }

    /**
     * From here on, the administration and control methods return fixed values (false, zero or
     * null), and the setters and step operations do nothing, whatever _prop or the store hold.
     */
    public boolean getAttemptRepairParmParm() {
        return false;
    }

    public long getAvailDataSpace() {
        return 0;
    }

    public int getAvailIndexCnt() {
        return 0;
    }

    public int getAvgBlkSizeParm() {
        return 0;
    }

    public String getConsistencyCheckParmParm() {
        return null;
    }

    public int getCurrentDataExtents() {
        return 0;
    }

    public int getCurrentIndexExtents() {
        return 0;
    }

    public int getDataThresholdParm() {
        return 0;
    }

    public String getDBGroupParm() {
        return null;
    }

    public String getDBNameParm() {
        return null;
    }

    public int getDBSizeParm() {
        return 0;
    }

    public int getEstNumEntriesParm() {
        return 0;
    }

    public int getIndexThresholdParm() {
        return 0;
    }

    public int getJDBCConnRetryIntervalParm() {
        return 0;
    }

    public String getJDBCDriverParm() {
        return null;
    }

    public String getJDBCErrorLogParm() {
        return null;
    }

    public int getJDBCMaxCacheParm() {
        return 0;
    }

    public int getJDBCMaxConnRetryParm() {
        return 0;
    }

    public int getJDBCSegmentSizeParm() {
        return 0;
    }

    public int getJDBCSweeperAgeParm() {
        return 0;
    }

    public int getJDBCSweeperIntervalParm() {
        return 0;
    }

    public String getJDBCUrlParm() {
        return null;
    }

    public String getJDBCUserParm() {
        return null;
    }

    public IData getJDBCVendorPropsParm() {
        return null;
    }

    public String getLogGroupParm() {
        return null;
    }

    public int getLogSizeParm() {
        return 0;
    }

    public int getMaxDataExtentsParm() {
        return 0;
    }

    public int getMaxIndexExtentsParm() {
        return 0;
    }

    public String getModeParm() {
        return null;
    }

    public String getPersistStoreParm() {
        return null;
    }

    public String getRepoLogFileParm() {
        return null;
    }

    public int getSessionTimeoutParm() {
        return 0;
    }

    public String getStoreTypeParm() {
        return null;
    }

    public void setDataThreshold(int dataThreshold) {
    }

    public void setIndexThreshold(int indexThreshold) {
    }

    public void setJDBCConnRetryCount(int retryCount) {
    }

    public void setJDBCConnRetryDelay(int retryDelay) {
    }

    public void setJDBCSweeperAge(int sweeperAge) {
    }

    public void setJDBCSweeperInterval(int sweeperInterval) {
    }

    public void setMaxDataExtents(int maxDataExtents) {
    }

    public void setMaxIndexExtents(int maxIndexExtents) {
    }

    public void setRepoLogFile(String logFile) {
    }

    public void setSessionTimeoutParm(int timeout) {
    }

    public int getActive() throws ControlException {
        return 0;
    }

    public int getMax() throws ControlException {
        return 0;
    }

    public int getMin() throws ControlException {
        return 0;
    }

    public int getStepSize() throws ControlException {
        return 0;
    }

    public boolean isActive() throws ControlException {
        return false;
    }

    public boolean isSuspended() throws ControlException {
        return false;
    }

    public void setMax(int max) throws ControlException {
    }

    public void setMin(int min) throws ControlException {
    }

    public void setPriority(int priority) throws ControlException {
    }

    public void setStepSize(int size) throws ControlException {
    }

    public void stepTo(int value) throws ControlException {
    }

    public String getIdentity() throws ControlException {
        return null;
    }

    public int getPriority() throws ControlException {
        return 0;
    }

    public void reset() throws ControlException {
    }

    public void resume() throws ControlException {
    }

    public void stepDown() throws ControlException {
    }

    public void stepDown(int units) throws ControlException {
    }

    public void stepUp() throws ControlException {
    }

    public void stepUp(int units) throws ControlException {
    }

    public void suspend() throws ControlException {
    }
}
