/*
 * Compiles a DTD into a schema with DTDCompiler, without a server. Each declared element must
 * become a global element declaration. note's complex type must carry the lang attribute marked
 * required and a local to element.
 */
package com.wm.lang.schema.gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.WmElement;
import com.wm.util.QName;
import com.wm.util.Values;

import org.junit.Test;

/**
 * A DTD compiled into a schema.
 */
public class DTDCompilerTest {

    @Test
    public void elementsAndAttributesBecomeDeclarations() throws Exception {
        String dtd = "<?xml version='1.0'?><!DOCTYPE note ["
            + "<!ELEMENT note (to, body?)>"
            + "<!ATTLIST note lang CDATA #REQUIRED>"
            + "<!ELEMENT to (#PCDATA)>"
            + "<!ELEMENT body (#PCDATA)>"
            + "]><note lang='en'><to>x</to></note>";
        // Most inputs are null. The result reports isSuccessful as a string and holds the schemas
        // under schemaArray.
        Values result = DTDCompiler.compile(null, null, null, null, dtd, true, true);
        assertEquals("true", result.getString("isSuccessful"));
        NSSchema schema = ((NSSchema[]) result.get("schemaArray"))[0];
        WmElement note = schema.getElement("note");
        assertNotNull(note);
        ComplexType type = (ComplexType) note.getType();
        // The #REQUIRED default in the ATTLIST becomes isRequired on the compiled attribute.
        assertEquals(true, type.getAttribute(QName.create(null, "lang")).isRequired());
        assertNotNull(type.getElement(QName.create(null, "to")));
        assertNotNull(schema.getElement("body"));
    }
}
