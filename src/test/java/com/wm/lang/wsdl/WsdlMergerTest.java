/*
 * Merges a parsed internal definition into a parsed external one through wsdl4j for a WSDL-first
 * descriptor, then inspects the external definition. Both inputs come from one template that
 * differs only in schema and address, so the checks can tell whose parts survive. The expected
 * result is both schemas in types, one service, the user's binding on its port, and the internal
 * address.
 */
package com.wm.lang.wsdl;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.Service;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSWSDescriptor;

/**
 * A WSDL-first descriptor's generated definition merged into the user's with wsdl4j: the generated
 * schemas join the user's types and the generated service replaces the user's, on the user's binding.
 */
public class WsdlMergerTest {

	/**
	 * Builds a complete document-literal SOAP WSDL around the given schema text and port address;
	 * the binding, port type and service names are the same on every call.
	 */
	static String wsdl(String types, String address) {
		return "<wsdl:definitions targetNamespace='urn:ext' xmlns:tns='urn:ext' xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/'"
				+ " xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/' xmlns:xsd='http://www.w3.org/2001/XMLSchema'>"
				+ "<wsdl:types>" + types + "</wsdl:types><wsdl:message name='m'/>"
				+ "<wsdl:portType name='PT'><wsdl:operation name='op'><wsdl:input message='tns:m'/></wsdl:operation></wsdl:portType>"
				+ "<wsdl:binding name='B' type='tns:PT'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
				+ "<wsdl:operation name='op'><soap:operation soapAction='op'/><wsdl:input><soap:body use='literal'/></wsdl:input>"
				+ "</wsdl:operation></wsdl:binding>"
				+ "<wsdl:service name='S'><wsdl:port name='P' binding='tns:B'><soap:address location='" + address + "'/>"
				+ "</wsdl:port></wsdl:service></wsdl:definitions>";
	}

	static Definition read(String text) throws Exception {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		reader.setFeature("javax.wsdl.verbose", false);
		return reader.readWSDL(null, new InputSource(new StringReader(text)));
	}

	@Test
	public void generatedSchemasAndServiceJoinTheUsersWsdl() throws Exception {
		String external = wsdl("<xsd:schema targetNamespace='urn:ext'><xsd:element name='in' type='xsd:int'/></xsd:schema>",
				"http://example.invalid/s");
		Definition internalDef = read(wsdl("<xsd:schema targetNamespace='urn:int'><xsd:element name='h' type='xsd:string'/></xsd:schema>",
				"http://localhost:5555/ws/s"));
		Definition externalDef = read(external);
		// The descriptor is created with inbound true, the external WSDL text, and a service name
		// in {namespace}local form; the next assertion shows that this makes it WSDL-first.
		NSWSDescriptor wsd = NSWSDescriptor.create(null, IDataFactory.create(new Object[][] {{"node_nsName", "ext.ws:sWSD"},
				{"inbound", "true"}, {"externalWSDL", external}, {"externalServiceName", "{urn:ext}S"}}));
		assertEquals(NSWSDescriptor.TYPE_WSDL_FIRST, wsd.getWSDType());

		// The test reads every result from externalDef afterwards, so the merge is expected to
		// change that definition in place.
		new WsdlMerger().mergeWSDL(internalDef, externalDef, wsd);
		assertEquals(2, externalDef.getTypes().getExtensibilityElements().size());
		assertEquals(1, externalDef.getServices().size());
		Port port = ((Service) externalDef.getServices().values().iterator().next()).getPort("P");
		// assertSame shows that the port is wired to the external definition's own Binding object.
		assertSame(externalDef.getBinding(new QName("urn:ext", "B")), port.getBinding());
		assertEquals("http://localhost:5555/ws/s", ((SOAPAddress) port.getExtensibilityElements().get(0)).getLocationURI());
	}
}
