/*
 * Builds NSRecord document types in code, runs CreateXSD.generateXSD on each and searches the
 * returned xsd text for expected fragments.
 */
package com.wm.xsd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.datatypev2.Constraint;
import com.wm.lang.schema.datatypev2.Datatype;
import com.wm.lang.schema.datatypev2.WmString;

import org.junit.Test;

/**
 * XSD text for a document type.
 */
public class CreateXSDTest {

    @Test
    public void documentTypeBecomesComplexType() throws Exception {
        NSRecord order = new NSRecord(null, "order", 0);
        order.setNSName(NSName.create("shop.docs:order"));
        order.addField("id", NSField.FIELD_STRING, 0);
        // note is added with 1 as the third argument and marked optional. The assertion expects it
        // as a nillable string with minOccurs 0 and maxOccurs unbounded.
        NSField note = order.addField("note", NSField.FIELD_STRING, 1);
        note.setOptional(true);

        // The returned pipeline carries isSuccessful as the string "true" and the schema text
        // under xsd.
        IData pipeline = CreateXSD.generateXSD(order, IDataFactory.create());
        IDataCursor c = pipeline.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        String xsd = IDataUtil.getString(c, "xsd");
        c.destroy();
        assertTrue(xsd, xsd.contains("<xsd:complexType name=\"order\">"));
        assertTrue(xsd, xsd.contains("name=\"note\" nillable=\"true\" type=\"xsd:string\" minOccurs=\"0\" maxOccurs=\"unbounded\""));
    }

    @Test
    public void attributeBesideBodyKeepsItsOwnType() throws Exception {
        NSRecord price = new NSRecord(null, "price", 0);
        price.setNSName(NSName.create("shop.docs:price"));
        // Each row holds a field name, a content type name and a maxLength; the assertion expects
        // @cur to come out as a required attribute named cur.
        String[][] fields = { { "*body", "bodyT", "5" }, { "@cur", "curT", "3" } };
        for (String[] f : fields) {
            WmString t = (WmString) Datatype.create("string");
            t.setName(f[1]);
            t.setConstraints(new Constraint[] { Constraint.create("maxLength", new String[] { f[2] }, false) });
            price.addField(f[0], NSField.FIELD_STRING, 0).setContentType(t);
        }
        IDataCursor c = CreateXSD.generateXSD(price, IDataFactory.create()).getCursor();
        String xsd = IDataUtil.getString(c, "xsd");
        c.destroy();
        assertTrue(xsd, xsd.contains("<xsd:attribute name=\"cur\" use=\"required\">"));
        // The text must not contain bodyT_1, a suffixed form of the body field's type name.
        assertFalse(xsd, xsd.contains("bodyT_1"));
    }
}
