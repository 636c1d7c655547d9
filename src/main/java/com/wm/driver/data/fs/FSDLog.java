/*
 * Keeps the transaction log as a ring of at least three log regions, each on its own block device,
 * linked through nextLog with head as the region being written and tail as the oldest region whose
 * records have not yet been applied to storage. Construction opens the regions, replays them
 * unless initLog is set, then wipes and re-initializes every region. During use, addToDirty
 * collects entries changed in the current unit of work. commit writes them to head, moving to the
 * next region when one fills, and rollback restores their backups. When head catches up with tail,
 * rotateLog applies the oldest regions' records to storage to free them.
 */
package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * All state changes after construction go through synchronized methods, so commit, rollback,
 * addToDirty and rotateLog never interleave on one instance.
 */
public class FSDLog extends Debuggable {
  @Override
  public int getDebugMask() {
    return MSK_LOG;
  }

  protected FSData fs;
  protected FSDLogRegion head;
  /**
   * The region where recovery or flushing begins; rotateLog moves it forward after applying its
   * records.
   */
  private FSDLogRegion tail;
  /**
   * Entries changed in the current unit of work, each keyed by itself, so adding the same entry
   * again keeps a single table slot.
   */
  protected Hashtable dirty;
  /**
   * Entries gathered by region replay that are still waiting to be written to storage; after
   * construction it is empty again.
   */
  protected Hashtable pending;
  protected long logSpace;
  /**
   * Largest estimated unit of work that addToDirty accepts; set at the end of init.
   */
  private long maxLUWsize;
  /**
   * Running estimate of the bytes the current unit of work will take in the log; commit and
   * rollback reset it to LUW_OVERHEAD.
   */
  private long currentLUWsize;
  static final int s_size = 128;
  static final int s_magic = 0x3c6c9ccc;
  protected boolean logClosed = false;
  private static final int LUW_OVERHEAD = 72;

  FSDLog(FSData fs, IBlockDevice[] logs, boolean initLog) throws IOException, FSException {
    this(fs, logs, initLog, LOG_MIN);
  }

  FSDLog(FSData fs, IBlockDevice[] logs, boolean initLog, int logLevel) throws IOException, FSException {
    this.fs = fs;
    dirty = new Hashtable();
    pending = new Hashtable();
    setLogLevel(logLevel);
    init(logs, initLog);
    // Entries that recovery collected but did not write are discarded, because no SYNC record
    // confirmed them.
    if (pending.size() > 0) {
      if (LOG(LVL_INF))
        log(LVL_INF, "skipTXN", pending.size() + " entries uncommitted");
      pending.clear();
    }
    logClosed = false;
  }

  long getLogSpace() {
    return logSpace;
  }

  /**
   * Walks the ring once, starting at head. Each region writes a CLOSE record if it is open, then
   * its device is closed. A second call returns at once.
   */
  synchronized void close() throws IOException, FSException {
    if (logClosed)
      return;

    logClosed = true;

    FSDLogRegion ptr = head;
    do {
      ptr.close();
      ptr.getIBlockDevice().close();
      ptr = ptr.nextLog();
    } while (head != ptr);
  }

  boolean inDirtyTable(FSDEntry e) {
    return dirty.get(e) != null;
  }

  void init(IBlockDevice[] dev, boolean initLog) throws IOException, FSException {
    long smallest = -1;

    // The ring needs at least three regions; rotateLog relies on head, tail and at least one
    // region between them.
    if (dev.length < 3)
      throw new FSException("BAF.0000.0004", new String[] { "" + dev.length }, "A minimum of three log segments required only {2} found");

    logSpace = 0;

    FSDLogRegion reg[] = new FSDLogRegion[dev.length];
    for (int i = 0; i < dev.length; i++) {
      long logLen = dev[i].getLength();
      reg[i] = new FSDLogRegion(fs, dev[i], initLog, getLogLevel());
      // Region ids are 1-based and follow device order; they are assigned before any sort so the
      // second sort can restore that order.
      reg[i].regionid = (short) (i + 1);
      // Tracks the shortest device, because every region must be able to hold a maximum-size block
      // plus 100 bytes of record overhead.
      smallest = smallest < 0 ? logLen : Math.min(smallest, logLen);
      logSpace += logLen;
    }

    if (smallest < FSData.max_block_len + 100)
      throw fs.fatal("BAF.0001.0054", new String[] { "" + smallest, "" + FSData.max_block_len });

    if (fs.dbversion == 2) {
      // For dbversion 2, regions are replayed in the order they were last initialized, which is
      // the order of their sequence ids.
      Arrays.sort(reg, new Comparator() {
        public int compare(Object o1, Object o2) {
          FSDLogRegion r1 = (FSDLogRegion) o1;
          FSDLogRegion r2 = (FSDLogRegion) o2;
          if (r1.getSeqID() > r2.getSeqID())
            return 1;
          if (r1.getSeqID() < r2.getSeqID())
            return -1;
          return 0;
        }
      });
    }

    // recreate the pointers...

    head = reg[0];
    tail = head;

    FSDLogRegion ptr = head;
    for (int i = 1; i < reg.length; i++) {
      ptr.setNextLog(reg[i]);
      ptr = reg[i];
    }
    ptr.setNextLog(head);

    // scan the transaction logs and perform recovery

    if (!initLog) {
      fs.superTempClear();
      fs.superReadLogRegionId();
      boolean skipdone = false;
      boolean done = false;
      int next = FSDLogRegion.SKIP_LUW;
      // For dbversion 3, the superblock holds the 1-based id of the region where replay must
      // start, which is why it is reduced by one to index reg.
      if (fs.dbversion == 3) {
        tail = reg[fs.offlineLogRegionId - 1];
        head = tail;
      }
      while (true) {
        if (tail.isValidLog()) {
          // The state returned by one region is passed into the next. SKIP_LUW ignores records
          // until the first SYNC, which yields SKIP_LUW_DONE.
          next = tail.processOffline(pending, next);
          switch (next) {
          case FSDLogRegion.SKIP_LUW_DONE:
            skipdone = true;
            break;
          // Reaching the end of valid records stops replay. The exception is later dbversions when
          // no SYNC has been seen yet: the next region then starts skipping again.
          case FSDLogRegion.INIT_END_OF_LOG:
            if (fs.dbversion == 2)
              done = true;
            else if (skipdone)
              done = true;
            else
              next = FSDLogRegion.SKIP_LUW;
            break;
          }

          if (done)
            break;
        }
        tail = tail.nextLog();
        // Replay also stops after every region has been visited once.
        if (head == tail)
          break;
      }

      // Once replay has run, the recovered superblock is written and synced while holding the
      // device's monitor.
      synchronized (fs.dev) {
        fs.superTempRead();
        fs.superWriteShort();
        fs.dev.syncData();
      }
    }

    // Restores device order so that, for dbversion 2, reg[0] is again the first device before all
    // regions are re-initialized.
    if (fs.dbversion == 2) {
      Arrays.sort(reg, new Comparator() {
        public int compare(Object o1, Object o2) {
          FSDLogRegion r1 = (FSDLogRegion) o1;
          FSDLogRegion r2 = (FSDLogRegion) o2;
          if (r1.regionid > r2.regionid)
            return 1;
          if (r1.regionid < r2.regionid)
            return -1;
          return 0;
        }
      });

      // recreate the pointers...

      head = reg[0];
      tail = head;

      ptr = head;
      for (int i = 1; i < reg.length; i++) {
        ptr.setNextLog(reg[i]);
        ptr = reg[i];
      }
      ptr.setNextLog(head);
    }

    // re-initialize each log region

    long time = System.currentTimeMillis();
    // Each region gets a distinct sequence id (time, time+1, and so on). Only the first region
    // starts with a SYNC record, and the superblock records region 1 as the replay start.
    for (int i = 0; i < reg.length; i++) {
      reg[i].setOpen(false);
      reg[i].initialize(time + i, (i == 0));
      if (i == 0) {
        fs.offlineLogRegionId = 1;
        fs.superWriteLogRegionId();
      }
    }

    head = reg[0];
    tail = head;

    fs.setLogExtents((short) reg.length);
    // reserve per-region overhead plus an average region; small values may cause fatal("BAF.0001.0055")
    maxLUWsize = logSpace
        - (reg.length * (64 + 64 + 13)
            + 13 + logSpace / reg.length);
  }

  synchronized void commit() {
    try {
      if (logClosed)
        return;

      if (dirty.size() == 0)
        return;

      // The buffered enumeration lets commitTXN push back an entry that did not fit, so the retry
      // after rotateLog resumes with that same entry.
      BufferedEnumeration toFlush = new BufferedEnumeration(dirty.elements());

      // Moves to a fresh region early when fewer than 100 bytes remain, so the super before-image
      // always fits.
      if (head.getRemaining() < 100) {
        rotateLog();
      }

      head.writeSuperBeforeImage();

      // Each failed attempt closes the full region; rotateLog moves head on and the remaining
      // entries go into the next region.
      while (!head.commitTXN(toFlush))
        rotateLog();

      // release backup resources for all dirty entries ...

      Enumeration e = dirty.elements();
      // Backups are released only after the SYNC record has been synced, so a failure before this
      // point can still be rolled back.
      while (e.hasMoreElements()) {
        FSDEntry ent = (FSDEntry) e.nextElement();
        ent.clearBackup();
      }

      // ... and clear the dirty table
      dirty.clear();
      currentLUWsize = LUW_OVERHEAD;

      // force fs master pointer update
      synchronized (fs.dev) {
        fs.superWriteShort();
        fs.dev.syncData();
      }
    } catch (Exception e) {
      // Any failure while committing is turned into a fatal error, and the dirty table is left as
      // it was.
      throw fs.fatal(e);
    }
  }

  synchronized void rollback() {
    if (logClosed)
      return;

    // revert to previous state...

    Enumeration e = dirty.elements();
    // Only entries holding a backup are reverted; entries without one keep their current state.
    while (e.hasMoreElements()) {
      FSDEntry ent = (FSDEntry) e.nextElement();
      if (ent.hasBackup())
        ent.revertToBackup();
    }

    // and clear the dirty table...
    dirty.clear();
    currentLUWsize = LUW_OVERHEAD;
  }

  synchronized void addToDirty(FSDEntry entry) {
    if (logClosed)
      return;
    dirty.put(entry, entry);
    long datalen = 0;
    // The size estimate is one log entry record (36 bytes), plus, for a data entry, 4 bytes and
    // the data length. For example, 100 bytes of data add 140. Adding the same entry again adds to
    // the estimate again.
    if (entry.getType() == FSDEntry.TYPE_DATA)
      datalen = 4 + entry.data().getLength();
    currentLUWsize += FSDLogRegion.log_ent_size + datalen;
    // Once the estimate reaches the limit, the whole unit of work is rolled back before the fatal
    // error is thrown.
    if (currentLUWsize >= maxLUWsize) {
      rollback();
      throw fs.fatal("BAF.0001.0055");
    }
  }

  void printLogs() {
    FSDLogRegion ptr = tail;
    do {
      // When head equals tail, the region is labeled as tail.
      if (ptr == tail)
        log("tail", ptr);
      else if (ptr == head)
        log("head", ptr);
      else
        log("log", ptr);
      ptr = ptr.nextLog();
    } while (ptr != tail);
  }

  synchronized void rotateLog() throws IOException {
    // Closing writes a CLOSE record to the finished region before head moves on.
    head.close();
    head = head.nextLog();

    int next = FSDLogRegion.SKIP_LUW;
    // The ring is full: head has reached the oldest unflushed region, so records must be applied
    // to storage before it can be reused.
    if (head == tail) {
      // we're full!
      // so, first lets find a stop point, then start flushing.
      FSDLogRegion proc = head;
      do {
        // The state moves from SKIP_LUW to PROCESS_REGION at the first SYNC, to
        // PROCESS_REGION_DONE at that region's CLOSE, then to STOP_AT_SYNC. Scanning goes on into
        // later regions while entries are pending or no SYNC has yet ended the open unit.
        next = proc.processOnline(pending, next);
        switch (next) {
        case FSDLogRegion.SKIP_LUW_DONE:
          next = FSDLogRegion.PROCESS_REGION;
          break;
        case FSDLogRegion.PROCESS_REGION_DONE:
          next = FSDLogRegion.STOP_AT_SYNC;
          break;
        }
        if (pending.size() > 0 || next == FSDLogRegion.STOP_AT_SYNC)
          proc = proc.nextLog();
        // Wrapping around to tail means no SYNC was found to stop at, so the log cannot make room
        // for the current unit.
        if (proc == tail) {
          rollback();
          throw fs.fatal("BAF.0001.0055");
        }
      } while (pending.size() > 0 || next == FSDLogRegion.STOP_AT_SYNC);
      // The region where scanning stopped becomes the new tail. Every region from head up to it is
      // wiped, and the superblock is pointed at the new tail for later recovery.
      tail = proc;
      proc = head;
      boolean firstinit = true;
      long time = System.currentTimeMillis();
      while (proc != tail) {
        proc.initialize(time++, false);
        if (firstinit) {
          firstinit = false;
          fs.offlineLogRegionId = tail.regionid;
          fs.superWriteLogRegionId();
        }
        proc = proc.nextLog();
      }
    }
  }

  public String toString() {
    return
        "dirty=" + dirty.size() +
        " head(" + head + ')';
  }
}
