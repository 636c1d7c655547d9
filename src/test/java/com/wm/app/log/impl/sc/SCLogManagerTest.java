/*
 * Logs entries through SCLogManager producers and captures what its consumer passes to the
 * listener: the GlobalizedEvent, its log4j Level and the target name. Message text comes from
 * LogTestBundle, keyed "major.minor", so major 12 and minor 34 with argument sda give "Disk sda is
 * full". Both tests first reset the static SCLogProducer.facility_info.
 */
package com.wm.app.log.impl.sc;

import static org.junit.Assert.*;

import com.webmethods.sc.logging.log4j.GlobalizedEvent;
import com.wm.util.FacilityInfo;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

public class SCLogManagerTest {

	@Test
	public void entriesBecomeGlobalizedEventsForTheListener() {
		SCLogProducer.facility_info = new FacilityInfo();
		SCLogManager man = new SCLogManager("node1");
		SCLogConsumer con = (SCLogConsumer) man.createConsumer();
		// With filter level 2, the level 1 entry passes and the level 3 entry is dropped, so
		// exactly one event reaches the listener.
		con.setFilterLevel(2);
		List<Object[]> got = new ArrayList<Object[]>();
		con.setListener((SCLogListener) (ev, lvl, target) -> got.add(new Object[] {ev, lvl, target}));

		man.createProducer().logEntry("com.wm.app.log.LogTestBundle", "ABC", 12, 34, 1, null,
			new Object[] {"sda"});
		man.createProducer().logEntry("com.wm.app.log.LogTestBundle", "ABC", 12, 34, 3, null, null);

		assertEquals(1, got.size());
		GlobalizedEvent ev = (GlobalizedEvent) got.get(0)[0];
		assertEquals(Level.ERROR, got.get(0)[1]);
		// The target is the component followed by major 12 padded to four digits.
		assertEquals("ABC.0012", got.get(0)[2]);

		// Wraps the captured event in a log4j LoggingEvent so the layout can format it. The line
		// shows component, major and minor, then a level letter, then the message.
		LoggingEvent le = new LoggingEvent(Logger.class.getName(), Logger.getLogger("ABC.0012"),
			(Level) got.get(0)[1], ev, null);
		GlobalizedEventISLayout layout = new GlobalizedEventISLayout();
		layout.setTimestampFormat("yyyy-MM-dd HH:mm:ss");
		String line = layout.format(le);
		assertTrue(line, line.contains(" [ABC.0012.0034E] Disk sda is full"));
	}

	@Test
	public void componentEntriesPassAProductFilterAndKeepTheirKey() {
		SCLogProducer.facility_info = new FacilityInfo();
		SCLogManager man = new SCLogManager("node1");
		SCLogConsumer con = (SCLogConsumer) man.createConsumer();
		con.setFilterLevel(0);
		// With filter level 0, the product filter SERVER.BAA at ERROR still lets the BAA entry
		// through.
		con.setFilter("SERVER.BAA", Level.ERROR);
		List<GlobalizedEvent> got = new ArrayList<GlobalizedEvent>();
		con.setListener((SCLogListener) (ev, lvl, target) -> got.add(ev));

		man.createProducer().logEntry("com.wm.app.log.LogTestBundle", "BAA", 12, 34, 1, null, null);

		assertEquals(1, got.size());
		GlobalizedEventISFormatter.setTimestampFormat("HH:mm");
		String line = GlobalizedEventISFormatter.format(got.get(0));
		// The formatter keeps the BAA.0012.0034 key, followed here by "?".
		assertTrue(line, line.contains(" [BAA.0012.0034?] "));
	}
}
