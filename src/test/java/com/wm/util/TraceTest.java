/*
 * Checks how Trace reads its message dictionary and uses it, and how XMLTrace finds its template.
 * dictionary writes a temporary dictionary file that starts with a fixed header line. One test
 * overrides WriteLog to capture the severity that reaches it. The XMLTrace test passes as long as
 * the constructor throws nothing.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TraceTest
{
	private static String dictionary(String lines) throws Exception
	{
		// The file is removed when the JVM exits, so repeated runs leave no dictionaries behind.
		File f = File.createTempFile("logstr", ".txt");
		f.deleteOnExit();
		// The same header line goes in front of every set of entry lines, so each test varies only
		// the entries.
		Files.write(f.toPath(), ("$ 1 FAC test\n" + lines).getBytes("UTF-8"));
		return f.getPath();
	}

	@Test
	public void dictionaryLineWithOnlyCodesIsSkipped() throws Exception
	{
		// The lines "100" and "101 3" hold no message text. The trace must skip them and still
		// load "102 4 text" instead of failing.
		assertTrue(new Trace(dictionary("100\n101 3\n102 4 text\n"), null).isEnabled());
	}

	@Test
	public void callSeverityDoesNotChangeDictionaryEntry() throws Exception
	{
		final int[] sev = {-1};
		Trace t = new Trace(dictionary("100 5 hello\n"), null) {
			// The override records the severity instead of writing output, so the test can read
			// the severity that the dictionary entry gave.
			protected void WriteLog(int c, int s, int f, String fm, String m, String g, String comp) { sev[0] = s; }
		};
		// WriteLog must run for sev to leave -1, so the level has to let these calls through.
		t.setLevel(10);
		// The three-argument call comes first. The later two-argument call must still get 5 from
		// "100 5 hello", so a value given in a call is not stored back into the entry.
		t.log(100, 1, 1);
		t.log(100, 1);
		assertEquals(5, sev[0]);
	}

	@Test
	public void xmlTraceTakesTemplateInWorkingDirectory() throws Exception
	{
		File tmpl = File.createTempFile("xmltrace", ".tmpl", new File(System.getProperty("user.dir")));
		try {
			// Only the bare file name is passed, so the template must be found through user.dir.
			// The file is deleted in the finally block whatever the outcome.
			new XMLTrace(null, null, tmpl.getName(), null);
		} finally {
			tmpl.delete();
		}
	}
}
