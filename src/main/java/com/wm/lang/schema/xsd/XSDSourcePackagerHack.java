/*
 * Supplies built-in schema text for the SOAP 1.1 encoding and WSDL 1.1 namespaces. Each namespace
 * string serves as both the key in schemaMap and the targetNamespace written into its own schema
 * text, so a lookup by namespace always returns a schema that declares that same namespace. The
 * class holds only constants and the map, which the static initializer fills once when the class
 * loads.
 */
package com.wm.lang.schema.xsd;

import java.util.Hashtable;

/**
 * The schemas of the SOAP 1.1 encoding and WSDL 1.1 namespaces, which WSDL
 * documents use without giving a location. They are supplied from here
 * (schemaMap maps each namespace to its schema text) instead of being read
 * from the network. Both are kept to the declarations that WSDL types use.
 */
public final class XSDSourcePackagerHack
{
    /**
     * Used as a map key, so a lookup must match it exactly; the same string without its trailing
     * slash finds nothing in schemaMap.
     */
    public static final String SOAP_ENCODING_NS = "http://schemas.xmlsoap.org/soap/encoding/";

    /**
     * Also the target namespace and the wsdl prefix of WSDL_SOURCE; the map lookup has the same
     * exact-match rule as SOAP_ENCODING_NS.
     */
    public static final String WSDL_NS = "http://schemas.xmlsoap.org/wsdl/";

    /**
     * The tns prefix is bound to the target namespace, so tns:Array, tns:arrayCoordinate and the
     * attribute references resolve within this text. Array is both a group name and a complexType
     * name, which XML Schema allows because groups and types are kept in separate symbol spaces.
     * The root attribute restricts xs:boolean by pattern, so only the lexical forms 0 and 1 are
     * valid.
     */
    public static final String SOAP_ENCODING_SOURCE =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n" +
        "           xmlns:tns=\"" + SOAP_ENCODING_NS + "\"\n" +
        "           targetNamespace=\"" + SOAP_ENCODING_NS + "\">\n" +
        "  <xs:attribute name=\"root\">\n" +
        "    <xs:simpleType>\n" +
        "      <xs:restriction base=\"xs:boolean\">\n" +
        "        <xs:pattern value=\"0|1\"/>\n" +
        "      </xs:restriction>\n" +
        "    </xs:simpleType>\n" +
        "  </xs:attribute>\n" +
        "  <xs:attributeGroup name=\"commonAttributes\">\n" +
        "    <xs:attribute name=\"id\" type=\"xs:ID\"/>\n" +
        "    <xs:attribute name=\"href\" type=\"xs:anyURI\"/>\n" +
        "    <xs:anyAttribute namespace=\"##other\" processContents=\"lax\"/>\n" +
        "  </xs:attributeGroup>\n" +
        "  <xs:simpleType name=\"arrayCoordinate\">\n" +
        "    <xs:restriction base=\"xs:string\"/>\n" +
        "  </xs:simpleType>\n" +
        "  <xs:attribute name=\"arrayType\" type=\"xs:string\"/>\n" +
        "  <xs:attribute name=\"offset\" type=\"tns:arrayCoordinate\"/>\n" +
        "  <xs:attribute name=\"position\" type=\"tns:arrayCoordinate\"/>\n" +
        "  <xs:attributeGroup name=\"arrayAttributes\">\n" +
        "    <xs:attribute ref=\"tns:arrayType\"/>\n" +
        "    <xs:attribute ref=\"tns:offset\"/>\n" +
        "  </xs:attributeGroup>\n" +
        "  <xs:group name=\"Array\">\n" +
        "    <xs:sequence>\n" +
        "      <xs:any namespace=\"##any\" minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>\n" +
        "    </xs:sequence>\n" +
        "  </xs:group>\n" +
        "  <xs:complexType name=\"Array\">\n" +
        "    <xs:group ref=\"tns:Array\" minOccurs=\"0\"/>\n" +
        "    <xs:attributeGroup ref=\"tns:arrayAttributes\"/>\n" +
        "    <xs:attributeGroup ref=\"tns:commonAttributes\"/>\n" +
        "  </xs:complexType>\n" +
        "  <xs:complexType name=\"Struct\">\n" +
        "    <xs:sequence>\n" +
        "      <xs:any namespace=\"##any\" minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>\n" +
        "    </xs:sequence>\n" +
        "    <xs:attributeGroup ref=\"tns:commonAttributes\"/>\n" +
        "  </xs:complexType>\n" +
        "  <xs:simpleType name=\"base64\">\n" +
        "    <xs:restriction base=\"xs:base64Binary\"/>\n" +
        "  </xs:simpleType>\n" +
        "</xs:schema>\n";

    /**
     * tDocumentation is mixed with a lax wildcard, so a documentation element may hold free text
     * interleaved with any elements. elementFormDefault only affects local element declarations,
     * and this text declares none.
     */
    public static final String WSDL_SOURCE =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
        "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"\n" +
        "           xmlns:wsdl=\"" + WSDL_NS + "\"\n" +
        "           targetNamespace=\"" + WSDL_NS + "\"\n" +
        "           elementFormDefault=\"qualified\">\n" +
        "  <xs:attribute name=\"arrayType\" type=\"xs:string\"/>\n" +
        "  <xs:attribute name=\"required\" type=\"xs:boolean\"/>\n" +
        "  <xs:complexType name=\"tDocumentation\" mixed=\"true\">\n" +
        "    <xs:sequence>\n" +
        "      <xs:any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>\n" +
        "    </xs:sequence>\n" +
        "  </xs:complexType>\n" +
        "  <xs:element name=\"documentation\" type=\"wsdl:tDocumentation\"/>\n" +
        "</xs:schema>\n";

    /**
     * Namespace URI to the text of its schema.
     */
    public static final Hashtable schemaMap = new Hashtable();

    static {
        // The keys are the namespace constants rather than literals, so each key always matches
        // the targetNamespace inside its own source.
        schemaMap.put(SOAP_ENCODING_NS, SOAP_ENCODING_SOURCE);
        schemaMap.put(WSDL_NS, WSDL_SOURCE);
    }

    /**
     * A private constructor, because the class is used only through its static members.
     */
    private XSDSourcePackagerHack()
    {
    }
}
