/*
 * Checks IDataJSONCoder in both directions. Encoding must keep the insertion order of keys and
 * write compact JSON unless pretty printing is on. Decoding must turn JSON integers into Long and
 * reals into Double unless the two flags turn them off. A root JSON array must be held under
 * "$rootArray" and written back as a bare array. A bare string or an integer too big for an int
 * must fail with InvalidDatatypeException.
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

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** IData to JSON and back with IDataJSONCoder. */
public class IDataJSONCoderTest
{
	private static IData decode(IDataJSONCoder coder, String json) throws Exception
	{
		// The text is turned into UTF-8 bytes, so the coder's stream decode is the path under
		// test.
		return coder.decode(new ByteArrayInputStream(json.getBytes("UTF-8")));
	}

	@Test
	public void encodesAndDecodesNestedDocuments() throws Exception
	{
		IData inner = IDataFactory.create();
		IDataCursor ic = inner.getCursor();
		ic.insertAfter("city", "Paris");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("name", "x");
		c.insertAfter("count", Integer.valueOf(3));
		c.insertAfter("ok", Boolean.TRUE);
		c.insertAfter("tags", new String[] {"a", "b"});
		c.insertAfter("addr", inner);
		c.destroy();

		IDataJSONCoder coder = new IDataJSONCoder();
		String json = new String(coder.encodeToBytes(d), "UTF-8");
		// Keys come out in the order they were inserted, and the Integer 3 is written as a bare
		// number.
		assertEquals("{\"name\":\"x\",\"count\":3,\"ok\":true,\"tags\":[\"a\",\"b\"],\"addr\":{\"city\":\"Paris\"}}", json);

		coder.setPrettyPrint(true);
		// Only a line break is checked, so the exact indentation of pretty output is left open.
		assertTrue(new String(coder.encodeToBytes(d), "UTF-8").indexOf('\n') > 0);

		// The compact JSON is decoded here and not the pretty form, because the coder still has
		// pretty printing on.
		IData back = coder.decodeFromBytes(json.getBytes("UTF-8"));
		IDataCursor bc = back.getCursor();
		assertEquals("x", IDataUtil.getString(bc, "name"));
		// The encoded value was an Integer, yet it comes back as a Long, because integers decode
		// as Long by default.
		assertEquals(Long.valueOf(3), IDataUtil.get(bc, "count"));
		assertEquals(Boolean.TRUE, IDataUtil.get(bc, "ok"));
		// The String[] comes back as an Object[] holding the same strings.
		assertArrayEquals(new Object[] {"a", "b"}, (Object[]) IDataUtil.get(bc, "tags"));
		assertEquals("Paris", IDataUtil.getString(IDataUtil.getIData(bc, "addr").getCursor(), "city"));
		bc.destroy();
	}

	@Test
	public void numberTypesFollowTheDecodeFlags() throws Exception
	{
		String json = "{\"i\":5,\"r\":1.5}";
		IDataJSONCoder coder = new IDataJSONCoder();
		// With both flags off, 5 must decode as an Integer and 1.5 as a Float. 1.5 is exact in a
		// float, so assertEquals can compare it.
		coder.setDecodeIntegerAsLong(false);
		coder.setDecodeRealAsDouble(false);
		IDataCursor c = decode(coder, json).getCursor();
		assertEquals(Integer.valueOf(5), IDataUtil.get(c, "i"));
		assertEquals(Float.valueOf(1.5f), IDataUtil.get(c, "r"));

		coder.setDecodeIntegerAsLong(true);
		coder.setDecodeRealAsDouble(true);
		c = decode(coder, json).getCursor();
		assertEquals(Long.valueOf(5), IDataUtil.get(c, "i"));
		assertEquals(Double.valueOf(1.5), IDataUtil.get(c, "r"));
	}

	@Test
	public void rootArrayAndBadInput() throws Exception
	{
		IDataJSONCoder coder = new IDataJSONCoder();
		// A root JSON array has no key, so it is stored under "$rootArray", and its elements
		// decode as Long by default.
		IData d = decode(coder, "[1,2]");
		assertArrayEquals(new Object[] {Long.valueOf(1), Long.valueOf(2)},
			(Object[]) IDataUtil.get(d.getCursor(), "$rootArray"));
		// Encoding a document that holds only "$rootArray" writes the bare array again.
		assertEquals("[1,2]", new String(coder.encodeToBytes(d), "UTF-8"));
		try
		{
			// A fresh coder is used, so the flag changes below play no part in rejecting a bare
			// string.
			decode(new IDataJSONCoder(), "\"just a string\"");
			fail("a bare string decoded");
		}
		catch (InvalidDatatypeException expected)
		{
		}
		coder.setDecodeIntegerAsLong(false);
		try
		{
			// 2147483648 is Integer.MAX_VALUE + 1. With Long decoding off it cannot become an
			// Integer and must be rejected instead of wrapping round.
			decode(coder, "{\"i\":2147483648}");
			fail("int overflow decoded");
		}
		catch (InvalidDatatypeException expected)
		{
		}
	}
}
