package com.wm.xsd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;

import org.junit.Test;

/**
 * J1 (part 07): XSD text for a document type.
 */
public class CreateXSDTest {

    @Test
    public void documentTypeBecomesComplexType() throws Exception {
        NSRecord order = new NSRecord(null, "order", 0);
        order.setNSName(NSName.create("shop.docs:order"));
        order.addField("id", NSField.FIELD_STRING, 0);
        NSField note = order.addField("note", NSField.FIELD_STRING, 1);
        note.setOptional(true);

        IData pipeline = CreateXSD.generateXSD(order, IDataFactory.create());
        IDataCursor c = pipeline.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isSuccessful"));
        String xsd = IDataUtil.getString(c, "xsd");
        c.destroy();
        assertTrue(xsd, xsd.contains("<xsd:complexType name=\"order\">"));
        assertTrue(xsd, xsd.contains("name=\"note\" nillable=\"true\" type=\"xsd:string\" minOccurs=\"0\" maxOccurs=\"unbounded\""));
    }
}
