/*
 * Round-trips Java objects through BinaryCodec. roundTrip encodes into memory and decodes the
 * bytes again, so every assertion compares a value with its decoded copy. One test covers
 * wrappers, dates, arrays, a big number and one object stored under two keys. The other checks
 * that an object the codec cannot handle fails with a CodecException.
 */
package com.wm.util.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.io.codec.CodecException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.Test;

/** Java objects to bytes and back with BinaryCodec. */
public class BinaryCodecTest
{
	/**
	 * roundTrip returns the decoded object, or passes on any exception from encode or decode
	 * unchanged.
	 */
	private static Object roundTrip(Object o) throws Exception
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// Encoding and decoding each get their own SimpleReferenceManager, as two separate
		// processes would. Shared references must therefore survive through the bytes alone.
		new BinaryCodec().encode(o, os, new SimpleReferenceManager());
		return new BinaryCodec().decode(new ByteArrayInputStream(os.toByteArray()), new SimpleReferenceManager());
	}

	@Test
	public void encodesObjectsAndKeepsSharedReferences() throws Exception
	{
		// The same String object goes in under both s1 and s2. The assertSame below proves the
		// decoder gives back one object, not two equal copies.
		String shared = "shared";
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("s1", shared);
		c.insertAfter("s2", shared);
		c.insertAfter("n", Integer.valueOf(-5));
		// 1L << 40 is 1099511627776, beyond the int range, so the long must keep its full width.
		c.insertAfter("l", Long.valueOf(1L << 40));
		c.insertAfter("x", Double.valueOf(2.5));
		c.insertAfter("f", Float.valueOf(0.25f));
		c.insertAfter("b", Boolean.TRUE);
		c.insertAfter("when", new Date(1234567890123L));
		c.insertAfter("bytes", new byte[] {9, 8});
		// The null second element checks that an empty slot in a String array survives the round
		// trip.
		c.insertAfter("list", new String[] {"p", null});
		// This value has 30 digits and is larger than any long.
		c.insertAfter("ser", new java.math.BigInteger("123456789012345678901234567890"));
		// The cursor is released before encoding, so the encoder sees a finished document.
		c.destroy();

		IData back = (IData) roundTrip(d);
		IDataCursor bc = back.getCursor();
		assertSame(IDataUtil.get(bc, "s1"), IDataUtil.get(bc, "s2"));
		assertEquals(Integer.valueOf(-5), IDataUtil.get(bc, "n"));
		assertEquals(Long.valueOf(1L << 40), IDataUtil.get(bc, "l"));
		assertEquals(Double.valueOf(2.5), IDataUtil.get(bc, "x"));
		assertEquals(Float.valueOf(0.25f), IDataUtil.get(bc, "f"));
		assertEquals(Boolean.TRUE, IDataUtil.get(bc, "b"));
		assertEquals(new Date(1234567890123L), IDataUtil.get(bc, "when"));
		assertArrayEquals(new byte[] {9, 8}, (byte[]) IDataUtil.get(bc, "bytes"));
		assertArrayEquals(new String[] {"p", null}, (String[]) IDataUtil.get(bc, "list"));
		assertEquals(new java.math.BigInteger("123456789012345678901234567890"), IDataUtil.get(bc, "ser"));
		bc.destroy();
	}

	@Test
	public void unencodableObjectIsACodecException() throws Exception
	{
		try
		{
			roundTrip(new Object());
			fail("plain Object encoded");
		}
		catch (CodecException e)
		{
			// The message must name the class that could not be encoded.
			assertTrue(e.getMessage().indexOf("java.lang.Object") >= 0);
		}
	}
}
