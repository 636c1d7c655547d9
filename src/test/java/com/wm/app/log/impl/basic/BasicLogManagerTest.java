/*
 * Tests how BasicLogManager routes entries from producers to consumers, how messages are formatted
 * from a resource bundle, product-id filters, and BasicLogEntry's IData round trip. collect
 * attaches a listener that appends each delivered entry to a list, and the assertions read those
 * lists. The expected strings show the message format: the text ends with "[product.major.minor
 * plus a level letter] text", with major and minor padded to four digits. In these cases level 1
 * gives E, 2 gives W and 3 gives I. The last test formats entries from several threads at once to
 * check the default timestamp.
 */
package com.wm.app.log.impl.basic;

import static org.junit.Assert.*;

import com.wm.app.log.JournalLogConsumer;
import com.wm.app.log.JournalLogEntry;
import com.wm.app.log.JournalLogProducer;

import com.wm.data.IData;
import com.wm.data.IDataCursor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class BasicLogManagerTest {

	static final String BUNDLE = "com.wm.app.log.LogTestBundle";

	static List<JournalLogEntry> collect(JournalLogConsumer con) {
		List<JournalLogEntry> got = new ArrayList<JournalLogEntry>();
		// Entries arrive at the listener one by one, so the list keeps delivery order.
		con.setListener(got::add);
		return got;
	}

	@Test
	public void entriesReachConsumersThatPassTheirFilters() {
		BasicLogManager man = new BasicLogManager("node1");
		JournalLogProducer pro = man.createProducer();
		JournalLogConsumer filtered = man.createConsumer();
		// Tracing the four entries: ABC/12 at level 1 passes; level 3 is above the filter level 2;
		// major 13 is not in {12}; XYZ is not a filtered product. So some gets 1 entry, while the
		// unfiltered consumer gets all 4.
		filtered.setFilterLevel(2);
		filtered.addFilterProductId("ABC", new int[] {12});
		List<JournalLogEntry> some = collect(filtered);
		List<JournalLogEntry> all = collect(man.createConsumer());

		pro.logEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sda"});
		pro.logEntry(BUNDLE, "ABC", 12, 34, 3, null, null);
		pro.logEntry(BUNDLE, "ABC", 13, 34, 1, null, null);
		pro.logEntry(BUNDLE, "XYZ", 12, 34, 0, null, null);

		assertEquals(1, some.size());
		assertEquals(4, all.size());
		String msg = some.get(0).getMessage();
		assertTrue(msg, msg.endsWith(" [ABC.0012.0034E] Disk sda is full"));
		assertArrayEquals(new int[] {12}, (int[]) filtered.getFilterProductIds().get("ABC"));
	}

	@Test
	public void messageLookupAndFallbacks() {
		BasicLogManager man = new BasicLogManager("node1");
		List<JournalLogEntry> got = collect(man.createConsumer());
		JournalLogProducer pro = man.createProducer();
		// Level 6 with the extra false argument yields the letter "V2" and the bundle text "Minor
		// only".
		pro.logEntry(BUNDLE, "ABC", 12, 34, 6, null, new Object[] {"x"}, false);
		// The bundle has no text for 1/2, so the message names the bundle and then falls back to
		// the given default pattern, formatted with the parms.
		pro.logEntry(BUNDLE, "ABC", 1, 2, 2, "default {0}", new Object[] {"y"});
		// With no bundle and no default pattern, each parm is listed as index=value ("0=z"), and
		// the text keeps a double space before "Message".
		pro.logEntry(null, "ABC", 1, 2, 3, null, new Object[] {"z"});

		assertTrue(got.get(0).getMessage().endsWith("[ABC.0012.0034V2] Minor only x"));
		assertTrue(got.get(1).getMessage().endsWith(
			"[ABC.0001.0002W] Message not found in \"" + BUNDLE + "\". default y"));
		assertTrue(got.get(2).getMessage().endsWith(
			"[ABC.0001.0002I]  Message not found in \"null\". 0=z"));
	}

	@Test
	public void removingTheLastProductLetsEveryProductPass() {
		BasicLogManager man = new BasicLogManager("node1");
		JournalLogConsumer con = man.createConsumer();
		con.setListener(e -> { });
		JournalLogProducer pro = man.createProducer();
		// Adding a product with no majors stores an empty BitSet, which lets every major of ABC
		// through (99 passes) but still blocks other products.
		con.addFilterProductId("ABC");
		assertFalse(pro.anyListeners("XYZ", 1, 1));
		assertTrue(pro.anyListeners("ABC", 99, 1));
		Hashtable ids = con.getFilterProductIds();
		assertEquals(0, ((java.util.BitSet) ids.get("ABC")).length());
		// Removing the last product turns the table into null, and with no table any product
		// passes again, as the XYZ check shows.
		con.removeFilterProductId("ABC");
		assertNull(con.getFilterProductIds());
		assertTrue(pro.anyListeners("XYZ", 1, 1));
	}

	@Test
	public void entryRoundTripsThroughIData() {
		BasicLogEntry e = new BasicLogEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sda"});
		BasicLogEntry copy = new BasicLogEntry();
		copy.setFromData(e.getAsData());
		assertEquals(e.getMessage(), copy.getMessage());
	}

	@Test
	public void entryWithNumberAndDateParmsRoundTripsThroughIData() {
		// The Integer and Date parms must come back equal as objects, not as formatted strings.
		Object[] parms = {Integer.valueOf(7), new java.util.Date(0L)};
		BasicLogEntry e = new BasicLogEntry(BUNDLE, "ABC", 1, 2, 1, "{0} at {1}", parms);
		BasicLogEntry copy = new BasicLogEntry();
		copy.setFromData(e.getAsData());
		assertArrayEquals(parms, copy.getParms());
		assertEquals(e.getMessage(), copy.getMessage());
	}

	@Test(timeout = 10000)
	public void defaultTimestampsStayRightWhenThreadsFormatAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<String>> runs = new ArrayList<Future<String>>();
		for (int t = 0; t < 4; t++) {
			// Threads get times 0, 4e11, 8e11 and 1.2e12 ms, so every thread expects a different
			// formatted prefix; want ends with the space that follows the timestamp.
			long time = t * 400000000000L;
			String want = new SimpleDateFormat(BasicLogEntry.DFLTDATEFORMAT).format(new Date(time)) + ' ';
			BasicLogEntry e = new BasicLogEntry(BUNDLE, "ABC", 12, 34, 1, null, new Object[] {"sda"});
			IData data = e.getAsData();
			IDataCursor c = data.getCursor();
			// The entry's time is changed by editing TIME in its IData and reading it back with
			// setFromData.
			c.first(BasicLogEntry.TIME);
			c.setValue(time);
			c.destroy();
			e.setFromData(data);
			runs.add(pool.submit(() -> {
				// Each task returns the first message that lacks its expected prefix, or want
				// itself. want ends with a space while a message ends with its text, so the
				// endsWith check fails and shows the bad message.
				for (int i = 0; i < 3000; i++) {
					String msg = e.getMessage();
					if (!msg.startsWith(want)) return msg;
				}
				return want;
			}));
		}
		// shutdown lets the submitted tasks finish; get below waits for each one.
		pool.shutdown();
		for (Future<String> run : runs) {
			String got = run.get();
			assertTrue(got, got.endsWith(" "));
		}
	}
}
