/*
 * Exercises IData through its cursors and the IDataUtil helpers, then walks the same document with
 * DataTreeCursor paths, clones and merges it, and formats it as text. treePathSyntax checks how
 * TreePath splits a path into KEY, DOWN and UP tokens and which paths it refuses. A timed test
 * checks that backward searches on a FixedData end, and the last test sorts rows by time strings
 * in two formats.
 */
package com.wm.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/** Build, read and edit an IData; navigate it by tree path; format it. */
public class IDataTest
{
	@Test
	public void buildEditNavigateAndFormat() throws Exception
	{
		IData b1 = IDataFactory.create(new Object[][] {{"c", "first"}});
		IData b2 = IDataFactory.create(new Object[][] {{"c", "second"}});
		IData a = IDataFactory.create();
		IDataCursor ac = a.getCursor();
		// Two entries share the key b and both are kept in order, so b[2] below addresses b2.
		ac.insertAfter("b", b1);
		ac.insertAfter("b", b2);
		ac.destroy();

		IData doc = IDataFactory.create(-1);
		IDataCursor c = doc.getCursor();
		IDataUtil.put(c, "a", a);
		IDataUtil.put(c, "n", "7");
		IDataUtil.put(c, "n", "8");          // replaces the value, keeps one entry
		c.insertAfter("gone", "x");
		assertTrue(c.first("gone"));
		// delete removes the entry the cursor sits on, leaving a and n, hence the count of 2.
		c.delete();
		// The stored "8" is parsed to an int; 0 is only the default.
		assertEquals(8, IDataUtil.getInt(c, "n", 0));
		assertSame(a, IDataUtil.getIData(c, "a"));
		assertNull(IDataUtil.get(c, "gone"));
		assertEquals(2, doc.getIndexCursor().count());
		c.destroy();

		DataTreeCursor tc = DataTreeCursor.create(doc);
		// Indexes are 1-based, and getPath gives back the absolute form with a leading slash.
		assertTrue(tc.navigate("a/b[2]/c"));
		assertEquals("second", tc.getValue());
		assertEquals("/a/b[2]/c", tc.getPath());
		// The path is relative to the current position; a negative index counts from the end, so
		// b[-2] of two b entries is the first.
		assertTrue(tc.navigate("../b[-2]/c"));
		assertEquals("first", tc.getValue());
		assertFalse(tc.navigate("/a/b[3]"));  // no third b: the cursor stays where it was
		assertEquals("first", tc.getValue());
		assertFalse(tc.navigate("/n/a"));  // n holds no IData to step into
		assertFalse(tc.navigate("/.."));   // nothing above the top
		assertEquals("first", tc.getValue());
		tc.destroy();

		// The clone compares equal, but its nested a is a different object, so editing the copy
		// cannot touch doc.
		IData copy = IDataUtil.deepClone(doc);
		assertTrue(IDataUtil.equals(doc, copy));
		assertNotSame(a, IDataUtil.getIData(copy.getCursor(), "a"));
		// merge copies the first argument's entries into copy, replacing n and adding z, after
		// which doc and copy are no longer equal.
		IDataUtil.merge(IDataFactory.create(new Object[][] {{"n", "9"}, {"z", "new"}}), copy);
		IDataCursor cc = copy.getCursor();
		assertEquals("9", IDataUtil.getString(cc, "n"));
		assertEquals("new", IDataUtil.getString(cc, "z"));
		cc.destroy();
		assertFalse(IDataUtil.equals(doc, copy));

		String text = new IDataFormatter().format(doc);
		// The formatter opens with a brace and a newline and writes entries as key=value, nested
		// values included.
		assertTrue(text, text.startsWith("{\n") && text.contains("n=8") && text.contains("c=second"));
		text = new IDataFormatter().format(IDataFactory.create(new Object[][] {{"op", "<"}}));
		assertTrue(text, text.contains("op="));
	}

	@Test
	public void treePathSyntax()
	{
		TreePath p = TreePath.safeCreate("/a/b[-1]/..");
		assertTrue(p.isAbsolute());
		Enumeration e = p.getTokens();
		TreePathToken t = (TreePathToken) e.nextElement();
		assertEquals(TreePathToken.KEY, t.getType());
		assertEquals("a", t.getKey());
		// A key written with no bracket gets index 1.
		assertEquals(1, t.getIndex());
		assertEquals(TreePathToken.DOWN, ((TreePathToken) e.nextElement()).getType());
		t = (TreePathToken) e.nextElement();
		// The second key, b, keeps the index -1 as written.
		assertEquals(-1, t.getIndex());
		assertEquals(TreePathToken.DOWN, ((TreePathToken) e.nextElement()).getType());
		assertEquals(TreePathToken.UP, ((TreePathToken) e.nextElement()).getType());
		assertFalse(e.hasMoreElements());

		// Index 0, a non-numeric index, an empty step and null all make safeCreate return null
		// instead of a path.
		assertNull(TreePath.safeCreate("a[0]"));
		assertNull(TreePath.safeCreate("a[x]"));
		assertNull(TreePath.safeCreate("a//b"));
		assertNull(TreePath.safeCreate(null));
	}
	/**
	 * The timeout fails the test if a backward search for a missing key keeps looping.
	 */
	@Test(timeout = 10000)
	public void fixedDataSearchBackwardForAMissingKey()
	{
		// last searches from the end, and previous("z") then starts from the entry that last("a")
		// found.
		IDataHashCursor hc = new FixedData(new Object[][] {{"a", "1"}, {"b", "2"}}) {}.getHashCursor();
		assertFalse(hc.last("z"));
		assertTrue(hc.last("a"));
		assertFalse(hc.previous("z"));
		hc.destroy();
	}

	@Test
	public void sortByTimeInTwoFormats()
	{
		// the first format, then the fallback one with milliseconds
		IData[] rows = {
			IDataFactory.create(new Object[][] {{"n", "a"}, {"t", "2020-01-01 00:00:03.500 GMT"}}),
			IDataFactory.create(new Object[][] {{"n", "b"}, {"t", "2020/01/01 00:00:02 GMT"}}),
			IDataFactory.create(new Object[][] {{"n", "c"}, {"t", "2020-01-01 00:00:04.100 GMT"}}),
			IDataFactory.create(new Object[][] {{"n", "d"}, {"t", "2020/01/01 00:00:01 GMT"}})};
		// The pattern given fits the slashed rows b and d. With false the rows end in ascending
		// time: d at 01, b at 02, a at 03.5 and c at 04.1 seconds, giving dbac.
		IDataUtil.sortIDataArrayByKey(rows, "t", IDataUtil.COMPARE_TYPE_TIME, "yyyy/MM/dd HH:mm:ss z", false);
		StringBuffer order = new StringBuffer();
		for (IData r : rows)
			order.append(IDataUtil.getString(r.getCursor(), "n"));
		assertEquals("dbac", order.toString());
	}
}
