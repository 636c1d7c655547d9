package com.wm.driver.data.fs;

import com.wm.app.log.JournalLogManager;
import com.wm.app.log.JournalLogProducer;
import com.wm.util.text.Strings;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

/**
 * This class is used by FSData to check the integrity of the file system and
 * optionally attempt to repair it.
 *
 * The expected usage is as follows:
 *
 *   1. Check the properties to determine if a full check is to be performed.
 *       fsdata.fullConsistencyCheck=never|always|conditional
 *       fsdata.attemptRepair=true|false
 *
 *   2. Perform a level 1 check.
 *       - Looks for zero length datafiles other than the first one and
 *         deletes them if repairs are permitted.
 *
 *   3. Perform a level 2 check if requested.
 *       - Check the prev/next links, entry types and reference counts of the
 *         null, empty, key, data and dir chains.
 *       - Check for duplicate entries in a chain.
 *       - Check the entry types of the hash tree nodes.
 *       - Ensure each entry is in at most one chain and report entries that
 *         are in no chain.
 *       - Count the number of free bytes free = sum(empty entries) and
 *         compare it with the superblock.
 *
 *       Note: The entries are read and written directly on the device.
 *
 *   -. Attempt a repair of Level 2 failures:
 *       - Bad null/empty list entries and bad dir nodes are unlinked,
 *         orphaned null and empty entries are reattached.
 *       - After a repair the level 2 check is run again with
 *         attemptRepair=false.
 *       - Abort if any problems remain.
 *
 */

public class FSDCheckData
{
    // Messaging stuff
    //
    private static final int ERROR  = 1;
    private static final int INFO   = 3;

    private static final String LOG_BUNDLE = "com.wm.driver.data.fs.resources.FSDataLogMsgs";
    private static final int LOGMSG_FSDCHECK = 1;
    private static final int LOGMSG_FSDDEBUG = 3;
    private static final int LOGMSG_FSDFILEDELETED = 4;

    private static final int LOGMSG_7 = 7;
    private static final int LOGMSG_8 = 8;
    private static final int LOGMSG_9 = 9;

    private static final int LOGMSG_10 = 10;
    private static final int LOGMSG_11 = 11;
    private static final int LOGMSG_12 = 12;
    private static final int LOGMSG_13 = 13;
    private static final int LOGMSG_14 = 14;
    private static final int LOGMSG_15 = 15;
    private static final int LOGMSG_16 = 16;
    private static final int LOGMSG_17 = 17;
    private static final int LOGMSG_18 = 18;
    private static final int LOGMSG_19 = 19;

    private static final int LOGMSG_21 = 21;
    private static final int LOGMSG_22 = 22;

    private static final boolean LOG_NOMAJORINKEY = false;

    private static final String K_FULLCHECK = "fsdata.fullConsistencyCheck";
    private static final String K_REPAIR = "fsdata.attemptRepair";

    static JournalLogProducer _logPrd = null;
    static String _logComponentId = "BAF";
    static int _logMajorCode = 0;

    FSData _fs;
    DirectFSData _dfs;

    Vector _errors = new Vector();
    Properties _props = null;

    // Full check requested?
    // 0=none
    // 1=conditional
    // 2=always
    //
    int _fullCheck = 0;

    // Validates that an entry isn't in more than one chain
    //
    BitSet _entriesSeen;

    // Did any level2 problems occur?
    //
    boolean _attemptRepair = false;
    boolean _level2Error = false;
    boolean _level2Warning = false;
    boolean _repairAttempted = false;

    // Cumulative
    //
    long _entries = 0;

    /**
     * Ctor for the check object.
     */
    public FSDCheckData(FSData fs)
    {
        _fs = fs;
        _dfs = new DirectFSData();
    }

    /**
     * FSData calls this method to provide group properties to the
     * check object.
     */
    public void setProperties(Properties props)
    {
        _props = props;

        // check properties
        // always(2), conditional(1) or never(0)
        //
        String s = props.getProperty(K_FULLCHECK, "never");
        // Unrecognised values fall through to "never", so a misspelt setting turns the full check
        // off.
        if (s.equalsIgnoreCase("conditional"))
        {
            _fullCheck = 1;
        }
        else if (s.equalsIgnoreCase("always"))
        {
            _fullCheck = 2;
        }
        else
        {
            // Includes invalid values.
            //
            _fullCheck = 0;
        }

        // Are repairs permitted?
        //
        s = props.getProperty(K_REPAIR, "false");
        // Only "true", in any case, permits repairs. Any other value means no repairs.
        _attemptRepair = s.equalsIgnoreCase("true") ? true : false;
    }

    /**
     * FSData calls this method at runtime to make the locally determined
     * logging system available to the check object.
     */
    public static void setupLog(JournalLogManager logMan, String compId,
                                int majorCode)
    {
        _logPrd = logMan.createProducer();
        _logComponentId = compId;
        _logMajorCode = majorCode;
    }

    /**
     * Checks if there are any zero length datafiles and deletes them if
     * repairs are permitted.
     */
    public static void checkLevel1(Properties props)
        throws FSException
    {
        // We need a couple properties to get started.
        //
        String blockDevice = props.getProperty("fsdata.blockDevice", "RAF");
        String dbGroup = props.getProperty("fsdata.dbGroup", ".");
        String dbName = props.getProperty("fsdata.dbName", "FSD");

        // Are repairs permitted?
        //
        String s = props.getProperty(K_REPAIR, "false");
        boolean repair = s.equalsIgnoreCase("true") ? true : false;

        // Check the raw db files for correctness.
        //
        if (blockDevice == null || dbGroup == null)
            return;

        if (blockDevice.equals("RAF"))
        {
            // Any zero length files? Ignore the first one.
            //
            File dir = new File(dbGroup);
            // A null result, e.g. dbGroup is not a readable directory, ends the level 1 check
            // quietly.
            String s1[] = dir.list(new Filter(dbName + "data"));
            if (s1 == null)
                return;

            // The names are sorted lexically so index 0 is the lowest-named data file. Only that
            // file may be zero length without being deleted.
            Arrays.sort(s1);
            for (int i = 0; i < s1.length; i++)
            {
                File file = new File(dir, s1[i]);
                // A zero-length file after the first is only reported when repair is on, through
                // the deletion message. Otherwise it is left alone without a log entry.
                if (i > 0 && file.length() == 0)
                {
                    if (repair)
                    {
                        file.delete();
                        log(ERROR, LOGMSG_FSDFILEDELETED,
                        new String[]
                        {
                            s1[i]
                        },
                        "FSData zero length file deleted. {0}");
                    }
                }
            }
        }
    }

    static class Filter implements FilenameFilter
    {
        String startsWith;

        public Filter(String s)
        {
            startsWith = s;
        }

        public boolean accept(File dir, String name)
        {
            return name.startsWith(startsWith);
        }
    }

    /**
     * This is level 2 - invoked from FSData.
     */
    public void checkLevel2()
        throws FSException
    {
        checkLevel2A();
        if (_repairAttempted)
        {
            log(ERROR, LOGMSG_18, null,
                "Repair attempted - full check will be run again.");
            // The second pass only checks: repairs are switched off so it cannot loop on its own
            // fixes. The flag is put back to true, which is the only value it could have had for
            // _repairAttempted to be set.
            _attemptRepair = false;
            checkLevel2A();
            _attemptRepair = true;
        }
    }

    /**
     * This call performs the actual level 2 check work.
     */
    public void checkLevel2A()
        throws FSException
    {
        // Local
        //
        int lostEntries = 0;
        DirectFSDEntry dEntry;

        _entries = 0;
        _entriesSeen = new BitSet();
        _level2Error = false;
        _level2Warning = false;
        _repairAttempted = false;

        // Was db closed the last time it was opened.
        //
        boolean previouslyClosed = (_fs.closedFlag == 1);

        //
        // Check if we need to do anything. Reject invalid values of _fullCheck.
        //
        boolean runTests = false;
        if (_fullCheck == 2)
        {
            runTests = true;
        }
        else if (_fullCheck == 1)
        {
            // Conditional checks only run if the db wasn't closed properly.
            //
            if (!previouslyClosed)
            {
                runTests = true;
            }
        }
        if (!runTests)
        {
            return;
        }
        log(INFO, LOGMSG_FSDCHECK,
            new String[]{_fs.dbGroup + File.separator + _fs.dbName},
            "FSData full consistency check is being performed. Db:{0}");

        //
        // Check the lists
        //
        dEntry = _dfs.getEntry(_fs.getFirstNullEntry());
        listCheck(dEntry, "Null", FSDEntry.TYPE_NULL, false);

        dEntry = _dfs.getEntry(_fs.getFirstEmptyEntry());
        listCheck(dEntry, "Empty", FSDEntry.TYPE_EMPTY, false);

        // Entry 1 is the root dir. The whole dir, node, key and data tree is reached from it.
        checkDir(_dfs.getEntry(FSData.root_dir_entry));

        logDebug(6, "checkLevel2:  entries=" + _entries);

        // Seek out orphaned entries. The entries where offset % _entries
        // is 0 are ignored.
        //
        int totalEntries = _fs.getIdxEntries() * _fs.getIdxExtents();
        for (int i = 0; i < totalEntries; i++)
        {
            // Indices that are multiples of getIdxEntries() are never counted as orphans, so index
            // 0 of each extent is skipped. With 100 entries per extent and 3 extents, 300 indices
            // are scanned and 0, 100 and 200 are skipped.
            if (!_entriesSeen.get(i) && i % _fs.getIdxEntries() != 0)
                lostEntries++;
        }
        if (lostEntries > 0)
        {
            log(ERROR, LOGMSG_7,
                new String[]
                {
                    String.valueOf(lostEntries)
                },
                "{0} entrys not in any chain.");
            _level2Warning = true;

            // Try reparing.
            //
            if (_attemptRepair)
                recoverOrphans();
        }

        // Check FreeBytes
        //
        checkFreeBytes();

        // If a repair has been made, return and let the calling code
        // perform another check on the entries.
        //
        if (_repairAttempted)
            return;

        // Any failures?
        //
        if (_level2Error)
        {
            // An error outranks a warning. Orphans alone give only FSExceptionWarning.
            throw new FSException("BAF.0000.0102",
                "The FSData is damaged, see the journal log for details");
        }
        else if (_level2Warning)
        {
            throw new FSExceptionWarning("BAF.0000.0102",
                "The FSData is damaged, see the journal log for details");
        }
    }

    /**
     * Checks a simple list.
     *
     * @param ptr     First entry in the list to check.
     * @param list    List name used for messages.
     * @param type    Expected type of all the entries in the list.
     * @param refs    True if reference count must be greater than 0.
     *
     * @return        True if something got repaired.
     */
    private boolean listCheck(DirectFSDEntry ptr, String list, int type,
        boolean refs)
    {
        // Local
        //
        boolean repaired = false;
        Hashtable temp = new Hashtable();
        long count = 0;
        DirectFSDEntry prevPtr = null;
        int prevIndex = -1;

        // Check the prev/next pointers and duplicate references.
        //
        while (ptr != null)
        {
            // Index 0 marks the end of a chain. It also appears after a repair has copied a null
            // next entry into ptr.
            if (ptr.getIndex() == 0)
                break;
            _entries++;
            // An entry already seen means a cycle or a shared entry. Stopping here keeps a looped
            // chain from spinning forever; setEntrySeen has already flagged the error.
            if (setEntrySeen(ptr))
                break;

            // Tests.
            //
            if (ptr.getType() != type)
            {
                log(ERROR, LOGMSG_10,
                    new String[]
                    {
                        list,
                        "" + ptr.getType(),
                        "" + type,
                        ptr.toString()
                    },
                    "Entry in {0} list has wrong type. {1} != {2} {3}");

                if (_attemptRepair)
                {
                    repaired = repairBadEntry(ptr, prevPtr, type);
                    // ptr now holds the following entry and prevPtr is unchanged, so continuing
                    // re-checks the list from the splice point.
                    if (repaired)
                        continue;
                }
                _level2Error = true;
                break;
            }
            else if (ptr.getPrevIndex() != prevIndex)
            {
                log(ERROR, LOGMSG_9,
                    new String[]
                    {
                        list,
                        ptr.toString()
                    },
                           "Entry in {0} list has bad prev pointer. {1}");
                _level2Error = true;
                break;
            }
            else if ((temp.get(ptr) != null) && (ptr.getRefs() < 1))
            {
                log(ERROR, LOGMSG_11,
                    new String[]
                    {
                        list,
                        ptr.toString()
                    },
                           "Duplicate entry in {0} List. {1}");
                _level2Error = true;
                break;
            }

            // Make sure references are correct
            //
            if (refs)
            {
                if (ptr.getRefs() < 1)
                {
                    log(ERROR, LOGMSG_12,
                        new String[]
                        {
                            list,
                            ptr.toString()
                        },
                           "Entry in {0} list contains bad reference count. {1}");
                    _level2Error = true;
                    break;
                }
            }
            else
            {
                if (ptr.getRefs() > 0)
                {
                    log(ERROR, LOGMSG_12,
                        new String[]
                        {
                            list,
                            ptr.toString()
                        },
                           "Entry in {0} list contains bad reference count. {1}");
                    _level2Error = true;
                    break;
                }
            }

            // This check applies whatever the refs flag, so a negative count is always an error.
            if (ptr.getRefs() < 0)
            {
                log(ERROR, LOGMSG_12,
                    new String[]
                       {
                       list,
                       ptr.toString()
                       },
                       "Entry in {0} list contains bad reference count. {1}");
                _level2Error = true;
                break;
            }

            // Setup for next loop.
            //
            temp.put(ptr, ptr);
            prevPtr = ptr;
            prevIndex = ptr.getIndex();
            ptr = ptr.getNext();
            count++;
        }

        if (!_level2Error)
            logDebug(6, "listCheck: " + list + " c=" + count);
        return repaired;
    }

    /**
     * Asks the Null/Empty list checker to try a repair of an invalid entry.
     *
     * @return   True if a repair was made.
     */
    private boolean repairBadEntry(DirectFSDEntry ptr, DirectFSDEntry prevPtr,
                                   int type)
    {
        if (type == FSDEntry.TYPE_NULL)
            return repairBadNullEntry(ptr, prevPtr);
        else if (type == FSDEntry.TYPE_EMPTY)
            return repairBadEmptyEntry(ptr, prevPtr);
        else
            return false;
    }

    /**
     * Tries to repair a bad null list entry.
     *
     * @return   True if a repair was made.
     */
    private boolean repairBadNullEntry(DirectFSDEntry ptr,
                                       DirectFSDEntry prevPtr)
    {
        boolean repaired = false;
        DirectFSDEntry nextPtr = ptr.getNext();

        try
        {
            if (prevPtr == null)
            {
                if (nextPtr != null)
                {
                    _fs.firstNullEntry = nextPtr.getIndex();
                    nextPtr.setPrev(null);
                    nextPtr.write();
                }
                else
                {
                    _fs.firstNullEntry = 0;
                }
                log(ERROR, LOGMSG_22,
                    new String[]
                    {
                        ptr.toString()
                    },
                           "Bad NULL list entry removed. {0}");

                // Old entry is repaired.
                //
                ptr.copy(nextPtr);
                repaired = true;
            }
            else
            {
                prevPtr.setNext(nextPtr);
                prevPtr.write();
                if (nextPtr != null)
                {
                    nextPtr.setPrev(prevPtr);
                    nextPtr.write();
                }

                // Allow previous traversal and then re-test.
                //
                resetEntrySeen(ptr);

                log(ERROR, LOGMSG_22,
                    new String[]
                    {
                        ptr.toString()
                    },
                           "Bad NULL list entry removed. {0}");

                // Old entry is repaired. Same processing as repairBadXEntry
                // methods.
                //
                ptr.copy(nextPtr);
                repaired = true;
            }
        }
        catch (FSException ignore) {}

        if (repaired)
            _repairAttempted = true;
        return repaired;
    }
    /**
     * Tries to repair a bad empty list entry.
     *
     * @return   True if a repair was made.
     */
    private boolean repairBadEmptyEntry(DirectFSDEntry ptr,
                                        DirectFSDEntry prevPtr)
    {
        boolean repaired = false;
        DirectFSDEntry nextPtr = ptr.getNext();

        try
        {
            if (prevPtr == null)
            {
                if (nextPtr != null)
                {
                    _fs.firstEmptyEntry = nextPtr.getIndex();
                    nextPtr.setPrev(null);
                    nextPtr.write();
                }
                else
                {
                    // It may be possible to recover this, but for now
                    // leak'em.
                    //
                    _fs.firstEmptyEntry = 0;
                }
                log(ERROR, LOGMSG_8,
                    new String[]
                    {
                        ptr.toString()
                    },
                           "Bad EMPTY list entry removed. {0}");

                // Old entry is repaired.
                //
                ptr.copy(nextPtr);
                repaired = true;
            }
            else
            {
                prevPtr.setNext(nextPtr);
                prevPtr.write();
                if (nextPtr != null)
                {
                    nextPtr.setPrev(prevPtr);
                    nextPtr.write();
                }

                // Allow previous traversal and then re-test.
                //
                resetEntrySeen(ptr);

                log(ERROR, LOGMSG_8,
                    new String[]
                    {
                        ptr.toString()
                    },
                           "Bad EMPTY list entry removed. {0}");

                // Old entry is repaired. Same processing as repairBadXEntry
                // methods.
                //
                ptr.copy(nextPtr);
                repaired = true;
            }
        }
        catch (FSException ignore) {}

        if (repaired)
            _repairAttempted = true;
        return repaired;
    }

    /**
     * This method validates the root, hash and dir lists.
     *
     * @param dir      Dir entry for root of list or hash/dir subtree.
     * @return         True if the last checked node reported a repair.
     */
    private boolean checkDir(DirectFSDEntry dir)
        throws FSException
    {
        // Local
        //
        DirectFSDEntry node, nodeNext;
        boolean repaired = false;
        int iNodePrev, iNodeLast;
        long count = 0;

        // Validate dir object.
        //
        if (dir == null)
            return repaired;
        _entries++;
        setEntrySeen(dir);
        if (dir.getType() != FSDEntry.TYPE_DIR_ROOT)
        {
            log(ERROR, LOGMSG_10,
                new String[]
                   {
                   "" + dir.getType(),
                   "3",
                   dir.toString()
                   },
                           "Entry has wrong type. {0} != {1} {2}");
            _level2Error = true;
            return false;
        }

        // Do the hash tree
        //
        node = dir.getHashTree();
        if (node != null)
            checkTree(dir);

        // Seek out all nodes.
        //
        iNodePrev = -1;
        iNodeLast = dir.getLastDirNodeIndex();
        node = dir.getFirstDirNode();
        while (node != null)
        {
            // Tests.
            //
            if (iNodePrev != node.getPrevIndex())
            {
                log(ERROR, LOGMSG_9,
                    new String[]
                       {
                       "" + dir.getType(),
                       node.toString()
                       },
                           "Entry in {0} list has bad prev pointer. {1}");
                _level2Error = true;
                return false;
            }

            // Validate node and it's children.
            //
            nodeNext = node.getNext();
            boolean earlierError = _level2Error;
            _level2Error = false;
            repaired = checkNode(dir, node);
            // checkNode reports problems only through _level2Error, so the flag is read right
            // after the call. A nested checkDir that failed also lands here.
            if (_level2Error)
            {
                // Try to fix.
                //
                if (_attemptRepair)
                {
                    // nodeNext was read before removeNode changed the links. That pre-read value
                    // is what lets the walk continue past the removed node.
                    removeNode(dir, node);

                    // Allow traversal and then re-test.
                    //
                    resetEntrySeen(node.getKey());
                    resetEntrySeen(node.getData());
                    resetEntrySeen(node);
                    node = nodeNext;

                    // Refresh the entries changed by removeNode.
                    //
                    dir.read();
                    iNodeLast = dir.getLastDirNodeIndex();
                    if (node != null)
                        node.read();
                    // The node's error is dropped so that a repaired node does not end the check. The
                    // re-run in checkLevel2 decides whether anything is still wrong.
                    _level2Error = earlierError;
                    _repairAttempted = true;
                }
                else
                {
                    return false;
                }
            }
            else
            {
                // Setup for next loop.
                //
                _level2Error = earlierError;
                iNodePrev = node.getIndex();
                node = nodeNext;
                count++;
            }
        }

        // Validate Nodes list.
        //
        if (iNodeLast != iNodePrev)
        {
            log(ERROR, LOGMSG_21,
                new String[]
                {
                    dir.toString()
                },
                       "Dir entry has bad last node pointer. {0}");
            _level2Error = true;
            return false;
        }

        logDebug(6, "checkDir:  c=" + count);

        // Repaired if some node in the dir was repaired.
        //
        return repaired;
    }

    /**
     * Checks a node of a dir and its key and data entries. Problems set
     * _level2Error.
     *
     * @param root      Entry representing this directory list.
     * @param node      Node to check.
     * @return          True if a repair was done.
     */
    private boolean checkNode(DirectFSDEntry root, DirectFSDEntry node)
        throws FSException
    {
        // Local
        //
        boolean repaired = false;

        // Validate node object.
        //
        if (node == null)
            return repaired;
        _entries++;
        setEntrySeen(node);
        if (node.getType() != FSDEntry.TYPE_DIR_NODE)
        {
            log(ERROR, LOGMSG_10,
                new String[]
                {
                    "" + node.getType(),
                    "4",
                    node.toString()
                },
                           "Entry has wrong type. {0} != {1} {2}");
            _level2Error = true;
            return repaired;
        }

        // Check key and data objects.
        //
        DirectFSDEntry key = node.getKey();
        DirectFSDEntry data = node.getData();
        listCheck(key, "KeyBlocks", FSDEntry.TYPE_DATA, true);

        switch (data == null ? -1 : data.getType())
        {
        case FSDEntry.TYPE_DATA:
            repaired = listCheck(data, "DataBlocks", FSDEntry.TYPE_DATA, true);
            break;
        case FSDEntry.TYPE_DIR_ROOT:
            // Will check for refs, types etc.
            repaired = checkDir(data);
            break;
        default:
            log(ERROR, LOGMSG_13,
                new String[]
                {
                    (data == null) ? node.toString() : data.toString()
                },
                           "Data node has wrong type. {0}");
            _level2Error = true;
            break;
        }

        return repaired;
    }

    /**
     * Rebuilds the Nodes list chain after removing the specified node.
     *
     * @param root   Entry representing the dir that owns node.
     * @param node   Node that has something wrong with it.
     */
    private void removeNode(DirectFSDEntry root, DirectFSDEntry node)
        throws FSException
    {
        // Locals
        //
        DirectFSDEntry prev = null;
        DirectFSDEntry next = null;

        // If we're the first fix up that next.
        //
        if (node.getIndex() == root.getFirstDirNodeIndex())
        {
            next = node.getNext();
            root.setFirstDirNode(next);
            if (next != null)
                next.setPrev(null);
        }
        if (node.getIndex() == root.getLastDirNodeIndex())
        {
            prev = node.getPrev();
            root.setLastDirNode(prev);
            if (prev != null)
                prev.setNext(null);
        }

        // Fix up prev and next
        //
        if (prev == null && next == null)
        {
            prev = node.getPrev();
            next = node.getNext();
            if (prev != null)
                prev.setNext(next);
            if (next != null)
                next.setPrev(prev);
        }

        // Writes use writeNoSync. The caller re-reads dir and next straight afterwards, and a
        // later sync covers these writes.
        root.writeNoSync();
        if (prev != null)
            prev.writeNoSync();
        if (next != null)
            next.writeNoSync();
    }

    /**
     * @return True will force an attempt at repair.
     */
    private boolean checkTree(DirectFSDEntry ptr)
    {
        // Locals
        //
        boolean repaired = false;

        // Stack is used to avoid recursion.
        //
        Stack stack = new Stack();
        DirectFSDEntry left, right, node;

        node = ptr.getHashTree();
        while (true)
        {
            if (node == null)
            {
                if (stack.empty())
                    break;
                node = (DirectFSDEntry)stack.pop();
            }
            else
            {
                // A node is marked when first reached, so a link back to an ancestor still on
                // the stack ends the walk.
                //
                _entries++;
                if (setEntrySeen(node))
                    return repaired;

                // Setup for left traverse.
                //
                left = node.getLeftHashNode();
                if (left != null)
                {
                    stack.push(node);
                    node = left;
                    continue;
                }
            }

            // Validate node
            //
            if (node.getType() != FSDEntry.TYPE_HASH_NODE)
            {
                log(ERROR, LOGMSG_14,
                    new String[]
                    {
                        node.toString()
                    },
                           "Hash tree node has wrong type. {0}");
                _level2Error = true;
                return repaired;
            }

            // Move right
            //
            right = node.getRightHashNode();
            // Moving to a null right child makes the next round pop the nearest waiting ancestor.
            node = right;
        }

        return repaired;
    }

    /**
     * Go thru the empty list and verify that the number of free bytes is
     * correct.
     */
    private void checkFreeBytes()
    {
        // Locals
        //
        FSDEntry ptr = _fs.FEE;
        long free = 0;

        while (ptr != null)
        {
            free += ptr.getBlockLength();
            ptr = ptr.getNext();
        }

        // Check it.
        //
        if (free != _fs.getFreeBytes())
        {
            log(ERROR, LOGMSG_15,
                new String[]
                {
                    String.valueOf(free),
                    String.valueOf(_fs.getFreeBytes())
                },
                "Free byte count is wrong. {0} != {1}");
            _level2Error = true;
        }
        else
        {
            logDebug(6, "checkFreeBytes:  free=" + free);
        }
    }

    /**
     * This method walks the entry indicies looking for ones that aren't in a
     * chain. Orphaned null entries are appended to the null list and
     * orphaned empty entries are inserted into or merged with the empty list.
     */
    private void recoverOrphans()
        throws FSException
    {
        // Locals
        //
        DirectFSDEntry ptr, ptr1, ptrLastNull;
        int nullCount;
        long byteCount;
        int recoveredNulls;
        long recoveredBytes;
        int totalEntries;

        // Init
        //
        ptr1 = null;
        ptrLastNull = null;
        nullCount = 0;
        byteCount = 0;
        recoveredNulls = 0;
        recoveredBytes = 0;

        log(ERROR, LOGMSG_19, null,
            "Attempting to recover orphaned NULL and EMPTY entries.");

        try
        {
            // Walk the null and empty chains to count their entries and bytes.
            //
            if (_fs.firstNullEntry != 0)
            {
                ptr = _dfs.getEntry(_fs.firstNullEntry);
                while (ptr != null)
                {
                    nullCount++;
                    ptr1 = ptr;
                    ptr = ptr.getNext();
                }
                // ptrLastNull is the tail of the null chain, so recovered nulls are appended after
                // it. ptr1 is reused by the empty-chain walk below.
                ptrLastNull = ptr1;
            }
            if (_fs.firstEmptyEntry != 0)
            {
                ptr = _dfs.getEntry(_fs.firstEmptyEntry);
                while (ptr != null)
                {
                    // byteCount is the free space already on the empty chain. It is added to the
                    // recovered bytes to give the new superblock free-byte value.
                    byteCount += ptr.getBlockLen();
                    ptr1 = ptr;
                    ptr = ptr.getNext();
                }
            }

            // Loop through all offsets. Those where % _entries = 0 are ignored.
            //
            totalEntries = _fs.getIdxEntries() * _fs.getIdxExtents();
            for (int i = 0; i < totalEntries; i++)
            {
                // This uses the same skip rule as the orphan count in checkLevel2A. The two must
                // agree, or orphans get counted but not recovered, or the other way round.
                if (!_entriesSeen.get(i) && i % _fs.getIdxEntries() != 0)
                {
                    ptr = _dfs.getEntry(i);
                    if (ptr.getType() == FSDEntry.TYPE_NULL)
                    {
                        // The orphan is cleared before linking, so stale slots never reach the
                        // null chain.
                        ptr.reset();
                        if (ptrLastNull != null)
                        {
                            ptrLastNull.setNext(ptr);
                            ptrLastNull.writeNoSync();
                        }
                        else
                        {
                            // With no existing null chain, the first orphan found becomes its
                            // head.
                            _fs.firstNullEntry = ptr.getIndex();
                        }
                        ptr.setPrev(ptrLastNull);
                        ptr.setNext(null);
                        ptr.writeNoSync();

                        ptrLastNull = ptr;

                        recoveredNulls++;
                        _repairAttempted = true;
                    }
                    else if (ptr.getType() == FSDEntry.TYPE_EMPTY)
                    {
                        recoveredBytes += addEmptyToList(ptr);
                        _repairAttempted = true;
                    }
                }
            }

            // Update the superblock counts and sync.
            //
            if (recoveredNulls > 0)
            {
                // The superblock count is rebuilt from scratch as existing plus recovered. For
                // example, 40 chained nulls and 3 recovered gives freeEntries=43.
                _fs.freeEntries = nullCount + recoveredNulls;
                _fs.superWriteShort();
                // The entries were written without sync, so this one sync makes both the entries
                // and the superblock durable.
                _fs.dev.sync();
                log(ERROR, LOGMSG_16,
                    new String[]
                    {
                        String.valueOf(recoveredNulls)
                    },
                    "Orphaned NULLs recovered. {0}");
            }
            if (recoveredBytes > 0)
            {
                _fs.freeBytes = byteCount + recoveredBytes;
                _fs.superWriteShort();
                _fs.dev.sync();
                log(ERROR, LOGMSG_16,
                    new String[]
                    {
                        String.valueOf(recoveredBytes)
                    },
                    "Orphaned EMPTY entry bytes recovered. {0}");
            }
        }
        catch (IOException e)
        {
            throw new FSException(e.getMessage());
        }
    }

    /**
     * Repairs bytes lost that wouldn't otherwise being counted in the free
     * byte calc.
     */
    private long addEmptyToList(DirectFSDEntry e)
        throws FSException
    {
        // Init locals
        //
        DirectFSDEntry ePrev, eNext;
        ePrev = null;
        eNext = null;

        // Save these in case the initial entry is merged into another one.
        //
        long blockOffset = e.getBlockOffset();
        int blockLen = e.getBlockLen();

        // Find where insert or merge should happen.
        //
        if (_fs.firstEmptyEntry != 0)
        {
            DirectFSDEntry e1 = _dfs.getEntry(_fs.firstEmptyEntry);
            // The empty chain is ordered by ascending block offset. The walk stops at the first
            // entry at or past the orphan's offset; ePrev is the last one before it.
            while (e1.getBlockOffset() < blockOffset)
            {
                ePrev = e1;
                e1 = e1.getNext();
                if (e1 == null)
                    break;
            }
            eNext = e1;
        }

        // First check for a merge to the prev or next and attempt it. If
        // no merge insert into the list.
        //
        if (ePrev != null && blockOffset == (ePrev.getBlockOffset() +
                                             ePrev.getBlockLen()))
        {
            ePrev.setBlockLen(ePrev.getBlockLen() + blockLen);
            e.reset();

            // Clear the seen mark since this entry was merged into another
            // entry and has been nulled.
            //
            resetEntrySeen(e);
        }
        else if (eNext != null && (eNext.getBlockOffset() ==
                                   (blockOffset + e.getBlockLen())))
        {
            eNext.setBlockOffset(eNext.getBlockOffset() - blockLen);
            eNext.setBlockLen(eNext.getBlockLen() + blockLen);
            e.reset();
            resetEntrySeen(e);
        }
        else
        {
            // With no merge, the orphan is linked in place between ePrev and eNext, or becomes the
            // head when ePrev is null.
            if (ePrev == null)
                _fs.firstEmptyEntry = e.getIndex();
            else
                ePrev.setNext(e);

            e.setPrev(ePrev);
            if (eNext != null)
                eNext.setPrev(e);
            e.setNext(eNext);
        }

        // Write the changes.
        //
        if (ePrev != null)
            ePrev.writeNoSync();
        e.writeNoSync();
        if (eNext != null)
            eNext.writeNoSync();

        // The full original length is returned even when merged, because those bytes are now
        // counted on the chain either way.
        return blockLen;
    }

   /**
     * Sets the entry seen avoiding duplication of entries.
     *
     * @return True if the entry was already seen.
     */
    private boolean setEntrySeen(DirectFSDEntry ptr)
    {
        int index = ptr.getIndex();
        boolean ret = false;

        // A second visit to the same index, from any chain, is an error. The caller uses the true
        // result to stop walking.
        if (_entriesSeen.get(index))
        {
            log(ERROR, LOGMSG_17,
                new String[]
                {
                    "" + ptr
                },
                       "Entry is in multiple chains. {0}");
            _level2Error = true;
            ret = true;
        }
        else
        {
            // The BitSet grows as needed, so any non-negative index can be marked.
            _entriesSeen.set(index);
        }
        return ret;
    }

    /**
     * Clears the seen mark of an entry.
     */
    private void resetEntrySeen(DirectFSDEntry ptr)
    {
        if (ptr == null)
            return;
        int index = ptr.getIndex();
        _entriesSeen.clear(index);
    }

    //***********************************************************************
    // Logging routines
    //***********************************************************************

    private static void log(int level, int minorCode,
                            String[] parms, String dfltMsg)
    {
        if (_logPrd != null)
        {
            _logPrd.logEntry(LOG_BUNDLE, _logComponentId, _logMajorCode,
                             minorCode,
                             level, dfltMsg, parms, LOG_NOMAJORINKEY);
        }
        else
        {
            // When no log producer has been set up, messages go to standard output, formatted with
            // the default text.
            System.out.println(MessageFormat.format(dfltMsg, (Object[]) parms));
        }
    }

    private void logDebug(int levelPlus, String msg)
    {
        // Debug output is dropped entirely when there is no log producer.
        if (_logPrd != null)
            _logPrd.logEntry(LOG_BUNDLE, _logComponentId, _logMajorCode,
                             LOGMSG_FSDDEBUG,
                             (INFO + 1) + levelPlus,
                             "FSData debug. {0}:{1}",
                             new String[] {_fs.dbName, msg}, LOG_NOMAJORINKEY);
    }

    //***********************************************************************
    // Inner classes
    //***********************************************************************

    /**
     * Provides entries read directly from the device.
     */
    class DirectFSData
    {
        /**
         * You must provide the entry Index.
         */
        DirectFSDEntry getEntry(int index)
            throws FSException
        {
            DirectFSDEntry entry = new DirectFSDEntry(this, index);
            entry.read();
            return entry;
        }
    }

    /**
     * This object is just like a FSDEntry but it reads and writes from disk
     * on demand.
     *
     * Each navigation (next, prev, ...) reads a new object from disk, so two
     * objects can refer to the same entry; changes made through one are not
     * seen by the other until it is read again.
     */
    class DirectFSDEntry
    {
        // Methods return FSDEntry objects with this same DirectFSData
        //
        DirectFSData _dfs;

        // Index of this entry.
        //
        int _index;

        // This data from disk gets associated with my entry.
        //
        int _type;
        int _refs;
        int _slot1;
        int _slot2;
        int _slot3;
        int _slot4;
        int _slot5;

        DirectFSDEntry(DirectFSData dfs, int index)
        {
            _dfs = dfs;
            _index = index;
        }

        //
        // These get information stored on the data object itself.
        //
        int getIndex()
        {
            return _index;
        }
        int getType()
        {
            return _type;
        }
        int getRefs()
        {
            return _refs;
        }

        //
        // These are methods based on the definition on the data elem. A slot
        // that points to the entry itself means no reference.
        //
        DirectFSDEntry getHashTree()
        {
            return getRef(_slot1);
        }
        DirectFSDEntry getParentHashNode()
        {
            return getRef(_slot1);
        }
        DirectFSDEntry getLeftHashNode()
        {
            return getRef(_slot2);
        }
        DirectFSDEntry getRightHashNode()
        {
            return getRef(_slot3);
        }
        DirectFSDEntry getHashDirNode()
        {
            return getRef(_slot4);
        }
        DirectFSDEntry getPrev()
        {
            return getRef(_slot2);
        }
        DirectFSDEntry getNext()
        {
            return getRef(_slot3);
        }
        DirectFSDEntry getFirstDirNode()
        {
            return getRef(_slot4);
        }
        DirectFSDEntry getLastDirNode()
        {
            return getRef(_slot5);
        }
        DirectFSDEntry getKey()
        {
            return getRef(_slot4);
        }
        DirectFSDEntry getData()
        {
            return getRef(_slot5);
        }

        //
        // Returns ints - an index to yourself is returned as -1.
        //
        int getHashValue()
        {
            return _slot5;
        }
        int getPrevIndex()
        {
            // On disk, a link slot holding the entry's own index means "no link". These index
            // getters report that case as -1 so it can be compared with the -1 start value used by
            // the prev checks.
            return (_slot2 == _index) ? -1 : _slot2;
        }
        int getNextIndex()
        {
            return (_slot3 == _index) ? -1 : _slot3;
        }
        int getFirstDirNodeIndex()
        {
            return (_slot4 == _index) ? -1 : _slot4;
        }
        int getLastDirNodeIndex()
        {
            return (_slot5 == _index) ? -1 : _slot5;
        }
        int getBlockLen()
        {
            return _slot1;
        }
        void setBlockLen(int len)
        {
            _slot1 = len;
        }
        long getBlockOffset()
        {
            // The block offset is split across two slots, with the high 32 bits in _slot4 and the
            // low 32 bits in _slot5. The low half is masked so a negative _slot5 does not
            // sign-extend over the high half. For example, _slot4=1 and _slot5=-1 give 0x1FFFFFFFF
            // (8589934591), not -1.
            return (long)_slot4 << 32 | _slot5 & 0xFFFFFFFFL;
        }
        void setBlockOffset(long off)
        {
            // This is the inverse of getBlockOffset. Both halves must be written together or the
            // offset is split inconsistently across the slots.
            _slot4 = (int)(off >> 32 & 0xFFFFFFFFL);
            _slot5 = (int)(off & 0xFFFFFFFFL);
        }
        void setType(int t)
        {
            _type = t;
        }
        void copy(DirectFSDEntry e)
        {
            if (e == null)
            {
                reset();
                // A null source leaves index 0. listCheck treats index 0 as the end of a chain, so
                // the walk stops after a repair that removed the last entry.
                _index = 0;
            }
            else
            {
                // Copying the next entry, including its index, turns this object into that entry.
                // The list walk then re-tests from the entry that followed the removed one.
                _index = e._index;
                _type = e._type;
                _refs = e._refs;
                _slot1 = e._slot1;
                _slot2 = e._slot2;
                _slot3 = e._slot3;
                _slot4 = e._slot4;
                _slot5 = e._slot5;
            }
        }
        void setNext(DirectFSDEntry e)
        {
            // A null link is stored as the entry's own index, the same "no link" marker that
            // getRef and the index getters recognise.
            _slot3 = (e == null) ? _index : e._index;
        }
        void setPrev(DirectFSDEntry e)
        {
            _slot2 = (e == null) ? _index : e._index;
        }
        void setFirstDirNode(DirectFSDEntry e)
        {
            _slot4 = (e == null) ? _index : e._index;
        }
        void setLastDirNode(DirectFSDEntry e)
        {
            _slot5 = (e == null) ? _index : e._index;
        }
        void reset()
        {
            _type = 0;
            _refs = 0;
            _slot1 = 0;
            _slot2 = 0;
            _slot3 = 0;
            _slot4 = 0;
            _slot5 = 0;
        }

        /**
         * I/O routines.
         */
        void read()
            throws FSException
        {
            try
            {
                seek();
                // The field order and widths are 1 type byte, 2 ref bytes, then five ints, 23
                // bytes in all. They must match write() and writeNoSync() exactly, and the layout
                // FSData uses at getIndexPos.
                _type = _fs.dev.readByte();
                _refs = _fs.dev.readShort();
                _slot1 = _fs.dev.readInt();
                _slot2 = _fs.dev.readInt();
                _slot3 = _fs.dev.readInt();
                _slot4 = _fs.dev.readInt();
                _slot5 = _fs.dev.readInt();
            }
            catch (IOException e)
            {
                throw new FSException(e.getMessage());
            }
        }

        void write()
            throws FSException
        {
            try
            {
                seek();
                _fs.dev.writeByte(_type);
                _fs.dev.writeShort(_refs);
                _fs.dev.writeInt(_slot1);
                _fs.dev.writeInt(_slot2);
                _fs.dev.writeInt(_slot3);
                _fs.dev.writeInt(_slot4);
                _fs.dev.writeInt(_slot5);

                // sync here as things in the entries like blocklen and index
                // are critical for finding my data on a restart.
                //
                _fs.dev.sync();
            }
            catch (IOException e)
            {
                throw new FSException(e.getMessage());
            }
        }

        // Same as write() but without the sync.
        //
        void writeNoSync()
            throws FSException
        {
            try
            {
                seek();
                _fs.dev.writeByte(_type);
                _fs.dev.writeShort(_refs);
                _fs.dev.writeInt(_slot1);
                _fs.dev.writeInt(_slot2);
                _fs.dev.writeInt(_slot3);
                _fs.dev.writeInt(_slot4);
                _fs.dev.writeInt(_slot5);
            }
            catch (IOException e)
            {
                throw new FSException(e.getMessage());
            }
        }

        void sync()
            throws FSException
        {
            try
            {
                _fs.dev.sync();
            }
            catch (IOException e)
            {
                throw new FSException(e.getMessage());
            }
        }

        void seek()
            throws FSException
        {
            try
            {
                _fs.dev.setPosition(_fs.getIndexPos(_index));
            }
            catch (IOException e)
            {
                throw new FSException(e.getMessage());
            }
        }

        // Non-sequental reference
        //
        DirectFSDEntry getRef(int refIndex)
        {
            // A self-reference is the on-disk "no link" marker, so it ends a chain walk here.
            if (refIndex == _index)
                return null;
            DirectFSDEntry entry = new DirectFSDEntry(_dfs, refIndex);
            try
            {
                // Every navigation reads a fresh object from the device. Two objects for the same
                // index never share state, so after a write elsewhere the stale one must call
                // read() again.
                entry.read();
                return entry;
            }
            catch (FSException ignore)
            {
                // An unreadable entry is treated as no reference.
                //
                return null;
            }
        }

        public String toString()
        {
            StringBuffer s = new StringBuffer();
            s.append("<").append(hs(_index)).append(">");
            s.append(" ").append(FSDEntry.t(_type));
            s.append(" ").append("r").append(_refs);
            s.append(" ").append("*").append(hs(_slot1));
            s.append(" ").append("p").append(hs(_slot2));
            s.append(" ").append("n").append(hs(_slot3));
            s.append(" ").append("k").append(hs(_slot4));
            s.append(" ").append("d").append(hs(_slot5));
            return s.toString();
        }
    }

    /**
    * Formats v as an 8 character log string after converting it to hex.
    */
    public static String hs(int v)
    {
        // The value is left-padded with zeros to 8 hex digits, so 255 becomes "000000ff". A
        // negative value prints its full 8-digit two's-complement form.
        return Strings.lpad(Integer.toHexString(v), '0', 8);
    }

}
