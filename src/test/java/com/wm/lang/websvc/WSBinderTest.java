/*
 * Exercises a binder built from a parsed WSDL, and its lookup of operations by SOAP action. The
 * inline WSDL declares a JMS SOAP binding whose priority appears twice: as a binding property (7)
 * and in the port's jms: address (3). The first test therefore shows which source wins. Other
 * tests add and remove operations directly and check that an action maps to an operation only when
 * exactly one operation holds it. The last checks that a JMS property element keeps its value.
 */
package com.wm.lang.websvc;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.wsdl.Binding;
import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.xml.sax.InputSource;

/**
 * A binder built from a wsdl4j SOAP/JMS binding (its jms: address and soapjms properties),
 * and the operation found for a SOAP action.
 */
public class WSBinderTest {

	/**
	 * The &amp; in the address is XML escaping, so the parsed location holds priority and
	 * replyToName as two separate query parameters.
	 */
	static final String WSDL = "<wsdl:definitions targetNamespace='urn:q' xmlns:tns='urn:q'"
			+ " xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
			+ " xmlns:soapjms='http://www.w3.org/2010/soapjms/'>"
			+ "<wsdl:message name='m'/>"
			+ "<wsdl:portType name='PT'><wsdl:operation name='op'><wsdl:input message='tns:m'/></wsdl:operation></wsdl:portType>"
			+ "<wsdl:binding name='B' type='tns:PT'>"
			+ "<soap:binding style='document' transport='http://www.w3.org/2010/soapjms/'/>"
			+ "<soapjms:priority>7</soapjms:priority><soapjms:deliveryMode>PERSISTENT</soapjms:deliveryMode>"
			+ "<wsdl:operation name='op'><soap:operation soapAction='urn:q#op'/>"
			+ "<wsdl:input><soap:body use='literal'/></wsdl:input></wsdl:operation></wsdl:binding>"
			+ "<wsdl:service name='S'><wsdl:port name='P' binding='tns:B'>"
			+ "<soap:address location='jms:queue:orders?priority=3&amp;replyToName=replies'/></wsdl:port></wsdl:service>"
			+ "</wsdl:definitions>";

	@Test
	public void jmsBinderTakesTheAddressBeforeBindingProperties() throws Exception {
		WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
		// With verbose off, wsdl4j does not print progress messages while it reads.
		reader.setFeature("javax.wsdl.verbose", false);
		Definition def = reader.readWSDL(null, new InputSource(new StringReader(WSDL)));
		Service service = def.getService(new QName("urn:q", "S"));
		Binding binding = def.getBinding(new QName("urn:q", "B"));

		// Passing the service, port and binding lets the binder take transport details from the
		// port's address and from the binding's extension elements.
		WSBinder binder = WSBinder.create(service, service.getPort("P"), binding, null);
		assertEquals("jms", binder.getTransportType());
		assertEquals("queue", binder.getJmsLookupVariant());
		assertEquals("orders", binder.getJmsDestinationName());
		assertEquals("3", binder.getJmsPriority()); // the address wins over soapjms:priority
		assertEquals("PERSISTENT", binder.getJmsDeliveryMode());
		assertEquals("replies", binder.getJmsReplyToName());
		assertEquals("document", binder.getBindingStyle());
		assertEquals("literal", binder.getBindingUse());
	}

	@Test
	public void soapActionFindsItsOnlyOperation() {
		WSBinder binder = WSBinder.create((com.wm.data.IData) null, null);
		binder.addOperation("add", "urn:calc#add");
		binder.addOperation("sub", "urn:calc#sub");
		binder.addOperation("mul", "urn:calc#sub");
		assertEquals("add", binder.findOperationName("urn:calc#add"));
		// Both sub and mul hold urn:calc#sub, so the lookup is ambiguous and returns null rather
		// than picking one.
		assertNull(binder.findOperationName("urn:calc#sub")); // shared by two operations
		assertNull(binder.findOperationName("urn:calc#div"));
	}

	@Test
	public void removingAnOperationKeepsOthersOnItsAction() {
		WSBinder binder = WSBinder.create((com.wm.data.IData) null, null);
		binder.addOperation("sub", "urn:calc#sub");
		binder.addOperation("mul", "urn:calc#sub");
		// The removed operation carries only operationName mul, and the later lookup shows that
		// this is enough to take mul off the action.
		binder.removeOperation(WSOperation.create(com.wm.data.IDataFactory.create(new Object[][] {{"operationName", "mul"}}), null));
		assertEquals("sub", binder.findOperationName("urn:calc#sub"));
	}

	@Test
	public void jmsPropertyElementIsReadBack() throws Exception {
		javax.wsdl.extensions.UnknownExtensibilityElement ext =
				(javax.wsdl.extensions.UnknownExtensibilityElement) new WSJMSElement("timeToLive", "60").getExtensibilityElement();
		// The element is expected in the binding transport namespace, with the property name as
		// its local part and the value as its text child.
		assertEquals(new QName(JMSConstants.BINDING_TRANSPORT, "timeToLive"), ext.getElementType());
		assertEquals("60", ext.getElement().getFirstChild().getNodeValue());
	}
}
