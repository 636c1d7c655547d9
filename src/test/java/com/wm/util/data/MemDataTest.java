/*
 * Checks the keyed cursor steps of in-memory IData. indexed builds an ISMemDataImpl with a key
 * index over a list that holds "a" twice. One test inserts into that list, and another serializes
 * and reads it back. Both then check that first and next by key find the right entry. A third test
 * checks a keyed next from the home position of a MemSchemaData cursor.
 */
package com.wm.util.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IDataCursor;
import com.wm.data.ISMemDataImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** In-memory IData tables: MemData with its key index, and MemSchemaData. */
public class MemDataTest
{
	/** a list of a, b, a, c whose key index is built (hash_min lowered to 2) */
	private static ISMemDataImpl indexed()
	{
		ISMemDataImpl d = new ISMemDataImpl();
		// Lowering hash_min to 2 lets this four-entry list count as large enough for a key index.
		d.hash_min = 2;
		IDataCursor c = d.getCursor();
		c.insertAfter("a", "1");
		c.insertAfter("b", "2");
		c.insertAfter("a", "3");
		c.insertAfter("c", "4");
		// The keyed first and next on the list are what make the index get built. Finding the
		// second "a" proves it works before any test changes the list.
		c.first("a");
		assertTrue(c.next("a"));
		c.destroy();
		return d;
	}

	@Test
	public void keyedStepFindsAnEntryInsertedInTheMiddle()
	{
		IDataCursor c = indexed().getCursor();
		c.first("b");
		// The list becomes a, b, a(mid), a, c. The keyed step from the first "a" must find the new
		// entry and not skip to "3", so the index has to take in the insert.
		c.insertAfter("a", "mid");
		c.first("a");
		assertTrue(c.next("a"));
		assertEquals("mid", c.getValue());
	}

	@Test
	public void indexedDataSerializes() throws Exception
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// The indexed list is written with plain Java serialization and read back into a new
		// object.
		new ObjectOutputStream(bo).writeObject(indexed());
		IDataCursor c = ((ISMemDataImpl) new ObjectInputStream(new ByteArrayInputStream(bo.toByteArray())).readObject()).getCursor();
		c.first("a");
		assertTrue(c.next("a"));
		// After reading back, the keyed step from the first "a" must still reach "3", so the index
		// order is kept or rebuilt.
		assertEquals("3", c.getValue());
	}

	@Test
	public void schemaDataKeyedNextFromHome()
	{
		// The empty body creates an anonymous subclass of MemSchemaData. A new cursor sits at the
		// home position, so next("b") must step past "a" to find "b".
		IDataCursor c = new MemSchemaData(new Object[][] {{"a", "1"}, {"b", "2"}}) {}.getCursor();
		assertTrue(c.next("b"));
		assertEquals("2", c.getValue());
	}
}
