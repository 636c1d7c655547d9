/*
 * Encodes an IData document to broker event bytes and decodes it back against the same NSRecord
 * type, once per wire format version 0 to 3. orderType builds the type, with an event description
 * stored in its values. order builds a matching document holding a string, an Integer, a string
 * array and a nested document. Other tests check refused arguments, an undeclared _env envelope,
 * undeclared null entries in format 0, and how the time coder scales fraction digits.
 */
package com.wm.broker.coder;

import static org.junit.Assert.*;

import com.wm.broker.encoding.SchemaTimeCoder;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.util.Values;

import org.junit.Test;

/**
 * An IData document to broker event bytes and back, for each wire format version.
 */
public class BrokerCoderTest {

	/**
	 * Fields are declared in the order order() inserts them: id, qty, tags and a nested record
	 * item with one field, name.
	 */
	static NSRecord orderType() {
		NSRecord rec = new NSRecord(null);
		rec.addField("id", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		rec.addField("qty", NSField.FIELD_OBJECT, NSField.DIM_SCALAR).setJavaWrapperType(6); // Integer
		rec.addField("tags", NSField.FIELD_STRING, NSField.DIM_ARRAY);
		NSRecord item = (NSRecord) rec.addField("item", NSField.FIELD_RECORD, NSField.DIM_SCALAR);
		item.addField("name", NSField.FIELD_STRING, NSField.DIM_SCALAR);
		Values v = rec.getValues();
		// The event description named Sample::Order goes under KEY_NSR_EVENT_DESCRIPTION, and
		// setValues writes the changed values back into the record.
		v.put(NSRecord.KEY_NSR_EVENT_DESCRIPTION, EventDescription.create(Name.create("Sample::Order"), 0, 0).getValues());
		rec.setValues(v);
		return rec;
	}

	static IData order() {
		IData item = IDataFactory.create();
		IDataCursor ic = item.getCursor();
		ic.insertAfter("name", "bolt");
		ic.destroy();
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		// The accented last character makes every version carry a non-ASCII character through its
		// string encoding.
		c.insertAfter("id", "A-1\u00e9");
		c.insertAfter("qty", Integer.valueOf(12));
		c.insertAfter("tags", new String[] { "red", "blue" });
		c.insertAfter("item", item);
		c.destroy();
		return doc;
	}

	@Test
	public void documentRoundTripsInEveryWireFormat() throws Exception {
		NSRecord type = orderType();
		for (int version = 0; version <= 3; version++) {
			// A new coder on each pass keeps one version's setting from carrying into the next.
			IBrokerCoder coder = BrokerCoderFactory.create(BrokerCoderFactory.VERSION_ONE);
			coder.setWireFormatVersion(version);
			byte[] bytes = coder.encodeToBytes(order(), type);
			IData back = coder.decodeFromBytes(bytes, type);
			IDataCursor c = back.getCursor();
			assertTrue(c.first("id"));
			// The version number in the assertion message tells which wire format failed.
			assertEquals("version " + version, "A-1\u00e9", c.getValue());
			assertTrue(c.first("qty"));
			assertEquals(Integer.valueOf(12), c.getValue());
			assertTrue(c.first("tags"));
			assertArrayEquals(new Object[] { "red", "blue" }, (Object[]) c.getValue());
			assertTrue(c.first("item"));
			IDataCursor ic = ((IData) c.getValue()).getCursor();
			assertTrue(ic.first("name"));
			assertEquals("bolt", ic.getValue());
		}
	}

	@Test
	public void unsupportedVersionAndMissingArgumentsAreRefused() throws Exception {
		IBrokerCoder coder = BrokerCoderFactory.create(BrokerCoderFactory.VERSION_ONE);
		try {
			// Version 4 is one past the highest tested version and is refused with a checked
			// exception; null bytes to decode fail with an unchecked one.
			coder.setWireFormatVersion(4);
			fail();
		} catch (BrokerCoderException expected) {
		}
		try {
			coder.decodeFromBytes(null, orderType());
			fail();
		} catch (BrokerCoderRuntimeException expected) {
		}
	}

	@Test
	public void envelopeStoredBeforeTheBodyRoundTrips() throws Exception {
		IData env = IDataFactory.create();
		IDataCursor ec = env.getCursor();
		ec.insertAfter("pubId", "p1");
		ec.destroy();
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		// _env is not a field of orderType, yet it must come back with its pubId intact.
		c.insertAfter("_env", env);
		c.insertAfter("id", "A-1");
		c.destroy();
		IBrokerCoder coder = BrokerCoderFactory.create(BrokerCoderFactory.VERSION_ONE);
		IData back = coder.decodeFromBytes(coder.encodeToBytes(doc, orderType()), orderType());
		IDataCursor bc = back.getCursor();
		assertTrue(bc.first("_env"));
		IDataCursor bec = ((IData) bc.getValue()).getCursor();
		assertTrue(bec.first("pubId"));
		assertEquals("p1", bec.getValue());
	}

	@Test
	public void undeclaredNullEntryIsEncodedInWireFormatZero() throws Exception {
		IData doc = IDataFactory.create();
		IDataCursor c = doc.getCursor();
		// In format 0 the envelope holds a null pubId and the document a null note, neither
		// declared by the type; both keys must still be present after decoding.
		c.insertAfter("_env", IDataFactory.create(new Object[][] {{"pubId", null}}));
		c.insertAfter("id", "A-1");
		c.insertAfter("note", null);
		c.destroy();
		IBrokerCoder coder = BrokerCoderFactory.create(BrokerCoderFactory.VERSION_ONE);
		coder.setWireFormatVersion(0);
		IData back = coder.decodeFromBytes(coder.encodeToBytes(doc, orderType()), orderType());
		IDataCursor bc = back.getCursor();
		assertTrue(bc.first("id"));
		assertEquals("A-1", bc.getValue());
		assertTrue(bc.first("note"));
		assertTrue(bc.first("_env"));
		assertTrue(((IData) bc.getValue()).getCursor().first("pubId"));
	}

	@Test
	public void timeFractionDigitsAreScaledToMilliseconds() {
		SchemaTimeCoder coder = new SchemaTimeCoder();
		BytePool pool = new BytePool();
		// One fraction digit means tenths: .5 second is 500 milliseconds, so the decoded text has
		// three fraction digits. Writer and reader both start at offset 0 of the same pool.
		coder.encode(new BytePoolWriter(pool, 0), "12:30:00.5");
		assertEquals("12:30:00.500", coder.decode(new BytePoolReader(pool, 0)));
	}
}
