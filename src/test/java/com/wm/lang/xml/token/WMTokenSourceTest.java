/*
 * Parses short XML and HTML strings with the Document constructor and reads elements, attributes
 * and text back. Its last boolean argument is true for the XML inputs here and false for the HTML
 * and undecided ones. The reader and readAll helpers drive WmDocReader over raw bytes with
 * transcoding allowed. The reader may then change charset after a declaration or meta tag. readAll
 * drops a fixed number of leading characters, so the checks see only what follows the declaration.
 */
package com.wm.lang.xml.token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.Node;
import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.Reader;

import org.junit.Test;

/** Rules of the tokenizer: attribute normalization, HTML leniency, the XML/HTML decision, encodings. */
public class WMTokenSourceTest
{
	@Test
	public void attributeValuesAreNormalizedByDeclaredType() throws Exception
	{
		String xml = "<?xml version='1.0'?><!DOCTYPE a [<!ATTLIST a t NMTOKENS #IMPLIED>]>"
			+ "<a t='  x \t y ' c=' p\tq '/>";
		ElementNode a = new Document(xml, null, null, true, true).getFirstElement();
		// t is declared NMTOKENS, so its value is trimmed and inner whitespace runs collapse: "  x
		// \t y " becomes "x y". The undeclared c only has each whitespace character turned into a
		// space: " p\tq " becomes " p q ".
		assertEquals("x y", a.getAttributeValue(null, Name.create("t")));
		assertEquals(" p q ", a.getAttributeValue(null, Name.create("c")));
	}

	@Test
	public void htmlIsLenient() throws Exception
	{
		String html = "<Table border=1 noshade><tr><td>a<script>if (a<b) x();</script></table>";
		Document doc = new Document(html, null, null, true, false);
		ElementNode table = doc.getFirstElement();
		// HTML names come back upper-cased, and assertSame requires the same Name instance that
		// Name.create returns.
		assertSame(Name.create("TABLE"), table.getLocalNameWm());
		assertEquals("1", table.getAttributeValue(null, Name.create("BORDER")));
		// A bare HTML attribute takes its own name as its value, and the unquoted 1 is kept as
		// written.
		assertEquals("noshade", table.getAttributeValue(null, Name.create("NOSHADE")));
		// Script content stays raw text, so the "<" in a<b is not read as a tag.
		assertTrue(table.getText().contains("if (a<b) x();"));
	}

	@Test
	public void markupDeclarationDecidesXml() throws Exception
	{
		// no XML declaration: the ATTLIST makes the undecided builder choose XML and replay it
		Document doc = new Document("<!ATTLIST item key ID #REQUIRED><item key='k1'/>", null, null, true, false);
		// completeLoad is called before isXML and getNodeById, so the whole input has been parsed
		// when they run. The ID type declared for key lets getNodeById find the item by k1.
		doc.completeLoad();
		assertTrue(doc.isXML());
		Node item = doc.getNodeById("k1");
		assertSame(Name.create("item"), item.getLocalNameWm());
	}

	@Test
	public void readerFollowsTheDeclaredEncoding() throws Exception
	{
		byte[] xml = "<?xml version='1.0' encoding='ISO-8859-1'?><t>\u00e9</t>".getBytes("ISO-8859-1");
		// The 43 skipped characters are exactly the declaration. The single byte for é must decode
		// as one char, which happens only if ISO-8859-1 was taken up.
		assertEquals("<t>\u00e9</t>", readAll(reader(xml), 43));
		byte[] html = "<html><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8'></head><p>\u00e9"
			.getBytes("UTF-8");
		// In UTF-8, é is two bytes; ending in one é char shows the meta charset was followed.
		String text = readAll(reader(html), 0);
		assertTrue(text.endsWith("<p>\u00e9"));
	}

	static Reader reader(byte[] bytes) throws Exception
	{
		// The cast to String picks the create overload that takes a String as its third argument.
		WmDocReader reader = WmDocReader.create(new ByteArrayInputStream(bytes), null, (String) null);
		reader.allowTranscoding(true);
		return reader;
	}

	static String readAll(Reader r, int skip) throws Exception
	{
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = r.read()) != -1)
			sb.append((char) c);
		return sb.substring(skip);
	}

	@Test
	public void characterReferencesKeepTheirCodePoint() throws Exception
	{
		// a supplementary character stays whole in XML and HTML; a negative one is kept as written
		assertEquals("\uD83D\uDE00 &#-5;", new Document("<a>&#x1F600; &#-5;</a>", null, null, true, true).getFirstElement().getText());
		assertEquals("\uD83D\uDE00", new Document("<p>&#x1F600;", null, null, true, false).getFirstElement().getText());
	}

	@Test
	public void entityValueMayHoldMarkup() throws Exception
	{
		Document doc = new Document("<!DOCTYPE a [<!ENTITY e '<b>x</b>'>]><a>&e;</a>", null, null, true, true);
		assertEquals("<b>x</b>", doc.getFirstElement().getText());
	}

	@Test
	public void entityExpansionIsLimited() throws Exception
	{
		// five levels of ten references each make over 100000 expansions, past the limit of 64000
		StringBuilder dtd = new StringBuilder("<!DOCTYPE a [<!ENTITY e0 'x'>");
		for (int i = 1; i <= 5; i++)
			dtd.append("<!ENTITY e").append(i).append(" '").append(("&e" + (i - 1) + ";").repeat(10)).append("'>");
		try
		{
			new Document(dtd + "]><a>&e5;</a>", null, null, true, true).getFirstElement().getText();
			fail("expanded past the limit");
		}
		catch (Exception e)
		{
			// The message must mention entity expansions, so the test passes only when the limit
			// stops the parse, not on some other error.
			assertTrue(e.getMessage(), e.getMessage().contains("entity expansions"));
		}
	}

	@Test
	public void readerSwitchesEncodingCleanly() throws Exception
	{
		// an encoding the JVM lacks keeps the current reader, which must not repeat its bytes
		assertEquals("<t/>", readAll(reader("<?xml version='1.0' encoding='x-none'?><t/>".getBytes("UTF-8")), 39));
		// the declaration is cut where the stream has nothing more available yet
		WmDocReader chunked = WmDocReader.create(new java.io.SequenceInputStream(
			new ByteArrayInputStream("<?xml version='1.0' encoding='ISO-8859-1'".getBytes("ISO-8859-1")),
			new ByteArrayInputStream("?><t>\u00e9</t>".getBytes("ISO-8859-1"))), null, (String) null);
		chunked.allowTranscoding(true);
		// The declaration ends at the boundary between the two streams, yet é must still decode as
		// one char after the 43-character declaration.
		assertEquals("<t>\u00e9</t>", readAll(chunked, 43));
	}
}
