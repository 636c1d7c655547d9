package com.wm.xsd.mapper;

import static org.junit.Assert.assertTrue;

import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.util.Name;
import com.wm.xsd.coder.XSDCoderFactory;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

/**
 * J1 (part 07): XSD text for a document type, through the mapper and the
 * XSD coder as CreateXSD.generateXSD uses them.
 */
public class XSDMapperTest {

    @Test
    public void documentTypeBecomesComplexType() throws Exception {
        NSRecord order = new NSRecord(null, "order", 0);
        order.setNSName(NSName.create("shop.docs:order"));
        order.addField("id", NSField.FIELD_STRING, 0);
        NSField note = order.addField("note", NSField.FIELD_STRING, 1);
        note.setOptional(true);

        IXSDMapper mapper = IXSDMapperFactory.create(IXSDMapperFactory.XSD_MAPPER);
        IResult result = mapper.map(new NSRecord[] {order}, Name.create("urn:shop"));
        assertTrue(result.successful());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XSDCoderFactory.create(XSDCoderFactory.VERSION_1_0).encode(out, result.getSchemata(), result.getNamespaces());
        String xsd = out.toString("UTF-8");
        assertTrue(xsd, xsd.contains("<xsd:complexType name=\"order\">"));
        assertTrue(xsd, xsd.contains("name=\"note\" nillable=\"true\" type=\"xsd:string\" minOccurs=\"0\" maxOccurs=\"unbounded\""));
    }
}
