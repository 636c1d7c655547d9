/*
 * Merges two WSDL strings. The internal one has its own schema namespace, header message and
 * service; the external one has its own schema, request message and service. With descriptor type
 * 2 the merged text must hold both schemas and both messages, and only the internal service's
 * address. With type 1 the internal string comes back unchanged, as the same instance.
 */
package com.wm.lang.wsdl;

import static org.junit.Assert.*;

import org.junit.Test;

/**
 * The generated (internal) WSDL's schemas, messages and service merged into the user's (external).
 */
public class WsdlMergerCompatibilityTest {

	/**
	 * Both WSDLs share this opening, so each body has the same target namespace and prefixes.
	 */
	static final String OPEN = "<wsdl:definitions targetNamespace='urn:ext' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'"
			+ " xmlns:xsd='http://www.w3.org/2001/XMLSchema'>";

	static final String INTERNAL = OPEN
			+ "<wsdl:types><xsd:schema targetNamespace='urn:int'><xsd:element name='h' type='xsd:string'/></xsd:schema></wsdl:types>"
			+ "<wsdl:message name='hdr'><wsdl:part name='h' element='h'/></wsdl:message>"
			+ "<wsdl:service name='S'><wsdl:port name='P' binding='B'>"
			+ "<soap:address xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' location='http://localhost:5555/s'/>"
			+ "</wsdl:port></wsdl:service>"
			+ "</wsdl:definitions>";

	static final String EXTERNAL = OPEN
			+ "<wsdl:types><xsd:schema targetNamespace='urn:ext'><xsd:element name='in' type='xsd:int'/></xsd:schema></wsdl:types>"
			+ "<wsdl:message name='req'><wsdl:part name='in' element='in'/></wsdl:message>"
			+ "<wsdl:service name='S'><wsdl:port name='P' binding='B'>"
			+ "<soap:address xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' location='http://example.invalid/s'/>"
			+ "</wsdl:port></wsdl:service>"
			+ "</wsdl:definitions>";

	@Test
	public void internalSchemasAndMessagesJoinTheExternalWsdl() {
		String merged = new WsdlMergerCompatibility().mergeWSDL(INTERNAL, EXTERNAL, null, null, 2);
		assertTrue(merged, merged.contains("urn:int"));
		// Either quote style is accepted because the merged text may write attributes with double
		// quotes.
		assertTrue(merged, merged.contains("name=\"hdr\"") || merged.contains("name='hdr'"));
		assertTrue(merged, merged.contains("name=\"req\"") || merged.contains("name='req'"));
		// the service of the generated WSDL replaces the user's
		assertTrue(merged, merged.contains("localhost:5555/s") && !merged.contains("example.invalid"));
		// a descriptor of type 1 keeps the internal WSDL as it is
		assertSame(INTERNAL, new WsdlMergerCompatibility().mergeWSDL(INTERNAL, EXTERNAL, null, null, 1));
	}
}
