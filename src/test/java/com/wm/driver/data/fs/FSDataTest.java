/*
 * Tests FSData, a transactional key-value store kept in block devices, through its shared cursor;
 * each write and read runs inside a transaction started on that cursor. props builds the settings
 * used to create, open, rename, delete and copy a store in a folder, and put, dump and find each
 * wrap one transaction. Other tests keep the blocks in an H2 database through the JDBC device
 * group, find keys with equal hash codes, run log recovery past a corrupted region, split a
 * database extent and report database failures.
 */
package com.wm.driver.data.fs;

import static org.junit.Assert.*;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataUtil;
import com.wm.driver.data.fs.jdbc.JDBCBlockDev;
import com.wm.driver.data.fs.jdbc.JDBCBlockDeviceGroup;
import com.wm.driver.data.fs.raf.RAFBlockDeviceGroup;
import com.wm.driver.data.fs.util.FSDCopy;
import com.wm.io.IBlockDevice;
import com.wm.txn.ITransaction;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FSDataTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * The store name and group folder decide where its files go; the same Properties are passed
	 * again to reopen, check or delete the store.
	 */
	Properties props(String name, File group) {
		Properties p = new Properties();
		p.setProperty("fsdata.dbName", name);
		p.setProperty("fsdata.dbGroup", group.getPath());
		p.setProperty("fsdata.dbSize", "1");
		return p;
	}

	/**
	 * Each call commits its own transaction, so every value is stored before the next one is
	 * written.
	 */
	static void put(FSData fs, String key, Object value) throws Exception {
		IDataSharedCursor c = fs.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		c.insertAfter(key, value);
		t.commitTXN();
		c.destroy();
	}

	/**
	 * A nested IData is printed by its x entry, so n holding {x=1} shows as n=1; the walk runs in
	 * one transaction that is committed.
	 */
	static String dump(FSData fs) throws Exception {
		StringBuilder sb = new StringBuilder();
		IDataSharedCursor c = fs.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		while (c.next()) {
			Object v = c.getValue();
			sb.append(c.getKey()).append('=')
				.append(v instanceof IData ? IDataUtil.getString(((IData) v).getCursor(), "x") : v).append(';');
		}
		t.commitTXN();
		c.destroy();
		return sb.toString();
	}

	@Test
	public void createWriteReopenRenameDelete() throws Exception {
		Properties p = props("store", dir.getRoot());
		FSData fs = FSData.create(p);
		put(fs, "a", "hello");
		put(fs, "n", IDataFactory.create(new Object[][] {{"x", "1"}}));
		fs.close();
		// The data file name is the store name followed by data and a zero-padded number, here
		// storedata0000000.
		assertTrue(new File(dir.getRoot(), "storedata0000000").exists());
		assertTrue(FSData.checkDataDevices(p));

		// rename moves the files to the name other, so the store must be opened with Properties
		// naming other, and delete then removes otherdata0000000.
		FSData.rename(p, "other");
		Properties q = props("other", dir.getRoot());
		FSData again = FSData.open(q);
		assertEquals("a=hello;n=1;", dump(again));
		again.close();
		FSData.delete(q);
		assertFalse(new File(dir.getRoot(), "otherdata0000000").exists());
	}

	@Test
	public void abortedTransactionLeavesNoTrace() throws Exception {
		FSData fs = FSData.create(props("store", dir.getRoot()));
		put(fs, "kept", "1");
		IDataSharedCursor c = fs.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		c.insertAfter("dropped", "2");
		// Aborting drops the uncommitted insert, and Validator.validate must still return true
		// afterwards.
		t.abortTXN();
		c.destroy();
		assertEquals("kept=1;", dump(fs));
		assertTrue(Validator.validate(fs));
		fs.close();
	}

	@Test
	public void abortedBlockWriteKeepsTheStoredValue() throws Exception {
		Properties p = props("store", dir.getRoot());
		FSData fs = FSData.create(p);
		put(fs, "a", "hello");
		fs.close();
		fs = FSData.open(p);
		FSDirCursor c = (FSDirCursor) fs.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		assertTrue(c.first("a"));
		FSDEntry value = (FSDEntry) c.getValueReference();
		int len = value.data().readData().length;
		// Zero bytes overwrite the stored value in place, and aborting must roll the block back so
		// hello is read again.
		value.data().writeData(0, new byte[len], 0, len);
		t.abortTXN();
		c.destroy();
		assertEquals("a=hello;", dump(fs));
		fs.close();
	}

	@Test
	public void storeKeptInADatabase() throws Exception {
		Properties p = props("store", dir.getRoot());
		p.setProperty("fsdata.blockDevice", "JDBC");
		p.setProperty("fsdata.jdbc.jdbcdriver", "org.h2.Driver");
		// H2 in MSSQLServer mode keeps the database in the temporary folder; with
		// fsdata.blockDevice set to JDBC, the store's blocks go into it instead of files.
		p.setProperty("fsdata.jdbc.dburl", "jdbc:h2:" + dir.getRoot().getPath() + "/db;MODE=MSSQLServer");
		p.setProperty("fsdata.jdbc.user", "sa");
		FSData fs = FSData.create(p);
		put(fs, "a", "in the database");
		fs.close();
		FSData again = FSData.open(p);
		assertEquals("a=in the database;", dump(again));
		again.close();
	}

	@Test
	public void checkAndCopyAStore() throws Exception {
		File in = dir.newFolder("in");
		File out = dir.newFolder("out");
		Properties p = props("store", in);
		FSData fs = FSData.create(p);
		put(fs, "a", "copied");
		fs.close();
		// checkLevel1 runs on the closed store before it is copied.
		FSDCheckData.checkLevel1(p);

		File inIni = new File(dir.getRoot(), "in.ini");
		File outIni = new File(dir.getRoot(), "out.ini");
		// FSDCopy reads its source and target settings from properties files, so both sets are
		// stored to disk first.
		try (FileOutputStream o = new FileOutputStream(inIni)) { p.store(o, null); }
		try (FileOutputStream o = new FileOutputStream(outIni)) { props("store", out).store(o, null); }
		FSDCopy.main(new String[] {inIni.getPath(), outIni.getPath()});

		FSData copy = FSData.open(props("store", out));
		assertEquals("a=copied;", dump(copy));
		copy.close();
	}

	/**
	 * Looks up the key from the start or the end in a committed transaction and returns its string
	 * value, or null if the key is absent.
	 */
	static String find(FSData fs, String key, boolean fromEnd) throws Exception {
		IDataSharedCursor c = fs.getData().getSharedCursor();
		ITransaction t = c.startTXN();
		String v = (fromEnd ? c.last(key) : c.first(key)) ? (String) c.getValue() : null;
		t.commitTXN();
		c.destroy();
		return v;
	}

	/**
	 * The timeout fails the test if a lookup among colliding keys loops; each key is looked up
	 * from both ends and after the other.
	 */
	@Test(timeout = 20000)
	public void hashedKeysWithTheSameHashAreFound() throws Exception {
		Properties p = props("store", dir.getRoot());
		p.setProperty("fsdata.treeThreshold", "1");
		FSData fs = FSData.create(p);
		// "Aa" and "BB" have the same hash code
		put(fs, "Aa", "1");
		put(fs, "BB", "2");
		assertEquals("2", find(fs, "BB", false));
		assertEquals("1", find(fs, "Aa", false));
		assertEquals("2", find(fs, "BB", false));
		assertEquals("1", find(fs, "Aa", true));
		assertEquals("2", find(fs, "BB", true));
		fs.close();
	}

	@Test(timeout = 20000)
	public void recoveryPassesARegionThatIsNotALog() throws Exception {
		FSData fs = FSData.create(props("store", dir.getRoot()));
		// Version 3 is set only while the log is built and read back, and s_ver is restored before
		// close.
		fs.dbversion = 3;
		String logDir = dir.newFolder("log").getPath();
		// Three regions of 70000 each form a log ring in the log folder; the first FSDLog is built
		// over them and closed.
		BlockDeviceGroup g = new RAFBlockDeviceGroup(fs, logDir, "ring", false, new Properties());
		for (int i = 0; i < 3; i++)
			g.createIBlockDevice(70000);
		new FSDLog(fs, g.getIBlockDevices(), true).close();
		// A second group over the same folder reopens the regions; writing int 0 at the start of
		// region 1 makes it no longer read as a log, and the second FSDLog must get past it within
		// the timeout.
		IBlockDevice[] regions = new RAFBlockDeviceGroup(fs, logDir, "ring", false, new Properties()).getIBlockDevices();
		regions[1].setPosition(0);
		regions[1].writeInt(0);
		new FSDLog(fs, regions, false).close();
		fs.dbversion = FSData.s_ver;
		fs.close();
	}

	@Test
	public void splittingADatabaseExtentKeepsItsData() throws Exception {
		Properties p = new Properties();
		p.setProperty("fsdata.jdbc.jdbcdriver", "org.h2.Driver");
		p.setProperty("fsdata.jdbc.dburl", "jdbc:h2:" + dir.getRoot().getPath() + "/db;MODE=MSSQLServer");
		p.setProperty("fsdata.jdbc.user", "sa");
		// Byte 1 goes at offset 0 and byte 2 at offset 2048, the middle of 4096, so splitting in
		// two puts each byte at offset 0 of its part.
		IBlockDevice d = new JDBCBlockDeviceGroup(null, "db", "log", false, p).createIBlockDevice(4096);
		d.write(1);
		d.setPosition(2048);
		d.write(2);
		d.close();
		JDBCBlockDeviceGroup g = new JDBCBlockDeviceGroup(null, "db", "log", false, p);
		IBlockDevice[] parts = g.splitExtent(g.getFirstExtent(), 2);
		assertEquals(2, parts.length);
		parts[0].setPosition(0);
		parts[1].setPosition(0);
		assertEquals(1, parts[0].readByte());
		assertEquals(2, parts[1].readByte());
		parts[0].close();
		parts[1].close();
	}

	@Test(timeout = 20000)
	public void aLastingDatabaseErrorReachesTheCaller() throws Exception {
		Properties p = new Properties();
		p.setProperty("fsdata.jdbc.jdbcdriver", "org.h2.Driver");
		p.setProperty("fsdata.jdbc.dburl", "jdbc:h2:" + dir.getRoot().getPath() + "/db;MODE=MSSQLServer");
		p.setProperty("fsdata.jdbc.user", "sa");
		JDBCBlockDev d = (JDBCBlockDev) new JDBCBlockDeviceGroup(null, "db", "log", false, p).createIBlockDevice(4096);
		// After drop, positioning fails and a later write after positioning is accepted, but sync
		// and a second drop report the error as IOException.
		d.drop();
		try { d.setPosition(1024); fail(); } catch (IOException expected) {}
		d.setPosition(3072);
		d.write(1);
		try { d.sync(); fail(); } catch (IOException expected) {}
		try { d.drop(); fail(); } catch (IOException expected) {}
	}
}
