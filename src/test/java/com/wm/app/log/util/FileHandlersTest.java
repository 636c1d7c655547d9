/*
 * Tests the file handlers that attach to a BasicLogManager and write its entries as text lines,
 * BinaryCodec records or Java serialization. Each test builds its handlers on files in a
 * TemporaryFolder and logs through a producer of the same manager. It calls destroy on every
 * handler before reading any file back. The other tests cover a DailyFileMsgHandler whose roll to
 * a new file fails once, and constructors that throw IOException when the file's directory does
 * not exist.
 */
package com.wm.app.log.util;

import static org.junit.Assert.*;

import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogProducer;
import com.wm.app.log.impl.basic.BasicLogEntry;
import com.wm.app.log.impl.basic.BasicLogManager;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileHandlersTest {

	static final String BUNDLE = "com.wm.app.log.LogTestBundle";

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	static String read(String name) throws Exception {
		// Reads the whole file as UTF-8.
		return new String(Files.readAllBytes(new File(name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void messageHandlersWriteOneLineAnEntry() throws Exception {
		BasicLogManager man = new BasicLogManager("node1");
		String plain = new File(dir.getRoot(), "server.log").getPath();
		FileMsgHandler msg = new FileMsgHandler(man, plain);
		DailyFileMsgHandler daily = new DailyFileMsgHandler(man,
			new File(dir.getRoot(), "daily.log").getPath());
		// Filter level 1 lets the level 1 sda entry into the daily file and keeps out the level 3
		// sdb entry; the plain handler gets both.
		daily.setFilterLevel(1);
		JournalLogProducer pro = man.createProducer();
		pro.logEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sda"});
		pro.logEntry(BUNDLE, "ABC", 12, 34, 3, null, new Object[] {"sdb"});
		msg.destroy();
		daily.destroy();

		// Each entry is one line, so two entries split into exactly two lines.
		String[] lines = read(plain).split(System.lineSeparator());
		assertEquals(2, lines.length);
		assertTrue(lines[1].endsWith("[ABC.0012.0034I] Disk sdb is full"));
		String dailyText = read(daily.getFilename());
		assertTrue(dailyText.contains("Disk sda is full"));
		assertFalse(dailyText.contains("sdb"));
	}

	@Test
	public void entryHandlersWriteEntriesThatReadBack() throws Exception {
		BasicLogManager man = new BasicLogManager("node1");
		File bin = new File(dir.getRoot(), "entries.bin");
		File ser = new File(dir.getRoot(), "entries.ser");
		FileEntryHandler coded = new FileEntryHandler(man, bin.getPath());
		FileJavaSerHandler serial = new FileJavaSerHandler(man, ser.getPath());
		man.createProducer().logEntry(BUNDLE, "ABC", 12, 34, 2, null, new Object[] {"sdc"});
		coded.destroy();
		serial.destroy();

		try (FileInputStream in = new FileInputStream(bin)) {
			// A fresh SimpleReferenceManager decodes the first record written.
			JournalLogEntry e = (JournalLogEntry) new BinaryCodec().decode(in, new SimpleReferenceManager());
			assertTrue(e.getMessage().endsWith("[ABC.0012.0034W] Disk sdc is full"));
		}
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ser))) {
			BasicLogEntry e = (BasicLogEntry) in.readObject();
			// The serialized entry keeps its minor number and its parms.
			assertEquals(34, e.getMinor());
			assertEquals("sdc", e.getParms()[0]);
		}
	}

	@Test
	public void javaSerJournalReadsBackChangedAndAppendedEntries() throws Exception {
		BasicLogManager man = new BasicLogManager("node1");
		File ser = new File(dir.getRoot(), "entries.ser");
		FileJavaSerHandler serial = new FileJavaSerHandler(man, ser.getPath());
		Date when = new Date(0L);
		man.createProducer().logEntry(BUNDLE, "ABC", 12, 34, 2, null, new Object[] {when});
		// The same Date object is changed and logged again. Plain Java serialization through one
		// stream would write it the second time as a back-reference to the first value, but the
		// second entry must read back with the new time.
		when.setTime(86400000L);
		man.createProducer().logEntry(BUNDLE, "ABC", 12, 34, 2, null, new Object[] {when});
		serial.destroy();
		// The true argument reopens the file for appending. The single ObjectInputStream below
		// must read the appended entry straight after the earlier two.
		serial = new FileJavaSerHandler(man, ser.getPath(), true);
		man.createProducer().logEntry(BUNDLE, "ABC", 12, 35, 2, null, new Object[] {"sdd"});
		serial.destroy();

		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(ser))) {
			assertEquals(new Date(0L), ((BasicLogEntry) in.readObject()).getParms()[0]);
			assertEquals(new Date(86400000L), ((BasicLogEntry) in.readObject()).getParms()[0]);
			assertEquals(35, ((BasicLogEntry) in.readObject()).getMinor());
		}
	}

	@Test
	public void dailyHandlerRetriesARollWhoseNewFileFailedToOpen() throws Exception {
		BasicLogManager man = new BasicLogManager("node1");
		String pattern = new File(dir.getRoot(), "daily.log").getPath();
		DailyFileMsgHandler daily = new DailyFileMsgHandler(man, pattern);
		// A roll time of 0 forces a roll on the next entry, and the pattern now points into a
		// missing directory, so the new file fails to open.
		daily._rollTime = 0L;
		daily._filenamePattern = new File(dir.getRoot(), "missing/daily.log").getPath();
		JournalLogProducer pro = man.createProducer();
		pro.logEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sda"});
		// With the pattern restored, the next entry must attempt the roll again and write sdb to
		// the new file.
		daily._filenamePattern = pattern;
		pro.logEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sdb"});
		daily.destroy();

		assertTrue(read(daily.getFilename()).contains("Disk sdb is full"));
	}

	@Test
	public void handlersThatCannotOpenTheirFileLeaveTheManagerWorking() throws Exception {
		BasicLogManager man = new BasicLogManager("node1");
		String missing = new File(dir.getRoot(), "missing/journal.log").getPath();
		try {
			// Each constructor must throw IOException for a path in a missing directory.
			new FileEntryHandler(man, missing);
			fail();
		} catch (IOException expected) {
		}
		try {
			new DailyFileMsgHandler(man, missing);
			fail();
		} catch (IOException expected) {
		}
		try {
			new FileJavaSerHandler(man, missing);
			fail();
		} catch (IOException expected) {
		}
		// After the failed constructors, logging through the same manager must still complete
		// without an exception.
		man.createProducer().logEntry(BUNDLE, "ABC", 12, 34, 2, null, new Object[] {"sdc"});
	}
}
