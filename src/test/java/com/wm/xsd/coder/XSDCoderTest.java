/*
 * Builds an XSD component graph by hand, a schema for urn:orders with an order element whose
 * complex type holds a repeating sku element and an id attribute, then writes it with the 1.0 XSD
 * coder and checks both the text and that it compiles back into an NSSchema. A second test calls
 * LegacyFacetCoder twice on one facet to check that escaping does not build up across calls or
 * change the facet's values. The compiler connection is opened and closed once for the whole class
 * through XSDCompilerTest.
 */
package com.wm.xsd.coder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.datatype.LegacyFacet;
import com.wm.lang.schema.xsd.XSDCompilerTest;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.xsd.component.Namespaces;
import com.wm.xsd.component.XSAttribute;
import com.wm.xsd.component.XSComplexContent;
import com.wm.xsd.component.XSComplexType;
import com.wm.xsd.component.XSComponentFactory;
import com.wm.xsd.component.XSElement;
import com.wm.xsd.component.XSElementParticle;
import com.wm.xsd.component.XSSchema;
import com.wm.xsd.component.XSSequence;
import com.wm.xsd.encoding.LegacyFacetCoder;

import java.io.ByteArrayOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * An XS* component graph written as XSD, which compiles back.
 */
public class XSDCoderTest {

    /**
     * Opens, once for the class, what XSDCompilerTest.compile uses; disconnect closes it after the
     * last test.
     */
    @BeforeClass
    public static void connect() throws Exception {
        XSDCompilerTest.connect();
    }

    @AfterClass
    public static void disconnect() {
        XSDCompilerTest.disconnect();
    }

    static final QName XS_STRING = QName.create("http://www.w3.org/2001/XMLSchema", "string");

    @Test
    public void graphIsWrittenAndCompilesBack() throws Exception {
        XSSchema schema = XSComponentFactory.createSchema("urn:orders");
        XSElement order = XSComponentFactory.createElementDECl(0, QName.create("urn:orders", "order"));
        XSComplexType type = XSComponentFactory.createComplexType(null);
        XSSequence sequence = XSComponentFactory.createSequence();
        XSElement sku = XSComponentFactory.createElementDECl(1, QName.create(null, "sku"));
        sku.setTypeDefinition(XSComponentFactory.createTypeREF(XS_STRING));
        XSElementParticle particle = XSComponentFactory.createElementParticle(sku);
        // A maxOccurs of -1 is written as maxOccurs="unbounded", as the third assertion checks.
        particle.setMaxOccurs(-1);
        sequence.addParticle(particle);
        XSComplexContent content = XSComponentFactory.createComplexContent(sequence);
        XSAttribute id = XSComponentFactory.createAttributeDECL(1, QName.create(null, "id"));
        id.setTypeDefinition(XSComponentFactory.createTypeREF(XS_STRING));
        content.addAttributeDeclaration(id);
        type.setContentType(content);
        order.setTypeDefinition(type);
        schema.addElementDeclaration(order);

        Namespaces namespaces = XSComponentFactory.createNamespaces();
        // Maps urn:orders to the prefix ord, which the output must declare as xmlns:ord.
        namespaces.put(Name.create("urn:orders"), Name.create("ord"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0).encode(out, schema, namespaces);
        String xsd = out.toString("UTF-8");

        assertTrue(xsd, xsd.contains("targetNamespace=\"urn:orders\""));
        assertTrue(xsd, xsd.contains("xmlns:ord=\"urn:orders\""));
        assertTrue(xsd, xsd.contains("<xsd:element name=\"sku\" type=\"xsd:string\" maxOccurs=\"unbounded\"/>"));

        // compile returns an array, and its first schema must hold the order element under its
        // local name.
        NSSchema compiled = XSDCompilerTest.compile(xsd)[0];
        assertNotNull(compiled.getElement("order"));
    }

    /** An enumeration value is escaped each time it is written, and the facet keeps its own text. */
    @Test
    public void legacyFacetIsEscapedOnceEachTime() {
        String[] values = {"a&b"};
        LegacyFacet facet = new LegacyFacet("enumeration", values);
        Context context = new Context(XSComponentFactory.createNamespaces(), 0);
        // The first result is dropped: if writing escaped the facet's text in place, this second
        // call would give a&amp;amp;b.
        new LegacyFacetCoder().createStartTags(facet, context);
        assertEquals("<xsd:enumeration value=\"a&amp;b\"/>", new LegacyFacetCoder().createStartTags(facet, context).get(0));
        // The caller's array keeps the raw ampersand.
        assertEquals("a&b", values[0]);
    }
}
