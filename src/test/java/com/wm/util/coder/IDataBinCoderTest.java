/*
 * Round-trips IData, Values and Table through IDataBinCoder, RPCBinCoder2 and CoderHelper. It also
 * builds some streams by hand with the coders' own _encode and writeHeader, to decode data no
 * encoder would make. These streams name Foreign under each type code, and the tests check that
 * the decoder falls back to its own types without loading, constructing or calling Foreign, which
 * foreignRuns would reveal. Other tests cover shared references, the version check, string
 * compression, deserializable documents filled in one call, and byte arrays cut short.
 */
package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataDeserializable;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ISMemDataImpl;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IData and Values to bytes and back with IDataBinCoder, RPCBinCoder2 and CoderHelper. */
public class IDataBinCoderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Counts what ran in {@link Foreign}: its class initialiser, constructors and create method. */
	static int foreignRuns;

	/** A class that is none of the types the coder builds from a class name. */
	public static class Foreign
	{
		static { foreignRuns++; }
		public Foreign() { foreignRuns++; }
		public Foreign(String s) { foreignRuns++; }
		public static Object create() { foreignRuns++; return new Object(); }
	}

	/** An IData that the decoders fill in one deserialize call. */
	public static class Deser extends ISMemDataImpl implements IDataDeserializable
	{
		public static IData create() { return new Deser(); }
		/**
		 * kv alternates keys and values and ends at the first null key, so an array without that
		 * null would run past its end.
		 */
		public void deserialize(Object[] kv)
		{
			IDataCursor c = getCursor();
			for (int i = 0; kv[i] != null; i += 2)
				c.insertAfter((String) kv[i], kv[i + 1]);
			c.destroy();
		}
	}

	/**
	 * The same inner IData goes in under two keys, so the encoder meets one object twice, and "s"
	 * holds a non-ASCII character.
	 */
	private static IData sample()
	{
		IData inner = IDataFactory.create();
		IDataCursor ic = inner.getCursor();
		ic.insertAfter("k", "v");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("s", "h\u00e9llo");
		c.insertAfter("i", Integer.valueOf(42));
		c.insertAfter("arr", new String[] {"a", "b"});
		c.insertAfter("doc", inner);
		c.insertAfter("again", inner);
		c.destroy();
		return d;
	}

	@Test
	public void idataRoundTripsThroughBytesAndFile() throws Exception
	{
		IData d = sample();
		IDataBinCoder coder = new IDataBinCoder();
		IData back = coder.decodeFromBytes(coder.encodeToBytes(d));
		assertTrue(IDataUtil.equals(d, back));
		// the second occurrence of the same IData is sent as a reference to the first
		IDataCursor bc = back.getCursor();
		// assertSame proves that the decoder rebuilt one object for both keys.
		assertSame(IDataUtil.getIData(bc, "doc"), IDataUtil.getIData(bc, "again"));
		bc.destroy();

		File f = tmp.newFile("data.bin");
		// writeToFile and readFromFile must give the same IData as the byte form.
		coder.writeToFile(f, d);
		assertTrue(IDataUtil.equals(d, new IDataBinCoder().readFromFile(f)));
	}

	@Test
	public void decodeRejectsANewerVersion() throws Exception
	{
		IDataBinCoder coder = new IDataBinCoder();
		// Setting VERSION_4_0 stamps the stream with that version, and a default decoder refuses
		// it with an IOException.
		coder.setVersion(IDataBinCoder.VERSION_4_0);
		byte[] b = coder.encodeToBytes(sample());
		try
		{
			new IDataBinCoder().decodeFromBytes(b);
			fail("version 2 data decoded");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void rpcBinCoder2CompressesLongStringsAndKeepsTheRest() throws Exception
	{
		RPCBinCoder2 coder = new RPCBinCoder2();
		// comprSize is static and shared by every RPCBinCoder2, so it is saved here and restored
		// in finally.
		int saved = RPCBinCoder2.comprSize;
		RPCBinCoder2.comprSize = RPCBinCoder2.comprSizeMin;
		try
		{
			StringBuffer sb = new StringBuffer();
			// The loop adds ten characters at a time until the string is longer than the
			// threshold, so the string is always compressed.
			while (sb.length() <= RPCBinCoder2.comprSize)
				sb.append("abcdefghij");
			Values v = new Values();
			v.put("long", sb.toString());
			v.put("after", "tail");
			v.put("n", Integer.valueOf(7));
			v.put("bytes", new byte[] {1, 2, 3});
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			coder.encode(os, v);
			// 16 bit chars would need more than 2 bytes per char: the string went compressed
			assertTrue(os.size() < sb.length());

			// The entries after the compressed string must decode intact, which shows the reader
			// stays in step past it.
			Values back = new RPCBinCoder2().decodeFromBytes(os.toByteArray());
			assertEquals(sb.toString(), back.getString("long"));
			assertEquals("tail", back.getString("after"));
			assertEquals(Integer.valueOf(7), back.get("n"));
			assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) back.get("bytes"));
		}
		finally
		{
			RPCBinCoder2.comprSize = saved;
		}
	}

	/** An RPC stream of a Values whose entry "v" has the given header, class name and parts. */
	private static Object rpcNaming(int dtype, int length, String cname, Object... parts) throws IOException
	{
		RPCBinCoder2 c = new RPCBinCoder2();
		c.objIn = new RPCHash();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		// The stream starts with the version and then the encoding name, in the order the decoder
		// reads them.
		c._encode(os, Integer.valueOf(c.getVersion()));
		c._encode(os, "UTF8");
		// a header written here takes an object id, as in _encode
		c.writeHeader(os, 1, RPCBinCoder2.DT_VALUES);
		c.nextOID++;
		c._encode(os, "v");
		// The entry's own header carries the type and length under test, followed by the class
		// name and the parts as its body.
		c.writeHeader(os, length, dtype);
		c.nextOID++;
		c._encode(os, cname);
		for (Object p : parts)
			c._encode(os, p);
		// A fresh coder decodes the stream, and only the value of "v" is returned.
		return new RPCBinCoder2().decodeFromBytes(os.toByteArray()).get("v");
	}

	@Test
	public void rpcBinCoder2BuildsNoClassOfTheWrongType() throws Exception
	{
		String foreign = Foreign.class.getName();
		// Each call names Foreign under a different type. As-string gives null, codable gives a
		// Values, IData-codable gives a holder of the sent IData, IData gives a plain IData, and
		// array gives an array of Foreign.
		assertNull(rpcNaming(RPCBinCoder2.DT_AS_STRING, 1, foreign, "x"));
		assertTrue(rpcNaming(RPCBinCoder2.DT_CODABLE, 0, foreign) instanceof Values);
		IData inner = IDataFactory.create(new Object[][] {{"k", "v"}});
		Object codable = rpcNaming(RPCBinCoder2.DT_IDATCODABLE, 1, foreign, inner);
		assertTrue(IDataUtil.equals(inner, ((IDataCodable) codable).getIData()));
		assertTrue(rpcNaming(RPCBinCoder2.DT_IDATA, 1, foreign, (Object) null) instanceof IData);
		// An array of Foreign can be made without initialising Foreign, so foreignRuns stays 0.
		assertTrue(rpcNaming(RPCBinCoder2.DT_ARRAY, 0, foreign) instanceof Foreign[]);
		assertEquals(0, foreignRuns);

		Values v = new Values();
		v.put("l", Long.valueOf(5));
		v.put("d", new Date(0));
		// Longs and dates still round-trip unchanged.
		Values back = new RPCBinCoder2().decodeFromBytes(new RPCBinCoder2().encodeToBytes(v));
		assertEquals(Long.valueOf(5), back.get("l"));
		assertEquals(new Date(0), back.get("d"));
	}

	@Test
	public void coderHelperRoundTripsATable()
	{
		Table t = new Table("t", new String[] {"a", "b"});
		Values row = new Values();
		row.put("a", "a1");
		row.put("b", "b1");
		t.addRow(row);
		CoderHelper ch = new CoderHelper();
		// The one row and its value "b1" must come back.
		Table back = (Table) ch.decodeFromBytes(ch.encodeToBytes(t));
		assertEquals(1, back.getRowCount());
		assertEquals("b1", back.getRow(0).getString("b"));
	}

	@Test
	public void decodeInstantiatesNoClassOfAnotherKind() throws Exception
	{
		int[] types = { IDataBinCoder.DT_IDATA, IDataBinCoder.DT_AS_STRING, IDataBinCoder.DT_IDATCODABLE,
			IDataBinCoder.DT_IDATAPORTABLE, IDataBinCoder.DT_CODABLE, IDataBinCoder.DT_ARRAY };
		IDataBinCoder enc = new IDataBinCoder();
		// Without object ids, the hand-written headers below need no id bookkeeping, unlike those
		// in rpcNaming.
		enc.setUseOIDs(false);
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		enc._encode(os, Integer.valueOf(enc.getVersion()));
		// The outer record is an IData naming ISMemDataImpl, and its entries follow until the null
		// written after the loop.
		enc.writeHeader(os, 1, IDataBinCoder.DT_IDATA);
		enc._encode(os, "com.wm.data.ISMemDataImpl");
		for (int t : types)
		{
			// an entry "k<type>" of that type naming Foreign, with an empty body
			enc._encode(os, "k" + t);
			// Codable and array bodies are empty, so their length is 0, and each of the other
			// types carries one part.
			enc.writeHeader(os, t == IDataBinCoder.DT_CODABLE || t == IDataBinCoder.DT_ARRAY ? 0 : 1, t);
			enc._encode(os, Foreign.class.getName());
			if (t == IDataBinCoder.DT_AS_STRING)
				enc._encode(os, "1");
			else if (t == IDataBinCoder.DT_IDATCODABLE || t == IDataBinCoder.DT_IDATAPORTABLE)
				enc._encode(os, IDataFactory.create());
			else if (t == IDataBinCoder.DT_IDATA)
				enc._encode(os, null);
		}
		// This null ends the outer IData's entries.
		enc._encode(os, null);

		IDataCursor c = new IDataBinCoder().decodeFromBytes(os.toByteArray()).getCursor();
		// No type led the decoder to initialise, construct or call Foreign.
		assertEquals(0, foreignRuns);
		// each takes the coder's way for a class it can't use
		assertTrue(IDataUtil.get(c, "k" + IDataBinCoder.DT_IDATA) instanceof IData);
		// As-string with a class the decoder can't use gives null, while codable falls back to a
		// Values.
		assertNull(IDataUtil.get(c, "k" + IDataBinCoder.DT_AS_STRING));
		assertTrue(IDataUtil.get(c, "k" + IDataBinCoder.DT_CODABLE) instanceof Values);
		assertTrue(IDataUtil.get(c, "k" + IDataBinCoder.DT_ARRAY) instanceof Foreign[]);
		c.destroy();

		// numbers, booleans and dates still come back as sent
		IData d = IDataFactory.create(new Object[][] {{"l", Long.valueOf(5)}, {"b", Boolean.TRUE}, {"d", new Date(0)}});
		IDataBinCoder coder = new IDataBinCoder();
		assertTrue(IDataUtil.equals(d, coder.decodeFromBytes(coder.encodeToBytes(d))));
	}

	/** A Deser {a, inner: Deser {x}, b}. */
	private static IData nestedDeser()
	{
		// The nested document sits between "a" and "b", so its own deserialize call must end at
		// its entries, and "b" must still land in the outer document.
		IData inner = Deser.create();
		IDataUtil.put(inner.getCursor(), "x", "2");
		IData outer = Deser.create();
		IDataCursor c = outer.getCursor();
		c.insertAfter("a", "1");
		c.insertAfter("inner", inner);
		c.insertAfter("b", "3");
		c.destroy();
		return outer;
	}

	@Test
	public void aNestedDeserializableDocumentLeavesItsParentWhole() throws Exception
	{
		IData outer = nestedDeser();
		IDataBinCoder coder = new IDataBinCoder();
		IData back = coder.decodeFromBytes(coder.encodeToBytes(outer));
		// The decoder rebuilt the named class rather than a plain IData, and filled it with all
		// three entries.
		assertTrue(back instanceof Deser);
		assertTrue(IDataUtil.equals(outer, back));
	}

	@Test
	public void rpcBinCoder2FillsDeserializableDocuments() throws Exception
	{
		IData outer = nestedDeser();
		Hashtable h = new Hashtable();
		h.put("d", outer);
		Values v = new Values();
		v.put("h", h);
		// Here the nested Deser travels inside a Hashtable, which sits inside a Values.
		Object d = ((Hashtable) new RPCBinCoder2().decodeFromBytes(new RPCBinCoder2().encodeToBytes(v)).get("h")).get("d");
		assertTrue(d instanceof Deser);
		assertTrue(IDataUtil.equals(outer, (IData) d));
	}

	@Test
	public void rpcBinCoder2FailsOnAByteArrayCutShort() throws Exception
	{
		Values v = new Values();
		v.put("b", new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10});
		// Dropping the last four bytes of this stream leaves data missing, and the decoder must
		// notice and throw IOException.
		byte[] b = new RPCBinCoder2().encodeToBytes(v);
		try
		{
			new RPCBinCoder2().decodeFromBytes(Arrays.copyOf(b, b.length - 4));
			fail("decoded a cut byte array");
		}
		catch (IOException expected)
		{
		}
	}

	@Test
	public void decodeFailsOnAByteArrayCutShort() throws Exception
	{
		IData d = IDataFactory.create(new Object[][] {{"b", new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10}}});
		// The same cut is made to an IDataBinCoder stream, which must also fail with IOException.
		byte[] b = new IDataBinCoder().encodeToBytes(d);
		try
		{
			new IDataBinCoder().decodeFromBytes(Arrays.copyOf(b, b.length - 4));
			fail("decoded a cut byte array");
		}
		catch (IOException expected)
		{
		}
	}
}
