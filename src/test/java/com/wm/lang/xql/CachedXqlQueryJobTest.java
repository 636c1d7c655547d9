package com.wm.lang.xql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wm.cacheddomutil.DocumentBuilderFactoryImpl;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;

/** J1: XQL queries on the paged cached DOM. */
public class CachedXqlQueryJobTest
{
	@Test
	public void queriesACachedDocument() throws Exception
	{
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<order><item id='a'>pen</item><item id='b'>ink</item></order>".getBytes("UTF-8")));
		assertArrayEquals(new String[] {"pen", "ink"}, new CachedXqlQuery("/order/item", null).getStringArray(doc));
		assertEquals("ink", new CachedXqlQuery("/order/item[@id = 'b']", null).getString(doc));
		assertEquals("a", new CachedXqlQuery("//item[0]/@id", null).getString(doc));
	}
}
