package com.wm.lang.schema;

import static org.junit.Assert.assertEquals;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.xsd.XSDCompilerTest;
import com.wm.lang.xml.Document;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * J2: XML elements validated against compiled schemas.
 */
public class NodeValidatorTest {

    private static NSSchema schema;

    @BeforeClass
    public static void connect() throws Exception {
        XSDCompilerTest.connect();
        schema = XSDCompilerTest.compile(XSDCompilerTest.ORDERS, "test.schemas:orders")[0];
    }

    @AfterClass
    public static void disconnect() {
        XSDCompilerTest.disconnect();
    }

    private static IData validate(String xml) throws Exception {
        Document doc = new Document(xml, null, null, true, true);
        Validator v = Validator.create(doc.getFirstElement(), schema, (String) null);
        v.setMaximumErrors(Validator.ALL_ERRORS);
        return v.validate();
    }

    private static String[] codes(IData result) {
        IDataCursor c = result.getCursor();
        IData[] errors = (IData[]) IDataUtil.get(c, "errors");
        c.destroy();
        if (errors == null) {
            return new String[0];
        }
        String[] codes = new String[errors.length];
        for (int i = 0; i < errors.length; i++) {
            IDataCursor ec = errors[i].getCursor();
            codes[i] = IDataUtil.getString(ec, "errorCode") + " " + IDataUtil.getString(ec, "pathName");
            ec.destroy();
        }
        return codes;
    }

    @Test
    public void validDocument() throws Exception {
        IData result = validate("<order xmlns='urn:orders'><line id='1'><sku>A</sku><qty>3</qty></line>"
            + "<line id='2'><sku>B</sku></line></order>");
        assertEquals(0, codes(result).length);
        IDataCursor c = result.getCursor();
        assertEquals("true", IDataUtil.getString(c, "isValid"));
        c.destroy();
    }

    @Test
    public void invalidDocumentReportsEachError() throws Exception {
        IData result = validate("<order xmlns='urn:orders'><line><qty>100</qty></line></order>");
        String[] codes = codes(result);
        assertEquals(java.util.Arrays.toString(codes), 3, codes.length);
        // the content model wants sku first
        assertEquals("NV-009 /order/line", codes[0]);
        assertEquals("NV-007 /order/line/@id", codes[1]);
        // qty is checked against its simple type: maxInclusive 99
        assertEquals("DT-010 /order/line/qty", codes[2]);
    }
}
