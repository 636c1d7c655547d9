/*
 * Applies the same wrapping to SOAP binding extensions: the constructor keeps a 1.1 or 1.2
 * binding, the transport URI and style accessors forward to it, and getElement returns whichever
 * one is set. Input of any other type leaves both fields null, so the getters return null and the
 * setters do nothing.
 */
package com.wm.lang.websvc;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap12.SOAP12Binding;

public class WSSOAPBinding extends WSSOAPElement {

	private SOAPBinding soap11Binding = null;
	private SOAP12Binding soap12Binding = null;

	public WSSOAPBinding(Object soapBinding) {
		super();
		if (soapBinding instanceof SOAPBinding)
			soap11Binding = (SOAPBinding) soapBinding;
		else if (soapBinding instanceof SOAP12Binding)
			soap12Binding = (SOAP12Binding) soapBinding;
	}

	public String getTransportURI() {
		if (soap11Binding != null)
			return soap11Binding.getTransportURI();
		else if (soap12Binding != null)
			return soap12Binding.getTransportURI();
		else
			return null;
	}

	public void setTransportURI(String uri) {
		if (soap11Binding != null)
			soap11Binding.setTransportURI(uri);
		if (soap12Binding != null)
			soap12Binding.setTransportURI(uri);
	}

	public String getStyle() {
		if (soap11Binding != null)
			return soap11Binding.getStyle();
		else if (soap12Binding != null)
			return soap12Binding.getStyle();
		else
			return null;
	}

	public void setStyle(String style) {
		if (soap11Binding != null)
			soap11Binding.setStyle(style);
		if (soap12Binding != null)
			soap12Binding.setStyle(style);
	}

	@Override
	public ExtensibilityElement getElement() {
		// Returns the 1.1 binding if present, otherwise the 1.2 one, which is null when neither
		// was given.
		return (soap11Binding != null ? (ExtensibilityElement) soap11Binding
				: (ExtensibilityElement) soap12Binding);
	}

}
