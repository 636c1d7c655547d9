/*
 * Emits the wsdl:service element for a Service into the context's WSD buffer. Each port becomes a
 * wsdl:port that references its binding through the tns prefix and carries the port's address
 * extension. Other extension elements of the service follow the ports, and the final buffer is
 * stored back in the context.
 */
package com.wm.lang.wsdl.generator;

import com.wm.lang.wsdl.ExtendedAttribute;
import com.wm.lang.wsdl.ExtendedElement;
import com.wm.lang.wsdl.Port;
import com.wm.lang.wsdl.Service;
import com.wm.lang.wsdl.resources.WSDMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.QName;
import com.wm.util.Strings;

public class ServiceSrcBuilder extends SourceBuilders {
	final static String SERVICE_OPEN = "<wsdl:service name=\"";
	final static String PORT_OPEN = "<wsdl:port name=\"";
	final static String BINDING   = "\" binding=\"";
	final static String SERVICE_CLOSE = "</wsdl:service>";
	final static String PORT_CLOSE = "</wsdl:port>";

	static void generate(Service service, WSDContext context) {
		String serviceName = getComponentName(service, context);
		String bindingName = null;
		int depth = 1;
		StringBuffer wsdSrc = context._wsdSrc;
		String tempSrc   = Strings.cat(composePadding(depth), SERVICE_OPEN, serviceName, "\">");

		wsdSrc.append(tempSrc);
		depth++;
		ExtendedElement extElement = null;
		ExtendedAttribute[] extAttributes = null;
		QName qName = null;
		Port[] ports = service.getPorts();
		
		// serviceName is reused to hold each port's name, so any missing-address error below names
		// the port.
		for (int i = 0; i< ports.length; i++) {
			//create port name
			serviceName = makeNameNice(ports[i].getName());
			//get binding name
			bindingName = getComponentName(ports[i].getBinding(), context);
			tempSrc   = Strings.cat(composePadding(depth), PORT_OPEN, serviceName, BINDING,
								   "tns:", bindingName, "\">");
			wsdSrc.append(tempSrc);

			//get address element
			qName = QName.create("http://schemas.xmlsoap.org/wsdl/soap/", "address");
			// The SOAP 1.1 address is tried first and the SOAP 1.2 address only as a fallback;
			// with neither, an error is recorded and the port is closed without an address.
			extElement = ports[i].getExtendedElement(qName);
			if (extElement == null) {
				qName = QName.create("http://schemas.xmlsoap.org/wsdl/soap12/", "address");
				extElement = ports[i].getExtendedElement(qName);
			}
			if (extElement == null) {
				context.addError( new LocalizedMessage(
						WSDMessageBundle.class,
						WSDMessageBundle.PORT_NULL_EXTENTED_ELEMENT,
						null, serviceName));
			}
			else {
				depth++;
				// writeExtentedElement returns the buffer to continue with, so the reference is
				// reassigned after each call.
				wsdSrc = writeExtentedElement(extElement, context, wsdSrc, depth);
				depth--;
			}
			tempSrc   = Strings.cat(composePadding(depth), PORT_CLOSE);
			wsdSrc.append(tempSrc);
		}
		//get any other unknown extended element(s)
		ExtendedElement[] extElements = service.getExtendElements();
		if (extElements != null) {
			for (int i=0; i< extElements.length; i++) {
				extElement = extElements[i];
				// These service-level elements are written at port depth, inside the service
				// element.
				wsdSrc = writeExtentedElement(extElement, context, wsdSrc, depth);
			}
		}

		depth--;
		wsdSrc.append(composePadding(depth));
		wsdSrc.append(SERVICE_CLOSE);
		context.setWSDSrc(wsdSrc);
	}
}
