/*
 * Tests the cached DOM, which parses large XML into partitions and can move them out to an
 * XMLStore and read them back. sample() builds the input, either through
 * DocumentBuilderFactoryImpl or through CachedDocumentCoderImpl.parse with an explicit store. The
 * tests check DOM reads, ID and namespace lookups, the read-only rule, long sibling walks, parse
 * errors and node equality.
 */
package com.wm.cacheddom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.cacheddomutil.DocumentBuilderFactoryImpl;
import com.wm.cacheddomutil.XMLStoreSimpleImpl;
import com.wm.lang.xml.WMDocumentException;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.ArrayList;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/** Large XML into the paged, read-only cached DOM. */
public class CachedDocumentTest
{
	/**
	 * Builds a list of items, each with an ID attribute key (declared in the DOCTYPE), a
	 * namespaced q:n attribute, text, a comment and a trailing newline. A final big element holds
	 * bigText letters. For example, sample(2, 3) gives items k0 and k1, then <big>abc</big>.
	 */
	static String sample(int items, int bigText)
	{
		StringBuilder sb = new StringBuilder("<?xml version='1.0' encoding='UTF-8'?>"
			+ "<!DOCTYPE list [<!ATTLIST item key ID #IMPLIED>]><list xmlns:q='urn:q'>");
		for (int i = 0; i < items; i++)
			sb.append("<item key='k" + i + "' q:n='" + i + "'>value " + i + "<!--c--></item>\n");
		return sb.append("<big>").append(letters(bigText)).append("</big></list>").toString();
	}

	/**
	 * Cycles through a to z, so letters(28) is the whole alphabet followed by "ab".
	 */
	static String letters(int n)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append((char) ('a' + i % 26));
		return sb.toString();
	}

	@Test
	public void parseThroughTheFactory() throws Exception
	{
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder()
			.parse(new ByteArrayInputStream(sample(500, 100).getBytes("UTF-8")));
		PartitionTable table = ((CachedDocumentImpl) doc).getPartitionTable();
		// 500 items are enough to need more than one partition.
		assertTrue(table.getTotalPartitionCount() > 1);
		NodeList items = doc.getElementsByTagName("item");
		assertEquals(500, items.getLength());
		Element item = (Element) items.item(321);
		// The comment inside the item is not part of its text content.
		assertEquals("value 321", item.getTextContent());
		assertEquals("321", item.getAttributeNS("urn:q", "n"));
		// assertSame shows that the ID lookup and the node list return the very same node object.
		assertSame(item, doc.getElementById("k321"));
		assertSame(doc.getDocumentElement(), item.getParentNode());
		try
		{
			item.setAttribute("x", "y");
			fail("a cached document was changed");
		}
		catch (DOMException e)
		{
			assertEquals(DOMException.NO_MODIFICATION_ALLOWED_ERR, e.code);
		}
	}

	@Test
	public void partitionsMoveToTheStoreAndBack() throws Exception
	{
		// room for the minimum pool only, so the other partitions go to the store
		XMLStoreSimpleImpl store = new XMLStoreSimpleImpl()
		{
			public long getMaxDocumentLocalBytes()
			{
				return 60000;
			}
		};
		// With only 60000 local bytes, parsing 1500 items and a 30000-letter text has to write
		// partitions to the store.
		CachedDocumentImpl doc = new CachedDocumentCoderImpl().parse(new StringReader(sample(1500, 30000)), null, store);
		assertTrue(store.getWriteCount() > 0);
		// No whitespace comes before the first item or after </big>, so the first and last
		// children are the first item and big.
		Element first = (Element) doc.getDocumentElement().getFirstChild();
		assertEquals("k0", first.getAttribute("key"));
		Node big = doc.getDocumentElement().getLastChild();
		// a text larger than a partition is kept in segments
		assertTrue(big.getFirstChild() instanceof SpannedCachedTextImpl);
		assertEquals(letters(30000), big.getTextContent());
		// Reading back the early item and the long text has to fetch partitions from the store
		// again.
		assertTrue(store.getReadCount() > 0);
	}

	@Test(timeout = 10000)
	public void walkingManyHeldNodesStaysFast() throws Exception
	{
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder()
			.parse(new ByteArrayInputStream(sample(40000, 0).getBytes("UTF-8")));
		// the walk keeps every node it visits, so none of them can be dropped from the node map
		ArrayList<Node> items = new ArrayList<Node>();
		// The newline text nodes between items are skipped by the element check.
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE)
				items.add(n);
		// The count is 40000 items plus the big element.
		assertEquals(40001, items.size());
		assertEquals("value 39999", items.get(39999).getTextContent());
	}

	@Test
	public void malformedInputIsRejected() throws Exception
	{
		try
		{
			new CachedDocumentCoderImpl().parse(new StringReader("<a><b></a>"), null, new XMLStoreSimpleImpl());
			fail("malformed input was accepted");
		}
		catch (WMDocumentException e)
		{
			// The message must name the expected end tag </b> and the </a> found in its place.
			assertTrue(e.getMessage(), e.getMessage().contains("Expecting </b>, got </a>"));
		}
	}
	@Test
	public void equalNodesNeedEqualAttributes() throws Exception
	{
		NodeList a = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<r><a x='1'>t</a><a x='2'>t</a><a x='1'>t</a></r>".getBytes("UTF-8"))).getElementsByTagName("a");
		// The first two elements differ only in the value of x, while the first and third have the
		// same attributes and text.
		assertFalse(a.item(0).isEqualNode(a.item(1)));
		assertTrue(a.item(0).isEqualNode(a.item(2)));
	}
}
