package com.wm.dom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Static helpers for parsing, serializing and building documents with the JAXP and DOM APIs.
 */
public class DOMUtil {
	/**
	 * Returns a validating, non-namespace-aware DocumentBuilder.
	 */
	public static DocumentBuilder getDocumentBuilder()
		throws ParserConfigurationException
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating( true );
		factory.setNamespaceAware( false );
		// Do not resolve external general or parameter entities, or load external DTDs.
		factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
		factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
		factory.setFeature( "http://apache.org/xml/features/nonvalidating/load-external-dtd", false );
		DocumentBuilder db = factory.newDocumentBuilder();

		// No custom error handler is installed.
		db.setErrorHandler( null );
		
		return db;
	}

	/**
	 * Parse an XML file into a Document.
	 */
	public static Document getDocumentFromFile(File f)
		throws ParserConfigurationException, SAXException, IOException
	{
		// A new builder is made for each call, so no builder is shared between threads.
		DocumentBuilder builder = getDocumentBuilder();
		return builder.parse(f);
	}
	
	/**
	 * Serializes an XML document to indented, UTF-8 encoded bytes.
	 */
	public static byte[] docToBytes(Document doc)
		throws TransformerException, IOException
	{
		DOMSource src = new DOMSource(doc);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();	
		StreamResult res = new StreamResult(baos);
		// A new Transformer is made for each call because Transformer instances are not
		// thread-safe.
		Transformer tfmr = TransformerFactory.newInstance().newTransformer();
		tfmr.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		tfmr.setOutputProperty(OutputKeys.INDENT, "yes");
		tfmr.transform(src, res);
		byte[] bytes = baos.toByteArray();
		baos.close();
		return bytes;
	}
	
    /**
 	 * Writes an XML document to a string.
 	 */
	public static String docToString(Document doc)
		throws TransformerException, IOException
	{
		// Decoded as UTF-8 because docToBytes always encodes with UTF-8.
		return new String(docToBytes(doc), StandardCharsets.UTF_8);
	}
	
    /**
 	 * Returns the first element within node N that has a given tagname using
     * pre-order traversal of the tree.
 	 * @param node The Node to be searched.
     * @param tagName The tagName to search for.
     * @return The first element or null if one doesn't exist.
 	 */
	public static Element getFirstElementByTagName(Element node, String tagName)
    {
        Element element = null;
        
        if (node != null) {
			// getElementsByTagName searches descendants in document order, so node itself is never
			// returned. "*" matches any tag.
			NodeList nl = node.getElementsByTagName(tagName);
						
			if (nl != null && nl.getLength() > 0) {
				element = (Element)nl.item(0);
            }
        }
        
        return element;
    }

    /**
 	 * Helper method to append a new child node to the specified parent node. The
     * newly created node becomes the last child node of the specified parent.
     * If an array of arrtibute name/value pairs are provided then they will be
     * applied to the newly created node.
 	 * @param parent Element to which the new element will be added as a child.
     * @param tagName Tag name of the new child element.
     * @param attrs Array of attribute name/value pairs to be applied to the new
     * child element or null.  The format for the attributes should be:
     * <code>String[][] attrs = new String[][] { {name1, value1},
     * {name2, value2}, {name3, value3}, ... };</code>
     * @param value Text value of the new element.
     * @return The new child element.
 	 */
	public static Element appendNewChild(Element parent,
                                         String  tagName,
                                         String[][] attrs,
                                         String value)
    {
        if (parent == null) throw new IllegalArgumentException("parent is null");
        if (tagName == null) throw new IllegalArgumentException("tagName is null");
        // The child is created by the parent's own document, so appending it cannot raise a
        // wrong-document error.
        Document doc = parent.getOwnerDocument();
        Element child = doc.createElement(tagName);
        // A text node is always added, even for an empty value.
        child.appendChild(doc.createTextNode(value));
        if (attrs != null && attrs.length > 0) {
            for (int i = 0; i < attrs.length; i++) {
                // Each entry needs at least two elements. A later entry with the same name
                // overwrites an earlier one.
                child.setAttribute(attrs[i][0], attrs[i][1]);
            }            
        }
        parent.appendChild(child);
        return child;
    }

}
