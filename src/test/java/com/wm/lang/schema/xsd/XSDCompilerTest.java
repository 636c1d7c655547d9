package com.wm.lang.schema.xsd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ns.NSQuery;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.schema.ComplexType;
import com.wm.lang.schema.Model;
import com.wm.lang.schema.SimpleType;
import com.wm.lang.schema.WmElement;
import com.wm.util.Values;

import java.util.Locale;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.server.StandInServer;

/**
 * XSD text compiled into schemas.
 */
public class XSDCompilerTest {

    /**
     * qty restricts decimal to the range 1 to 99. lineType is a sequence of sku then an optional
     * qty, with a required id attribute. order holds any number of line elements.
     * elementFormDefault is qualified, so child elements are in urn:orders.
     */
    public static final String ORDERS =
        "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:o='urn:orders'"
        + " targetNamespace='urn:orders' elementFormDefault='qualified'>"
        + "<xs:simpleType name='qty'><xs:restriction base='xs:decimal'>"
        + "<xs:minInclusive value='1'/><xs:maxInclusive value='99'/></xs:restriction></xs:simpleType>"
        + "<xs:complexType name='lineType'><xs:sequence>"
        + "<xs:element name='sku' type='xs:string'/>"
        + "<xs:element name='qty' type='o:qty' minOccurs='0'/>"
        + "</xs:sequence><xs:attribute name='id' type='xs:string' use='required'/></xs:complexType>"
        + "<xs:element name='order'><xs:complexType><xs:sequence>"
        + "<xs:element name='line' type='o:lineType' maxOccurs='unbounded'/>"
        + "</xs:sequence></xs:complexType></xs:element>"
        + "</xs:schema>";

    /**
     * Both fields stay null until connect runs. Tests in other classes use them through these
     * static references.
     */
    public static StandInServer server;
    public static Context ctx;

    /**
     * Starts the stand-in server and connects a client whose namespace (NSQuery) serves the
     * built-in datatypes schema (pub.schema.w3c:datatypes), compiled from datatypes.xsd.
     */
    @BeforeClass
    public static void connect() throws Exception {
        server = new StandInServer("dev", "secret");
        // Port 0 lets the server pick a free port, which getPort reads back for the client.
        server.start(0);
        ctx = new Context();
        ctx.connect("127.0.0.1:" + server.getPort(), "dev", "secret");
        java.io.InputStream in = XSDCompiler.class.getResourceAsStream("datatypes.xsd");
        // The resource bytes are decoded as UTF-8 before compiling.
        String xsd = new String(in.readAllBytes(), "UTF-8");
        in.close();
        // The datatypes schema is compiled and registered before any test schema, so xs: types can
        // resolve from the registry.
        compile(xsd, "pub.schema.w3c:datatypes");
    }

    @AfterClass
    public static void disconnect() {
        // The client disconnects before the server stops.
        ctx.disconnect();
        server.stop();
    }

    public static NSSchema[] compile(String xsd) throws Exception {
        // An unnamed compile registers nothing, so its schemas cannot be found by reference later.
        return compile(xsd, null);
    }

    /**
     * With a name, the schemas are put on the server, and the client's schema registry is refreshed
     * from it, so that references between their components resolve when instances are validated.
     */
    public static NSSchema[] compile(String xsd, String name) throws Exception {
        XSDSource source = XSDSource.create(xsd, XSDSource.TYPE_GIVEN, "urn:test:orders.xsd");
        NSQuery ns = (NSQuery) ctx.getNamespace();
        // The flag after the source array is true only for an unnamed compile, and the qualified
        // name is passed only for a named one.
        Values result = XSDCompiler.compileXSD(ns, null,
            name == null ? null : NSName.create(name), new XSDSource[] {source},
            name == null, false, true, Locale.getDefault(), null, false, null, false);
        // On failure, XSDCompiler.format turns the result into a readable assertion message.
        assertTrue(XSDCompiler.format(result), result.getBoolean("isSuccessful"));
        NSSchema[] schemas = (NSSchema[]) result.get("schemaArray");
        if (name != null) {
            for (NSSchema schema : schemas) {
                // Every schema is put on the server before the single refresh, so references
                // between them resolve together.
                ns.putNode(schema);
            }
            ns.refreshSchemaRegistry();
        }
        return schemas;
    }

    @Test
    public void typesAndElementsAreCompiled() throws Exception {
        NSSchema[] schemas = compile(ORDERS);
        assertEquals(1, schemas.length);
        NSSchema schema = schemas[0];
        assertEquals("urn:orders", schema.getTargetNamespace());
        assertNotNull(schema.getSimpleType("qty"));
        ComplexType line = schema.getComplexType("lineType");
        assertNotNull(line);
        assertTrue(line.getAttribute(com.wm.util.QName.create(null, "id")).isRequired());
        WmElement order = schema.getElement("order");
        assertNotNull(order);
        assertEquals(2, order.getType().getType());
    }

    /**
     * Each error names the top-level component it was found in.
     */
    @Test
    public void unknownTypeIsAnError() throws Exception {
        // Each of the four top-level components refers to x:missing, at a different nesting depth.
        // Each component should yield its own XSDC-003 error.
        String bad = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:x' xmlns:x='urn:x'>"
            + "<xs:element name='a' type='x:missing'/>"
            + "<xs:complexType name='c'><xs:sequence><xs:element name='b' type='x:missing'/></xs:sequence></xs:complexType>"
            + "<xs:attribute name='t' type='x:missing'/>"
            + "<xs:attributeGroup name='g'><xs:attribute name='q' type='x:missing'/></xs:attributeGroup>"
            + "</xs:schema>";
        XSDSource source = XSDSource.create(bad, XSDSource.TYPE_GIVEN, "urn:test:bad.xsd");
        Values result = XSDCompiler.compileXSD(ctx.getNamespace(), null, null, new XSDSource[] {source},
            true, false, true, Locale.getDefault(), null, false, null, false);
        assertEquals("false", String.valueOf(result.getBoolean("isSuccessful")));
        // The TreeSet sorts the entries and drops duplicates, so the order of reporting does not
        // matter. "attributeGroup" sorts before "attribute[" because G comes before [ in character
        // order.
        java.util.Set<String> errors = new java.util.TreeSet<String>();
        for (Values error : result.getValuesArray("errors")) {
            errors.add(error.getString("errorCode") + " " + error.getString("identifier"));
        }
        assertEquals("[XSDC-003 /schema/attributeGroup[@name=\"g\"], XSDC-003 /schema/attribute[@name=\"t\"],"
            + " XSDC-003 /schema/complexType[@name=\"c\"], XSDC-003 /schema/element[@name=\"a\"]]", errors.toString());
    }

    /**
     * A schema rebuilt from its IData form keeps elements of complex types, with their content
     * models, and complex types with simple content.
     */
    @Test
    public void schemaDataRoundTrip() throws Exception {
        String xsd = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:m'>"
            + "<xs:complexType name='money'><xs:simpleContent><xs:extension base='xs:decimal'>"
            + "<xs:attribute name='cur' type='xs:string'/></xs:extension></xs:simpleContent></xs:complexType>"
            + "</xs:schema>";
        // ORDERS is compiled unnamed, written with getAsData and rebuilt with create. The rebuilt
        // order element must keep its sequence content model.
        NSSchema copy = NSSchema.create(null, compile(ORDERS)[0].getAsData());
        ComplexType order = (ComplexType) copy.getElement("order").getType();
        assertEquals(Model.MODEL_SEQUENCE, order.getContentModel().getType());
        copy = NSSchema.create(null, compile(xsd)[0].getAsData());
        // money has simple content extending decimal. The rebuilt complex type must still expose
        // that simple type.
        assertNotNull(copy.getComplexType("money").getSimpleType());
    }
}
