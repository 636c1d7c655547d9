/*
 * Checks DomComparator on documents parsed from strings. Equal documents match, and a changed
 * attribute value makes them differ unless attributes are excluded. A document converted to
 * XmlData and back to XML text must still compare equal to its source, including when its
 * attributes and text hold escaped quotes, angle brackets and ampersands. The second test uses a
 * parser without namespace support and expects a pass with no failure recorded.
 */
package com.wm.util.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.data.XmlData;
import com.wm.data.util.DomToXmlDataConverter;
import com.wm.data.util.XmlDataToXmlStringConverter;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;

public class DomCompareTest {

    /**
     * Namespace awareness is switched on so nodes carry local names. The bytes handed to the
     * parser are the UTF-8 encoding of the string.
     */
    static Document parse(String xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /** Compare two documents, then convert one to XmlData and back to text. */
    @Test
    public void compareAndConvert() throws Exception {
        String xml = "<a x=\"1\"><b>text</b><c>z</c></a>";
        assertTrue(new DomComparator(parse(xml), parse(xml)).compare());
        // The two documents differ only in the value of x on the root, so this case isolates
        // attribute comparison.
        assertFalse(new DomComparator(parse(xml), parse("<a x=\"2\"><b>text</b><c>z</c></a>")).compare());
        DomComparator noAttr = new DomComparator(parse(xml), parse("<a x=\"2\"><b>text</b><c>z</c></a>"));
        noAttr.setExcludeAttributes(true);
        assertTrue(noAttr.compare());

        XmlData data = new DomToXmlDataConverter().convert(parse(xml));
        String back = new XmlDataToXmlStringConverter().convert(data);
        assertTrue(back, new DomComparator(parse(xml), parse(back)).compare());

        // Entities in both an attribute and text content must survive the round trip. The
        // regenerated text is the assertion message, so a failure shows it.
        xml = "<a x=\"&quot;1&lt;2&quot;\"><b>1 &lt; 2 &amp; 3</b>x &lt; y</a>";
        back = new XmlDataToXmlStringConverter().convert(new DomToXmlDataConverter().convert(parse(xml)));
        assertTrue(back, new DomComparator(parse(xml), parse(back)).compare());
    }

    /** Documents parsed without namespaces have attributes with no local name. */
    @Test
    public void compareAttributesOfPlainDocuments() throws Exception {
        String xml = "<a x=\"1\"><b y=\"2\"/></a>";
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        DomComparator dc = new DomComparator(f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))),
                f.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
        assertTrue(dc.compare());
        assertEquals(DomComparator.Failure.NONE, dc.getFailure());
        // After a successful compare, the failure path is expected to name only the document node.
        assertEquals("#document", dc.getFailurePath1String());
    }
}
