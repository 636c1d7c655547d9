/*
 * Runs a block-device store whose composite device holds a superblock, one or more index segments
 * of fixed-size entries, and a data area spread over one or more data extents, with a separate
 * group of log extents. Entries are loaded through a soft-reference cache and chained into two
 * free lists: a null list of unused index entries and an empty list of free data holes kept in
 * offset order. Allocation and release move entries between these lists and keep freeBytes and
 * freeEntries in step. Every change runs inside a TXN from startTXN, which the last member commits
 * through the log or rolls back to the snapshot taken when the TXN began. When free space or free
 * entries fall below their thresholds, commitTXN runs quiesce work (a new data extent, a new index
 * segment, directory hash trees) while new transactions wait at a gate, and a daemon thread writes
 * back and releases the entries handed to it.
 */
package com.wm.driver.data.fs;

import com.wm.data.IData;
import com.wm.io.IBlockDevice;
import com.wm.passman.PasswordManager;
import com.wm.txn.ITransaction;
import com.wm.txn.ITransactionResource;
import com.wm.txn.TransactionException;
import com.wm.util.BasisException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.data.IntHashtable;
import com.wm.util.sync.CountingSemaphore;
import com.wm.util.sync.LatchedSemaphore;
import com.wm.util.text.Strings;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * File-system backed data store with logged transactions, an entry index and
 * block device extents.
 */
public final class FSData
    extends Debuggable
{
    /**
     * Shared by every instance and keyed by "group/name". A later instance built with the same key
     * replaces the earlier entry, so isFSDataActive then returns false for the older instance and
     * its queued cache nodes are skipped.
     */
    private static Hashtable _fsdataCache = new Hashtable();
    /**
     * Key into _fsdataCache, built in the constructor as dbGroup + "/" + dbName.
     */
    private String _fsdataCacheKey = null;
    /**
     * Construction time in milliseconds; together with the instance itself it tells apart two
     * instances that share one cache key.
     */
    long _fsdataCacheSig = -1;
    
    public int getDebugMask ()
    {
        return MSK_OTHER;
    }

    /**
     * Resource bundle that every fatal and warning message key in this class is looked up in.
     */
    protected static String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

    /**
     * Message keys: MSG0070 is thrown when a wait in startTXN is interrupted, MSG0074 when no
     * transaction can be joined and waiting is off, MSG0072 when mount finds no log devices
     * outside of creation, and MSG0073 when initialize finds log devices that already exist.
     */
    private static String MSG0070 = "BAF.0003.0070";
    private static String MSG0072 = "BAF.0000.0072";
    private static String MSG0073 = "BAF.0000.0073";
    private static String MSG0074 = "BAF.0003.0072";

    static final int s_magic_v1 = 0x2B4B6B8B;
    /**
     * Written at offset 0 by superWriteShort and compared by superReadShort; any other value fails
     * the mount.
     */
    static final int s_magic = 0x8B6B4B2B;
    /**
     * Version written to the superblock. superReadShort rejects a stored version above this, while
     * mount upgrades versions below it.
     */
    static final short s_ver = 5;

    /**
     * The seven short-form superblock fields written by superLogWrite take 4+4+4+8+2+2+8 = 32
     * bytes, which equals this value.
     */
    static final int s_log_len = 32;
    /**
     * Number of pieces the first log extent is split into when mount upgrades a database older
     * than version 4.
     */
    static final int s_log_extents = 8;
    /**
     * A non-zero log offset below this many bytes is refused by initialize because it would
     * overlap the superblock.
     */
    static final int s_super_len = 256;

    // sizes and thresholds
    static final long s_kb = 1024L;
    /**
     * createDataChain caps each block at max_block_len, so a 150000-byte value becomes blocks of
     * 65536, 65536 and 18928 bytes when holes are large enough.
     */
    static final long s_meg = 1024L * s_kb;
    static final long s_gig = 1024L * s_meg;
    static final int max_block_len = (65536);
    /**
     * allocDataBlock inspects at most this many holes before it settles for what it has found.
     */
    static final int max_empty_seek = 10;
    /**
     * join stops further joining once a TXN has this many members.
     */
    static final int max_open_txns = 10;
    // special indexes
    static final int next_meta_entry = 0;
    /**
     * Entry 0 of each index segment is a NULL-typed entry whose block offset points to the next
     * segment; entry 1 is the root directory.
     */
    static final int root_dir_entry = next_meta_entry + 1;
    /**
     * create(Properties) multiplies fsdata.numObjects by this, so 1000 objects ask for 3000 index
     * entries.
     */
    static final int entriesPerObject = 3;

    // extension types
    static final String dataExtName = "data";
    /**
     * Appended to the database name to form the data and log extent names, for example "FSDdata"
     * and "FSDlog" with the default name.
     */
    static final String logExtName = "log";
    static final String defaultDbName = "FSD";
    static final String defaultDbGroup = ".";

    /**
     * The fields from firstEmptyEntry to logExtents (except logOffset and logStartTime) are the
     * live copy of the short superblock written by superLogWrite and read by superLogRead.
     */
    short dbversion;
    int firstEmptyEntry;
    int firstNullEntry;
    int freeEntries;
    long freeBytes;
    private long logOffset = 0L;
    long logStartTime = System.currentTimeMillis();
    private short dataExtents = 1;
    short logExtents;

    /**
     * Staging copy of the short superblock. superLogRead(dev, true) or writeSuperBeforeImage fill
     * it, and superTempRead copies it into the live fields only when tempdevLength is positive.
     */
    private int tempfirstEmptyEntry;
    private int tempfirstNullEntry;
    private int tempfreeEntries;
    private long tempfreeBytes;
    private short tempdataExtents;
    private short templogExtents;
    private long tempdevLength;

    /**
     * Second copy of the staging fields, filled by saveSuperTemp and copied back by
     * restoreSuperTemp.
     */
    private int saveTempfirstEmptyEntry;
    private int saveTempfirstNullEntry;
    private int saveTempfreeEntries;
    private long saveTempfreeBytes;
    private short saveTempdataExtents;
    private short saveTemplogExtents;
    private long saveTempdevLength;

    /**
     * Read by superReadFully. Threshold and max-extent values of 0 mean "not set yet", and mount
     * replaces them with defaults or property values.
     */
    private int idxEntries;
    private short dataThreshold;
    private short dataMaxExtents;
    private short indexThreshold;
    private short indexMaxExtents;
    private int treeThreshold;

    /**
     * metaOffset is where the first index segment starts and dataOffset where the data area
     * starts; getTotalBytes uses devLength - dataOffset.
     */
    private long metaOffset;
    private long dataOffset;
    private long devLength;
    private long createdTimeStamp;
    private long minimumFree;
    /**
     * Element i is the device offset of index segment i, so entry n is in segment n / idxEntries;
     * bootIndexSegments fills it on mount and addIndexSegment grows it.
     */
    private long[] idxSegOffsets; // offsets of all index segment starts
    /**
     * Lower bounds computed at the end of mount; changeFreeBytes and changeFreeEntries compare the
     * counters against them.
     */
    private long minimumIndexFree;

    // log Areas
    static final int s_tailregion_offset = 78;
    /**
     * The full superblock fields end at byte 78 (see superWriteFully), so the log region id is
     * stored right after them at 78 and the closed flag two bytes later at 80.
     */
    static final int s_closedflag_offset = s_tailregion_offset + 2;
    /**
     * closedFlag is written as 1 by close and as 0 once open has mounted and expanded, so a
     * session that never reaches close leaves 0 on disk.
     */
    short offlineLogRegionId;
    short closedFlag;
    /**
     * Both start from system properties in the constructor and are replaced by open when it is
     * given Properties, becoming false when the keys are missing.
     */
    boolean multiTXN = false;
    boolean allowTXNWait = false;
    private boolean validate = false;
    /**
     * Per-instance entry cache; close calls kill on it.
     */
    private Hash ehash;
    /**
     * The transaction in progress, or null; guarded by txnLock and cleared by the last member in
     * commitTXN1.
     */
    TXN txn;
    /**
     * Next TXN id; only incremented under txnLock in startTXN.
     */
    private int nextTXN;
    /**
     * dev joins the data extents into one addressable device and is also the monitor for every
     * superblock and index read and write; bdg owns the data extents and lbdg the log extents.
     */
    CompositeBlockDevice dev;
    BlockDeviceGroup bdg;
    BlockDeviceGroup lbdg;

    /**
     * The database name.
     */
    String dbName;
    /**
     * The database group.
     */
    String dbGroup = defaultDbGroup;
    /**
     * The log group.
     */
    String logGroup;
    /**
     * Actual instance of the FSDLog for the database.
     */
    FSDLog log;
    /**
     * Reference to the root directory entry.
     */
    FSDEntry.FSDEntryRef RDE;
    /**
     * Heads of the empty list and the null list. setFirstEmpty and setFirstNull keep
     * firstEmptyEntry and firstNullEntry equal to their indexes so the superblock records the same
     * heads.
     */
    FSDEntry FEE;
    FSDEntry FNE;
    /**
     * Tree threshold used by mount when neither the superblock nor fsdata.treeThreshold gives one.
     */
    int treeThresholdDflt = Integer.MAX_VALUE;
    private String blockDevice = "RAF";
    private Properties fsdProp;
    // Synchronization
    private Object emptyLock = new Object();
    /**
     * emptyLock guards the empty list, nullLock the null list, txnLock the txn field and startTXN
     * waits, lnkLock reference counting in link and unlink.
     */
    private Object nullLock = new Object();
    private Object txnLock = new Object();
    private Object lnkLock = new Object();
    /**
     * startTXN waits on this gate; commitTXN resets it while quiesce work runs and posts it
     * afterwards, so new transactions are held until the work ends.
     */
    private LatchedSemaphore quiesceGate = new LatchedSemaphore(true);
    /**
     * Set by changeFreeBytes, changeFreeEntries and requestHashIndex; cleared and acted on by
     * commitTXN and expandIfNecessary.
     */
    private boolean quiesceWorkToDo = false;
    /**
     * True while commitTXN runs quiesce work. startTXN skips the gate so the quiesce work can open
     * its own transactions, and changeFreeBytes does not ask for another data extent meanwhile.
     */
    private boolean inQuiesceProcessing = false;
    /**
     * Directories queued by requestHashIndex; addHashTrees removes them from the end.
     */
    private Vector dirsNeedingHashTree = new Vector();
    private boolean dataExtentRequired = false;
    private boolean indexExtentRequired = false;
    boolean mounted = false;
    /**
     * Size of the first data extent, set by setInitSize before initialize creates it.
     */
    private long len;
    private FreeCacheHandler cacheHandler = null;
    private PasswordManager _pwMgr;

    private FSData(String devName, String logName) throws IOException
    {
        // Uses the default group as both the data group and the log group.
        this(devName, defaultDbGroup, defaultDbGroup);
    }

    private FSData(String dbName, String dbGroup, String logGroup) throws IOException
    {
        // Reads the transaction options from system properties, registers this instance in
        // _fsdataCache under a new signature, then starts the daemon thread that consumes
        // putCacheNode.
        this.dbName = dbName;
        this.dbGroup = dbGroup;
        this.logGroup = logGroup;
        ehash = new Hash();
        String txwait = System.getProperty("fsdata.allowtxnwait");
        allowTXNWait = (txwait != null) && txwait.equalsIgnoreCase("true");
        String mt = System.getProperty("fsdata.multitxn");
        multiTXN = ((mt != null) && (mt.equalsIgnoreCase("true")));
        _fsdataCacheKey = dbGroup + "/" + dbName;
        _fsdataCacheSig = System.currentTimeMillis();
        synchronized (_fsdataCache)
        {
            _fsdataCache.put(_fsdataCacheKey, new FSDataCacheEntry(this, _fsdataCacheSig));
        }
        if (cacheHandler == null)
        {
            cacheHandler = new FreeCacheHandler();
            cacheHandler.setDaemon(true);
            cacheHandler.setName("FSData Free Cache Handler");
            cacheHandler.start();
        }
    }
    
    boolean isFSDataActive(long sig)
    {
        // True only when the cache entry for this key is this very instance with the given
        // signature; the free-cache thread uses it to drop entries of a closed or replaced
        // instance.
        boolean rc = false;
        synchronized (_fsdataCache)
        {
            FSDataCacheEntry ent = (FSDataCacheEntry)_fsdataCache.get(_fsdataCacheKey);
            if (ent != null)
            {
                rc = ent.matches(this, sig);
            }
        }
        return rc;
    }
    
    public void setPasswordManager(PasswordManager pswdMgr)
    {
        _pwMgr = pswdMgr;
    }
    
    public PasswordManager getPasswordManager()
    {
        return _pwMgr;
    }
    
    
    void putCacheNode(FSDEntry ent)
    {
        // Hands the entry to the background thread; once close has set cacheHandler to null, the
        // entry is not handed on.
        if (cacheHandler != null)
        {
          cacheHandler.putCacheNode(ent);
        }
    }
    

    String txnstate()
    {
        // Used in error parameters, for example by getNullEntry when the null list runs out.
        synchronized (txnLock)
        {
            if (txn != null) return "<" + txn + ">";
            else return "<null : " + Debuggable.ctn() + ">";
        }
    }

    /** Start a Transaction  */
    ITransaction startTXN() throws TransactionException
    {
        // Lock order is txnLock, then the quiesce gate, then the TXN monitor in join. A caller
        // waits at the gate unless quiesce work is running, since that work calls startTXN itself.
        // It then waits while the current TXN cannot be joined, which without multiTXN is whenever
        // one exists. With allowTXNWait off it fails at once instead. txnLock.wait releases
        // txnLock until commitTXN1 clears txn and calls notifyAll.
        synchronized (txnLock)
        {
            try
            {
                synchronized (quiesceGate)
                {
                    if (!inQuiesceProcessing) quiesceGate.semWait();
                }
            }
            catch (InterruptedException ex)
            {
                throw new TransactionException(MSG0070);
            }
            while (txn != null && !txn.canJoin())
            {
                try
                {
                    // Any exception other than interruption or a TransactionException raised while
                    // waiting is wrapped in a TransactionException.
                    if (allowTXNWait)
                    {
                        txnLock.wait();
                    }
                    else
                    {
                        throw new TransactionException(MSG0074);
                    }
                }
                catch (InterruptedException ex)
                {
                    throw new TransactionException(MSG0070);
                }
                catch (TransactionException ex)
                {
                    throw ex;
                }
                catch (Exception ex)
                {
                    throw new TransactionException(ex);
                }
            }
            // A new TXN snapshots the list heads and counters at this moment, so an abort restores
            // them as they were before its first member.
            if (txn == null)
            {
                txn = new TXN(nextTXN++);
            }
            txn.join();
            return txn;
        }
    }

    /** Mark a received Entry as belonging to the current transaction. */
    void addToTXN(FSDEntry entry)
    {
        // Entries may only be dirtied inside a transaction; the log keeps them until commit or
        // rollback.
        synchronized (txnLock)
        {
            if (txn == null) throw fatal("BAF.0001.0036");
            log.addToDirty(entry);
        }
    }

    /** Returns the initial number of index entries. */
    public int getInitialEntries()
    {
        return idxEntries;
    }

    /** Returns the initial size of the database in bytes. */
    public long getInitialSize()
    {
        if (dev != null)
        {
            // Reports the physical length of the composite device, or 0 before a device exists.
            return dev.getPhysicalDeviceLength();
        }
        return 0;

    }

    /** Returns the total number of entries for the entire index. */
    public int getTotalEntries()
    {
        // Counts every slot, including entry 0 of each segment and the root; two segments of 10000
        // entries give 20000.
        return idxSegOffsets.length * idxEntries;
    }

    /** Returns the total number of free entries for the entire index. */
    public int getFreeEntries()
    {
        return freeEntries;
    }

    /** Returns the total number of data bytes. */
    public long getTotalBytes()
    {
        // Everything past the index area; freeBytes starts at this value in initialize.
        return devLength - dataOffset;
    }

    /** Returns the total number of free bytes. */
    public long getFreeBytes()
    {
        return freeBytes;
    }

    /** Returns the time stamp for when the database was created. */
    public long getCreatedTimeStamp()
    {
        return createdTimeStamp;
    }

    /** Returns the tree threshold. */
    public long getTreeThreshold()
    {
        return treeThreshold;
    }

    /** Finalize the FSD session. Just calls close. */
    @Override
    public void finalize()
    {
        // Errors from close are dropped here.
        try
        {
            close();
        }
        catch (Exception e)
        {
        }
    }

    /** Close the FSD session. This completely closes down the FSD instance. */
    public void close() throws IOException, FSException
    {
        // Returns at once when not mounted, so a second close does nothing. The log is closed
        // first; the closed flag is then written and synced while dev is still open. Only after
        // that is the device closed and every cached entry given index -1 by ehash.kill.
        if ( !mounted ) return;
        log.close();
        if (cacheHandler != null)
        {
            cacheHandler.shutdown();
            cacheHandler = null;
        }
        mounted = false;
        closedFlag = 1;
        superWriteClosedFlag();
        synchronized (dev)
        {
            dev.sync();
            dev.close();
        	bdg = null;
        }
        ehash.kill();
        log = null;
    }

    /**
     * Close down the device in question without closing down the entire FSD
     * instance.
     */
    private void closeDev() throws IOException, FSException
    {
        // Used by open on failure. Unlike close it leaves the log, the free-cache thread and the
        // closed flag alone, and it only acts while mounted.
        if ( mounted && dev != null )
            synchronized ( dev )
            {
                dev.sync();
                dev.close();
                bdg = null;
                mounted = false;
            }
    }

    /**
     * Returns the root directory of this FSD instance as a data reference.
     */
    public IData getData()
    {
        // Root directory reached through RDE, which mount loads from entry 1.
        return RDE.getEntry().getDir();
    }

    /**
     * Set the validation of this FSD instance. This does a fatal exception should
     * the validation fail.
     */
    public void setValidation(boolean validate)
    {
        // When true, every commit and abort runs Validator and raises a fatal error if it fails.
        this.validate = validate;
    }

    /** Set the multiTXN mode. */
    public void setMultiTXN(boolean set)
    {
        multiTXN = set;
    }

    /** Returns true if multiTXN mode enabled, false otherwise. */
    public boolean isMultiTXN()
    {
        return multiTXN;
    }

    /**
     * Validate the current state using the standard debugging Validator class.
     * A warning is issued and a fatal exception is raised if validation fails.
     */
    private void validate(String op, Object val)
    {
        // The operation name and value are only concatenated when validation is on.
        if (validate) validate(op + "(" + val + ")");
    }

    /** Validate the current state using the standard debugging Validator class */
    private void validate(String op)
    {
        if (validate)
        {
            // A failed check logs a warning with the operation name before raising the fatal
            // error.
            if (!Validator.validate(this))
            {
                warning("BAF.0000.0046", new String[] { op });
                throw fatal("BAF.0001.0037");
            }
        }
    }

    /** Creates an instance of a BlockDeviceGroup subclass. */
    static BlockDeviceGroup createBDG(FSData fs, String group, String name, boolean readOnly,
            Properties prop) throws FSException
    {
            // The class name comes from fsdata.blockDevice (default RAF): "RAF" gives
            // com.wm.driver.data.fs.raf.RAFBlockDeviceGroup, built through its (FSData, String,
            // String, boolean, Properties) constructor. fs may be null, as in delete, rename and
            // checkDataDevices.
            Class[] constructorArgs = new Class[] { FSData.class, String.class,
                    java.lang.String.class, boolean.class, java.util.Properties.class };

            Object[] constructorParms = new Object[] { fs, group, name, new Boolean(readOnly),
                    prop };

            String deviceType = "RAF";
            String pkg = "com.wm.driver.data.fs.";

            String groupClassBase = "BlockDeviceGroup";

            BlockDeviceGroup bdg = null;
            Constructor bdgConstructor = null;

            if (prop != null)
            {
                deviceType = prop.getProperty("fsdata.blockDevice",
                        "RAF");
            }
            Throwable excp = null;
            try
            {
                Class bdgClass = Class.forName(pkg + deviceType.toLowerCase() + "."
                        + deviceType.toUpperCase() + groupClassBase);
                bdgConstructor = bdgClass.getConstructor(constructorArgs);
                bdg = (BlockDeviceGroup) bdgConstructor.newInstance(constructorParms);
                return bdg;
            }
            catch (ClassNotFoundException ex)
            {
                // An unknown device type has its own message. Every other reflection failure
                // reaches the general message below, and for InvocationTargetException the
                // constructor's own exception is attached.
                throw new FSException("BAF.0000.0005", new String[] { deviceType },
                        "Unsupported BlockDevice specified: {2}");
            }
            catch (NoSuchMethodException ex)
            {
                excp = ex;
            }
            catch (InstantiationException ex)
            {
                excp = ex;
            }
            catch (IllegalAccessException ex)
            {
                excp = ex;
            }
            catch (InvocationTargetException ex)
            {
                excp = ex.getTargetException();
            }
            throw new FSException("BAF.0000.0006", "BlockDevice Exception:", excp);
    }

    /**
     * Mount the FSD instance from the device offset. This reads the device group
     * and the mounted indexes.
     */
    private void mount(boolean initLog, long logsz) throws IOException, FSException
    {
        // Marks the instance mounted before any work, so a nested or repeated call returns. Order
        // matters: the superblock and index segments are read first, then the log is opened or
        // created, then the extent count is checked, the list heads are loaded and the settings
        // are resolved and written back.
        if (mounted) return;
        mounted = true;

        // initialize has already set bdg; open reaches here with bdg null and builds it.
        if (bdg == null)
            bdg = createBDG(this, dbGroup, dbName + dataExtName, false, fsdProp);

        IBlockDevice[] devArray = bdg.getIBlockDevices();

        if (devArray.length == 0)
            throw new FSException("BAF.0000.0007",
                    "Unable to open FSData devices");
        dev = new CompositeBlockDevice(devArray);

        if (!initLog) log("device", dev.getClass().getName());
        // Reads the whole superblock; it fails on a wrong magic or a version newer than s_ver.
        superReadFully();
        bootIndexSegments();

        // A blank log group falls back to the data group, and only the text before the first ';'
        // is kept: "logs1;logs2" becomes "logs1".
        if ((logGroup == null) || (logGroup.trim().length() == 0))
            logGroup = dbGroup;
        // Only the first entry of the log group list is used
        StringTokenizer st = new StringTokenizer(logGroup, ";");
        logGroup = st.nextToken();

        lbdg = createBDG(this, logGroup, dbName + logExtName, false, fsdProp);

        IBlockDevice[] logs = lbdg.getIBlockDevices();
        // Missing log devices are only allowed while creating. With no size given, the log gets a
        // quarter of the data device, so 400 MB of data gives a 100 MB log.
        if (logs == null || logs.length == 0)
        {
            if (!initLog) throw new FSException(MSG0072);
            if (logsz == 0)
            // use 1/4 of database size
                logsz = devLength / 4;
            lbdg.createIBlockDevice(logsz);
            logs = lbdg.getIBlockDevices();
            if (dbversion != s_ver) dbversion = s_ver;
        }

        // Databases older than version 4 have their first log extent split, opened and closed with
        // FSDLog, and are then reopened with a fresh linear log on a newly built log group.
        // Version 4 is raised to 5 and its linear log is opened again.
        if (dbversion < 4)
        {
            // Older databases: split the first log extent, open and close the
            // old style log on it, then switch to a linear log.
            String firstLog = lbdg.getFirstExtent();
            logs = lbdg.splitExtent(firstLog, FSData.s_log_extents);

            log = new FSDLog(this, logs, initLog, getLogLevel());

            log.close();

            initLog = true;
            lbdg = createBDG(this, logGroup, dbName + logExtName, false, fsdProp);
            logs = lbdg.getIBlockDevices();
            dbversion = FSData.s_ver;
            log = new FSDLinearLog(this, logs, true, getLogLevel());
        }
        else
        {
            log = new FSDLinearLog(this, logs, initLog, getLogLevel());

            if (dbversion == 4)
            {
                dbversion = 5;
                log = new FSDLinearLog(this, logs, initLog, getLogLevel());
            }
        }

        // A non-zero requested size that differs from the current log space makes the log extents
        // be deleted and recreated at that size. open always passes fsdata.logSize megabytes, 1
        // when unset, so any other stored size is replaced.
        if (logsz != 0 && logsz != log.getLogSpace())
        {
            log.close();
            lbdg.deleteExtents();
            lbdg = createBDG(this, logGroup, dbName + logExtName, false, fsdProp);
            lbdg.createIBlockDevice(logsz);
            logs = lbdg.getIBlockDevices();
            log = new FSDLinearLog(this, logs, initLog, getLogLevel());
        }

        // The superblock's extent count must equal the number of data devices the group found.
        if (dataExtents != bdg.getIBlockDevices().length)
            throw new FSException("BAF.0000.0008",
                    new String[] { "" + dataExtents, "" + bdg.getIBlockDevices().length },
                    "Wrong number of Data Extents:{2} != {3}");

        // Initialize Required Entries
        RDE = getEntry(root_dir_entry).getForeignRef();
        FEE = getEntry(firstEmptyEntry);
        FNE = getEntry(firstNullEntry);

        // Read dbProperties

        short propDataMaxExtents = -1;
        short propIndexMaxExtents = -1;
        if (fsdProp != null)
        {
            try
            {
                propDataMaxExtents = Short.parseShort(fsdProp.getProperty(
                        "fsdata.dataMaxExtents", "-1"));
            }
            catch (NumberFormatException ex)
            {
                throw new FSException("BAF.0000.0009", new String[] { fsdProp
                        .getProperty("fsdata.dataMaxExtents") }, "Invalid dataMaxExtents specified:{2}");
            }
            try
            {
                propIndexMaxExtents = Short.parseShort(fsdProp.getProperty(
                        "fsdata.indexMaxExtents", "-1"));
            }
            catch (NumberFormatException ex)
            {
                throw new FSException("BAF.0000.0010",
                        new String[] { fsdProp.getProperty("fsdata.indexMaxExtents") },
                        "Invalid indexMaxExtents specified:{2}");
            }
        }
        // The properties use -1 for "not given". A stored 0 with no property becomes 16 extents,
        // while a given property must be between 1 and Short.MAX_VALUE and overrides the stored
        // value.
        if (propDataMaxExtents == -1 && dataMaxExtents == 0)
        {
            dataMaxExtents = 16;
        }
        else if (propDataMaxExtents != -1)
        {
            if (propDataMaxExtents < 1 || propDataMaxExtents > Short.MAX_VALUE)
                throw new FSException("BAF.0000.0011", new String[] {
                        "" + propDataMaxExtents, "" + Short.MAX_VALUE },
                        "Invalid dataMaxExtents:{2} must be between 1 and {3}");
            dataMaxExtents = propDataMaxExtents;
        }
        if (propIndexMaxExtents == -1 && indexMaxExtents == 0)
        {
            indexMaxExtents = 16;
        }
        else if (propIndexMaxExtents != -1)
        {
            if (propIndexMaxExtents < 1 || propIndexMaxExtents > Short.MAX_VALUE)
                throw new FSException("BAF.0000.0012", new String[] {
                        "" + propIndexMaxExtents, "" + Short.MAX_VALUE },
                        "Invalid indexMaxExtents:{2} must be between 1 and {3}");
            indexMaxExtents = propIndexMaxExtents;
        }
        short propDataThreshold = -1;
        short propIndexThreshold = -1;
        if (fsdProp != null)
        {
            try
            {
                propDataThreshold = Short.parseShort(fsdProp.getProperty(
                        "fsdata.dataThreshold", "-1"));
            }
            catch (NumberFormatException ex)
            {
                throw new FSException("BAF.0000.0013", new String[] { fsdProp
                        .getProperty("fsdata.dataThreshold") }, "Invalid dataThreshold specified:{2}");
            }
            try
            {
                propIndexThreshold = Short.parseShort(fsdProp.getProperty(
                        "fsdata.indexThreshold", "-1"));
            }
            catch (NumberFormatException ex)
            {
                throw new FSException("BAF.0000.0014", new String[] { fsdProp
                        .getProperty("fsdata.indexThreshold") },
                        "Invalid indexThreshold specified:{2}");
            }
        }
        // The thresholds follow the same rule, with a default of 85 and an allowed range of 50 to
        // 99 percent.
        if (propDataThreshold == -1 && dataThreshold == 0)
        {
            dataThreshold = 85;
        }
        else if (propDataThreshold != -1)
        {
            if (propDataThreshold < 50 || propDataThreshold > 99)
                throw new FSException("BAF.0000.0015", new String[] { "" + propDataThreshold },
                        "Invalid dataThreshold:{2} must be between 50% and 99%");
            dataThreshold = propDataThreshold;
        }
        if (propIndexThreshold == -1 && indexThreshold == 0)
        {
            indexThreshold = 85;
        }
        else if (propIndexThreshold != -1)
        {
            if (propIndexThreshold < 50 || propIndexThreshold > 99)
                throw new FSException("BAF.0000.0016", new String[] { "" + propIndexThreshold },
                        "Invalid indexThreshold:{2} must be between 50% and 99%");
            indexThreshold = propIndexThreshold;
        }
        // A treeThreshold that does not parse is ignored, and a stored 0 becomes
        // treeThresholdDflt.
        int propTreeThreshold = -1;
        try
        {
            if (fsdProp != null)
                propTreeThreshold = Integer.parseInt(fsdProp.getProperty("fsdata.treeThreshold",
                        "-1"));
        }
        catch (NumberFormatException e)
        {
        }
        if (propTreeThreshold != -1)
        {
            treeThreshold = propTreeThreshold;
        }
        else if (treeThreshold == 0)
        {
            treeThreshold = treeThresholdDflt;
        }
        // Persists the resolved settings, and the upgraded version, before the free limits are
        // derived.
        superWriteFully();
        // Initialize thresholds
        minimumFree = ((100 - dataThreshold) * dev.getPhysicalDeviceLength()) / 100;
        // Integer arithmetic: a data threshold of 85 on a 100 MB device gives minimumFree of 15
        // MB, and an index threshold of 85 with 1000 entries gives 150.
        minimumIndexFree = ((100 - indexThreshold) * idxEntries) / 100;
    }

    /**
     * Expand the database if it has reached its threshold limit.
     */
    private void expandIfNecessary()
    {
        // Calling the change methods with 0 only compares the current counters with the limits,
        // setting the quiesce flags if needed. The loop then runs the work directly, repeating
        // while that work flags more.
        changeFreeBytes(0);
        changeFreeEntries(0);
        while (quiesceWorkToDo)
        {
            quiesceWorkToDo = false;
            doQuiesceWork();
        }
    }

    /** Debugging output the entire linked free chain. */
    void dumpFreeChain()
    {
        // Walks the null list from its head through getNext and prints each entry.
        for (FSDEntry e = getEntry(firstNullEntry); e != null; e = e.getNext())
            System.out.println("  e=" + e);
    }

    /**
     * Reads the mounted index segments and constructs the index segment
     * sequence.
     */
    private void bootIndexSegments()
    {
        // Segment 0 starts at metaOffset. While the current segment's entry 0 is NULL and holds a
        // non-zero block offset, that offset is appended and the walk moves to entry i*idxEntries.
        // With 1000 entries per segment, entry 0 leads to segment 1 and entry 1000 to segment 2.
        // The array must grow before getEntry, because getIndexPos needs the new segment's offset
        // to place that entry.
        idxSegOffsets = new long[1];
        idxSegOffsets[0] = metaOffset;
        for (FSDEntry e = getEntry(next_meta_entry); e.getType() == FSDEntry.TYPE_NULL;)
        {
            long nextOffset = e.getBlockOffset();
            if (nextOffset == 0) break;
            int i = idxSegOffsets.length;
            long[] newArray = new long[i + 1];
            System.arraycopy(idxSegOffsets, 0, newArray, 0, i);
            newArray[i] = nextOffset;
            idxSegOffsets = newArray;
            e = getEntry(i * idxEntries);
        }
    }

    /**
     * Both setters rewrite the short superblock at once, so the stored count follows the change.
     */
    void setLogExtents(short extents) throws IOException
    {
        logExtents = extents;
        superWriteShort();
    }

    void setDataExtents(short extents) throws IOException
    {
        dataExtents = extents;
        superWriteShort();
    }

    void setInitSize(long size)
    {
        len = size;
    }

    /** Initializes a new instance with the supplied offsets and size. */
    void initialize(long logOffset, long metaOffset, long dataOffset, long logLength,
            int idxEntries) throws IOException, FSException
    {
        // Offsets must be ordered log, then meta, then data, and a non-zero log offset may not
        // fall inside the superblock. Creation refuses to run when data or log devices already
        // exist.
        if (logOffset > 0 && logOffset < s_super_len)
            throw new FSException("BAF.0000.0017",
                    new String[] { "" + logOffset }, "Log offset:{2} inside Superblock");
        if (logOffset > metaOffset)
            throw new FSException("BAF.0000.0018",
                    new String[] { "" + logOffset, "" + metaOffset }, "Log offset:{2} > Meta offset:{3}");
        if (metaOffset > dataOffset)
            throw new FSException("BAF.0000.0019", new String[] { "" + metaOffset,
                    "" + dataOffset }, "Meta offset{2} > Data offset:{3}");

        // Set offsets
        this.metaOffset = metaOffset;
        this.dataOffset = dataOffset;

        // Set the DataBlockDeviceGroup and check that it does not already exist
        bdg = createBDG(this, dbGroup, dbName + dataExtName, false, fsdProp);

        IBlockDevice[] ibd = bdg.getIBlockDevices();
        if (ibd != null && ibd.length != 0)
            throw new FSException("BAF.0000.0020", "Error during create - Data store already exists");

        // Create LogBlockDeviceGroup and check that it does not already exist
        if ((logGroup == null) || (logGroup.trim().length() == 0))
            logGroup = dbGroup;
        // Only the first entry of the log group list is used
        StringTokenizer st = new StringTokenizer(logGroup, ";");
        logGroup = st.nextToken();

        lbdg = createBDG(this, logGroup, dbName + logExtName, false, fsdProp);

        IBlockDevice[] logs = lbdg.getIBlockDevices();
        if (logs != null && logs.length != 0)
            throw new FSException(MSG0073);

        // Create the CompositeBlockDevice
        bdg.createIBlockDevice(len);

        dev = new CompositeBlockDevice(bdg.getIBlockDevices());

        // Set global variables
        createdTimeStamp = System.currentTimeMillis();
        devLength = dev.getLength();
        this.idxEntries = idxEntries;
        // There is an extra indexEntry for the RDE
        freeEntries = (idxEntries) - 1;
        freeBytes = getTotalBytes();

        // Expand the device to its full size
        dev.setPosition(devLength - 1);
        dev.write(0);

        // Create the idxSegOffsets array
        idxSegOffsets = new long[1];
        idxSegOffsets[0] = metaOffset;

        // Write Entry #0
        FSDEntry entry0 = new FSDEntry(this, 0);
        entry0.writeToIndex();

        --freeEntries;

        // Write Entry #1, the rootDirEntry
        FSDEntry entry = new FSDEntry(this, root_dir_entry);
        entry.setType(FSDEntry.TYPE_DIR_ROOT);
        entry.incRef();
        entry.setPrev(null);
        entry.setNext(null);
        entry.setDirHashNode(null);
        entry.setFirstDirNode(null);
        entry.setLastDirNode(null);
        entry.getState().change(InfoState.LOGGED);
        entry.writeToIndex();
        entry.decRef();
        entry.incIndex();

        --freeEntries;

        // Write out first Empty Block Entries
        firstEmptyEntry = entry.getIndex();
        // The data area is cut into count holes of sz bytes, each at most Integer.MAX_VALUE. A 5
        // MB area gives one hole of 5242880 bytes at dataOffset.
        int count = Math.max(((int) (freeBytes / Integer.MAX_VALUE)), 1);
        int sz = (int) Math.min(freeBytes, Integer.MAX_VALUE);

        if (count == 1)
            log("initEmpty", "writing 1 empty entry of " + css(sz) + " bytes");
        else
            log("initEmpty", "writing " + count + " empty entries of " + css(sz)
                    + " bytes each");

        for (int i = 0; i < count; i++)
        {
            entry.setBlockOffset(dataOffset + i * (long) sz);
            entry.setBlockLength(sz);
            entry.setType(FSDEntry.TYPE_EMPTY);
            if (i + 1 < count)
                entry.setNextIndex(entry.getIndex() + 1);
            else
                entry.setNext(null);
            if (i > 0)
                entry.setPrevIndex(entry.getIndex() - 1);
            else
                entry.setPrev(null);
            entry.getState().change(InfoState.LOGGED);
            entry.writeToIndex();
            entry.incIndex();
        }

        // Write out the rest of the Nulls
        firstNullEntry = entry.getIndex();
        entry.setType(FSDEntry.TYPE_NULL);
        entry.setBlockLength(0);
        entry.setBlockOffset(0);
        int lastE = getTotalEntries() - 1;
        int firstE = entry.getIndex();
        log("initFree", "writing " + css(lastE - count) + " free meta-data entries");
        while (entry.getIndex() <= lastE)
        {
            int eidx = entry.getIndex();
            if (eidx == firstE)
                entry.setPrevIndex(firstE);
            else
                entry.setPrevIndex(eidx - 1);
            if (eidx == lastE)
                entry.setNextIndex(lastE);
            else
                entry.setNextIndex(eidx + 1);
            entry.seekIndexEntry();
            entry.write(dev);
            entry.incIndex();
        }
        // The scratch entry gets index -1 once the loop ends.
        entry.setIndex(-1);

        // The superblock must be written and synced before mount, because mount reads it back;
        // initLog true lets mount create the log of logLength bytes.
        superWriteFully();

        dev.syncData();
        mount(true, logLength);
    }

    int getFirstEmptyEntry()
    {
        return firstEmptyEntry;
    }

    int getFirstNullEntry()
    {
        return firstNullEntry;
    }

    short getVersion()
    {
        return s_ver;
    }

    short getDataExtents()
    {
        return dataExtents;
    }

    short getDataMaxExtents()
    {
        return dataMaxExtents;
    }

    short getLogExtents()
    {
        return logExtents;
    }

    short getDataThreshold()
    {
        return dataThreshold;
    }

    short getIndexThreshold()
    {
        return indexThreshold;
    }

    short getIndexMaxExtents()
    {
        return indexMaxExtents;
    }

    int getIdxEntries()
    {
        return idxEntries;
    }

    int getIdxExtents()
    {
        return idxSegOffsets.length;
    }

    long getLogOffset()
    {
        return logOffset;
    }

    long getMetaOffset()
    {
        return metaOffset;
    }

    long getDataOffset()
    {
        return dataOffset;
    }

    long getDeviceLength()
    {
        return devLength;
    }

    /** Gets the offset for the requested entry index. */
    long getIndexPos(int index)
    {
        // Each index entry takes 23 bytes, the same size createIndexExtent uses for a segment.
        // With idxEntries 1000, index 2500 falls in segment 2 at slot 500, position
        // idxSegOffsets[2] + 11500. An index past the last known segment throws
        // ArrayIndexOutOfBoundsException.
        int seg = idxSegOffsets.length;
        seg = index / idxEntries;
        long inseg = index % idxEntries;
        return idxSegOffsets[seg] + inseg * 23L;
    }

    // Factory Methods

    /**
     * Open an existing FSData with parameters in a Properties instance.
     */
    public static FSData open(Properties prop) throws IOException, FSException
    {
        // Mounts unless fsdata.mount is present and not exactly "1".
        boolean mnt = prop.getProperty("fsdata.mount", "1").equals("1");
        return open(prop, mnt);
    }

    /**
     * Open an existing FSData with parameters in a Properties instance.
     * 
     * @param prop
     *                The Properties supplied.
     * @param mnt
     *                If true, will mount the FSD instance.
     * @return The FSData instance.
     */
    public static FSData open(Properties prop, boolean mnt) throws IOException, FSException
    {
        // Missing name and group take the defaults; a null log group is resolved to the data group
        // later in mount.
        String dn = prop.getProperty("fsdata.dbName", defaultDbName);
        String dg = prop.getProperty("fsdata.dbGroup", defaultDbGroup);
        String lg = prop.getProperty("fsdata.logGroup");

        return open(dn, dg, lg, mnt, prop);
    }

    /**
     * Open a FSData for the supplied device and log file.
     * 
     * @see #open(String,String,boolean)
     */
    public static FSData open(String name) throws IOException, FSException
    {
        // Uses the default group for both data and log, and mounts with empty properties.
        return open(name, defaultDbGroup, defaultDbGroup, true, new Properties());
    }

    /**
     * Open a FSData for the supplied device and log file.
     * 
     * @see #open(String,String,boolean)
     */
    public static FSData open(String name, String logDevs) throws IOException, FSException
    {
        // The second argument is taken as the log group.
        return open(name, defaultDbGroup, logDevs, true, new Properties());
    }

    /**
     * Open a FSData for the supplied device and log file and an indication to
     * mount it or not.
     * 
     * @see #open(String,String,boolean)
     */
    static FSData open(String name, String logDevs, boolean mount) throws IOException,
            FSException
    {
        // With null properties the level-1 check and property overrides are skipped, and mount
        // uses a 1 MB log size.
        return open(name, defaultDbGroup, logDevs, mount, null);
    }

    /** Open FSData for the supplied device and log file. */
    static FSData open(String dn, String dg, String lg) throws IOException, FSException
    {
        return open(dn, dg, lg, true, new Properties());
    }

    /**
     * Open a FSData for the supplied device and log file and an indication to
     * mount it or not.
     */
    static FSData open(String dn, String dg, String lg, boolean mount) throws IOException,
            FSException
    {
        return open(dn, dg, lg, mount, new Properties());
    }

    /** Open FSData for the supplied device and log file. */
    static FSData open(String name, String dg, String lg, boolean mount, Properties prop)
            throws IOException, FSException
    {
        // Perform Level 1 verification first
        if (prop != null)
            FSDCheckData.checkLevel1(prop);

        // The constructor already registers the instance and starts its thread, even when open
        // later fails or does not mount.
        FSData fs = new FSData(name, dg, lg);
        fs.fsdProp = prop;
        if (prop != null)
        {
            fs.blockDevice = prop.getProperty("fsdata.blockDevice", "RAF");
        }
        FSDCheckData checkData = new FSDCheckData(fs);
        if (prop != null)
            checkData.setProperties(prop);
        // Set txn configurations
        
        if (prop != null)
        {
            // Properties override the system-property settings made in the constructor, and a
            // missing key turns the option off.
            String txwait = prop.getProperty("fsdata.allowtxnwait");
            fs.allowTXNWait = (txwait != null) && txwait.equalsIgnoreCase("true");
            String mt = prop.getProperty("fsdata.multitxn");
            fs.multiTXN = ((mt != null) && (mt.equalsIgnoreCase("true")));
        }
        // Make sure to close devs and the log on exit
        try
        {
            // Order on mount: mount, read the previous session's closed flag, run checkLevel2,
            // grow if thresholds are already crossed, and only then store 0 as the new closed
            // flag.
            if (mount)
            {
                int ls = Integer.parseInt(prop == null ? "1" : prop.getProperty("fsdata.logSize", "1"));
                fs.mount(false, ((long) ls * s_meg));
                fs.superReadClosedFlag();
                checkData.checkLevel2();
                fs.expandIfNecessary();
                fs.closedFlag = 0;
                fs.superWriteClosedFlag();
            }
        }
        catch (FSException e)
        {
            // On a checked failure the log and devices are closed before rethrowing; runtime
            // exceptions pass through without this cleanup.
            if (fs.log != null) fs.log.close();
            fs.closeDev();
            throw(e);
        }
        catch (IOException e)
        {
            if (fs.log != null) fs.log.close();
            fs.closeDev();
            throw(e);
        }
        
        return fs;
    }

    /**
     * Create an FSData with parameters in a Properties instance.
     */
    public static FSData create(Properties prop) throws IOException, FSException
    {
        // Defaults: a 5 MB database, a 400-byte average block, log size 0 (mount then uses a
        // quarter of the data size) and 0 objects. Debug levels above 9 become 6.
        String dn = prop.getProperty("fsdata.dbName", defaultDbName);
        String dg = prop.getProperty("fsdata.dbGroup", defaultDbGroup);
        String lg = prop.getProperty("fsdata.logGroup");
        int ds = Integer.parseInt(prop.getProperty("fsdata.dbSize", "5"));
        int abs = Integer.parseInt(prop.getProperty("fsdata.avgBlockSize", "400"));
        int ls = Integer.parseInt(prop.getProperty("fsdata.logSize", "0"));
        int ents = Integer.parseInt(prop.getProperty("fsdata.numObjects", "0"));
        int debug = Integer.parseInt(prop.getProperty("debuglevel", "0"));
        if (debug > 9) debug = 6;
        ents = ents * entriesPerObject;
        return create(dn, dg, ds, abs, ents, lg, ls, prop, debug);
    }
    
    /**
     * Create an FSData in the supplied filename of the specified size.
     */
    public static FSData create(String name, int megs) throws IOException, FSException
    {
        // Builds with default groups, no log group, a 400-byte average block and no preset entry
        // count.
        return create(name, defaultDbGroup, megs, 400, 0, null, 0, new Properties(), LVL_INF);
    }
    
    /**
     *
     * Create an FSData in the supplied filename of the specified size with the
     * supplied average block size.
     * 
     * @param name
     *                The name of database.
     * @param datagroup
     *                The block device data group.
     * @param megs
     *                The database devices initial size in Megabytes.
     * @param abs
     *      The average block size for entries in bytes.
     * @param ents
     *                The initial number of entries.
     * @param loggroup
     *                The block device log group.
     * @param logsize
     *                The size of the log device in megabytes.
     * @param prop
     *                The Properties supplied.
     * @param loglevel
     *                The debug level for tracing.
     */
    public static FSData create(String name, String datagroup, int megs, int abs, int ents,
            String loggroup, int logsize, Properties prop, int loglevel)
            throws IOException, FSException
    {
        // Megabyte sizes become bytes here, so 5 MB is passed as 5242880. FSDataAdmin does the
        // creation in quiet create mode, and the result is then opened and mounted with the same
        // properties.
        FSDataAdmin fa = new FSDataAdmin(new String[] { "-q", "-c", "-abs",
                Integer.toString(abs), "-en", Integer.toString(ents), "-ll",
                Integer.toString(loglevel), "-sz",
                Long.toString(((long) megs) * s_meg), "-ls",
                Long.toString(((long) logsize) * s_meg), "-lg", loggroup, "-dg",
                datagroup, name }, prop);

        fa.run();

        return open(name, datagroup, loggroup, true, prop);
    }

    /**
     * Delete a FSDdatabase with parameters in a Properties instance.
     * 
     * @param prop
     * @throws FSException
     */
    public static void delete(Properties prop) throws FSException
    {
        try
        {
            // The log group defaults to the data group; data extents are deleted before log
            // extents.
            String dn = prop.getProperty("fsdata.dbName", defaultDbName);
            String dg = prop.getProperty("fsdata.dbGroup", defaultDbGroup);
            String lg = prop.getProperty("fsdata.logGroup", dg);
            BlockDeviceGroup dgrp = createBDG(null, dg, dn + dataExtName, false, prop);
            dgrp.deleteExtents();
            dgrp = createBDG(null, lg, dn + logExtName, false, prop);
            dgrp.deleteExtents();
        }
        catch (IOException e)
        {
            // An IOException turns into an FSException carrying only its message.
            throw new FSException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    /**
     * Rename a FSDdatabase with parameters inside a Properties instance.
     * 
     * @param prop
     * @param newDbName
     * @throws FSException
     */
    public static void rename(Properties prop, String newDbName) throws FSException
    {
        try
        {
            // Renames data extents first and then log extents, with the same group defaults and
            // exception handling as delete.
            String dn = prop.getProperty("fsdata.dbName", defaultDbName);
            String dg = prop.getProperty("fsdata.dbGroup", defaultDbGroup);
            String lg = prop.getProperty("fsdata.logGroup", dg);
            BlockDeviceGroup dgrp = createBDG(null, dg, dn + dataExtName, false, prop);
            dgrp.renameExtents(dn, newDbName);
            dgrp = createBDG(null, lg, dn + logExtName, false, prop);
            dgrp.renameExtents(dn, newDbName);
        }
        catch (IOException e)
        {
            throw new FSException(e.getMessage());
        }
        catch (RuntimeException e)
        {
            throw e;
        }
    }

    public static boolean isDataRef(Object obj)
    {
        return obj instanceof FSDEntry.FSDEntryRef;
    }

    //
    // Exception Methods
    //

    /** Create an FSException. */
    FSException error(String msg)
    {
        // These helpers only build the exception; callers write "throw error(...)".
        return new FSException(msg);
    }

    /** Create an FSException with parameters. */
    FSException error(String msg, String[] parms)
    {
        return new FSException(msg, parms);
    }

    /** Create an FSException with a nested exception. */
    FSException error(String msg, Exception e)
    {
        return new FSException(msg, e);
    }

    /** Create a fatal BasisRuntimeException. */
    BasisRuntimeException fatal(String msg)
    {
        // fatal only builds the BasisRuntimeException; callers throw it themselves.
        return fatal(new BasisRuntimeException(msg, BUNDLE));
    }

    /**
     * Create a fatal BasisRuntimeException with parameters.
     */
    BasisRuntimeException fatal(String msg, String[] parms)
    {
        return fatal(new BasisRuntimeException(msg, BUNDLE, parms));
    }

    /** Create a fatal BasisRuntimeException from an Exception. */
    BasisRuntimeException fatal(Exception e)
    {
        // An existing BasisRuntimeException is returned unchanged, any other exception is wrapped,
        // and null becomes a message with the parameter "null".
        BasisRuntimeException ee = null;
        if (e != null)
            if (e instanceof BasisRuntimeException)
                ee = (BasisRuntimeException) e;
            else
                ee = new BasisRuntimeException("BAF.0001.0035", BUNDLE, e);
        else
            ee = new BasisRuntimeException("BAF.0001.0035", BUNDLE,
                    new String[] { "null" });
        return ee;
    }

    /** Issue a warning message. */
    public boolean warning(String msg)
    {
        // Every warning variant returns false, so a caller can return its result directly.
        return warning(new BasisException(msg, BUNDLE, msg));
    }

    /** Issue a warning message with parameters. */
    public boolean warning(String msg, String[] parms)
    {
        return warning(new BasisException(msg, BUNDLE, parms));
    }

    /** Issue a warning message with a tagline. */
    public boolean warning(String title, String msg)
    {
        return warning(title, new BasisException(msg, BUNDLE, msg));
    }

    /** Issue a warning from an exception. */
    public boolean warning(Exception e)
    {
        return warning("warning", e);
    }

    /**
     * Shared by all instances and flipped after each warning, so consecutive warnings alternate
     * between the two yellow styles.
     */
    static int lastWarn = 0;

    /** Issue a warning from an exception with a tagline. */
    public boolean warning(String title, Exception e)
    {
        // The class, message and decomposed exception are split into lines, and each is logged as
        // title(0), title(1) and so on.
        String[] s = lineSplit("[" + e.getClass().getName() + "] '" + e.getMessage()
                + "' :: " + decomposeException(e));
        for (int i = 0; i < s.length; i++)
            log(title + "(" + i + ")",
                    lastWarn == 1 ? Strings.YELLOW(s[i]) : Strings.yellow(s[i]));
        lastWarn = 1 - lastWarn;
        return false;
    }

    /**
     * Builds the mismatch error with the description and both values as parameters.
     */
    private void ck_match(String msg, int num1, int num2) throws FSException
    {
        if (num1 != num2)
            throw error("BAF.0000.0034", new String[] { msg, "" + num1, "" + num2 });
    }
    
    /**
     * This method is a static method to FSData that checks whether an associated FSData database exists
     * for the given properties.  The properties include db name, data group and log group.   This checks whether or not
     * there are any existing data or log extents.  
     * 
     * @param prop Properties Object containing related FSD database properties.
     * @return boolean true if an existing database exists
     * @throws FSException
     */
    public static boolean checkDataDevices(Properties prop) throws FSException
    {
        // Returns true as soon as data extents exist; only when there are none does it look for
        // log extents, falling back to the data group when no log group is set. Devices opened
        // just to count them are closed before returning.
        boolean exists = false;
        // Perform Level 1 verification first
        FSDCheckData.checkLevel1(prop);
        String baseName = prop.getProperty("fsdata.dbName", FSData.defaultDbName);
        String groupName = prop.getProperty("fsdata.dbGroup", FSData.defaultDbGroup);
        String logGroupName = prop.getProperty("fsdata.logGroup");
        BlockDeviceGroup rbd = FSData.createBDG(null, groupName, baseName
                + FSData.dataExtName, false, prop);
        IBlockDevice[] ibd = rbd.getIBlockDevices();
        if (ibd.length > 0)
        {
            for (int i = 0; i < ibd.length; i++)
            try{ibd[i].close();}catch(IOException ex){
                throw new FSException("BAF.0000.0021", "Exception during checkDataDevices:", ex); //messageResId=BAF.0000.0021
            }
            return true;
        } 
        else
        {
            if (logGroupName == null || logGroupName.trim().length() < 1)
            {
                logGroupName = groupName;
            }
            BlockDeviceGroup lrbd = FSData.createBDG(null, logGroupName, baseName
                    + FSData.logExtName, false, prop);
            IBlockDevice[] libd = lrbd.getIBlockDevices();
            if (libd.length > 0)
            {
                for (int i = 0; i < libd.length; i++)
                try{libd[i].close();}catch(IOException ex){
                    throw new FSException("BAF.0000.0021", "Exception during checkDataDevices:", ex); //messageResId=BAF.0000.0021
                }
                return true;
            }
        }

        return false;
    }
    
    
    /**
     * Writes the log region indicator in the superblock defined as the offset of
     * the number of the current log region marked UNCOMMITTED.
     */
    void superWriteLogRegionId() throws IOException
    {
        // Writes at byte 78 and syncs, so the region id is on disk before the caller moves on.
        synchronized (dev)
        {
            dev.setPosition(s_tailregion_offset);
            dev.writeShort(offlineLogRegionId);
            dev.syncData();
        }
    }

    /**
     * Reads the log region indicator in the superblock.
     */
    void superReadLogRegionId() throws IOException
    {
        // Reads the region id back from byte 78 into offlineLogRegionId.
        synchronized (dev)
        {
            dev.setPosition(s_tailregion_offset);
            offlineLogRegionId = dev.readShort();
        }
    }

    /**
     * The closed flag is the short at byte 80, synced on write.
     */
    void superWriteClosedFlag() throws IOException
    {
        synchronized (dev)
        {
            dev.setPosition(s_closedflag_offset);
            dev.writeShort(closedFlag);
            dev.syncData();
        }
    }

    /**
     * Reads the short at byte 80 into closedFlag.
     */
    void superReadClosedFlag() throws IOException
    {
        synchronized (dev)
        {
            dev.setPosition(s_closedflag_offset);
            closedFlag = dev.readShort();
        }
    }

    void superReadShort() throws IOException, FSException
    {
        // Reads from offset 0: the magic must match and the version may not exceed s_ver. The
        // short-form fields follow directly, starting at byte 6.
        synchronized (dev)
        {
            dev.setPosition(0);
            ck_match("Magic mismatch", dev.readInt(), s_magic);
            dbversion = dev.readShort();
            if (dbversion > s_ver)
                throw error("BAF.0000.0034", new String[] { "Version mismatch", "" + dbversion,
                        "" + s_ver });
            superLogRead(dev, false);
        }
    }

    /**
     * Reads the seven short-form fields from the device's current position, into the live fields
     * or into the staging set. The layout must match superLogWrite and superTempWriteLog. The lock
     * is taken on the device passed in, which can be a log device.
     */
    void superLogRead(IBlockDevice dev, boolean temp) throws IOException
    {
        synchronized (dev)
        {
            if (!temp)
            {
                firstEmptyEntry = dev.readInt();
                firstNullEntry = dev.readInt();
                freeEntries = dev.readInt();;
                freeBytes = dev.readLong();
                dataExtents = dev.readShort();
                logExtents = dev.readShort();
                devLength = dev.readLong();
            }
            else
            {
                tempfirstEmptyEntry = dev.readInt();
                tempfirstNullEntry = dev.readInt();
                tempfreeEntries = dev.readInt();;
                tempfreeBytes = dev.readLong();
                tempdataExtents = dev.readShort();
                templogExtents = dev.readShort();
                tempdevLength = dev.readLong();
            }
        }
    }

    void superTempClear() throws IOException
    {
        // -1 in tempdevLength disables both superTempWriteLog and superTempRead until the staging
        // set is filled again.
        tempfirstEmptyEntry = -1;
        tempfirstNullEntry = -1;
        tempfreeEntries = -1;;
        tempfreeBytes = -1;
        tempdataExtents = -1;
        templogExtents = -1;
        tempdevLength = -1;
    }

    void saveSuperTemp() throws IOException
    {
        // Copies the staging fields so a later restoreSuperTemp can bring them back after the
        // staging set has been overwritten.
        saveTempfirstEmptyEntry = tempfirstEmptyEntry;
        saveTempfirstNullEntry = tempfirstNullEntry;
        saveTempfreeEntries = tempfreeEntries;;
        saveTempfreeBytes = tempfreeBytes;
        saveTempdataExtents = tempdataExtents;
        saveTemplogExtents = templogExtents;
        saveTempdevLength = tempdevLength;
    }

    void restoreSuperTemp() throws IOException
    {
        tempfirstEmptyEntry = saveTempfirstEmptyEntry;
        tempfirstNullEntry = saveTempfirstNullEntry;
        tempfreeEntries = saveTempfreeEntries;;
        tempfreeBytes = saveTempfreeBytes;
        tempdataExtents = saveTempdataExtents;
        templogExtents = saveTemplogExtents;
        tempdevLength = saveTempdevLength;
    }
    
    /**
     * superTempWriteLog(IBLockDevice) writes the SuperBlock from where the device
     * offset is. It is caller's responsibility to set the seek position
     */
    void superTempWriteLog(IBlockDevice dev) throws IOException
    {
    	// The caller sets the position. Nothing is written unless the staging set holds a positive
    	// device length.
    	if(tempdevLength > 0){
            synchronized (dev)
            {
                dev.writeInt(tempfirstEmptyEntry);
                dev.writeInt(tempfirstNullEntry);
                dev.writeInt(tempfreeEntries);
                dev.writeLong(tempfreeBytes);
                dev.writeShort(tempdataExtents);
                dev.writeShort(templogExtents);
                dev.writeLong(tempdevLength);
            }
        }
    }

    void superTempRead()
    {
    	// Applies the staging values to the live fields only when tempdevLength is positive, which
    	// superTempClear prevents.
    	if(tempdevLength > 0){
    		firstEmptyEntry = tempfirstEmptyEntry;
    		firstNullEntry = tempfirstNullEntry;
            freeEntries = tempfreeEntries;
        	freeBytes = tempfreeBytes;
        	dataExtents = tempdataExtents;
        	logExtents = templogExtents;
        	devLength = tempdevLength;
        }
    }

    void superReadFully() throws IOException, FSException
    {
        // Follows the short form with the remaining fields, in the exact order superWriteFully
        // writes them.
        synchronized (dev)
        {
            superReadShort();
            idxEntries = dev.readInt();
            metaOffset = dev.readLong();
            dataOffset = dev.readLong();
            createdTimeStamp = dev.readLong();
            dataThreshold = dev.readShort();
            dataMaxExtents = dev.readShort();
            indexThreshold = dev.readShort();
            indexMaxExtents = dev.readShort();
            treeThreshold = dev.readInt();
        }
    }

    /**
     * Writes the short form of the SuperBlock starting at offset 0 of the
     * device.
     */
    void superWriteShort() throws IOException
    {
        // Rewrites the first 38 bytes (magic, version, short form) without a sync; abort in
        // commitTXN1 syncs afterwards.
        synchronized (dev)
        {
            dev.setPosition(0);
            dev.writeInt(s_magic);
            dev.writeShort(s_ver);
            superLogWrite(dev);
        }
    }

    void superLogWrite(IBlockDevice dev) throws IOException
    {
        // Writes at the current position in the order superLogRead reads.
        synchronized (dev)
        {
            dev.writeInt(firstEmptyEntry);
            dev.writeInt(firstNullEntry);
            dev.writeInt(freeEntries);
            dev.writeLong(freeBytes);
            dev.writeShort(dataExtents);
            dev.writeShort(logExtents);
            dev.writeLong(devLength);
        }
    }

    /**
     * Layout: magic 0, version 4, first empty entry 6, first null entry 10, free entries 14, free
     * bytes 18, data extents 26, log extents 28, device length 30, idxEntries 38, metaOffset 42,
     * dataOffset 50, created time 58, then four shorts at 66 to 72 and the tree threshold at 74,
     * ending at byte 78.
     */
    void superWriteFully() throws IOException
    {
        synchronized (dev)
        {
            superWriteShort();
            dev.writeInt(idxEntries);
            dev.writeLong(metaOffset);
            dev.writeLong(dataOffset);
            dev.writeLong(createdTimeStamp);
            dev.writeShort(dataThreshold);
            dev.writeShort(dataMaxExtents);
            dev.writeShort(indexThreshold);
            dev.writeShort(indexMaxExtents);
            dev.writeInt(treeThreshold);
        }
    }

    //
    // FSDEntry Access methods
    //

    /**
     * Find method used by the log to see if an entry exists in the hash cache.
     */
    FSDEntry findEntry(int index)
    {
        // Never loads from disk: it only returns an entry the cache already holds, or null.
        FSDEntry e = null;
        if (ehash != null) e = ehash.find(index);
        return e;
    }

    /**
     * Load the method used to first load an entry. This intelligently detects an
     * active FSDEntry to ensure consistency between instances.
     * 
     * @param index
     */
    FSDEntry getEntry(int index)
    {
        // Loads on a cache miss so that every caller shares one object per index. Any exception,
        // including a failed load, is swallowed and gives null.
        FSDEntry e = null;
        try
        {
            if (ehash != null) e = ehash.get(index);
        }
        catch (Exception ee)
        {
        }
        return e;
    }

    /**
     * Once an entry loaded by getEntry() is no longer needed, it should be
     * returned. This doesn't guarantee garbage collection of it since the cache
     * is soft reference backed.
     * 
     * @param ent
     */
    void releaseEntry(FSDEntry ent)
    {
        // Removes the entry from the cache so the next getEntry reads it again.
        if (ehash != null) ehash.notify(ent);
    }

    /**
     * Increments the reference count of the entry.
     * 
     * @param e
     *                The entry to increment
     * @return the entry
     */
    FSDEntry link(FSDEntry e)
    {
        // Reference counts change only under lnkLock, which unlink also holds.
        synchronized (lnkLock)
        {
            e.incRef();
            return e;
        }
    }

    /**
     * Decrements the reference count of the entry. If it is the only reference
     * left, it marks it on the NULL or EMPTY list in accordance with the type of
     * entry.
     */
    boolean unlink(FSDEntry e)
    {
        // First gathers, without changing counts, every entry that would die with e. Only if that
        // succeeds does it drop one reference from each. Entries reaching zero go back to a free
        // list: data blocks to the empty list, directory and hash entries to the null list. Any
        // other type is fatal.
        synchronized (lnkLock)
        {
            Vector v = new Vector();
            if (unlink(e, v, 1))
            {
                for (Enumeration el = v.elements(); el.hasMoreElements();)
                {
                    FSDEntry de = (FSDEntry) el.nextElement();
                    de.decRef();
                    if (de.getRefs() == 0)
                    {
                        switch (de.getType())
                        {
                        case FSDEntry.TYPE_DATA:
                            returnEmpty(de);
                            break;
                        case FSDEntry.TYPE_DIR_ROOT:
                        case FSDEntry.TYPE_DIR_NODE:
                        case FSDEntry.TYPE_HASH_NODE:
                            returnNullEntry(de);
                            break;
                        default:
                            throw fatal("BAF.0001.0038", new String[] { "" + de });
                        }
                    }
                }
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Unlink entry.
     * 
     * @param e
     *                the entry
     * @param dlist
     *                The list used for gathering up all the entries that should
     *                be destroyed. This occurs if all the reference counts of an
     *                entry and its children are 1.
     * @param maxC
     * @return boolean
     */
    private boolean unlink(FSDEntry e, Vector dlist, int maxC)
    {
        // The top call allows maxC 1 and children 0, both passed to canUnlink. An entry is only
        // descended into when it holds its last reference: a data block follows its chain of next
        // blocks, a root directory clears its hash top and walks its nodes, and a directory node
        // does its key then its data. The walk over directory nodes stops at the first node that
        // cannot be unlinked, and that result is returned.
        if (e == null) return false;
        if (e.canUnlink(maxC))
        {
            dlist.addElement(e);
            boolean canUnlink = true;
            if (e.getRefs() == 1) switch (e.getType())
            {
            case FSDEntry.TYPE_DATA:
                unlink(e.getNext(), dlist, 0);
                break;
            case FSDEntry.TYPE_DIR_ROOT:
                synchronized (e)
                {
                    e.setDirHashNode(null);
                    FSDEntry e1 = e.getFirstDirNode();
                    for (; canUnlink && e1 != null; e1 = e1.getNext())
                    {
                        FSDEntry e2 = e1.getHashNode();
                        if (e2 != null)
                        {
                            // The hash node is detached from the directory node before the hash
                            // node is queued, so the directory node no longer points to it.
                            e1.setHashNode(null);
                            unlink(e2, dlist, 0);
                        }
                        canUnlink = unlink(e1, dlist, 0);
                    }
                }
                break;
            case FSDEntry.TYPE_DIR_NODE:
                synchronized (e)
                {
                    canUnlink = unlink(e.getKey(), dlist, 0);
                    if (canUnlink) canUnlink = unlink(e.getData(), dlist, 0);
                }
                break;
            case FSDEntry.TYPE_HASH_NODE:
                break;
            default:
                throw fatal("BAF.0001.0039", new String[] { e.toString() });
            }
            return canUnlink;
        }
        return false;
    }
    
    /**
     * Takes the first entry off the null list and returns it.
     */
    FSDEntry getNullEntry() throws FSException
    {
        // Takes the head of the null list but never the last entry, since the list must keep a
        // head: with one entry left it throws. The entry is reset as a NULL entry pointing at
        // itself, and freeEntries drops by one, which may ask for a new index segment.
        FSDEntry entry;
        synchronized (nullLock)
        {
            entry = FNE;
            FSDEntry next = entry.getNext();
            if (next == null) throw error("BAF.0000.0026", new String[] {
                    FNE.toString(), txnstate() });

            next.setPrev(null);
            setFirstNull(next);
            entry.setAll(FSDEntry.TYPE_NULL, 1, 0, entry.getIndex(), entry.getIndex(), 0, 0,
                    true);
            changeFreeEntries(-1);
        }
        return entry;
    }

    /**
     * This method puts an entry back on the front of the null list.
     */
    void returnNullEntry(FSDEntry entry)
    {
        // Pushes the entry on the front of the null list; its type, links and block fields are
        // cleared before the lock is taken.
        entry.setType(FSDEntry.TYPE_NULL);
        entry.setPrev((FSDEntry) null);
        entry.setBlockLength(0);
        entry.setBlockOffset(0);
        synchronized (nullLock)
        {
            entry.setNext(FNE);
            FNE.setPrev(entry);
            setFirstNull(entry);
            changeFreeEntries(+1);
        }
    }




    /**
     * Return a FSDEntry to the empty list. The list is kept ordered by block
     * offset, and contiguous blocks are merged into a larger hole.
     */
    private void returnEmpty(FSDEntry empty)
    {
        // The current head may not be returned this way. The search leaves prev as the last hole
        // below the block's offset and next as the first hole above it, or next as the head when
        // the block lies at or before it. Freeing [100,200) between holes [0,100) and [200,300):
        // the backward merge gives one hole at 0 of length 200, the forward merge makes it 300,
        // and both absorbed entries go to the null list.
        if (empty == FEE) throw fatal("BAF.0001.0040");
        empty.enforceType(FSDEntry.TYPE_DATA);
        empty.setPrev((FSDEntry) null);
        empty.setNext((FSDEntry) null);
        synchronized (emptyLock)
        {
            // Free bytes are credited before the merging, which keeps lengths but frees index
            // entries.
            changeFreeBytes(empty.getBlockLength());
            empty.setType(FSDEntry.TYPE_EMPTY);
            FSDEntry tmp;
            FSDEntry prev = null;
            FSDEntry next = null;
            FSDEntry ptr = FEE;
            /*
             * Find the neighbours of the block in the offset-ordered empty list
             */
            if (empty.getBlockOffset() > ptr.getBlockOffset())
                while ((empty.getBlockOffset() > ptr.getBlockOffset()))
                {
                    next = ptr.getNext();
                    prev = ptr;
                    if (next == null) break;
                    ptr = next;
                }
            else
                next = ptr;
            // Merge with the preceding blocks if possible
            while ((tmp = mergeEmptyBlocks(prev, empty, false)) != null && tmp != prev)
                prev = tmp;
            prev = tmp;
            // Merge with the following blocks if possible
            while ((tmp = mergeEmptyBlocks(empty, next, true)) != null && tmp != next)
                next = tmp;
            next = tmp;
            // With no predecessor left, including when the old head was absorbed, this block
            // becomes the new head.
            if (prev != null)
            {
                empty.setPrev(prev);
                prev.setNext(empty);
            }
            else
                setFirstEmpty(empty);
            if (next != null)
            {
                empty.setNext(next);
                next.setPrev(empty);
            }
        }
    }

    /**
     * Merge empty blocks together to form bigger blocks. e1 must be resident
     * before e2 physically.
     * 
     * @param e1
     * @param e2
     * @param fwd
     */
    private FSDEntry mergeEmptyBlocks(FSDEntry e1, FSDEntry e2, boolean fwd)
    {
        // e1 must start before e2. Merging happens only when e1 ends exactly where e2 begins and
        // the sum fits in an int. Forward, e1 absorbs e2 and the result is e2's old successor;
        // backward, e2 absorbs e1 and the result is e1's old predecessor. Without a merge, the
        // side that was examined is returned, which ends the caller's loop.
        if (e1 == null || e2 == null) return null;
        if (e1.getBlockOffset() > e2.getBlockOffset())
            throw fatal("BAF.0001.0042", new String[] { e1.toString(), e2.toString() });
        // Only adjacent blocks whose combined length fits in an int are merged
        if ((e1.getBlockOffset() + ((long) e1.getBlockLength())) == e2
                .getBlockOffset()
        && (((long) e1.getBlockLength()) + ((long) e2.getBlockLength()) <= Integer.MAX_VALUE)
        )
        {
            if (fwd)
            {
                FSDEntry next = e2.getNext();
                e1.setNext(next);
                if (next != null) next.setPrev(e1);
                e1.setBlockLength(e1.getBlockLength() + e2.getBlockLength());
                returnNullEntry(e2);
                return next;
            }
            FSDEntry prev = e1.getPrev();
            e2.setPrev(prev);
            if (prev != null) prev.setNext(e2);
            e2.setBlockLength(e1.getBlockLength() + e2.getBlockLength());
            e2.setBlockOffset(e1.getBlockOffset());
            returnNullEntry(e1);
            return prev;
        }
        if (fwd)
            return e2;
        else
            return e1;
    }

    /**
     * Given an array of data, allocate a set of blocks and write the data into
     * the blocks.
     */
    FSDEntry createDataChain(byte[] b) throws FSException
    {
        // Fails early when total free bytes are short, though free space may still be split across
        // holes. Each block asks for at most 65536 bytes, but allocDataBlock may return less, so
        // the loop advances by the length it actually got: 100000 bytes usually become blocks of
        // 65536 and 34464. An empty array returns null.
        FSDEntry first = null;
        FSDEntry ptr = null;
        FSDEntry prev = null;
        if (freeBytes < b.length)
        {
            throw error("BAF.0000.0027", new String[] {
                    "" + freeBytes, "" + b.length });
        }
        for (int remain = b.length, offset = 0; remain > 0;)
        {
            ptr = allocDataBlock(Math.min(remain, max_block_len));
            int blklen = ptr.getBlockLength();
            ptr.setPrev(prev);
            if (prev != null)
                prev.setNext(ptr);
            else
                first = ptr;
            try
            {
                ptr.data().writeData(0, b, offset, blklen);
            }
            catch (IOException e)
            {
                throw error("BAF.0000.0028");
            }
            remain -= blklen;
            offset += blklen;
            prev = ptr;
        }
        return first;
    }

    /**
     * Uses the default search limit of max_empty_seek holes.
     */
    private FSDEntry allocDataBlock(int size) throws FSException
    {
        return allocDataBlock(size, max_empty_seek);
    }

    /**
     * Allocate a new DataBlock of the passed size. This method takes into account
     * that block holes may not accommodate the requested size exactly.
     */
    private FSDEntry allocDataBlock(int size, int maxSeek) throws FSException
    {
        // First fit over at most maxSeek holes, remembering the largest one seen. If the list
        // ends, the largest hole is used and size shrinks to its length. If the limit is reached,
        // the hole reached is used even when it is smaller. A larger hole gives its front: asking
        // 400 from a hole at 10000 of length 1000 yields a block at 10000 of length 400, and the
        // hole stays in place at 10400 with length 600.
        synchronized (emptyLock)
        {
            FSDEntry prev = null;
            FSDEntry next = null;
            FSDEntry empty = FEE;
            FSDEntry largest = null;
            empty.enforceType(FSDEntry.TYPE_EMPTY);
            int count = 0;
            /*
             * Search up to maxSeek empty blocks for one that is large enough,
             * remembering the largest one seen
             */
            while (empty != null && empty.getBlockLength() < size && count++ < maxSeek)
            {
                next = empty.getNext();
                if (largest == null || empty.getBlockLength() > largest.getBlockLength())
                    largest = empty;
                if (next != null) empty = next;
                else empty = null;
            }
            if (empty == null)
            {
                if (largest == null) throw error("BAF.0000.0029");
                empty = largest;
                size = empty.getBlockLength();
            }
            if (empty.getBlockLength() > size)
            {
                // Taking the front keeps the hole's place in the offset-ordered list valid,
                // because its offset only grows.
                FSDEntry nblock = getNullEntry();
                nblock.setBlockLength(size);
                nblock.setPrev((FSDEntry) null);
                nblock.setNext((FSDEntry) null);
                nblock.setBlockOffset(empty.getBlockOffset());
                empty.setBlockOffset(empty.getBlockOffset() + size);
                empty.setBlockLength(empty.getBlockLength() - size);
                empty = nblock;
            }
            else
            {
                // A hole that fits exactly is unlinked whole, moving the head when needed. The
                // only remaining hole cannot be taken, so the empty list always keeps a head.
                boolean reset = (empty == FEE);
                prev = empty.getPrev();
                next = empty.getNext();
                if ((next == null && prev == null)) throw error("BAF.0000.0030");
                if (prev != null)
                {
                    if (reset)
                    {
                        setFirstEmpty(prev);
                        reset = false;
                    }
                    prev.setNext(next);
                }
                if (next != null)
                {
                    if (reset) setFirstEmpty(next);
                    next.setPrev(prev);
                }
                empty.setNext((FSDEntry) null);
                empty.setPrev((FSDEntry) null);
                empty.incRef();
            }
            empty.setType(FSDEntry.TYPE_DATA);
            empty.data().state.set(InfoState.NEW);
            // Free bytes drop by the length actually handed out, which may flag a new data extent.
            changeFreeBytes(-empty.getBlockLength());
            return empty;
        }
    }

    private void setFirstNull(FSDEntry fne)
    {
        // Null is fatal; the index field changes together with FNE so a superblock write records
        // the new head.
        if (fne == null) throw fatal("BAF.0001.0043");
        fne.enforceType(FSDEntry.TYPE_NULL);
        FNE = fne;

        firstNullEntry = fne.getIndex();
    }

    private void setFirstEmpty(FSDEntry fee)
    {
        // Same rule for the empty list head.
        if (fee == null) throw fatal("BAF.0001.0044");
        fee.enforceType(FSDEntry.TYPE_EMPTY);
        FEE = fee;

        firstEmptyEntry = fee.getIndex();
    }

    private void changeFreeBytes(long diff)
    {
        freeBytes += diff;
        // During quiesce work the check is skipped, so a new extent's own allocations cannot
        // request yet another one.
        if (!inQuiesceProcessing && freeBytes < minimumFree)
        {
            dataExtentRequired = true;
            quiesceWorkToDo = true;
        }
    }

    private void changeFreeEntries(long diff)
    {
        freeEntries += diff;
        // Index growth is only requested while fewer than indexMaxExtents segments exist.
        if (freeEntries < minimumIndexFree && idxSegOffsets.length < indexMaxExtents)
        {
            indexExtentRequired = true;
            quiesceWorkToDo = true;
        }
    }

    void createHashIndex(FSDEntry dirRoot) throws FSException, IOException
    {
        // Only root directories get a tree. A hash node is made for every directory node, the
        // nodes are sorted by hash value, and the tree is built from the sorted array; its top is
        // stored on the directory.
        if (dirRoot.getType() != FSDEntry.TYPE_DIR_ROOT) return;
        int ix = 0;
        int nodes = 0;
        FSDEntry dirNode;
        for (dirNode = dirRoot.getFirstDirNode(); dirNode != null; dirNode = dirNode
                .getNext())
            nodes++;
        if (nodes > 0)
        {
            FSDEntry[] hashNodes = new FSDEntry[nodes];
            for (dirNode = dirRoot.getFirstDirNode(); dirNode != null; dirNode = dirNode
                    .getNext())
            {
                hashNodes[ix] = newHashNode(dirNode);
                ix++;
            }
            Arrays.sort(hashNodes, FSDEntry.sortByHashValue);
            ix = organizeBinTree(hashNodes, 0, hashNodes.length);
            dirRoot.setDirHashNode(hashNodes[ix]);
        }
    }

    FSDEntry newHashNode(FSDEntry dirNode) throws FSException, IOException
    {
        try
        {
            // The hash node comes from the null list and is linked both ways with its directory
            // node. A missing key is hashed as the empty string.
            FSDEntry hashNode = getNullEntry();
            hashNode.setType(FSDEntry.TYPE_HASH_NODE);
            hashNode.setParentHashNode(null);
            hashNode.setHashDirNode(dirNode);
            dirNode.setDirHashNode(hashNode);
            FSDEntry keyNode = dirNode.getKey();
            String keyString;
            if (keyNode != null)
                keyString = (String) keyNode.readAllData();
            else
                keyString = "";
            hashNode.setHashValue(getTreeKey(keyString));
            return hashNode;
        }
        catch (FSDataCoderException e)
        {
            // The coder failure from reading the key is wrapped with message BAF.0000.0022.
            throw new FSException("BAF.0000.0022", "Exception during newHashCode:", e); // messageResId=BAF.0000.0022
        }
    }

    private int getTreeKey(Object key)
    {
        // Multiplies the key's hashCode by a fixed constant with int overflow. Equal keys always
        // get equal values, but different keys can collide, which is why equal values are handled
        // throughout.
        int h = key.hashCode();
        h *= 0x72598637;
        return h;
    }

    private int organizeBinTree(FSDEntry[] array, int offset, int length)
    {
        // The middle element becomes the subtree root, moved left while its neighbour has the same
        // value, so every equal value ends up in the right subtree. Values [1,3,3,5] pick index 1
        // (value 3), giving left [1] and right [3,5]. Returns the chosen root's index.
        int relTop = length / 2;
        int absTop = relTop + offset;
        while (relTop > 0
                && array[absTop].getHashValue() == array[absTop - 1].getHashValue())
        {
            absTop--;
            relTop--;
        }
        int lenLeft = relTop;
        if (lenLeft > 0)
        {
            int i = organizeBinTree(array, offset, lenLeft);
            array[absTop].setLeftHashNode(array[i]);
            array[i].setParentHashNode(array[absTop]);
        }
        else
            array[absTop].setLeftHashNode(array[absTop]);
        int lenRight = length - relTop - 1;
        if (lenRight > 0)
        {
            int i = organizeBinTree(array, absTop + 1, lenRight);
            array[absTop].setRightHashNode(array[i]);
            array[i].setParentHashNode(array[absTop]);
        }
        else
            array[absTop].setRightHashNode(array[absTop]);
        return absTop;
    }

    void addHashNode(FSDEntry dirRoot, FSDEntry dirNode) throws FSException, IOException
    {
        int side = 0;
        FSDEntry hashTop;
        // Does nothing when the directory has no tree yet.
        if ((hashTop = dirRoot.getDirHashNode()) == null) return;
        FSDEntry hashNode = newHashNode(dirNode);
        int hashValue = hashNode.getHashValue();
        FSDEntry node1 = null;
        FSDEntry node2;
        for (node2 = hashTop; node2 != null;)
        {
            int i = node2.getHashValue();
            if (hashValue < i)
                side = -1;
            else if (hashValue > i)
                side = 1;
            else
                side = 0;
            if (side == 0) break;
            node1 = node2;
            if (side < 0)
                node2 = node2.getLeftHashNode();
            else
                node2 = node2.getRightHashNode();
        }
        // No equal value was found, so the new node is attached as a leaf under the last node
        // visited, on the side of the last comparison.
        if (node2 == null)
        {
            if (side < 0)
                node1.setLeftHashNode(hashNode);
            else
                node1.setRightHashNode(hashNode);
            hashNode.setParentHashNode(node1);
        }
        else
        {
            // An equal value exists. The code walks back through the directory node's predecessors
            // for one with the same hash; if found, the new node is put right after that node's
            // hash node in the right-linked run. Otherwise the new node takes the found node's
            // place, with the found node as its right child, and inherits the found node's left
            // subtree.
            FSDEntry dirNode1 = dirNode;
            do
                dirNode1 = dirNode1.getPrev();
            while (dirNode1 != null
                    && dirNode1.getDirHashNode().getHashValue() != hashValue);
            if (dirNode1 != null)
            {
                node1 = dirNode1.getHashNode();
                node2 = node1.getRightHashNode();
                node1.setRightHashNode(hashNode);
                hashNode.setParentHashNode(node1);
                hashNode.setRightHashNode(node2);
                if (node2 != null) node2.setParentHashNode(hashNode);
            }
            else
            {
                node1 = node2.getParentHashNode();
                FSDEntry node3 = node2.getLeftHashNode();
                if (node1 == null)
                    dirRoot.setDirHashNode(hashNode);
                else
                {
                    int i = node1.getHashValue();
                    if (hashValue < i)
                        node1.setLeftHashNode(hashNode);
                    else
                        node1.setRightHashNode(hashNode);
                    hashNode.setParentHashNode(node1);
                }
                hashNode.setRightHashNode(node2);
                node2.setParentHashNode(hashNode);
                hashNode.setLeftHashNode(node3);
                if (node3 != null) node3.setParentHashNode(hashNode);
                node2.setLeftHashNode(null);
            }
        }
    }

    void removeHashNode(FSDEntry dirRoot, FSDEntry dirNode)
    {
        // Binary-tree delete by child count: a leaf is cut off, and a single child is lifted into
        // its place. With two children, the leftmost node of the right subtree takes the deleted
        // node's place and inherits its left subtree. That node also inherits its right subtree
        // unless it was the right child itself. The hash entry is then released and returned to
        // the null list.
        int childCount = 0;
        FSDEntry hashNode = dirNode.getHashNode();
        if (hashNode == null) return;
        FSDEntry parentNode = hashNode.getParentHashNode();
        FSDEntry lChildNode = hashNode.getLeftHashNode();
        FSDEntry rChildNode = hashNode.getRightHashNode();
        if (lChildNode != null) childCount++;
        if (rChildNode != null) childCount++;
        switch (childCount)
        {
        case 0:
            if (parentNode == null)
                dirRoot.setDirHashNode(null);
            else if (parentNode.getLeftHashNode() == hashNode)
                parentNode.setLeftHashNode(null);
            else
                parentNode.setRightHashNode(null);
            break;
        case 1:
            FSDEntry node1 = (lChildNode != null) ? lChildNode : rChildNode;
            if (parentNode != null)
            {
                if (parentNode.getLeftHashNode() == hashNode)
                    parentNode.setLeftHashNode(node1);
                else
                    parentNode.setRightHashNode(node1);
            }
            else
                dirRoot.setDirHashNode(node1);
            node1.setParentHashNode(parentNode);
            break;
        default:
            for (node1 = hashNode.getRightHashNode();;)
            {
                FSDEntry node2 = node1.getLeftHashNode();
                if (node2 == null)
                {
                    node2 = node1.getParentHashNode();
                    FSDEntry node3 = node1.getRightHashNode();
                    if (parentNode != null)
                    {
                        if (parentNode.getLeftHashNode() == hashNode)
                            parentNode.setLeftHashNode(node1);
                        else
                            parentNode.setRightHashNode(node1);
                        node1.setParentHashNode(parentNode);
                        node1.setLeftHashNode(lChildNode);
                        lChildNode.setParentHashNode(node1);
                    }
                    else
                    {
                        dirRoot.setDirHashNode(node1);
                        node1.setParentHashNode(null);
                        node1.setLeftHashNode(lChildNode);
                        lChildNode.setParentHashNode(node1);
                    }
                    if (node1 != rChildNode)
                    {
                        if (node2 != null) node2.setLeftHashNode(node3);
                        if (node3 != null) node3.setParentHashNode(node2);
                        node1.setRightHashNode(rChildNode);
                        rChildNode.setParentHashNode(node1);
                    }
                    dirNode.setHashNode(null);
                    hashNode.decRef();
                    returnNullEntry(hashNode);
                    return;
                }
                node1 = node2;
            }
        }
        dirNode.setHashNode(null);
        hashNode.decRef();
        returnNullEntry(hashNode);
    }

    FSDEntry firstHashNode(FSDEntry dirRoot, String s)
    {
        // Descends by value and stops at the first node with an equal value; since equals sit to
        // the right, this is the start of the run. Returns null when no node matches.
        FSDEntry hashNode = dirRoot.getDirHashNode();
        int value = getTreeKey(s);
        while (hashNode != null)
        {
            int value1 = hashNode.getHashValue();
            if (value == value1)
                break;
            else if (value < value1)
                hashNode = hashNode.getLeftHashNode();
            else
                hashNode = hashNode.getRightHashNode();
        }
        return hashNode;
    }

    FSDEntry lastHashNode(FSDEntry dirRoot, String s)
    {
        // Finds the first match and then follows right links while the value stays equal,
        // returning the last node of that run; null when nothing matches.
        FSDEntry hashNode = dirRoot.getDirHashNode();
        int value = getTreeKey(s);
        while (hashNode != null)
        {
            int value1 = hashNode.getHashValue();
            if (value == value1)
                for (FSDEntry nextNode = hashNode;;)
                {
                    nextNode = nextNode.getRightHashNode();
                    if (nextNode == null || nextNode.getHashValue() != value)
                        return hashNode;
                    hashNode = nextNode;
                }
            if (value < value1)
                hashNode = hashNode.getLeftHashNode();
            else
                hashNode = hashNode.getRightHashNode();
        }
        return hashNode;
    }

    FSDEntry nextHashNode(FSDEntry hashNode)
    {
        // The next node in a run of equal values is the right child, but only while its value is
        // the same; otherwise null.
        FSDEntry nextNode = hashNode.getRightHashNode();
        if (nextNode != null && hashNode.getHashValue() != nextNode.getHashValue())
            nextNode = null;
        return nextNode;
    }

    FSDEntry previousHashNode(FSDEntry hashNode)
    {
        // Steps back to the parent only when it has the same value.
        FSDEntry nextNode = hashNode.getParentHashNode();
        if (nextNode != null && hashNode.getHashValue() != nextNode.getHashValue())
            nextNode = null;
        return nextNode;
    }

    /**
     * Cache from entry index to a soft reference on a single FSDEntry. The collector may clear a
     * reference, but the table keeps it until notify removes it, and readers wait during that gap.
     */
    private final class Hash
    {
        private IntHashtable hash;

        Hash()
        {
            hash = new IntHashtable();
        }

        FSDEntry find(int index)
        {
            // Returns null when the index is not cached. A cached reference whose referent is gone
            // is polled every 150 ms until notify removes it or a live entry appears.
            for (Ent ref = null;;)
            {
                synchronized (hash)
                {
                    ref = (Ent) hash.get(index);
                }
                if (ref == null) return null;
                FSDEntry e = (FSDEntry) ref.get();
                if (e != null) return e;
                synchronized (this)
                {
                    try
                    {
                        wait(150);
                    }
                    catch (InterruptedException ee)
                    {
                    }
                }
            }
        }

        void kill()
        {
            // Gives every still-live cached entry index -1.
            synchronized (hash)
            {
                for (Enumeration e = hash.elements(); e.hasMoreElements();)
                {
                    Ent ref = (Ent) e.nextElement();
                    if (ref != null)
                    {
                        FSDEntry ent = (FSDEntry) ref.get();
                        if (ent != null) ent.setIndex(-1);
                    }
                }
            }
        }

        FSDEntry loadEntry(int index)
        {
            try
            {
                // The read holds the dev lock because all index reads and writes share the device
                // position; any failure becomes fatal.
                FSDEntry e = new FSDEntry(FSData.this, index);
                synchronized (dev)
                {
                    e.readFromIndex();
                }
                return e;
            }
            catch (Exception e)
            {
                throw fatal(e);
            }
        }

        FSDEntry get(int index)
        {
            // A miss loads and inserts while holding the table lock, so two threads cannot create
            // two objects for one index. A hit whose referent is cleared waits up to 150 ms in
            // Ent.getEntry and then retries, until notify removes the stale reference and a reload
            // takes its place.
            for (int i = 0;; i++)
            {
                Ent ref;
                FSDEntry ent;
                synchronized (hash)
                {
                    ref = (Ent) hash.get(index);
                    if (ref == null)
                    {
                        ent = loadEntry(index);
                        ref = new Ent(ent);
                        hash.put(index, ref);
                    }
                    else
                        ent = null;
                }
                if (ref != null) ent = ref.getEntry();
                if (ent != null) return ent;
            }
        }

        void notify(FSDEntry entry)
        {
            // Removes the reference only if it was made for this same entry object, compared by
            // hashCode, so a stale release cannot drop a newer load. reset wakes any waiting
            // readers. An index missing from the table only causes a warning.
            int index = entry.getIndex();
            Ent ref = null;
            synchronized (hash)
            {
                if ((ref = (Ent) hash.get(index)) != null)
                {
                    if (ref.hash != entry.hashCode()) return;
                    hash.remove(index);
                    ref.reset();
                }
                else
                    warning("BAF.0000.0047", new String[] { "" + hs(index),
                            "" + hs(entry.hashCode()), entry.toString() });
            }
        }

        // ------------------------------------------------------------------------

        private final class Ent
            extends SoftReference
        {
            /**
             * clear becomes true once the reference has been cleared or reset, after which
             * getEntry stops waiting; hash is the entry's hashCode when the reference was made.
             */
            private volatile boolean clear = false;
            private int hash;

            Ent(FSDEntry entry)
            {
                super(entry);
                hash = entry.hashCode();
            }

            public String toString()
            {
                return "Ent:hc=" + hs(hash) + " " + clear + ":" + get();
            }

            /**
             * Also marks the reference reset and wakes waiters, so readers do not keep waiting on
             * a cleared referent.
             */
            public void clear()
            {
                synchronized (this)
                {
                    super.clear();
                    reset();
                }
            }

            void reset()
            {
                synchronized (this)
                {
                    clear = true;
                    notifyAll();
                }
            }

            FSDEntry getEntry()
            {
                // Returns the live entry, or null after waiting up to 150 ms when the referent is
                // gone but the reference has not been reset.
                FSDEntry e = (FSDEntry) get();
                synchronized (this)
                {
                    if (e == null)
                    {
                        if (!clear) try
                        {
                            wait(150);
                        }
                        catch (Exception ex)
                        {
                            throw fatal(ex);
                        }
                        return null;
                    }
                    else
                        return e;
                }

            }
        }
    }

    private void addDataExtent()
    {
        // Runs in its own transaction finished with commitTXN1, which does not start further
        // quiesce work. The flag is cleared before the work, and any failure is fatal.
        if (!dataExtentRequired) return;
        try
        {
            dataExtentRequired = false;
            startTXN();
            createDataExtent();
            txn.commitTXN1();
        }
        catch (TransactionException e)
        {
            throw fatal(e);
        }
        catch (FSException e)
        {
            throw fatal(e);
        }
        catch (IOException e)
        {
            throw fatal(e);
        }
    }

    private void createDataExtent() throws FSException, IOException
    {
        FSDEntry entry;
        // Refuses to go past dataMaxExtents. The new extent gets the current physical length plen,
        // and its space starts at plen * (dataExtents - 1) after the count is raised, so with 100
        // MB extents the third one starts at 200 MB. Each new hole is made as a DATA entry from
        // the null list and then freed, so returnEmpty links it in offset order and merges it
        // where it meets existing free space.
        if (dataExtents >= dataMaxExtents) throw error("BAF.0000.0031");
        long plen = dev.getPhysicalDeviceLength();
        IBlockDevice nibd = bdg.createIBlockDevice(plen);
        dev.addDevice(nibd);
        devLength = dev.getLength();
        dataExtents++;
        int count = Math.max(((int) (plen / Integer.MAX_VALUE)), 1);
        int sz = (int) Math.min(plen, Integer.MAX_VALUE);
        if (count == 1)
            log("addEmpty", "writing 1 empty entry of " + css(sz) + " bytes");
        else
            log("addEmpty", "writing " + count + " empty entries of " + css(sz)
                    + " bytes each");
        long blockOffset = plen * (dataExtents - 1);
        for (int i = 0; i < count; i++)
        {
            entry = getNullEntry();
            entry.decRef();
            entry.setBlockOffset(blockOffset);
            entry.setBlockLength(sz);
            entry.setType(FSDEntry.TYPE_DATA);
            returnEmpty(entry);
            blockOffset += sz;
        }
    }

    private void addIndexExtent()
    {
        // Unlike the data case, the flag is cleared only after the segment is in place.
        if (!indexExtentRequired) return;
        try
        {
            createIndexExtent();
            indexExtentRequired = false;
        }
        catch (TransactionException e)
        {
            throw fatal(e);
        }
        catch (FSException e)
        {
            throw fatal(e);
        }
        catch (IOException e)
        {
            throw fatal(e);
        }
    }

    /**
     * Adds a new index segment, allocated from the data space, and puts its
     * entries onto the null list. The work is split over several transactions.
     */
    private void createIndexExtent() throws FSException, IOException, TransactionException
    {
        // Builds the segment in five committed steps. It takes exactly idxEntries * 23 bytes from
        // the data space (1000 entries need 23000) and registers the offset so the new indexes
        // resolve. It then clears the segment's entry 0 and writes entries 1 to idxEntries - 1 as
        // a NULL chain. Next it links the segment from the previous segment's entry 0 and releases
        // the allocation's index entry. Finally the chain is spliced onto the null list.
        int iFirst = 0;
        int iLast = 0;
        FSDEntry e;
        FSDEntry e1;
        FSDEntry e2;
        FSDEntry e3;
        int extents = idxSegOffsets.length;
        if (extents >= indexMaxExtents) throw error("BAF.0000.0032");
        int blockLen = idxEntries * 23;
        // Allocate the space for the new segment
        startTXN(); //#1 (start)
        // No search limit, and the block must be exactly the segment length, since a shorter hole
        // cannot hold the segment.
        e = allocDataBlock(blockLen, Integer.MAX_VALUE);
        if (e.getBlockLength() != blockLen)
        throw error("BAF.0000.0033");
        long offset = e.getBlockOffset();
        addIndexSegment(offset);
        txn.commitTXN1(); //#1 (end)
        // Clear the first entry of the new segment
        startTXN(); //#2 (start)
        int ixNew = extents * idxEntries;
        e3 = getEntry(ixNew);
        e3.setInt1(0);
        e3.setInt2(0);
        e3.setInt3(0);
        e3.setInt4(0);
        e3.setInt5(0);
        e3.setType(FSDEntry.TYPE_NULL);
        e3.clearRef();
        dev.syncData();
        txn.commitTXN1(); //#2 (end)

        // set all the entries as null entries
        startTXN(); //#3
        // A scratch entry writes every slot of the new segment directly. Slots 1 to n-1 are
        // chained by neighbouring indexes with null ends, and slot 0 stays out of the chain.
        e2 = new FSDEntry(this, 0, true);
        e2.setType(FSDEntry.TYPE_NULL);
        e2.setIndex(ixNew);
        e2.getState().change(InfoState.LOGGED);
        e2.writeToIndex();
        ixNew++;
        for (int i = 1; i < idxEntries; i++)
        {
            e2.setIndex(ixNew);
            if (i == 1)
            {
                iFirst = ixNew;
                e2.setPrev((FSDEntry) null);
            }
            else
            {
                e2.setPrevIndex(ixNew - 1);
            }
            if (i == idxEntries - 1)
            {
                iLast = ixNew;
                e2.setNext((FSDEntry) null);
            }
            else
            {
                e2.setNextIndex(ixNew + 1);
            }
            e2.getState().change(InfoState.LOGGED);
            e2.writeToIndex();
            ixNew++;
        }
        dev.syncData();
        txn.commitTXN1(); //#3 end

        // Point the previous segment's meta entry at the new segment and free
        // the block entry that held the allocation
        startTXN(); //#4
        e3.setType(FSDEntry.TYPE_NULL);
        // The previous segment's entry 0 takes fields from the allocation entry e;
        // bootIndexSegments follows that entry to find this segment on the next mount. Entry e
        // then goes back to the null list while its bytes stay allocated to the segment.
        e1 = getEntry((extents - 1) * idxEntries);
        e1.setType(FSDEntry.TYPE_NULL);
        e1.setInt1(e.getInt1());
        e1.setPrev(FNE);
        e1.setNext((FSDEntry) null);
        e1.setInt4(e.getInt4());
        e1.setInt5(e.getInt5());
        e.decRef();
        returnNullEntry(e);
        txn.commitTXN1(); //#4 end
        // Put the new entries onto the null list
        startTXN(); //#5
        FSDEntry eFirst = getEntry(iFirst);
        FSDEntry eLast = getEntry(iLast);
        synchronized (nullLock)
        {
            eLast.setNext(FNE);
            FNE.setPrev(eLast);
            setFirstNull(eFirst);
            // Adds idxEntries - 1 free entries, because slot 0 of the segment is not on the null
            // list.
            changeFreeEntries(idxEntries - 1);
        }
        txn.commitTXN1(); //#5 end
    }

    void addIndexSegment(long offset)
    {
        // Ignores an offset that is already registered, so a repeated call adds nothing.
        int extents = idxSegOffsets.length;
        for (int i = 0; i < extents; i++)
            if (idxSegOffsets[i] == offset) return;
        long[] newArray = new long[extents + 1];
        System.arraycopy(idxSegOffsets, 0, newArray, 0, extents);
        newArray[extents] = offset;
        idxSegOffsets = newArray;
    }

    /**
     * Adds a hash tree for each directory that requested one and does not have
     * a tree yet.
     */
    private void addHashTrees()
    {
        // Takes directories from the end of the queue one at a time, building each tree in its own
        // transaction. A directory is skipped if it is no longer a root, has no nodes or already
        // has a hash node. Any failure is fatal.
        try
        {
            for (;;)
            {
                FSDEntry dir;
                synchronized (dirsNeedingHashTree)
                {
                    int size = dirsNeedingHashTree.size();
                    if (size == 0) return;
                    dir = (FSDEntry) dirsNeedingHashTree.elementAt(size - 1);
                    dirsNeedingHashTree.remove(size - 1);
                }
                if (dir.getType() == FSDEntry.TYPE_DIR_ROOT && dir.getFirstDirNode() != null
                        && dir.getHashNode() == null)
                {
                    startTXN();
                    createHashIndex(dir);
                    txn.commitTXN1();
                }
            }
        }
        catch (TransactionException e)
        {
            throw fatal(e);
        }
        catch (FSException e)
        {
            throw fatal(e);
        }
        catch (IOException e)
        {
            throw fatal(e);
        }
    }

    void requestHashIndex(FSDEntry dirRoot)
    {
        synchronized (dirsNeedingHashTree)
        {
            // Queues the directory once, only while it has no tree, but always sets the quiesce
            // flag.
            if (dirRoot.getDirHashNode() == null && !dirsNeedingHashTree.contains(dirRoot))
                dirsNeedingHashTree.addElement(dirRoot);
            quiesceWorkToDo = true;
        }
    }

    private void doQuiesceWork()
    {
        // Data space is added before index space and hash trees, since a new index segment is
        // itself allocated from data space.
        addDataExtent();
        addIndexExtent();
        addHashTrees();
    }

    public String toString()
    {
        // Hex summary of the list heads, offsets and free counters for logs.
        return hs(firstEmptyEntry) + " " + hs(firstNullEntry) + " " + hs(logOffset)
                + " " + hs(metaOffset) + " " + hs(dataOffset) + " " + hs(freeEntries)
                + " " + hs(freeBytes);
    }

    //
    // TXN Class
    //

    /**
     * TXN is a class that manages multiple threads wishing to participate in a
     * transaction.
     */
    public final class TXN
        implements ITransaction
    {
        /**
         * A TXN groups the threads that share one commit. Its constructor snapshots the list
         * heads, their indexes, the free counters, the extent counts and the device length, which
         * abort restores and writeSuperBeforeImage writes to the log.
         */
        private int txnID;
        private int members;
        private boolean aborted;
        private boolean nomore;
        private Vector tc;
        private FSDEntry sFEE;
        private FSDEntry sFNE;
        private int sfirstEmptyEntry;
        private int sfirstNullEntry;
        private long sFB;
        private int sFE;
        private short sdataExtents;
        private short slogExtents;
        private long sdevLength;

        TXN(int id)
        {
            txnID = id;
            members = 0;
            aborted = false;
            nomore = false;
            tc = new Vector(3);
            sFEE = FEE;
            sFNE = FNE;
            sfirstEmptyEntry = firstEmptyEntry;
            sfirstNullEntry = firstNullEntry;
            sFB = freeBytes;
            sFE = freeEntries;
            sdataExtents = dataExtents;
            slogExtents = logExtents;
            sdevLength = devLength;
        }

        /**
         * Joins the current TXN; no further members may join once the limit
         * is reached.
         */
        synchronized void join()
        {
            // Reaching max_open_txns members closes the transaction to further joins.
            members++;
            if (members >= max_open_txns) nomore = true;
        }

        /**
         * This method determines if the transaction can still be joined.
         */
        synchronized boolean canJoin()
        {
            // Joining only happens in multiTXN mode, and only before the member limit or commit
            // start and without an abort.
            return multiTXN && !nomore && !aborted;
        }

        /**
         * Method used to write out the current TXN.
         */
        public synchronized String toString()
        {
            // Reports id, member count, state and current thread for diagnostics.
            return "txn{id=" + txnID + " num=" + members
                    + (aborted ? " aborted" : " ok") + " thr=" + Debuggable.ctn() + "}";
        }

        /**
         * Completes this member's part of the transaction and then performs any
         * pending quiesce work while new transactions are held back.
         */
        public boolean commitTXN() throws TransactionException
        {
            // After this member's part, quiesce work runs with the gate reset so new callers of
            // startTXN wait; the quiesce work's own startTXN calls skip the gate through
            // inQuiesceProcessing. The loop repeats while that work raised the flag again. Returns
            // false if the transaction was aborted.
            commitTXN1();
            while (quiesceWorkToDo)
            {
                quiesceWorkToDo = false;
                synchronized (quiesceGate)
                {
                    inQuiesceProcessing = true;
                    quiesceGate.semReset();
                }
                doQuiesceWork();
                inQuiesceProcessing = false;
                quiesceGate.semPost();
            }
            return !aborted;
        }

        /*
         * Completes one member's part; the last member commits or rolls back
         * the transaction.
         */
        private void commitTXN1() throws TransactionException
        {
            // Sets nomore first so nobody joins a transaction that is finishing. Every member but
            // the last lowers the count and waits; with three members the first two drop it to 2
            // and 1 and wait, and the third commits. The last member commits, or on abort rolls
            // back and restores the snapshot, then wakes the others.
            boolean notify = false;
            synchronized (this)
            {
                nomore = true;
                try
                {
                    if (members == 0)
                    {
                        throw new TransactionException("BAF.0001.0045", BUNDLE,
                                new String[] { toString() }, "Transaction has no members:{2}");
                    }
                    if (members > 1)
                    {
                        members--;
                        wait();
                    }
                    else
                    {
                        if (!aborted)
                        {

                            for (Enumeration e = tc.elements(); e.hasMoreElements();)
                                ((ITransactionResource) e.nextElement()).txnCommitted();
                            log.commit();
                            validate("endTXN");
                        }
                        else
                        {
                            // Rollback notifies resources, undoes the log and restores the
                            // snapshot values, then rewrites and syncs the short superblock so the
                            // disk matches.
                            for (Enumeration e = tc.elements(); e.hasMoreElements();)
                                ((ITransactionResource) e.nextElement()).txnAborted();
                            log.rollback();
                            setFirstEmpty(sFEE);
                            setFirstNull(sFNE);
                            freeEntries = sFE;
                            freeBytes = sFB;
                            dataExtents = sdataExtents;
                            logExtents = slogExtents;
                            devLength = sdevLength;
                            synchronized (dev)
                            {
                                superWriteShort();
                                dev.syncData();
                            }
                            validate("abortTXN");
                        }
                        notify = true;
                        members--;
                        notifyAll();
                    }
                }
                catch (TransactionException e)
                {
                    throw e;
                }
                catch (Exception e)
                {
                    throw new TransactionException(e);
                }
            }

            // txnLock is taken only after leaving this TXN's monitor, so the two monitors are
            // never held in the reverse of startTXN's order, which takes txnLock and then join.
            if (notify)
            {
                synchronized (txnLock)
                {
                    txn = null;
                    txnLock.notifyAll();
                }
            }
        }

        /** Write super before image to log device. */
        void writeSuperBeforeImage(IBlockDevice dev) throws IOException
        {
            // Puts the snapshot into the staging fields and writes them at the log device's
            // current position; nothing is written if the snapshot length is not positive.
            tempfirstEmptyEntry = sfirstEmptyEntry;
            tempfirstNullEntry = sfirstNullEntry;
            tempfreeEntries = sFE;;
            tempfreeBytes = sFB;
            tempdataExtents = sdataExtents;
            templogExtents = slogExtents;
            tempdevLength = sdevLength;
            superTempWriteLog(dev);
        }

        /**
         * Marks the current transaction as aborted and completes it.
         */
        public void abortTXN() throws TransactionException
        {
            // Marks the whole transaction aborted, so the last member to finish rolls back every
            // member's work; calling it with no members throws.
            synchronized (this)
            {
                if (members < 1)
                {
                    throw new TransactionException("BAF.0000.0048", BUNDLE,
                            new String[] { toString() }, "Transaction has no members:{2}");
                }
                aborted = true;
            }
            commitTXN();
        }

        public void joinTXN(ITransactionResource cur) throws TransactionException
        {
            // The resource is told the outcome when the last member commits or aborts.
            tc.addElement(cur);
            cur.txnJoin(this);
        }

        int getTxnID()
        {
            return txnID;
        }
    }

    /**
     * Class is a cache entry for a FSData instance.
     */
    class FSDataCacheEntry
    {
        /**
         * Pairs an instance with its signature; matches compares the instance by identity and the
         * signature by value.
         */
        FSData _fs;
        long _sig;
        
        public FSDataCacheEntry(FSData fsdata, long s)
        {
            _fs = fsdata;
            _sig = s;
        }
        
        boolean matches(FSData f, long s)
        {
            return ((f == _fs) && (s == _sig));
        }
    }

    /**
     * Class is a handler thread which removes and handles free FSDEntry nodes.
     */
    class FreeCacheHandler
      extends Thread
    {
        /**
         * Queue filled by putCacheNode and drained by run. One semaphore post per node wakes the
         * thread, and nodes are taken from the end, newest first.
         */
        private ArrayList freeCachedNodes = new ArrayList(100);
        private CountingSemaphore sem = new CountingSemaphore();
        private boolean done = false;

        void putCacheNode(FSDEntry ent)
        {
            synchronized (freeCachedNodes)
            {
                freeCachedNodes.add(ent);
            }
            sem.semPost();
        }

        /**
         * Returns null when the queue is empty, for example after shutdown has cleared it.
         */
        FSDEntry getCacheNode()
        {
            FSDEntry ent = null;
            synchronized (freeCachedNodes)
            {
                int sz = freeCachedNodes.size();
                if (sz > 0)
                {
                    ent = (FSDEntry) freeCachedNodes.get(sz - 1);
                    freeCachedNodes.remove(sz - 1);
                }
            }
            return ent;
        }

        public void run()
        {
            // Exceptions from the semaphore wait are ignored. shutdown posts once so the loop can
            // see done, while any Throwable ends the thread with its message printed.
            FSDEntry ent = null;
            try
            {
                while (!done)
                {
                    try
                    {
                        sem.semWait();
                    }
                    catch (Exception ex)
                    {
                    }
                    if (done) break;
                    ent = getCacheNode();
                    if (ent != null)
                    {
                        handleCacheNode(ent);
                    }
                }
            }
            catch (Throwable e)
            {
                System.out.println(Thread.currentThread().getName() + ":" + e.getMessage());
            }
        }

        public void handleCacheNode(FSDEntry ent)
        {
            // Entries of an unmounted or replaced instance are dropped. Dummy entries are skipped,
            // and a non-returnable one is reported but still processed. Logged index data is
            // written, and for data blocks the logged block contents too, before the entry leaves
            // the cache.
            if ( !mounted )
            	return;
            if ( ! isFSDataActive( ent.getCacheSig() ) )
                return;
            try
            {
                if (ent.isDummy())
                {
                    return;
                }
                else if (!ent.isReturnable())
                {
                    System.out.println("NOT RETURNABLE in finalize" + ent.toString());
                    Thread.dumpStack();
                    warning("BAF.0000.0024", new String[] { ent.toString() });
                }
            }
            catch (Exception ex2)
            { // if we've been shut down, there is no need to throw
                if ( !mounted )
	            	return;
               System.out.println("handleCacheNode1: exception=" + ex2.getClass().getName()
                    + ":" + ex2.getMessage());
                throw fatal(ex2);
            }
            try
            {
                InfoState state = ent.getState();
                // The calls to getState whose results are not kept have no effect on the checks
                // here.
                ent.getState();
                if (state.matches(InfoState.LOGGED) 
                        && mounted)
                {
                    ent.writeToIndex();
                }
                if (ent.checkType(FSDEntry.TYPE_DATA))
                {
                    InfoState state2 = ent.data().state;
                    ent.getState();
                    if (state2.matches(InfoState.LOGGED))
                    {
                        ent.data().writeData();
                    }
                }
            }
            catch (Exception ex)
            {
                if ( !mounted )
	            	return;
                ex.printStackTrace();
                System.out
                        .println("handleCacheNode2: exception=" + ex.getClass().getName()
                                + ":" + ex.getMessage());
                throw fatal(ex);
            }
            try
            {
            	releaseEntry(ent);
            }
            catch (Exception ex3)
            {
                if ( mounted )
                	return;
                System.out
                        .println("handleCacheNode3: exception=" + ex3.getClass().getName()
                                + ":" + ex3.getMessage());
                throw fatal(ex3);
            }
        }

        void shutdown()
        {
            // Pending nodes are discarded without being written, and one post wakes the thread so
            // it sees done.
            done = true;
            freeCachedNodes.clear();
            sem.semPost();
        }
    }
}
