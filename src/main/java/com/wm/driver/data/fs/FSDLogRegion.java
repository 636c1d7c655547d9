/*
 * Manages one log region on a block device. The region starts with a header of magic, creation
 * timestamp, signature and sequence id, followed by numbered records. Each record carries the
 * region's signature and the next running index, so a mismatch on either marks the end of valid
 * data. commitTXN appends one unit of work as entry and data records, then a SUPER record and a
 * SYNC record that ends the unit. processLog replays these records into entries and applies
 * complete units to storage. A region must be closed before initialize and open before commitTXN,
 * and initialize leaves it open.
 */
package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;
import com.wm.util.BasisIOException;

import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

final class FSDLogRegion extends Debuggable {
  private static final String BUNDLE = "com.wm.driver.data.fs.resources.FSDataExcpMsgs";

  @Override
  public int getDebugMask() {
    return MSK_LOG;
  }

  static final int s_magic = 0x1c2c3c4c;
  static final int data_magic = 0x9c9c9c9c;

  /**
   * 13 bytes is a record header with an entry index: signature 4, index 4, type 1, entry index 4.
   */
  static final int log_hdr_size = 13;
  static final int log_ent_size = 36;

  static final int max_read_cache = 10000;

  static final byte TYPE_ENTRY = 1;
  static final byte TYPE_DATA = 2;
  static final byte TYPE_SUPER = 3;
  static final byte TYPE_CLOSE = 4;
  static final byte TYPE_SYNC = 5;

  /**
   * Replay states passed between regions: skipping to the first SYNC, processing a region up to
   * its CLOSE, then stopping at the next SYNC. INIT_END_OF_LOG means the valid records ran out.
   */
  static final int SKIP_LUW = 1;
  static final int SKIP_LUW_DONE = 2;
  static final int PROCESS_REGION = 3;
  static final int PROCESS_REGION_DONE = 4;
  static final int STOP_AT_SYNC = 5;
  static final int STOP_AT_SYNC_DONE = 6;
  static final int INIT_END_OF_LOG = 7;

  private FSData fs;
  private IBlockDevice dev;
  private int logSig;
  private long logSeqID;
  private int logIndex;
  private long dataPos;
  private boolean validLog;
  private boolean open;
  private FSDLogRegion nextLog;
  private Random rand;
  /**
   * 1-based position of this region's device among the log devices.
   */
  short regionid;

  FSDLogRegion(FSData fs, IBlockDevice dev, boolean initLog, int logLevel) throws IOException, FSException {
    this.fs = fs;
    this.dev = dev;
    open = false;
    rand = new Random(System.currentTimeMillis());
    setLogLevel(logLevel);

    logIndex = 0;
    dev.setPosition(0);
    // A timestamp that differs from the file system's creation time rejects the device as a log of
    // some other store. For an invalid log, the signature and sequence id are forced to zero.
    validLog = dev.readInt() == s_magic;
    //check timestamp
    if (validLog && dev.readLong() != fs.getCreatedTimeStamp()) {
      throw new BasisIOException("BAF.0005.0094",BUNDLE);
    }
    logSig = dev.readInt() * (validLog ? 1 : 0);
    logSeqID = dev.readLong() * (validLog ? 1 : 0);
    // Records start right after the header; this position is where replay begins.
    dataPos = dev.getPosition();
  }

  void setNextLog(FSDLogRegion region) {
    nextLog = region;
  }

  void setOpen(boolean o) {
    open = o;
  }

  IBlockDevice getIBlockDevice() {
    return dev;
  }

  FSDLogRegion nextLog() {
    return nextLog;
  }

  long getSeqID() {
    return logSeqID;
  }

  int getSignature() {
    return logSig;
  }

  boolean isValidLog() {
    return validLog;
  }

  void close() throws IOException {
    if (open) {
      open = false;
      writeLogEntryHeader(TYPE_CLOSE);
      dev.syncData();
      // A position at or past the device length means the CLOSE record did not fully fit.
      if (dev.getPosition() >= dev.getLength() && LOG(LVL_ERR))
        log(LVL_ERR, "logRegClose", "past EOF! " + toString());
    }
  }

  private void openCheck() {
    if (!open)
      throw fs.fatal("BAF.0001.0052");
  }

  private void closeCheck() {
    if (open)
      throw fs.fatal("BAF.0001.0053");
  }

  /**
   * High-water mark of the device length and write position, so the next wipe covers every byte
   * ever written.
   */
  private long actualLogSize = 0L;

  void resetActualLogSize() {
    actualLogSize = 0L;
  }

  void initialize(long seqID, boolean first) throws IOException {
    closeCheck();

    int osig = logSig;
    logIndex = 0;
    int n = rand.nextInt();
    // A nonzero random change to the signature makes every record left from the previous pass fail
    // the signature check in processLog.
    logSig += (n == 0 ? 1 : n);
    logSeqID = seqID;

    if (dev.getLength() > actualLogSize)
      actualLogSize = dev.getLength();
    if (dev.getPosition() > actualLogSize)
      actualLogSize = dev.getPosition();

    // The region is zero-filled in 2 MiB chunks plus a remainder. For example, 5 MiB gives two
    // chunks and a 1 MiB remainder.
    long iseg = (actualLogSize / (2L * 1024 * 1024));
    long rmdr = actualLogSize - (iseg * (2L * 1024 * 1024));

    byte b[] = null;

    dev.setPosition(0);

    if (iseg > 0) {
      b = new byte[2 * 1024 * 1024];
      for (long i = 0; i < iseg; i++)
        dev.write(b);
    }
    if (rmdr > 0) {
      b = new byte[(int) rmdr];
      dev.write(b);
    }

    dev.syncData();
    b = null;
    dev.setPosition(0);

    // The header is 24 bytes: magic 4, timestamp 8, signature 4, sequence id 8.
    dev.writeInt(s_magic);
    dev.writeLong( fs.getCreatedTimeStamp());
    dev.writeInt(logSig);
    dev.writeLong(logSeqID);

    dataPos = dev.getPosition();

    if (first)
      writeLogEntryHeader(TYPE_SYNC);

    dev.syncData();

    open = true;

  }

  int processOnline(Hashtable items, int state) throws IOException {
    return processLog(items, false, state);
  }

  int processOffline(Hashtable items, int state) throws IOException {
    return processLog(items, true, state);
  }

  private int processLog(Hashtable items, boolean offline, int state) throws IOException {
    boolean done = false;

    // For dbversion 4 and later, collects the entries of the unit being read since the last SYNC.
    // They move to items only when that unit's SYNC is reached.
    Hashtable curitems = new Hashtable();

    FSDEntry dummy = new FSDEntry(fs, -1, true);

    // An open region first gets a CLOSE record, so a scan of it ends where writing stopped.
    close();

    logIndex = 0;

    dev.setPosition(dataPos);

    try {
      while (!done) {
        int l_sig = dev.readInt();
        int l_idx = dev.readInt();
        int l_typ = dev.readByte();

        // dbversion 3 headers carry a transaction id, which replay reads and ignores.
        if (fs.dbversion == 3)
          dev.readInt();

        if(fs.dbversion > 4 && !goodLogMagic()) {
          curitems.clear();
          state = INIT_END_OF_LOG;
          done = true;
          break;
        }

        // A wrong signature is stale data from an earlier pass. Before dbversion 4 every collected
        // entry is dropped; later versions drop only the unconfirmed unit.
        if (l_sig != logSig) {
          if (fs.dbversion < 4) {
            items.clear();
          } else {
            curitems.clear();
          }
          state = INIT_END_OF_LOG;
          done = true;
          break;
        }
        // The index is restored to the last valid value so that it reflects the records actually
        // accepted.
        if (l_idx != logIndex++) {
          logIndex--;
          if (fs.dbversion < 4) {
            items.clear();
          } else {
            curitems.clear();
          }
          state = INIT_END_OF_LOG;
          done = true;
          break;
        }

        switch (l_typ) {
        // an entry and it's associated data
        case TYPE_ENTRY:
        case TYPE_DATA:
          int e_idx = dev.readInt();
          if(fs.dbversion > 4  && !goodLogMagic()) {
            curitems.clear();
            state = INIT_END_OF_LOG;
            done = true;
            break;
          }
          Integer e_IDX = e_idx;

          // Offline, one fresh entry is kept per index and is filled from each record, so a later
          // record for the same index overwrites an earlier one.
          if (offline) {
            FSDEntry entry;
            if (fs.dbversion >= 4) {
              entry = (FSDEntry) curitems.get(e_IDX);
            } else {
              entry = (FSDEntry) items.get(e_IDX);
            }
            if (entry == null) {
              entry = new FSDEntry(fs, e_idx, true);
              if (fs.dbversion >= 4) {
                curitems.put(e_IDX, entry);
              } else {
                items.put(e_IDX, entry);
              }
            }
            dummy = entry;
          } else {
            // Online, record contents are read into the scratch entry only to move past them. The
            // entry queued for storage is the live one, or, if it is dirty in the current unit of
            // work, a copy reverted to its backup, so uncommitted changes are never flushed.
            dummy.setIndex(e_idx);
            FSDEntry entry = fs.findEntry(e_idx);
            if (entry != null) {
              if(fs.log.inDirtyTable(entry)) { //already updated
                FSDEntry e = new FSDEntry(entry);
                if (e.hasBackup()) {
                  e.revertToBackup();
                }
                e.forceLogState();

                if (fs.dbversion >= 4) {
                  curitems.put(e_IDX, e);
                } else {
                  items.put(e_IDX, e);
                }
              } else {
                if (fs.dbversion >= 4) {
                  curitems.put(e_IDX, entry);
                } else {
                  items.put(e_IDX, entry);
                }
              }
            }
          }

          if (l_typ == TYPE_ENTRY) {
            dummy.readFromLog(dev);
            if(fs.dbversion > 4 && !goodLogMagic()) {
              curitems.clear();
              state = INIT_END_OF_LOG;
              done = true;
              break;
            }
          } else {
            FSDEntry entry = dummy;
            entry.forceType(FSDEntry.TYPE_DATA);
            entry.data().readFromLog(dev);
            if(fs.dbversion > 4 && !goodLogMagic()) {
              curitems.clear();
              state = INIT_END_OF_LOG;
              done = true;
              break;
            }
          }
          break;

          // the super block
        case TYPE_SUPER:
          // The superblock is saved first so that a record failing its magic check can be undone.
          fs.saveSuperTemp();
          fs.superLogRead(dev,true);
          if(fs.dbversion > 4 && !goodLogMagic()) {
            curitems.clear();
            fs.restoreSuperTemp();
            state = INIT_END_OF_LOG;
            done = true;
            break;
          }
          break;

          // and that's all we need
        case TYPE_CLOSE:
          done = true;
          if (state == PROCESS_REGION)
            state = PROCESS_REGION_DONE;
          break;

          // explicitly tell the recovery process this is state safe
        case TYPE_SYNC:
          byte luwstatus = 0;
          if (fs.dbversion == 3) {
            luwstatus = dev.readByte();
            // Note: luwstatus => {0 = incomplete}|{1=complete}
          }

          // The first SYNC seen while skipping marks a clean unit boundary, so everything read
          // before it is dropped.
          if (state == SKIP_LUW) {
            if (!offline)
              state = PROCESS_REGION;
            else
              state = SKIP_LUW_DONE;
            items.clear();
            curitems.clear();
          } else {
            // The completed unit is committed: from dbversion 4 it joins items, to be written when
            // the region scan ends; older versions write it to storage at once.
            if (fs.dbversion >= 4) {
              for (Enumeration keys = curitems.keys(); keys.hasMoreElements();) {
                Integer k = (Integer) keys.nextElement();
                Object o = curitems.get(k);
                items.put(k, o);
              }
            } else {
              writeItemsToStorage(items, offline);
            }

            // Steps back over the status byte that follows the SYNC header and marks the unit
            // complete with 1.
            if (fs.dbversion == 3) {
              dev.setPosition(dev.getPosition() - 1);
              dev.writeByte(1);
            }

            if (fs.dbversion >= 4) {
              curitems.clear();
            } else {
              items.clear();
            }

            if (state == STOP_AT_SYNC) {
              state = STOP_AT_SYNC_DONE;
              done = true;
            }
          }
          break;

        default:
          fs.warning("BAF.0000.0023", new String[] {String.valueOf(l_typ)});
          if (fs.dbversion >= 4) {
            curitems.clear();
          } else {
            items.clear();
          }
          done = true;
          break;
        }
      }
    } catch (Exception e) {
      // Offline, a read error such as running past the device end simply ends the scan; online it
      // is fatal.
      if (!offline) {
        throw fs.fatal(e);
      }
    }

    // From dbversion 4, every unit confirmed in this region is written once the scan finishes.
    if(fs.dbversion>=4 && !items.isEmpty()) {
      writeItemsToStorage(items, offline);
      items.clear();
    }

    return state;
  }

  private void writeItemsToStorage(Hashtable items, boolean offline) throws IOException {
    int index = items.size();
    FSDEntry[] ent = (FSDEntry[]) items.values().toArray(new FSDEntry[index]);
    // Index records are written in index order; afterwards data blocks are written in the order
    // given by sortByData.
    Arrays.sort(ent, FSDEntry.sortByIndex);
    for (int i = 0; i < index; i++) {
      FSDEntry entry = ent[i];
      if (entry.isEntryLogged()) {
        //write to index file
        entry.writeToIndex();
        // When an entry opening an index segment carries a block offset during offline replay, a
        // segment is added at that offset and its remaining slots are written as a linked chain.
        // For example, with 100 entries per segment and 3 extents, slots 201 to 299 are written:
        // 201 is its own prev, and 299's next is the entry's old int2 value.
        if(entry.getIndex()%fs.getIdxEntries() == 0 && offline && entry.getBlockOffset()!= 0) {
          fs.addIndexSegment(entry.getBlockOffset());
          int iFirst = (fs.getIdxExtents()-1)*fs.getIdxEntries();
          int iLast = iFirst + fs.getIdxEntries() - 1;
          int iOldFne = entry.getInt2();
          iFirst += 1;
          entry.setBlockOffset(0);
          entry.setBlockLength(0);
          for(int iNext = iFirst; iNext <= iLast; ++iNext) {
            entry.setIndex(iNext);
            if(iNext == iFirst) {
              entry.setPrevIndex(iNext);
            } else {
              entry.setPrevIndex(iNext-1);
            }
            if(iNext == iLast) {
              entry.setNextIndex(iOldFne);
            } else {
              entry.setNextIndex(iNext+1);
            }
            entry.writeToIndex();
          }
        }
      }
    }
    Arrays.sort(ent, FSDEntry.sortByData);
    for (int i = 0; i < index; i++) {
      FSDEntry entry = ent[i];
      if (entry.isBlockLogged()) {
        entry.data().writeData();
      } else if (entry.checkType(FSDEntry.TYPE_DATA)) {
      }
    }
  }

  /**
   * Before dbversion 4, an entry that does not fit with 100 bytes to spare is pushed back, the
   * region is closed and false is returned so the caller rotates. Later versions write without
   * this check.
   */
  boolean commitTXN(BufferedEnumeration dirty) throws IOException {
    openCheck();

    for (BufferedEnumeration e = dirty; e.hasMoreElements();) {
      FSDEntry entry = (FSDEntry) e.nextElement();

      if (entry.isEntryDirty()) {
        if (fs.dbversion < 4 && getRemaining() < 100) {
          e.pushBackElement(entry);
          close();
          return false;
        }

        writeLogEntryHeader(TYPE_ENTRY, entry.getIndex());
        entry.writeToLog(dev);
        if(fs.dbversion > 4) {
          writeLogMagic();
        }
      }
      if (entry.isBlockDirty()) {
        if (fs.dbversion < 4 && getRemaining() < entry.getBlockLength() + 100) {
          e.pushBackElement(entry);
          close();
          return false;
        }

        writeLogEntryHeader(TYPE_DATA, entry.getIndex());

        entry.data().writeToLog(dev);
        if(fs.dbversion > 4) {
          writeLogMagic();
        }
      }
    }

    if (fs.dbversion < 4 && getRemaining() < 100) {
      close();
      return false;
    }

    writeLogEntryHeader(TYPE_SUPER);

    fs.superLogWrite(dev);
    if(fs.dbversion > 4) {
      writeLogMagic();
    }

    // end the transaction with a SYNC record
    writeLogEntryHeader(TYPE_SYNC);
    dev.syncData();

    return true;
  }

  void writeLogMagic() throws IOException {
	    dev.writeInt(data_magic);
  }

  boolean goodLogMagic() throws IOException {
    return data_magic == dev.readInt();
  }

  void writeSuperBeforeImage() throws IOException {
    writeLogEntryHeader(TYPE_SUPER);
    fs.txn.writeSuperBeforeImage(dev);
    if(fs.dbversion > 4) {
      writeLogMagic();
    }
  }

  /**
   * Each record header carries the signature, the next running index and the type. dbversion 3
   * adds the transaction id (-1 without a transaction), and SYNC records also get a status byte of
   * 0 that replay later sets to 1. From dbversion 5, a magic int follows.
   */
  private void writeLogEntryHeader(byte cmd) throws IOException {
    dev.writeInt(logSig);
    dev.writeInt(logIndex++);
    dev.writeByte(cmd);
    if(fs!=null && fs.txn!= null && fs.dbversion == 3)
      dev.writeInt(fs.txn.getTxnID());
    else
      if(fs.dbversion == 3) dev.writeInt(-1);

    if (cmd == TYPE_SYNC && fs.dbversion == 3) {
      dev.writeByte(0);   // mark open
    }
    if(fs.dbversion > 4) {
      writeLogMagic();
    }
  }

  /**
   * Adds the entry index, followed by a magic int from dbversion 5, after the common header.
   */
  private void writeLogEntryHeader(byte cmd, int eIDX) throws IOException {
    writeLogEntryHeader(cmd);
    dev.writeInt(eIDX);
    if(fs.dbversion > 4) {
      writeLogMagic();
    }
  }

  public String toString() {
    return
        "sig=" + hs(logSig) +
        " idx=" + hs(logIndex) +
        " seq=" + hs((int) logSeqID) +
        " dev=" + dev;
  }

  /**
   * Bytes left between the current write position and the end of the device.
   */
  long getRemaining() throws IOException {
    return (dev.getLength() - dev.getPosition());
  }

  long getLogLength() throws IOException {
    return dev.getLength();
  }
}
