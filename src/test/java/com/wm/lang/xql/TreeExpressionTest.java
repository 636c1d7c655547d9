/*
 * Checks that TreeExpression.create picks the query class from a type name and throws
 * WattExpressionException for any other name. It also checks that getSubstitution expands %name%
 * references from a Values and that generateQueryString builds a query leading back to a given
 * node or nested IData. Each check is a round trip: the substituted or generated query is run
 * again and must select the same object or text.
 */
package com.wm.lang.xql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.ORNReference;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.util.Values;

import org.junit.Test;

/** One factory for all query types, %var% substitution, and query strings for a node. */
public class TreeExpressionTest
{
	@Test
	public void createsSubstitutesAndGenerates() throws Exception
	{
		// A constant expression ignores its context, so getString(null) still returns the fixed
		// text.
		assertEquals("fixed", TreeExpression.create("constant", "fixed", (Values) null).getString(null));
		assertTrue(TreeExpression.create("WQL", "doc.p[0].text", (Values) null) instanceof ORNReference);

		Document xml = new Document("<a><b>1</b><b>2</b></a>", null, null, true, true);
		Values vars = new Values(new Object[][] {{"n", "2"}});
		// The query is created with no variables; substitution happens later through
		// getSubstitution, which returns an expression whose text has %n% replaced by 2.
		TreeExpression query = TreeExpression.create("XQL", "/a/b[. = '%n%']", (Values) null);
		TreeExpression expanded = ((XqlQuery) query).getSubstitution(vars, null);
		assertEquals("/a/b[. = '2']", expanded.getExpression());
		assertEquals("2", expanded.getString(xml));
		TreeExpression plain = TreeExpression.create("XQL", "/a/b", (Values) null);
		// With no %name% in the text, getSubstitution returns the very same instance, not a copy.
		assertSame(plain, ((XqlQuery) plain).getSubstitution(vars, null));
		assertEquals("doc.b[1].text", TreeExpression.create("WQL", "doc.b[%i%].text", (Values) null)
			.getSubstitution(new Values(new Object[][] {{"i", "1"}})).getExpression());

		// /a/b[1] selects the second b, whose text is 2, so the query generated for its position
		// must find that identical node again.
		Node second = new XqlQuery("/a/b[1]", null).getNode(xml);
		String generated = TreeExpression.generateQueryString("XQL", xml, second.getPosition(), null, false, null);
		assertSame(second, new XqlQuery(generated, null).getNode(xml));
		// Called with the fifth argument true, the generated WQL reference must still read the
		// node's text, 2.
		String wql = TreeExpression.generateQueryString("WQL", xml, second.getPosition(), null, true, null);
		assertEquals("2", new ORNReference(wql).getString(xml));

		try {
			// An unknown type such as SQL is refused with an exception instead of yielding a
			// query.
			TreeExpression.create("SQL", "x", (Values) null);
			fail();
		}
		catch (WattExpressionException expected) {
		}
	}

	@Test
	public void substitutionKeepsUnknownReferences()
	{
		Values vars = new Values(new Object[][] {{"x", "1"}});
		String text = "a %y% b";
		// When no reference in the text is known, substitute returns the same string object;
		// otherwise every occurrence of a known name is replaced and unknown ones such as %y% stay
		// as written.
		assertSame(text, VariableUtils.substitute(text, vars));
		assertEquals("a 1 %y% 1", VariableUtils.substitute("a %x% %y% %x%", vars));
	}

	@Test
	public void generatesAQueryForADocumentInAnArray() throws Exception
	{
		com.wm.data.IData item = com.wm.data.IDataFactory.create(new Object[][] {{"sku", "p1"}});
		// The target sits in the second element of an IData array, under the second of two
		// duplicate item keys, so the generated query must encode both the array index and the
		// duplicate key to resolve to the same instance.
		com.wm.data.IData data = com.wm.data.IDataFactory.create(new Object[][] {{"orders", new com.wm.data.IData[] {
			com.wm.data.IDataFactory.create(), com.wm.data.IDataFactory.create(new Object[][] {{"item", "p0"}, {"item", item}})}}});
		String query = TreeExpression.generateQueryString("XQL", data, item, null, false, null);
		assertSame(item, new XqlQuery(query, null).getIData(data));
	}
}
