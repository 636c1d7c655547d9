/*
 * Checks how XqlQuery compares values and joins node sets, on one three-element document and on
 * IData. A comparison against a number is numeric, and a comparison against a quoted string is
 * textual. The union operator returns its matches in document order, with each node once.
 */
package com.wm.lang.xql;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Document;

import org.junit.Test;

/** Rules of the XQL engine: typed comparisons, unions in document order without duplicates. */
public class XqlComparisonAndUnionTest
{
	static final String XML = "<r><q n='9'>x</q><q n='10'>y</q><q n='2'>z</q></r>";

	@Test
	public void comparesNumbersAsNumbersAndTextAsText() throws Exception
	{
		Document doc = new Document(XML, null, null, true, true);
		// the text "10" is greater than 5 as a number, though not as a string
		assertArrayEquals(new String[] {"x", "y"}, new XqlQuery("/r/q[@n > 5]", null).getStringArray(doc));
		// A quoted '10' compares as text, so only the element whose n is exactly "10" matches.
		assertArrayEquals(new String[] {"y"}, new XqlQuery("/r/q[@n = '10']", null).getStringArray(doc));
		// $ieq$ compares without regard to case, so "x" equals 'X' and only the first q passes.
		assertArrayEquals(new String[] {"x"}, new XqlQuery("/r/q[. $ieq$ 'X']", null).getStringArray(doc));
		try {
			// The constructor itself rejects this query, before any document is seen.
			new XqlQuery("/r/q[. $ilt$ 3]", null);
			fail();
		}
		catch (WattExpressionException expected) {
		}
	}

	@Test
	public void unionKeepsDocumentOrderAndDropsDuplicates() throws Exception
	{
		Document doc = new Document(XML, null, null, true, true);
		// The operands select z, then all three, then x, yet the result lists each q once, in
		// document order.
		assertArrayEquals(new String[] {"x", "y", "z"},
			new XqlQuery("/r/q[2] | /r/q | /r/q[0]", null).getStringArray(doc));
	}

	@Test
	public void unionOfIDataValuesKeepsTheirOrder() throws Exception
	{
		IData data = IDataFactory.create(new Object[][] {{"a", IDataFactory.create(new Object[][] {{"z", "Z"}})},
			{"b", IDataFactory.create(new Object[][] {{"y", "Y"}})}});
		// Under a, z comes before b's y, so the data's order gives Z then Y whatever the order of
		// the operands.
		assertArrayEquals(new String[] {"Z", "Y"}, new XqlQuery("/*/y | /*/z", null).getStringArray(data));
		data = IDataFactory.create(new Object[][] {{"a", IDataFactory.create(new Object[][] {{"z", "Z"}, {"b", "B"}})}});
		assertArrayEquals(new String[] {"Z", "B"}, new XqlQuery("/a/b | /a/z", null).getStringArray(data));
	}
}
