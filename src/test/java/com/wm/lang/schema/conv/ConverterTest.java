package com.wm.lang.schema.conv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wm.lang.ns.MemoryNamespace;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.util.QName;
import com.wm.util.Values;

import org.junit.Test;

/**
 * J5: document types generated from a DTD.
 */
public class ConverterTest {

    @Test
    public void dtdBecomesDocumentType() throws Exception {
        String dtd = "<?xml version='1.0'?><!DOCTYPE note ["
            + "<!ELEMENT note (to, body*)>"
            + "<!ATTLIST note lang CDATA #IMPLIED>"
            + "<!ELEMENT to (#PCDATA)>"
            + "<!ELEMENT body (#PCDATA)>"
            + "]><note/>";
        Values result = Converter.convert(new MemoryNamespace(), null, "docs", "noteDoc", "@", dtd,
            QName.create(null, "note"));
        assertEquals(result.toString(), "true", String.valueOf(result.getBoolean("isSuccessful")));
        NSRecord[] records = (NSRecord[]) result.get(Converter.NS_RECORDS);
        assertNotNull(result.toString(), records);
        NSRecord top = records[0];
        assertEquals("docs:noteDoc", top.getNSName().toString());
        NSRecord note = (NSRecord) top.getFieldNodes()[0];
        assertEquals("note", note.getName());
        NSField[] fields = note.getFieldNodes();
        assertEquals("@lang", fields[0].getName());
        assertEquals("to", fields[1].getName());
        assertEquals("body", fields[2].getName());
        assertEquals(1, fields[2].getDimensions());
    }
}
