/*
 * Exercises NodeIterator and region binding over parsed XML documents. Each iterator test puts a
 * "node" and optional "criteria" and "nsDecls" into an IData pipeline, then calls getNextResult
 * until it returns null. Every result's "name" and node text go into one buffer, so a single
 * string check covers both the order and the content of the matches. Region tests bind a named
 * node that spans from a start query to an end query, either through CreateRegion directly or
 * through CreateRegions reading an IData array, and then run queries inside it. The last test runs
 * the same iteration over a DOM built by the cached DOM builder.
 */
package com.wm.app.b2b.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.XqlQuery;

import org.junit.Test;

/** The node iterator and region records over a com.wm.lang.xml document. */
public class NodeIteratorAndRegionTest
{
	@Test
	public void iteratesMatchingNodesAndBindsARegion() throws Exception
	{
		// The document binds prefix p to urn:p while the criteria use q; the nsDecls entry maps q
		// to the same URI, so "q:i" matches p:i, and the expected string shows the result named by
		// the criteria form "q:i".
		Document doc = new Document("<r xmlns:p='urn:p'><h>1</h><p:i>2</p:i><h>3</h><e/></r>",
			null, null, true, true);
		IData pipe = IDataFactory.create(new Object[][] {
			{"node", doc}, {"criteria", new String[] {"h", "q:i"}}, {"nsDecls", IDataFactory.create(new Object[][] {{"q", "urn:p"}})}});
		NodeIterator it = new NodeIterator(pipe);
		StringBuffer seen = new StringBuffer();
		IData r;
		// Each result carries the matched node under "node" and the matching criterion under
		// "name"; null marks the end of the matches.
		while ((r = it.getNextResult()) != null)
		{
			IDataCursor c = r.getCursor();
			seen.append(IDataUtil.getString(c, "name")).append('=').append(((Node) IDataUtil.get(c, "node")).getText()).append(' ');
			c.destroy();
		}
		assertEquals("h=1 q:i=2 h=3 ", seen.toString());

		// the region lies between the first h and e, both left out
		Node region = (Node) new CreateRegion(doc, "mid", "/r/h[0]", "XQL", false, "/r/e", "XQL", false).bindRegion();
		assertEquals("3", new XqlQuery("h", null).getString(region));
		assertEquals(1, new XqlQuery("h", null).getStringArray(region).length);
		assertNull(new XqlQuery("e", null).getNode(region));
		// The bound region keeps the source document as its owner.
		assertSame(doc, region.getDocument());
	}

	/**
	 * The timeout fails the test if iteration over the HTML paragraph never ends.
	 */
	@Test(timeout = 10000)
	public void findsTheLinesOfAnHtmlParagraph() throws Exception
	{
		// The br is left unclosed; the LINE criterion must split the paragraph text at it, giving
		// "a" before and "b" after.
		Document doc = new Document("<p>a<br>b</p>", null, null, true, false);
		NodeIterator it = new NodeIterator(IDataFactory.create(new Object[][] {{"node", doc}, {"criteria", new String[] {"LINE"}}}));
		StringBuffer seen = new StringBuffer();
		IData r;
		while ((r = it.getNextResult()) != null)
			seen.append(((Node) IDataUtil.get(r.getCursor(), "node")).getText()).append(' ');
		assertEquals("a b ", seen.toString());
	}

	@Test
	public void bindsRegionsGivenAsIDataArray() throws Exception
	{
		Document doc = new Document("<r><h>1</h><h>3</h><e/></r>", null, null, true, true);
		// These keys describe the same region as the CreateRegion call above; no inclusion flags
		// are given.
		IData mid = IDataFactory.create(new Object[][] {{"name", "mid"}, {"startQuery", "/r/h[0]"},
			{"startQueryType", "XQL"}, {"endQuery", "/r/e"}, {"endQueryType", "XQL"}});
		CreateRegions regions = CreateRegions.create(IDataFactory.create(new Object[][] {{"regions", new IData[] {mid}}}));
		IData pipe = IDataFactory.create(new Object[][] {{"node", doc}});
		// Reads "node" from the pipeline and stores each region under its name in the same
		// pipeline, which is why "mid" can be read back from pipe.
		regions.bindRegionsFromPipe(pipe);
		assertEquals("3", new XqlQuery("h", null).getString((Node) IDataUtil.get(pipe.getCursor(), "mid")));
	}

	@Test
	public void iteratesACachedDocument() throws Exception
	{
		// The DOM comes from the cached DOM builder through the standard org.w3c.dom API, not from
		// com.wm.lang.xml.
		org.w3c.dom.Document doc = new com.wm.cacheddomutil.DocumentBuilderFactoryImpl().newDocumentBuilder().parse(
			new java.io.ByteArrayInputStream("<r xmlns:p='urn:p'><h>1</h><p:h>2</p:h><h>3</h><e/></r>".getBytes("UTF-8")));
		// With no nsDecls, the criterion "h" matches only the unprefixed h elements; p:h with text
		// 2 is skipped, which gives "h=1 h=3 ".
		NodeIterator it = new NodeIterator(IDataFactory.create(new Object[][] {{"node", doc}, {"criteria", new String[] {"h"}}}));
		StringBuffer seen = new StringBuffer();
		IData r;
		while ((r = it.getNextResult()) != null)
		{
			IDataCursor c = r.getCursor();
			seen.append(IDataUtil.getString(c, "name")).append('=').append(((org.w3c.dom.Node) IDataUtil.get(c, "node")).getTextContent()).append(' ');
			c.destroy();
		}
		assertEquals("h=1 h=3 ", seen.toString());

		// an element with no children has nothing to iterate
		it = new NodeIterator(IDataFactory.create(new Object[][] {{"node", doc.getElementsByTagName("e").item(0)}}));
		assertNull(it.getNextResult());
	}
}
