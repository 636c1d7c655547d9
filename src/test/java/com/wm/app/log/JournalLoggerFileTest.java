/*
 * Checks that Debug.log calls reach the server log file only after JournalLogger.init is given a
 * producer and a FileMsgHandler, so the earlier message must be absent. In finally, init(null),
 * clearing the property and destroying the handler undo the setup before the file is read.
 */
package com.wm.app.log;

import static org.junit.Assert.*;

import com.wm.app.log.impl.basic.BasicLogManager;
import com.wm.app.log.util.FileMsgHandler;
import com.wm.util.Debug;
import com.wm.util.JournalLogger;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JournalLoggerFileTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void libraryLogCallsReachTheFileOnceInitialized() throws Exception {
		File log = new File(dir.getRoot(), "server.log");
		BasicLogManager man = new BasicLogManager("node1");
		FileMsgHandler handler = new FileMsgHandler(man, log.getPath());
		Debug.log(1, "before init");
		// Set before init and cleared in finally, so the property does not leak into other tests.
		System.setProperty("watt.debug2.facList", "0");
		JournalLogger.init(man.createProducer(), handler, dir.getRoot());
		try {
			Debug.log(1, "disk is full");
		} finally {
			JournalLogger.init(null);
			System.clearProperty("watt.debug2.facList");
			handler.destroy();
		}
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		assertFalse(text.contains("before init"));
		// The logged line carries the key in brackets ahead of the message text.
		assertTrue(text, text.contains("[ISU.0000.9999C] disk is full"));
	}
}
