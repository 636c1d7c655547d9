/*
 * Parses XML through DocumentBuilderFactoryImpl and builds a document through
 * DOMImplementationImpl, checking that both yield com.wm.lang.xml.Document objects usable through
 * the standard W3C DOM interfaces. The checks cover namespace lookup, attribute and text access,
 * DTD entities, refusal of malformed input and invalid names, and serialization through
 * appendGeneratedMarkup.
 */
package com.wm.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.wm.lang.xml.Document;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.junit.Test;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** The JAXP DOM over com.wm.lang.xml documents. */
public class DocumentBuilderImplTest
{
	@Test
	public void parseThroughTheFactory() throws Exception
	{
		DocumentBuilder builder = new DocumentBuilderFactoryImpl().newDocumentBuilder();
		org.w3c.dom.Document doc = builder.parse(new ByteArrayInputStream(
			"<order xmlns='urn:o'><item n='1'>pen</item><item n='2'>ink</item></order>".getBytes("UTF-8")));
		assertTrue(doc instanceof Document);
		Element order = doc.getDocumentElement();
		assertEquals("urn:o", order.getNamespaceURI());
		// The items inherit the default namespace urn:o from the root, so they are found by
		// namespace and local name; item(1) is the second in document order.
		NodeList items = order.getElementsByTagNameNS("urn:o", "item");
		assertEquals(2, items.getLength());
		assertEquals("ink", items.item(1).getTextContent());
		assertEquals("2", ((Element) items.item(1)).getAttribute("n"));

		NamedNodeMap entities = builder.parse(new InputSource(new StringReader(
			"<!DOCTYPE r [<!ENTITY e 'text'>]><r>&e;</r>"))).getDoctype().getEntities();
		assertNotNull(entities.item(entities.getLength() - 1));

		try
		{
			// The end tag for a arrives while b is still open, so parsing must fail.
			builder.parse(new InputSource(new StringReader("<a><b></a>")));
			fail("malformed input was accepted");
		}
		catch (SAXException expected)
		{
		}
	}

	@Test
	public void createDocumentAndBuildATree() throws Exception
	{
		// The null doctype argument leaves getDoctype null, as checked below.
		org.w3c.dom.Document doc = new DOMImplementationImpl().createDocument("urn:x", "x:root", null);
		Element root = doc.getDocumentElement();
		assertEquals("x:root", root.getNodeName());
		assertEquals("urn:x", root.getNamespaceURI());
		Element child = doc.createElement("child");
		child.appendChild(doc.createTextNode("a < b"));
		root.appendChild(child);
		StringBuffer sb = new StringBuffer();
		((Document) doc).appendGeneratedMarkup(sb);
		// The prefix declaration is written on the root, the unprefixed child gets none, and the <
		// in the text is escaped as &lt;.
		assertEquals("<x:root xmlns:x=\"urn:x\"><child>a &lt; b</child></x:root>", sb.toString());
		assertNull(doc.getDoctype());
		try
		{
			// A space is not allowed in an element name, giving INVALID_CHARACTER_ERR with a
			// message that starts with a bracketed message code.
			doc.createElement("bad name");
			fail("invalid name was accepted");
		}
		catch (DOMException e)
		{
			assertEquals(DOMException.INVALID_CHARACTER_ERR, e.code);
			assertTrue(e.getMessage(), e.getMessage().startsWith("[ISC.133.5]"));
		}
	}
}
