/*
 * Checks XqlQuery on com.wm.lang.xml Documents and on IData. It covers string, array, node and
 * IData results, the boolean and count functions, and the error types for a bad query and a
 * failing evaluation. It also reuses one query object across two documents. Paths over IData walk
 * its keys as if they were element names.
 */
package com.wm.lang.xql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;

import org.junit.Test;

/** XQL queries on a com.wm.lang.xml node tree and on an IData. */
public class XqlQueryTest
{
	@Test
	public void queriesAnXmlTreeAndAnIData() throws Exception
	{
		Document xml = new Document("<order><item id='a'>pen</item><item id='b'>ink</item></order>",
			null, null, true, true);
		assertArrayEquals(new String[] {"pen", "ink"}, new XqlQuery("/order/item", null).getStringArray(xml));
		assertEquals("ink", new XqlQuery("/order/item[@id = 'b']", null).getString(xml));
		Node[] items = new XqlQuery("//item", null).getNodeArray(xml);
		assertEquals(2, items.length);
		// Indexes count from 0, so item[1] is the second item, with id "b".
		assertEquals("b", new XqlQuery("/order/item[1]/@id", null).getString(xml));

		IData line = IDataFactory.create(new Object[][] {{"sku", "p1"}, {"qty", "3"}});
		IData data = IDataFactory.create(new Object[][] {{"order", IDataFactory.create(new Object[][] {{"line", line}})}});
		assertEquals("p1", new XqlQuery("/order/line/sku", null).getString(data));
		// getIData returns the same IData object held in the tree, not a copy.
		assertSame(line, new XqlQuery("/order/line", null).getIData(data));
	}

	@Test
	public void booleanGivesOneValueAndCountWithoutOperandCountsTheContextSet() throws Exception
	{
		Document xml = new Document("<r><x>1</x><x>2</x><x>3</x></r>", null, null, true, true);
		// boolean() gives one value for a node set: "true" for three x nodes and "false" for none.
		assertArrayEquals(new String[] {"true"}, new XqlQuery("boolean(/r/x)", null).getStringArray(xml));
		assertArrayEquals(new String[] {"false"}, new XqlQuery("boolean(/r/y)", null).getStringArray(xml));
		// count() with no operand counts the filter's context set of three, so every x passes.
		assertArrayEquals(new String[] {"1", "2", "3"}, new XqlQuery("/r/x[.!count() = 3]", null).getStringArray(xml));
	}

	@Test(expected = WattEvaluationException.class)
	public void integerOfTextThatIsNoNumberIsAnEvaluationError() throws Exception
	{
		// Parsing succeeds, and integer() fails only when it meets "abc" during evaluation.
		new XqlQuery("integer(/r)", null).getStringArray(new Document("<r>abc</r>", null, null, true, true));
	}

	@Test
	public void malformedQueryIsRejected() throws Exception
	{
		try {
			// The missing closing bracket makes the constructor throw WattExpressionException.
			new XqlQuery("/order/item[@id = 'b'", null);
			fail();
		}
		catch (WattExpressionException expected) {
		}
	}

	@Test
	public void aQueryRunOnHtmlStillMatchesXmlNames() throws Exception
	{
		XqlQuery query = new XqlQuery("//element('q')/attribute('id')", null);
		// The first run is on a document built with the last flag false and an unquoted attribute,
		// and its result is ignored.
		query.getStringArray(new Document("<r><q id=1>h</q></r>", null, null, true, false));
		// The same query object must still match q and id on the second document, so the first run
		// must leave nothing that changes how names match.
		assertArrayEquals(new String[] {"2"}, query.getStringArray(new Document("<r><q id='2'>x</q></r>", null, null, true, true)));
	}
}
