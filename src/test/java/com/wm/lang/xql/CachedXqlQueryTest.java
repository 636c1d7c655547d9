/*
 * Runs XQL queries through CachedXqlQuery over documents parsed by DocumentBuilderFactoryImpl and
 * over IData trees, and checks the answers. Several tests also run the same query through XqlQuery
 * on a com.wm.lang.xml.Document built from the same text. They require both engines to return the
 * same array, so the cached DOM path must match the plain engine's text spacing, filters and
 * functions. Each test parses its own document, and the tests share no state.
 */
package com.wm.lang.xql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wm.cacheddomutil.DocumentBuilderFactoryImpl;
import com.wm.lang.flow.WattEvaluationException;

import java.io.ByteArrayInputStream;

import org.junit.Test;
import org.w3c.dom.Document;

/** XQL queries on the paged cached DOM. */
public class CachedXqlQueryTest
{
	@Test
	public void queriesACachedDocument() throws Exception
	{
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<order><item id='a'>pen</item><item id='b'>ink</item></order>".getBytes("UTF-8")));
		assertArrayEquals(new String[] {"pen", "ink"}, new CachedXqlQuery("/order/item", null).getStringArray(doc));
		assertEquals("ink", new CachedXqlQuery("/order/item[@id = 'b']", null).getString(doc));
		// Indexes count from 0, so item[0] is the first item and its id is "a".
		assertEquals("a", new CachedXqlQuery("//item[0]/@id", null).getString(doc));
	}

	@Test
	public void spacesTheTextOfAnElementAsXqlQueryDoes() throws Exception
	{
		// The second book has blanks between its children, a trailing blank inside "Austen " and a
		// comment, and none of these may reach its text.
		String xml = "<shelf><book><title>Dune</title><author>Herbert</author></book>"
			+ "<book> <title>Emma</title> <author>Austen </author><!--x--></book></shelf>";
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		// An element's text joins the trimmed text of its descendants with single spaces, so
		// "Dune" and "Herbert" become "Dune Herbert" and the comment adds nothing.
		String[] spaced = {"Dune Herbert", "Emma Austen"};
		assertArrayEquals(spaced, new XqlQuery("/shelf/book", null).getStringArray(new com.wm.lang.xml.Document(xml, null, null, false, true)));
		assertArrayEquals(spaced, new CachedXqlQuery("/shelf/book", null).getStringArray(doc));
		// The filter compares against that spaced text, so only the first book matches and its
		// title is returned.
		assertEquals("Dune", new CachedXqlQuery("/shelf/book[. = 'Dune Herbert']/title", null).getString(doc));
		// The root's text spaces all four leaves in document order.
		assertEquals("Dune Herbert Emma Austen", new CachedXqlQuery("/", null).getString(doc));
		// rawtext() joins the text with no added spaces, which gives "DuneHerbert".
		assertEquals("DuneHerbert", new CachedXqlQuery("/shelf/book[0]!rawtext()", null).getString(doc));
	}

	@Test
	public void answersElementAttributeAndRegexMatchAsXqlQueryDoes() throws Exception
	{
		String xml = "<library><book id='b1' year='1954'><title>The Fellowship</title></book>"
			+ "<book id='b2' year='1965'><title>Dune</title></book><book id='b4' year='2003'><title>dune messiah</title></book></library>";
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
		com.wm.lang.xml.Document plain = new com.wm.lang.xml.Document(xml, null, null, false, true);
		// Each row holds a query followed by the values it must return, and copyOfRange drops the
		// query to get those values.
		String[][] cases = {
			{"/library/book/element('title')", "The Fellowship", "Dune", "dune messiah"},
			{"/library/book/attribute('year')", "1954", "1965", "2003"},
			{"/library/book[title!regexMatch('[Dd]une.*')]/@id", "b2", "b4"}};
		// The regexMatch row keeps only books whose title matches [Dd]une.*, so b1, titled "The
		// Fellowship", is left out.
		for (String[] c : cases) {
			String[] want = java.util.Arrays.copyOfRange(c, 1, c.length);
			assertArrayEquals(c[0], want, new XqlQuery(c[0], null).getStringArray(plain));
			assertArrayEquals(c[0], want, new CachedXqlQuery(c[0], null).getStringArray(doc));
		}
	}

	@Test
	public void filtersAndFunctionsAnswerAsXqlQueryDoes() throws Exception
	{
		// Each row is the XML, the query and the single value both engines must return. In the
		// fourth row the Java text \\'s reaches the query as \'s, a quote escaped inside a quoted
		// literal. /r[q[1]] keeps r because r has a second q, and r's text is then "x y". The last
		// row evaluates functions alone, and the empty r element is only the context.
		String[][] cases = {
			{"<r><e xmlns:p='urn:p' id='1'/><e id='2'/></r>", "//e[@xmlns:p]/@id", "1"},
			{"<r><c><a/><d><a><b>x</b></a></d></c></r>", "/r[.//a/b]", "x"},
			{"<r><q>x</q><q>y</q></r>", "/r[q[1]]", "x y"},
			{"<r><q>'s</q></r>", "/r/q[. = '\\'s']", "'s"},
			{"<r><q d='2001-01-01'>x</q></r>", "/r/q[date(@d) > '0']", "x"},
			{"<r/>", "integer(float('25000000'))", "25000000"}};
		for (String[] c : cases) {
			Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(c[0].getBytes("UTF-8")));
			String[] want = {c[2]};
			assertArrayEquals(c[1], want, new XqlQuery(c[1], null).getStringArray(new com.wm.lang.xml.Document(c[0], null, null, false, true)));
			assertArrayEquals(c[1], want, new CachedXqlQuery(c[1], null).getStringArray(doc));
		}
	}

	@Test
	public void booleanGivesOneValueAndCountWithoutOperandCountsTheContextSet() throws Exception
	{
		Document doc = new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(new ByteArrayInputStream(
			"<r><x>1</x><x>2</x><x>3</x></r>".getBytes("UTF-8")));
		// boolean() turns a node set into one value: three x nodes give "true", and none give
		// "false".
		assertArrayEquals(new String[] {"true"}, new CachedXqlQuery("boolean(/r/x)", null).getStringArray(doc));
		assertArrayEquals(new String[] {"false"}, new CachedXqlQuery("boolean(/r/y)", null).getStringArray(doc));
		// count() with no operand counts the filter's context set of three, so every x passes and
		// all three are returned.
		assertArrayEquals(new String[] {"1", "2", "3"}, new CachedXqlQuery("/r/x[.!count() = 3]", null).getStringArray(doc));
	}

	@Test(expected = WattEvaluationException.class)
	public void integerOfTextThatIsNoNumberIsAnEvaluationError() throws Exception
	{
		// The query parses, and the failure comes only when integer() meets the text "abc" during
		// evaluation.
		new CachedXqlQuery("integer(/r)", null).getStringArray(new DocumentBuilderFactoryImpl().newDocumentBuilder().parse(
			new ByteArrayInputStream("<r>abc</r>".getBytes("UTF-8"))));
	}

	@Test
	public void skipsANullDocumentInAnArray() throws Exception
	{
		// The array under l holds one IData and a null, so querying /a must skip the null and give
		// the text "v" of the one document.
		com.wm.data.IData data = com.wm.data.IDataFactory.create(new Object[][] {{"a", com.wm.data.IDataFactory.create(new Object[][] {
			{"l", new com.wm.data.IData[] {com.wm.data.IDataFactory.create(new Object[][] {{"k", "v"}}), null}}})}});
		assertEquals("v", new CachedXqlQuery("/a", null).getString(data));
		assertEquals("v", new CachedXqlQuery("/a!rawtext()", null).getString(data));
	}

	@Test
	public void unionOfIDataValuesKeepsTheirOrder() throws Exception
	{
		com.wm.data.IData data = com.wm.data.IDataFactory.create(new Object[][] {{"a", com.wm.data.IDataFactory.create(new Object[][] {
			{"z", "Z"}, {"b", "B"}})}});
		// The answer follows the order of the keys in the IData, z before b, not the order of the
		// union's operands.
		assertArrayEquals(new String[] {"Z", "B"}, new CachedXqlQuery("/a/b | /a/z", null).getStringArray(data));
	}
}
