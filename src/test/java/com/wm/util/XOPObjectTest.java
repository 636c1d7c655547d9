/*
 * Checks that an XOPObject built over a stream still writes its full content "abc" with writeTo
 * after getAsBytes has already read that stream.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class XOPObjectTest
{
	@Test
	public void writeToAfterGetAsBytesWritesContent() throws Exception
	{
		XOPObject x = new XOPObject(new ByteArrayInputStream("abc".getBytes()));
		x.getAsBytes();
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		x.writeTo(os);
		assertEquals("abc", os.toString());
	}
}
