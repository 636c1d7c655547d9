package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.util.Table;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** IData and Values to bytes and back with IDataBinCoder, RPCBinCoder2 and CoderHelper. */
public class IDataBinCoderTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static IData sample()
	{
		IData inner = IDataFactory.create();
		IDataCursor ic = inner.getCursor();
		ic.insertAfter("k", "v");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		// The é is outside ASCII and checks that characters survive the byte encoding.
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
		assertSame(IDataUtil.getIData(bc, "doc"), IDataUtil.getIData(bc, "again"));
		bc.destroy();

		File f = tmp.newFile("data.bin");
		coder.writeToFile(f, d);
		assertTrue(IDataUtil.equals(d, new IDataBinCoder().readFromFile(f)));
	}

	@Test
	public void decodeRejectsANewerVersion() throws Exception
	{
		IDataBinCoder coder = new IDataBinCoder();
		// Data written as VERSION_4_0 is newer than a default coder reads, so decoding must throw
		// IOException rather than return data.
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
		// comprSize is static and shared. It is saved and restored in finally so other tests keep
		// the same threshold.
		int saved = RPCBinCoder2.comprSize;
		RPCBinCoder2.comprSize = RPCBinCoder2.comprSizeMin;
		try
		{
			StringBuffer sb = new StringBuffer();
			// The string grows ten characters at a time until it passes the threshold; with a
			// threshold of 100 it stops at 110.
			while (sb.length() <= RPCBinCoder2.comprSize)
				sb.append("abcdefghij");
			Values v = new Values();
			v.put("long", sb.toString());
			// The entries after the long string check that decoding carries on correctly past it.
			v.put("after", "tail");
			v.put("n", Integer.valueOf(7));
			v.put("bytes", new byte[] {1, 2, 3});
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			coder.encode(os, v);
			// 16 bit chars would need more than 2 bytes per char: the string went compressed
			assertTrue(os.size() < sb.length());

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

	@Test
	public void coderHelperRoundTripsATable()
	{
		Table t = new Table("t", new String[] {"a", "b"});
		Values row = new Values();
		row.put("a", "a1");
		row.put("b", "b1");
		t.addRow(row);
		CoderHelper ch = new CoderHelper();
		// The decoded object comes back as a Table, with its row and column values kept.
		Table back = (Table) ch.decodeFromBytes(ch.encodeToBytes(t));
		assertEquals(1, back.getRowCount());
		assertEquals("b1", back.getRow(0).getString("b"));
	}
}
