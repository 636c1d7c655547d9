package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

/** IData and Values as XML text and back. */
public class IDataXMLCoderTest
{
	@Test
	public void idataRoundTrip() throws Exception
	{
		IData inner = IDataFactory.create();
		IDataCursor ic = inner.getCursor();
		ic.insertAfter("k", "v");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		// The value mixes markup characters, quotes and a non-ASCII letter, so one round trip
		// checks both XML escaping and UTF-8 encoding.
		c.insertAfter("s", "a<b & \"c\" \u00e9");
		c.insertAfter("arr", new String[] {"x", "y"});
		c.insertAfter("rec", inner);
		c.insertAfter("i", Integer.valueOf(5));
		c.destroy();

		IDataXMLCoder coder = new IDataXMLCoder();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, d);
		// Encoded output begins with an XML declaration that names UTF-8, and decode reads those
		// same bytes back.
		assertTrue(out.toString("UTF-8").startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));

		IData back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		IDataCursor bc = back.getCursor();
		assertEquals("a<b & \"c\" \u00e9", IDataUtil.getString(bc, "s"));
		assertArrayEquals(new String[] {"x", "y"}, IDataUtil.getStringArray(bc, "arr"));
		assertEquals("v", IDataUtil.getString(IDataUtil.getIData(bc, "rec").getCursor(), "k"));
		// The Integer must come back as an Integer, not as its string form.
		assertEquals(Integer.valueOf(5), IDataUtil.get(bc, "i"));
		bc.destroy();
	}

	@Test
	public void valuesRoundTrip() throws Exception
	{
		Values v = new Values();
		v.put("s", "hello");
		// -128 and 127 are the two ends of the byte range, so the sign of each byte must survive
		// encoding.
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
		// With OIDs on, the same codable is stored under both "a" and "b", and the second
		// reference must still decode to the record's contents.
		coder.setUseOIDs(true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		coder.encode(out, v);
		Values back = coder.decode(new ByteArrayInputStream(out.toByteArray()));
		Object[] arr = (Object[]) back.get("arr");
		assertEquals(1, arr.length);
		assertEquals("v", ((Values) arr[0]).get("k"));
		// An IDataCodable comes back from XMLCoder as plain Values holding its record.
		assertEquals("v", ((Values) back.get("b")).get("k"));

		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("arr", new Object[] {r});
		c.destroy();
		IDataXMLCoder idataCoder = new IDataXMLCoder();
		// Without the reset, the IData encoding would be appended after the Values bytes.
		out.reset();
		idataCoder.encode(out, d);
		IDataCursor bc = idataCoder.decode(new ByteArrayInputStream(out.toByteArray())).getCursor();
		arr = (Object[]) IDataUtil.get(bc, "arr");
		assertEquals(1, arr.length);
		// Through IDataXMLCoder the array element decodes as IData rather than Values.
		assertEquals("v", IDataUtil.getString(((IData) arr[0]).getCursor(), "k"));
		bc.destroy();
	}
}
