/*
 * Checks that an IDataRegistry creates its file, and any missing parent folder, when it is built.
 * Entries saved through writeToFile, putWithWrite and removeWithWrite must be exactly what a
 * second registry opened on the same path reads back.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.wm.util.coder.IDataBinCoder;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The IDataRegistry program: entries kept in a file that a later registry reads back. */
public class IDataRegistryTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void entriesPersistAcrossRegistries()
	{
		// The folder named sub does not exist yet, so the exists check below also proves the
		// registry created the parent directory.
		File file = new File(tmp.getRoot(), "sub/idata.reg");
		IDataRegistry reg = new IDataRegistry(file, new IDataBinCoder());
		assertTrue(file.exists());
		reg.put("1", "one");
		reg.put("3", "three");
		assertTrue(reg.writeToFile());
		reg.putWithWrite("2", "two");
		// removeWithWrite returns the value it removed and saves again, so "3" must be missing
		// when the file is read back.
		assertEquals("three", reg.removeWithWrite("3"));

		// The second registry is opened from the path string instead of the File, which covers the
		// other constructor.
		IDataRegistry again = new IDataRegistry(file.getPath(), new IDataBinCoder());
		assertNull(again.getError());
		assertEquals("one", again.getString("1"));
		assertEquals("two", again.getString("2"));
		assertNull(again.get("3"));
		assertEquals(2, again.size());
	}
}
