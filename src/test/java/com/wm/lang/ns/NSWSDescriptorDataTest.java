/*
 * Checks that a web service descriptor keeps its binder when it is written to IData and read back.
 * The test parses a WSDL string with wsdl4j and builds a WSBinder from the parsed service, port
 * and binding. It attaches the binder to a descriptor made from node values, then registers an
 * operation on the binder. It writes the descriptor with getAsData and rebuilds it with create.
 * The copy must keep the name, the target namespace, a single binder and the lookup from SOAP
 * action to operation.
 */
package com.wm.lang.ns;

import static org.junit.Assert.*;

import java.io.StringReader;

import javax.wsdl.Definition;
import javax.wsdl.Service;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;

import org.junit.Test;
import org.xml.sax.InputSource;

import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.websvc.WSBinder;

/**
 * A web service descriptor, with a binder built from a wsdl4j binding, written with getAsData and
 * read back (a descriptor without a definition name).
 */
public class NSWSDescriptorDataTest {

    @Test
    public void descriptorRoundTripsThroughIData() throws Exception {
        // The WSDL holds one rpc/encoded SOAP binding B on port type PT, with the single operation
        // add whose soapAction is urn:calc#add. It also holds one service S with port P. The QName
        // lookups below use urn:calc with S and B, so they must match these names.
        String wsdl = "<wsdl:definitions targetNamespace='urn:calc' xmlns:tns='urn:calc'"
            + " xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'>"
            + "<wsdl:message name='m'/>"
            + "<wsdl:portType name='PT'><wsdl:operation name='add'><wsdl:input message='tns:m'/></wsdl:operation></wsdl:portType>"
            + "<wsdl:binding name='B' type='tns:PT'><soap:binding style='rpc' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<wsdl:operation name='add'><soap:operation soapAction='urn:calc#add'/>"
            + "<wsdl:input><soap:body use='encoded' namespace='urn:calc'/></wsdl:input></wsdl:operation></wsdl:binding>"
            + "<wsdl:service name='S'><wsdl:port name='P' binding='tns:B'><soap:address location='http://localhost:5555/calc'/></wsdl:port></wsdl:service>"
            + "</wsdl:definitions>";
        WSDLReader reader = WSDLFactory.newInstance().newWSDLReader();
        // Turning off javax.wsdl.verbose stops wsdl4j from printing progress messages while it
        // reads.
        reader.setFeature("javax.wsdl.verbose", false);
        // The context URI is null because the definition comes from an in-memory string that has
        // no base location.
        Definition def = reader.readWSDL(null, new InputSource(new StringReader(wsdl)));
        Service service = def.getService(new QName("urn:calc", "S"));

        // as the client's namespace (NSQuery) makes a descriptor from the node's values
        NSWSDescriptor wsd = NSWSDescriptor.create(null, IDataFactory.create(new Object[][] {
            {"node_nsName", "calc.ws:calcWSD"}, {"targetNamespace", "urn:calc"}, {"inbound", "false"}}));
        WSBinder binder = WSBinder.create(service, service.getPort("P"), def.getBinding(new QName("urn:calc", "B")), null);
        // addBinder must return true for this fresh descriptor, or the copy would have no binder
        // to compare.
        assertTrue(wsd.addBinder(binder));
        // The operation is added after the binder is attached. The copy can resolve urn:calc#add
        // only if getAsData reads the binder's state at write time.
        binder.addOperation("add", "urn:calc#add");

        IData data = wsd.getAsData();
        NSWSDescriptor copy = NSWSDescriptor.create(null, data);
        assertEquals("calc.ws:calcWSD", copy.getNSName().getFullName());
        assertEquals("urn:calc", copy.getTargetNamespace());
        WSBinder[] binders = copy.getBinders();
        assertEquals(1, binders.length);
        // Only the binder name and the SOAP action lookup are compared. findOperationName maps
        // urn:calc#add back to add.
        assertEquals(binder.getBinderName(), binders[0].getBinderName());
        assertEquals("add", binders[0].findOperationName("urn:calc#add"));
    }
}
