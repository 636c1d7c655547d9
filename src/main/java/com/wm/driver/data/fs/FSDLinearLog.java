/*
 * Transaction log that uses a single region on the first log device. On restart, init first
 * processes the existing region and writes the file store's superblock, then resets the region for
 * new use. commit writes a superblock before-image and the dirty entries as one transaction,
 * clears their backups and rewrites the superblock. When the region outgrows the device space or
 * has under 100 units left, commit processes it and starts it afresh. Entries enter through
 * addToDirty, and any failure in commit is turned into fs.fatal.
 */
package com.wm.driver.data.fs;

import com.wm.io.IBlockDevice;

import java.io.IOException;
import java.util.Enumeration;

public class FSDLinearLog extends FSDLog
{
	FSDLinearLog(FSData fs, IBlockDevice[] logs, boolean initLog)
	throws     IOException, FSException
	{
		super(fs, logs, initLog, LOG_MIN);
	}
	FSDLinearLog(FSData fs, IBlockDevice[] logs, boolean initLog, int logLevel)
	throws     IOException, FSException
	{
		super(fs, logs, initLog, logLevel);
	}
	synchronized void close()
	throws     IOException, FSException
	{
		// logClosed makes repeated close calls do nothing and stops commit and addToDirty
		// afterwards.
		if (logClosed) return;
		logClosed = true;
		head.close();
		head.getIBlockDevice().close();
	}
	void init(IBlockDevice dev[], boolean initLog)
	throws     IOException, FSException
	{
		logSpace = 0;
		head = new FSDLogRegion(fs, dev[0], initLog, getLogLevel());
		logSpace += dev[0].getLength();
		// When the log is not being initialized, its contents are processed before the superblock
		// is rewritten and synced.
		if(!initLog)
		{
			fs.superTempClear();
			head.processOffline(pending, 0);
			// Locking fs.dev keeps the superblock write and the data sync together against other
			// users of the device.
			synchronized(fs.dev)
			{
				fs.superTempRead();
				fs.superWriteShort();
				fs.dev.syncData();
			}
		}
		head.setOpen(false);
		head.initialize(System.currentTimeMillis(), true);
		head.resetActualLogSize();
		fs.setLogExtents((short) 1);
	}
	synchronized void commit()
	{
		try
		{
			if(logClosed)
				return;
			if(dirty.size()==0)
				return;
			BufferedEnumeration toFlush =
				new BufferedEnumeration(dirty.elements());
			head.writeSuperBeforeImage();
			head.commitTXN(toFlush);
			Enumeration e = dirty.elements();
			while(e.hasMoreElements())
				((FSDEntry) e.nextElement()).clearBackup();
			// Processes and restarts the region once it exceeds the device space or has under 100
			// left, so the next transaction has room.
			if(logSpace<head.getLogLength()||head.getRemaining()<100)
			{
				head.processOnline(pending, FSDLogRegion.PROCESS_REGION);
				synchronized(fs.dev)
				{
					fs.superWriteShort();
					fs.dev.syncData();
					fs.superTempClear();
				}
				head.initialize(System.currentTimeMillis(), true);
			}
			dirty.clear();
			synchronized(fs.dev)
			{
				fs.superWriteShort();
				fs.dev.syncData();
				fs.superTempClear();
			}
		}
		catch(Exception e)
		{
			throw fs.fatal(e);
		}
	}
	synchronized void addToDirty(FSDEntry entry)
	{
		long datalen = 0L;
		if(logClosed)
			return;
		// The entry is its own key, so adding it again before a commit leaves a single copy.
		dirty.put(entry, entry);
	}
}
