/*
 * Checks Name.create: a string built at run time and a separate copy of it must give one Name,
 * null must give null, and Java serialization must return that same instance.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

/** Names are interned: one object per string, kept across serialization, so == compares them. */
public class NameTest
{
	@Test
	public void createInternsAndSerializationKeepsIdentity() throws Exception
	{
		// The text is computed at run time, so it is not a compile-time literal that the JVM would
		// already have interned.
		Name n = Name.create("local" + "Name".toLowerCase());
		assertSame(n, Name.create(new String("localname")));
		assertEquals("localname", n.toString());
		assertNull(Name.create(null));

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(n);
		oos.close();
		Object back = new ObjectInputStream(new ByteArrayInputStream(bos.toByteArray())).readObject();
		// This passes only if reading the object back returns the interned Name and not a new
		// equal copy.
		assertSame(n, back);
	}
}
