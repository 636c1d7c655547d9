/*
 * Round-trips IData and Values through IDataXMLCoder and XMLCoder: each test encodes to a
 * ByteArrayOutputStream, decodes those bytes and checks that strings, arrays, nested records,
 * bytes and numbers come back with their types. Other tests feed handwritten XML and expect an
 * IOException, both for elements naming a class that is no Number, Date or record type and for
 * documents cut before their closing tags. The static foreignRuns counter is bumped only by
 * Foreign, so a nonzero value would show that decoding initialised or constructed that class.
 */
package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

import org.junit.Test;

/** IData and Values as XML text and back. */
public class IDataXMLCoderTest
{
	/** Counts what ran in {@link Foreign}: its class initialiser and constructors. */
	static int foreignRuns;

	/** A class that is no Number, Date or record type. */
	public static class Foreign
	{
		static { foreignRuns++; }
		/**
		 * One constructor per argument shape (none, String, long), so whichever one a decoder
		 * chose would raise the count.
		 */
		public Foreign() { foreignRuns++; }
		public Foreign(String s) { foreignRuns++; }
		public Foreign(long l) { foreignRuns++; }
	}

	@Test
	public void idataRoundTrip() throws Exception
	{
		IData inner = IDataFactory.create();
		IDataCursor ic = inner.getCursor();
		ic.insertAfter("k", "v");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		// Markup characters, quotes and a non-ASCII letter check that the text is escaped and
		// encoded, then restored exactly.
		c.insertAfter("s", "a<b & \"c\" \u00e9");
		c.insertAfter("arr", new String[] {"x", "y"});
		c.insertAfter("rec", inner);
		c.insertAfter("i", Integer.valueOf(5));
		c.destroy();

		IDataXMLCoder coder = new IDataXMLCoder();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, d);
		assertTrue(out.toString("UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

		IData back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		IDataCursor bc = back.getCursor();
		assertEquals("a<b & \"c\" \u00e9", IDataUtil.getString(bc, "s"));
		assertArrayEquals(new String[] {"x", "y"}, IDataUtil.getStringArray(bc, "arr"));
		assertEquals("v", IDataUtil.getString(IDataUtil.getIData(bc, "rec").getCursor(), "k"));
		// The Integer must come back as an Integer, not as its text "5".
		assertEquals(Integer.valueOf(5), IDataUtil.get(bc, "i"));
		bc.destroy();
	}

	@Test
	public void valuesRoundTrip() throws Exception
	{
		Values v = new Values();
		v.put("s", "hello");
		// The bytes cover the lowest, zero and highest values of the signed range.
		v.put("bytes", new byte[] {-128, 0, 127});
		Values r = new Values();
		r.put("z", "q");
		v.put("r", r);
		XMLCoder coder = new XMLCoder();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, v);
		Values back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("hello", back.get("s"));
		assertArrayEquals(new byte[] {-128, 0, 127}, (byte[]) back.get("bytes"));
		assertEquals("q", ((Values) back.get("r")).get("z"));
	}

	@Test
	public void objectArrayOfRecordsAndSharedRecordsRoundTrip() throws Exception
	{
		IData r = IDataFactory.create();
		IDataCursor rc = r.getCursor();
		rc.insertAfter("k", "v");
		rc.destroy();
		// The same codable object is stored under two keys; setIData does nothing, so only the
		// record from getIData matters.
		IDataCodable shared = new IDataCodable()
		{
			public IData getIData() { return r; }
			public void setIData(IData d) { }
		};
		Values v = new Values();
		v.put("arr", new Object[] {r});
		v.put("a", shared);
		v.put("b", shared);
		XMLCoder coder = new XMLCoder();
		// With OIDs on, the check on "b" shows that the second reference to the shared object
		// still decodes to the full record.
		coder.setUseOIDs(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, v);
		Values back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		Object[] arr = (Object[]) back.get("arr");
		assertEquals(1, arr.length);
		// A record inside an Object[] decodes as Values with XMLCoder, but as IData with
		// IDataXMLCoder below.
		assertEquals("v", ((Values) arr[0]).get("k"));
		assertEquals("v", ((Values) back.get("b")).get("k"));

		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("arr", new Object[] {r});
		c.destroy();
		IDataXMLCoder idataCoder = new IDataXMLCoder();
		// Resetting the buffer leaves only the IData document for the next decode.
		out.reset();
		idataCoder.encode(out, d);
		IDataCursor bc = idataCoder.decode(new ByteArrayInputStream(out.toByteArray())).getCursor();
		arr = (Object[]) IDataUtil.get(bc, "arr");
		assertEquals(1, arr.length);
		assertEquals("v", IDataUtil.getString(((IData) arr[0]).getCursor(), "k"));
		bc.destroy();
	}

	@Test
	public void decodeInstantiatesNoClassOfAnotherKind() throws Exception
	{
		// A class literal and getName do not initialise Foreign, so the counter stays at zero
		// unless decoding initialises it.
		String foreign = Foreign.class.getName();
		String[] elements = {
			"<number name=\"n\" type=\"" + foreign + "\">1</number>",
			"<Date name=\"d\" type=\"" + foreign + "\">Thu Jan 01 00:00:00 UTC 1970</Date>",
			"<record name=\"r\" javaclass=\"" + foreign + "\"></record>",
		};
		IDataXMLCoder coder = new IDataXMLCoder();
		for (String el : elements)
		{
			String xml = "<IDataXMLCoder version=\"1.0\"><record javaclass=\"com.wm.data.ISMemDataImpl\">"
				+ el + "</record></IDataXMLCoder>";
			try
			{
				coder.decode(new ByteArrayInputStream(xml.getBytes("UTF-8")));
				// fail throws an AssertionError, which the IOException catch does not take, so a
				// successful decode ends the test.
				fail("decoded " + el);
			}
			catch (IOException expected)
			{
			}
		}
		// an object array of that class is still made, without initialising it
		String xml = "<IDataXMLCoder version=\"1.0\"><record><array name=\"a\" type=\"object\" depth=\"1\" javaclass=\""
			+ foreign + "\"></array></record></IDataXMLCoder>";
		// An empty array element with depth 1 yields a Foreign[]; making an array type does not
		// initialise its component class, and the zero count shows that no constructor ran either.
		Object[] arr = (Object[]) IDataUtil.get(coder.decode(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getCursor(), "a");
		assertEquals(Foreign.class, arr.getClass().getComponentType());
		assertEquals(0, foreignRuns);

		// numbers, dates and codable records of the right kinds still round trip
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("n", Long.valueOf(7));
		c.insertAfter("d", new Date(0));
		c.insertAfter("cod", new com.wm.data.BasicIDataCodable(IDataFactory.create()));
		c.destroy();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same coder, after three failed decodes, still encodes and decodes a Long, a Date and
		// a BasicIDataCodable.
		coder.encode(out, d);
		IDataCursor bc = coder.decode(new ByteArrayInputStream(out.toByteArray())).getCursor();
		assertEquals(Long.valueOf(7), IDataUtil.get(bc, "n"));
		assertEquals(new Date(0), IDataUtil.get(bc, "d"));
		assertTrue(IDataUtil.get(bc, "cod") instanceof com.wm.data.BasicIDataCodable);
		bc.destroy();
	}

	@Test
	public void decodeOfACutDocumentFails() throws Exception
	{
		// Both value elements are complete, but the record and the root are never closed; decode
		// must fail rather than return the two values.
		String xml = "<IDataXMLCoder version=\"1.0\"><record><value name=\"a\">1</value><value name=\"b\">2</value>";
		try
		{
			new IDataXMLCoder().decode(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			fail("decoded a cut document");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void valuesDecodeOfACutDocumentFails() throws Exception
	{
		// The Values root is never closed, so XMLCoder must raise an IOException too.
		String xml = "<Values version=\"2.0\"><value name=\"a\">1</value><value name=\"b\">2</value>";
		try
		{
			new XMLCoder().decode(new ByteArrayInputStream(xml.getBytes("UTF-8")));
			fail("decoded a cut document");
		}
		catch (IOException expected)
		{
		}
	}
}
