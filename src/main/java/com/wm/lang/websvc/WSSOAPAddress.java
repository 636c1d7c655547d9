/*
 * Wraps either a SOAP 1.1 or a SOAP 1.2 WSDL address extension behind one API, forwarding the
 * location accessors to whichever one the constructor kept. An argument of any other type leaves
 * both null, so the getter returns null and the setter does nothing.
 */
package com.wm.lang.websvc;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap12.SOAP12Address;

public class WSSOAPAddress extends WSSOAPElement {

	private SOAPAddress soap11Address = null;
	private SOAP12Address soap12Address = null;

	public WSSOAPAddress(Object soapAddress) {
		super();

		if (soapAddress instanceof SOAPAddress)
			soap11Address = (SOAPAddress) soapAddress;
		else if (soapAddress instanceof SOAP12Address)
			soap12Address = (SOAP12Address) soapAddress;
	}

	public String getLocationURI() {
		if (soap11Address != null)
			return soap11Address.getLocationURI();
		else if (soap12Address != null)
			return soap12Address.getLocationURI();

		else
			return null;
	}

	public void setLocationURI(String uri) {
		if (soap11Address != null)
			soap11Address.setLocationURI(uri);
		if (soap12Address != null)
			soap12Address.setLocationURI(uri);
	}

	@Override
	public ExtensibilityElement getElement() {
		// Prefers the 1.1 element; returns null when neither is set.
		return (soap11Address != null ? (ExtensibilityElement) soap11Address
				: (ExtensibilityElement) soap12Address);
	}

}
