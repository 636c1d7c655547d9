/*
 * Parses XML and lenient HTML into the node tree and checks what the tree exposes. For XML this
 * covers DTD defaults, ID lookup, content models, namespaces, and original versus generated
 * markup. For HTML it covers upper-cased names, implied end tags and qualified links. Other tests
 * cover file loading with a declared encoding, bundle keys on parse errors, and standard DOM edits
 * and queries. Tests that need the whole tree call completeLoad, and parse errors surface from
 * that call.
 */
package com.wm.lang.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.lang.xml.token.resources.TokenExceptionBundle;
import com.wm.util.Name;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** XML and lenient HTML into the node tree, loaded lazily by the native tokenizer. */
public class DocumentTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The internal subset declares r's content model, an ID attribute and a defaulted CDATA
	 * attribute on a, and an entity whose value holds an escaped ampersand. The body uses that
	 * entity, an escaped less-than, a prefixed element with a prefixed attribute, and a comment.
	 */
	static final String XML = "<?xml version=\"1.0\"?>\n"
		+ "<!DOCTYPE r [<!ELEMENT r (a,p:b)><!ATTLIST a id ID #IMPLIED k CDATA 'dflt'><!ENTITY e 'one &amp; two'>]>\n"
		+ "<r xmlns:p='urn:p'><a id='x1'>t &lt; &e;</a><p:b p:c=\"1\"/><!--note--></r>";

	@Test
	public void xmlDocumentWithDtd() throws Exception
	{
		// The last two constructor flags are false and true here, and isXML below confirms that
		// the stream was read as XML.
		Document doc = new Document(new ByteArrayInputStream(XML.getBytes("UTF-8")), null, null, false, true);
		ElementNode r = doc.getFirstElement();
		// assertSame relies on Name.create returning one shared instance per name, so the names
		// can be compared by identity.
		assertSame(Name.create("r"), r.getLocalNameWm());
		assertTrue(doc.isXML());

		Node a = r.getFirstChildWm();
		// The text joins the decoded &lt; with the expanded entity, whose own &amp; is decoded
		// too, which gives t < one & two.
		assertEquals("t < one & two", a.getText());
		// the DTD supplies the default value of k, and declares id as the ID attribute
		assertEquals("dflt", a.getAttributeValue(null, Name.create("k")));
		assertSame(a, doc.getNodeById("x1"));

		Node b = r.getNextSiblingOfChild(a);
		assertSame(Name.create("urn:p"), b.getNamespaceUri());
		assertEquals("1", ((org.w3c.dom.Element) b).getAttributeNS("urn:p", "c"));

		DTD dtd = doc.getDTD();
		assertEquals("r", dtd.getRootElementName().toString());
		assertEquals("(a,p:b)", dtd.getElementDef(null, Name.create("r")).getContentParticle().toString());

		// the original markup comes back from the source buffer, the generated one from the tree
		StringBuffer original = new StringBuffer();
		r.appendOriginalMarkup(original);
		// Original markup starts at the root's start tag and keeps the single quotes, escapes,
		// entity reference and comment exactly as written.
		assertEquals(XML.substring(XML.indexOf("<r ")), original.toString());
		StringBuffer generated = new StringBuffer();
		a.appendGeneratedMarkup(generated);
		// Generated markup adds the defaulted k, uses double quotes, expands the entity and
		// escapes < and & again.
		assertEquals("<a id=\"x1\" k=\"dflt\">t &lt; one &amp; two</a>", generated.toString());
	}

	@Test
	public void htmlDocument() throws Exception
	{
		String html = "<html><body><p>Hi <b>there</b> &nbsp;<a href='#top'>up</a><br>next</body></html>";
		Document doc = new Document(html, "http://localhost/page.html", null, true, false);
		doc.completeLoad();
		assertFalse(doc.isXML());
		ElementNode root = doc.getFirstElement();
		assertSame(Name.create("HTML"), root.getLocalNameWm());
		StringBuffer sb = new StringBuffer();
		doc.appendGeneratedMarkup(sb);
		// The expected output shows upper-cased tag names, &nbsp; turned into U+00A0, an end tag
		// added for BR, and the unclosed P closed before BODY.
		assertEquals("<HTML><BODY><P>Hi <B>there</B> \u00a0<A HREF=\"#top\">up</A><BR></BR>next</P></BODY></HTML>",
			sb.toString());
	}

	@Test
	public void htmlLinksToAnotherHostOrAQueryAreQualified() throws Exception
	{
		Document doc = new Document("<a href='//cdn.test/x'>c</a><a href='?q=1'>q</a>",
			"http://localhost:8/dir/page.html", null, true, false);
		doc.completeLoad();
		StringBuffer sb = new StringBuffer();
		doc.appendGeneratedMarkup(sb);
		// The scheme-relative link takes the page's scheme, and the query-only link is appended to
		// the full page URL.
		assertEquals("<A HREF=\"http://cdn.test/x\">c</A><A HREF=\"http://localhost:8/dir/page.html?q=1\">q</A>",
			sb.toString());
	}

	@Test
	public void urlToDocumentReadsAFile() throws Exception
	{
		File f = tmp.newFile("doc.xml");
		FileOutputStream out = new FileOutputStream(f);
		// The bytes are written in ISO-8859-1 to match the declaration, so the accented character
		// reads back only if the declared encoding is honoured.
		out.write("<?xml version='1.0' encoding='ISO-8859-1'?><t>caf\u00e9</t>".getBytes("ISO-8859-1"));
		out.close();
		Document doc = XmlUtil.urlToDocument(f.getPath());
		assertEquals("caf\u00e9", doc.getFirstElement().getText());
	}

	@Test
	public void malformedDocuments() throws Exception
	{
		assertFails("<a><b></a>", TokenExceptionBundle.EXPECTING_GOT);
		assertFails("<a><b>", TokenExceptionBundle.ELEMENT_MISSING_END_TAG);
		assertFails("<a x=1/>", TokenExceptionBundle.SYNTAX_ERROR);
		assertFails("<p:a/>", TokenExceptionBundle.NS_NOT_DEFINED_ELEMENT);
	}

	static void assertFails(String xml, String key) throws Exception
	{
		Document doc = new Document(xml, null, null, true, true);
		try
		{
			// The constructor must not throw for these inputs, because it runs outside the try;
			// the error has to come from completeLoad.
			doc.completeLoad();
			fail("no exception for " + xml);
		}
		catch (WMDocumentException e)
		{
			assertNotNull(e.getInfo());
			// Each case is matched on the bundle key carried in the exception's info.
			assertEquals(key, e.getInfo().getBundleKey());
		}
	}

	@Test
	public void htmlEndTagClosesInnerElementsAndTextKeepsLastChar() throws Exception
	{
		Document doc = new Document("<b><i>x</b>y", null, null, true, false);
		doc.completeLoad();
		StringBuffer sb = new StringBuffer();
		doc.appendGeneratedMarkup(sb);
		// The end tag for b also closes the still-open i.
		assertEquals("<B><I>x</I></B>y", sb.toString());
		// Even without completeLoad, getTextAsData gives x and abc separated by a space, keeping
		// the final c.
		assertEquals("x abc", new Document("<p><b>x</b>abc<br>", null, null, true, false).getFirstElement().getTextAsData());
	}

	@Test
	public void domEditsOfParsedElements() throws Exception
	{
		Document doc = new Document("<r xmlns:p='urn:p' xmlns='urn:d'><p:a p:x='1' p:y='2'/><p:b/>t</r>", null, null, true, true);
		org.w3c.dom.Element r = doc.getFirstElement();
		org.w3c.dom.Element a = (org.w3c.dom.Element) r.getFirstChild();
		org.w3c.dom.Element b = (org.w3c.dom.Element) a.getNextSibling();
		// a new prefix on one node leaves the other users of the declaration alone
		a.setPrefix("q");
		a.getAttributeNodeNS("urn:p", "x").setPrefix("s");
		assertEquals("p:b", b.getNodeName());
		assertEquals("p:y", a.getAttributeNodeNS("urn:p", "y").getName());
		b.setTextContent("x");
		// setTextContent replaces b's children with one text node, and the appended node follows
		// it, so the combined text is xy.
		b.appendChild(doc.createTextNode("y"));
		assertEquals("xy", b.getTextContent());
		// Namespace declarations are removed through the xmlns namespace URI, with xmlns as the
		// local name of the default declaration.
		r.removeAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns");
		r.removeAttributeNS("http://www.w3.org/2000/xmlns/", "p");
		assertFalse(r.hasAttributeNS("http://www.w3.org/2000/xmlns/", "p"));
	}

	@Test
	public void domQueriesOfParsedNodes() throws Exception
	{
		Document doc = new Document("<r xmlns:p='urn:p'><p:a/><p:b/>tx</r>", null, null, true, true);
		org.w3c.dom.Node a = doc.getFirstElement().getFirstChild();
		org.w3c.dom.Node b = a.getNextSibling();
		// b is a's next sibling, so a reports b as following it.
		assertEquals(org.w3c.dom.Node.DOCUMENT_POSITION_FOLLOWING, a.compareDocumentPosition(b));
		assertTrue(a.isEqualNode(a.cloneNode(false)));
		// The text node after b is read through its raw character array.
		assertEquals("tx", new String(((TextNodeBase) b.getNextSibling()).getTextArray()));
	}
}
