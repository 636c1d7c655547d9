/*
 * Checks two edge cases of Values: renaming a key to itself must keep its value, and putNode with
 * an indexed path must build the array so that getNode reads the value back.
 */
package com.wm.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValuesTest
{
	@Test
	public void renameKeyToItselfKeepsValue()
	{
		Values v = new Values();
		v.put("k", "v");
		v.renameKey("k", "k");
		assertEquals("v", v.get("k"));
	}

	@Test
	public void putNodeCreatesIndexedArray()
	{
		Values v = new Values();
		v.putNode("x[1]/y", "v");
		assertEquals("v", v.getNode("x[1]/y"));
	}
}
