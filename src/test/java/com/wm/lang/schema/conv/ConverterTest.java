/*
 * Converts a DTD into document types with Converter and checks the record tree it returns. It uses
 * XSDCompilerTest's server and client context, opened once for the class and closed after it. The
 * test first creates an empty record node on the server under the target name, then converts the
 * DTD with note as the root element. The top record docs:noteDoc must hold a note record whose
 * attribute field comes first, followed by the child elements in declaration order.
 */
package com.wm.lang.schema.conv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.xsd.XSDCompilerTest;
import com.wm.util.QName;
import com.wm.util.Values;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Document types generated from a DTD.
 */
public class ConverterTest {

    @BeforeClass
    public static void connect() throws Exception {
        XSDCompilerTest.connect();
    }

    @AfterClass
    public static void disconnect() {
        XSDCompilerTest.disconnect();
    }

    @Test
    public void dtdBecomesDocumentType() throws Exception {
        // note requires one to and any number of body elements, and has an optional lang
        // attribute.
        String dtd = "<?xml version='1.0'?><!DOCTYPE note ["
            + "<!ELEMENT note (to, body*)>"
            + "<!ATTLIST note lang CDATA #IMPLIED>"
            + "<!ELEMENT to (#PCDATA)>"
            + "<!ELEMENT body (#PCDATA)>"
            + "]><note/>";
        // the client's namespace registers nothing itself: the document type is merged into one on the server
        XSDCompilerTest.ctx.invoke("wm.server.ns", "putNode", new Values(new Object[][] {
            {"node_nsName", "docs:noteDoc"}, {"node_pkg", "Default"}, {"node_type", "record"}}));
        // The root element note is named by an unqualified QName, with no namespace.
        Values result = Converter.convert(XSDCompilerTest.ctx.getNamespace(), null, "docs", "noteDoc", "@", dtd,
            QName.create(null, "note"), true);
        // On failure the message shows the whole result, including any errors.
        assertEquals(result.toString(), "true", String.valueOf(result.getBoolean("isSuccessful")));
        NSRecord[] records = (NSRecord[]) result.get(Converter.NS_RECORDS);
        assertNotNull(result.toString(), records);
        NSRecord top = records[0];
        assertEquals("docs:noteDoc", top.getNSName().toString());
        // The first field of the top record is the note element's own record.
        NSRecord note = (NSRecord) top.getFieldNodes()[0];
        assertEquals("note", note.getName());
        NSField[] fields = note.getFieldNodes();
        // The attribute field comes before the element fields and carries the @ prefix, as in
        // @lang.
        assertEquals("@lang", fields[0].getName());
        assertEquals("to", fields[1].getName());
        assertEquals("body", fields[2].getName());
        // body* becomes a field with one dimension, an array, while to stays a single value.
        assertEquals(1, fields[2].getDimensions());
    }
}
