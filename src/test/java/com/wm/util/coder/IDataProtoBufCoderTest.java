/*
 * Checks IDataProtoBufCoder against a document type compiled by the protoc program. Before each
 * test, linkProtoc links a protoc found on PATH into a temporary home/bin and points user.dir
 * there. restoreUserDir sets user.dir back afterwards. orderType builds the record each test uses:
 * a string, a string array and a nested record. The coder can encode only after
 * ProtobufUtil.compileProto has compiled that record.
 */
package com.wm.util.coder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * IData to protobuf and back. ProtobufUtil runs bin/protoc under user.dir, so the
 * test links Debian's protoc (package protobuf-compiler) into such a folder.
 */
public class IDataProtoBufCoderTest
{
	/**
	 * The rule removes the linked home folder after each test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * savedUserDir stays null if linkProtoc fails before it saves user.dir. In that case the after
	 * step leaves the property alone.
	 */
	private String savedUserDir;

	@Before
	public void linkProtoc() throws Exception
	{
		File protoc = null;
		// The loop does not stop at the first hit, so the last executable protoc on PATH is the
		// one linked.
		for (String dir : System.getenv("PATH").split(File.pathSeparator))
			if (new File(dir, "protoc").canExecute())
				protoc = new File(dir, "protoc");
		assertNotNull("protoc not on PATH (Debian package protobuf-compiler)", protoc);
		Path home = tmp.newFolder("home").toPath();
		Files.createDirectory(home.resolve("bin"));
		// A symbolic link is used instead of a copy, so the protoc from PATH runs unchanged from
		// the expected bin folder.
		Files.createSymbolicLink(home.resolve("bin").resolve("protoc"), protoc.toPath());
		savedUserDir = System.getProperty("user.dir");
		// user.dir is changed for the whole JVM, so restoreUserDir must undo it or later tests
		// would look up files in the temporary home.
		System.setProperty("user.dir", home.toString());
	}

	@After
	public void restoreUserDir()
	{
		if (savedUserDir != null)
			System.setProperty("user.dir", savedUserDir);
	}

	private static NSRecord orderType()
	{
		// The record is named shop:order with the fields id, tags as an array, and item as a
		// nested record holding sku.
		NSRecord rec = new NSRecord(null, "order", NSField.DIM_SCALAR);
		rec.setNSName(NSName.create("shop:order"));
		rec.addField("id", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		rec.addField("tags", NSField.FIELD_STRING, NSField.DIM_ARRAY);
		NSRecord item = (NSRecord) rec.addField("item", NSField.FIELD_RECORD, NSField.DIM_SCALAR);
		item.addField("sku", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		return rec;
	}

	@Test
	public void compilesTheDocumentTypeAndRoundTrips() throws Exception
	{
		NSRecord rec = orderType();
		// The record is turned into a protobuf definition and compiled first, which is what lets
		// the coders below encode and decode it.
		ProtobufUtil.compileProto(rec, ProtobufUtil.doctypeToProtobuf(rec));

		IData item = IDataFactory.create();
		IDataCursor ic = item.getCursor();
		ic.insertAfter("sku", "X1");
		ic.destroy();
		IData d = IDataFactory.create();
		IDataCursor c = d.getCursor();
		c.insertAfter("id", "42");
		c.insertAfter("tags", new String[] {"a", "b"});
		c.insertAfter("item", item);
		c.destroy();

		// Encoding and decoding use two separate coders, so the round trip relies only on what the
		// compiled record provides.
		byte[] b = new IDataProtoBufCoder(rec).encodeToBytes(d);
		IData back = new IDataProtoBufCoder(rec).decodeFromBytes(b);
		IDataCursor bc = back.getCursor();
		assertEquals("42", IDataUtil.getString(bc, "id"));
		assertArrayEquals(new String[] {"a", "b"}, IDataUtil.getStringArray(bc, "tags"));
		assertEquals("X1", IDataUtil.getString(IDataUtil.getIData(bc, "item").getCursor(), "sku"));
		bc.destroy();
	}

	@Test
	public void failsWithoutADescriptorAndOnABadDefinition() throws Exception
	{
		NSRecord rec = orderType();
		try
		{
			// A new record from orderType has never been compiled, so encoding must fail with
			// ProtoBufException, even for an empty document.
			new IDataProtoBufCoder(rec).encodeToBytes(IDataFactory.create());
			fail("encoded without a descriptor");
		}
		catch (ProtoBufException expected)
		{
		}
		try
		{
			// The definition never closes its brace, so protoc rejects it and the failure must
			// come back as ProtoBufException.
			ProtobufUtil.compileProto(rec, "message broken {");
			fail("compiled a broken definition");
		}
		catch (ProtoBufException expected)
		{
		}
	}

	@Test(timeout = 60000)
	public void aLongCompilerReportDoesNotHang() throws Exception
	{
		StringBuilder p = new StringBuilder("message m {\n");
		// Each of the 3000 fields names a type that does not exist, so protoc produces a very long
		// error report. The 60 s timeout turns a compile that never returns into a failure instead
		// of a stuck build.
		for (int i = 1; i <= 3000; i++)
			p.append("optional nosuch" + i + " f" + i + " = " + i + ";\n");
		try
		{
			ProtobufUtil.compileProto(orderType(), p.append("}").toString());
			fail("compiled undefined types");
		}
		catch (ProtoBufException expected)
		{
		}
	}
}
