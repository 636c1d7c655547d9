/*
 * Builds QueryDocuments from IData field specs (name, resultType, queryType, query, and optional
 * nested fields). Each binds against the XML Document held under "node" in the pipeline, and
 * results are written into the same pipeline under each field's name.
 */
package com.wm.app.b2b.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.xml.Document;

import org.junit.Test;

/** A query record binds the results of its field queries into the pipeline. */
public class QueryDocumentTest
{
	@Test
	public void bindsFieldsFromThePipeline() throws Exception
	{
		// A String field bound from the XQL query /book/title.
		IData title = IDataFactory.create(new Object[][] {
			{"name", "title"}, {"resultType", "String"}, {"queryType", "XQL"}, {"query", "/book/title"}});
		// The String[] result type collects every author element, A then B.
		IData authors = IDataFactory.create(new Object[][] {
			{"name", "authors"}, {"resultType", "String[]"}, {"queryType", "XQL"}, {"query", "/book/author"}});
		QueryDocument query = QueryDocument.create(IDataFactory.create(new Object[][] {
			{"fields", new IData[] {title, authors}}}));

		Document book = new Document("<book><title>T</title><author>A</author><author>B</author></book>",
			null, null, true, true);
		IData pipe = IDataFactory.create(new Object[][] {{"node", book}});
		// Results land in pipe itself, which is why they are read back from pipe's cursor.
		query.bindFieldsFromPipe(pipe);
		IDataCursor c = pipe.getCursor();
		assertEquals("T", IDataUtil.getString(c, "title"));
		assertArrayEquals(new String[] {"A", "B"}, IDataUtil.getStringArray(c, "authors"));
		c.destroy();
	}

	@Test
	public void groupInRecordArrayBindsEachElement() throws Exception
	{
		IData title = IDataFactory.create(new Object[][] {
			{"name", "title"}, {"resultType", "String"}, {"queryType", "XQL"}, {"query", "title"}});
		// A Record field with no query of its own; its title query is relative and is evaluated
		// against each book element.
		IData info = IDataFactory.create(new Object[][] {
			{"name", "info"}, {"resultType", "Record"}, {"queryType", "XQL"}, {"fields", new IData[] {title}}});
		// Record[] makes one IData per /lib/book match, and each element gets its own info record.
		IData books = IDataFactory.create(new Object[][] {
			{"name", "books"}, {"resultType", "Record[]"}, {"queryType", "XQL"}, {"query", "/lib/book"},
			{"fields", new IData[] {info}}});
		QueryDocument query = QueryDocument.create(IDataFactory.create(new Object[][] {
			{"fields", new IData[] {books}}}));

		Document lib = new Document("<lib><book><title>A</title></book><book><title>B</title></book></lib>",
			null, null, true, true);
		IData pipe = IDataFactory.create(new Object[][] {{"node", lib}});
		query.bindFieldsFromPipe(pipe);
		IData[] out = IDataUtil.getIDataArray(pipe.getCursor(), "books");
		// The second element yields "B", so each element is bound against its own book.
		assertEquals("B", IDataUtil.getString(IDataUtil.getIData(out[1].getCursor(), "info").getCursor(), "title"));
	}
}
