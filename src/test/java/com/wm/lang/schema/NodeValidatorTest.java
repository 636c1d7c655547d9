/*
 * Validates XML instances against compiled schemas and checks the error codes and paths reported.
 * The class setup reuses XSDCompilerTest's server connection and compiles ORDERS under a name, so
 * it is registered for reference resolution. The teardown closes that connection. validate parses
 * an instance and runs a Validator from its first element with no error cap. codes flattens the
 * result's errors into "code path" strings so that whole outcomes can be compared.
 */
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
 * XML elements validated against compiled schemas.
 */
public class NodeValidatorTest {

    /**
     * Set once in connect, before any test runs, and shared by all tests.
     */
    private static NSSchema schema;

    @BeforeClass
    public static void connect() throws Exception {
        XSDCompilerTest.connect();
        // Passing a name makes compile put the schema on the server and refresh the client
        // registry. The o:qty and o:lineType references then resolve during validation.
        schema = XSDCompilerTest.compile(XSDCompilerTest.ORDERS, "test.schemas:orders")[0];
    }

    @AfterClass
    public static void disconnect() {
        XSDCompilerTest.disconnect();
    }

    private static IData validate(String xml) throws Exception {
        Document doc = new Document(xml, null, null, true, true);
        // The (String) cast on null selects the create overload that takes a String third
        // argument.
        Validator v = Validator.create(doc.getFirstElement(), schema, (String) null);
        // ALL_ERRORS removes the cap, so every fault is reported. The tests depend on exact
        // counts.
        v.setMaximumErrors(Validator.ALL_ERRORS);
        return v.validate();
    }

    private static String[] codes(IData result) {
        IDataCursor c = result.getCursor();
        // When the result has no errors key, errors is null and codes returns an empty array.
        IData[] errors = (IData[]) IDataUtil.get(c, "errors");
        c.destroy();
        if (errors == null) {
            return new String[0];
        }
        String[] codes = new String[errors.length];
        for (int i = 0; i < errors.length; i++) {
            IDataCursor ec = errors[i].getCursor();
            // Each entry joins the code and the path, for example "NV-007 /order/line/@id".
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
        // isValid is read back as the string "true", not as a Boolean.
        assertEquals("true", IDataUtil.getString(c, "isValid"));
        c.destroy();
    }

    @Test
    public void invalidDocumentReportsEachError() throws Exception {
        // This line has three faults: no id attribute, no sku element, and a qty of 100, above the
        // maximum of 99.
        IData result = validate("<order xmlns='urn:orders'><line><qty>100</qty></line></order>");
        String[] codes = codes(result);
        // If the count is wrong, the assertion message prints every code found.
        assertEquals(java.util.Arrays.toString(codes), 3, codes.length);
        // the content model wants sku first
        assertEquals("NV-009 /order/line", codes[0]);
        // The missing required id attribute is reported on its own @id path, after the content
        // model fault.
        assertEquals("NV-007 /order/line/@id", codes[1]);
        // qty is checked against its simple type: maxInclusive 99
        assertEquals("DT-010 /order/line/qty", codes[2]);
    }

    /**
     * Named and inline list item types and union member types resolve from the compiled schema;
     * a union value must pass every facet of one member ("5" fails the first member's minimum).
     */
    @Test
    public void listAndUnionTypes() throws Exception {
        // teen restricts int to the range 10 to 20, ints is a list of int, and digits is a list of
        // an inline int type with maximum 9. teenOrNone is a union of teen and an inline string
        // type whose only allowed value is none.
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:t='urn:types'"
            + " targetNamespace='urn:types' elementFormDefault='qualified'>"
            + "<xs:simpleType name='teen'><xs:restriction base='xs:int'>"
            + "<xs:minInclusive value='10'/><xs:maxInclusive value='20'/></xs:restriction></xs:simpleType>"
            + "<xs:simpleType name='ints'><xs:list itemType='xs:int'/></xs:simpleType>"
            + "<xs:simpleType name='digits'><xs:list><xs:simpleType><xs:restriction base='xs:int'>"
            + "<xs:maxInclusive value='9'/></xs:restriction></xs:simpleType></xs:list></xs:simpleType>"
            + "<xs:simpleType name='teenOrNone'><xs:union memberTypes='t:teen'><xs:simpleType>"
            + "<xs:restriction base='xs:string'><xs:enumeration value='none'/></xs:restriction>"
            + "</xs:simpleType></xs:union></xs:simpleType>"
            + "<xs:element name='v'><xs:complexType><xs:sequence>"
            + "<xs:element name='i' type='t:ints'/><xs:element name='d' type='t:digits'/>"
            + "<xs:element name='u' type='t:teenOrNone' maxOccurs='unbounded'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";
        // The schema is compiled under its own name so that the t: references resolve from the
        // registry.
        NSSchema types = XSDCompilerTest.compile(xsd, "test.schemas:types")[0];
        // The values are checked in turn. "1 2 3" fits ints and "1 2" fits digits. "15" fits teen
        // and "none" fits the enumeration. "5" parses as int but is below 10, and "x" fits neither
        // member.
        Document doc = new Document("<v xmlns='urn:types'><i>1 2 3</i><d>1 2</d>"
            + "<u>15</u><u>none</u><u>5</u><u>x</u></v>", null, null, true, true);
        Validator v = Validator.create(doc.getFirstElement(), types, (String) null);
        v.setMaximumErrors(Validator.ALL_ERRORS);
        String[] codes = codes(v.validate());
        // Only the two bad u values fail, each with DT-Union002 on /v/u. The list elements produce
        // no errors.
        assertEquals("[DT-Union002 /v/u, DT-Union002 /v/u]", java.util.Arrays.toString(codes));
    }
}
