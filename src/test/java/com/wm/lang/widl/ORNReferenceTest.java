/*
 * Evaluates dotted references against an HTML page and against DOM documents from the cached DOM
 * builder. References use index brackets, empty brackets for all matches, and attribute filters in
 * parentheses. Indices count from zero among elements of the same name. The last step picks text,
 * an attribute value, the index or a rebuilt reference.
 */
package com.wm.lang.widl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wm.cacheddomutil.DocumentBuilderFactoryImpl;
import com.wm.lang.xml.Document;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** WIDL object references (WQL) on an HTML page and on a cached XML document. */
public class ORNReferenceTest
{
	@Test
	public void queriesAnHtmlPage() throws Exception
	{
		Document page = new Document("<html><body><p>one</p><p>two</p><a href='x.html'>x</a></body></html>",
			null, null, false, false);
		// Indices are zero-based, so p[1] is the second paragraph, two.
		assertEquals("two", new ORNReference("doc.p[1].text").getString(page));
		assertArrayEquals(new String[] {"one", "two"}, new ORNReference("doc.p[].text").getStringArray(page));
		assertEquals("x.html", new ORNReference("doc.a[0].href").getString(page));
		try {
			// The closing bracket is missing, so evaluation must fail with WattReferenceException.
			new ORNReference("doc.p[1").getString(page);
			fail();
		}
		catch (WattReferenceException expected) {
		}
	}

	@Test
	public void queriesACachedDocument() throws Exception
	{
		org.w3c.dom.Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(
			new ByteArrayInputStream("<r><p>one</p><p>two</p><a href='x.html'>x</a></r>".getBytes("UTF-8")));
		assertEquals("two", new CachedORNReference("doc.p[1].text").getString(doc));
		assertEquals("x.html", new CachedORNReference("doc.a[0].href").getString(doc));
	}

	@Test
	public void followsPathsOfSeveralStepsOnACachedDocument() throws Exception
	{
		org.w3c.dom.Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<doc><!--list--><item sku='k1'><name>pen</name></item><item sku='k2'><name>ink</name></item></doc>"
				.getBytes("UTF-8")));
		assertArrayEquals(new String[] {"pen", "ink"}, new CachedORNReference("doc.item[].name[0].text").getStringArray(doc));
		// (sku=k2) filters item elements by attribute value and selects the second item, whose
		// first name child has the text ink.
		assertEquals("ink", new CachedORNReference("doc.item(sku=k2).name[0].text").getString(doc));
	}

	@Test
	public void indexesAndReferencesCountEarlierSiblingsOfTheSameName() throws Exception
	{
		org.w3c.dom.Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(
			new ByteArrayInputStream("<r><p>one</p><q/><p>two</p><p>three</p></r>".getBytes("UTF-8")));
		// p[2] is the third p; the q between the first and second p is not counted, so its index
		// is 2.
		assertEquals("2", new CachedORNReference("doc.p[2].index").getString(doc));
		// The rebuilt reference starts at the root r with index 0 and counts only p siblings, so
		// the second p becomes p[1].
		assertEquals("doc.r[0].p[1]", new CachedORNReference("doc.p[1].reference").getString(doc));
	}

	@Test
	public void bestResultsKeepTheirTypeOnASecondCall() throws Exception
	{
		org.w3c.dom.Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(
			new ByteArrayInputStream("<r><p>one</p><p>two</p></r>".getBytes("UTF-8")));
		CachedORNReference ref = new CachedORNReference("doc.p[1].text");
		assertEquals("two", ref.getBestResultsWithIdentities(doc));
		assertEquals("two", ref.getBestResultsWithIdentities(doc));
		// After two calls, the result type recorded for a single text match is String.
		assertEquals("String", ref.getBestResultType());
	}

	@Test
	public void regexAttributeReferenceKeepsToItsElementName() throws Exception
	{
		Document page = new Document("<html><body><p class='k1'>one</p><div class='k2'>two</div><p class='k3'>three</p></body></html>",
			null, null, false, false);
		assertArrayEquals(new String[] {"one", "three"}, new ORNReference("doc.p(class=/k.*/).text").getStringArray(page));
	}
}
