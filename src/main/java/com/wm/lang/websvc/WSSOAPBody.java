/*
 * Wraps a SOAP 1.1 or 1.2 WSDL body extension and forwards the use, namespace, parts and
 * encoding-style calls to whichever one the constructor received; with neither, the getters return
 * null and the setters do nothing.
 */
package com.wm.lang.websvc;

import java.util.List;
import java.util.Vector;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap12.SOAP12Body;

public class WSSOAPBody extends WSSOAPElement {

	private SOAPBody soap11Body = null;
	private SOAP12Body soap12Body = null;

	public WSSOAPBody(Object soapBody) {
		super();

		if (soapBody instanceof SOAPBody)
			soap11Body = (SOAPBody) soapBody;
		else if (soapBody instanceof SOAP12Body)
			soap12Body = (SOAP12Body) soapBody;
	}

	public String getUse() {
		if (soap11Body != null)
			return soap11Body.getUse();
		else if (soap12Body != null) {
			return soap12Body.getUse();
		} else
			return null;
	}

	public void setUse(String use) {
		if (soap11Body != null)
			soap11Body.setUse(use);
		if (soap12Body != null)
			soap12Body.setUse(use);
	}

	public String getNamespaceURI() {
		if (soap11Body != null)
			return soap11Body.getNamespaceURI();
		else if (soap12Body != null)
			return soap12Body.getNamespaceURI();
		else
			return null;
	}

	public void setNamespaceURI(String uri) {
		if (soap11Body != null)
			soap11Body.setNamespaceURI(uri);
		if (soap12Body != null)
			soap12Body.setNamespaceURI(uri);
	}

	public List getParts() {
		if (soap11Body != null)
			return soap11Body.getParts();
		else if (soap12Body != null)
			return soap12Body.getParts();
		else
			return null;
	}

	public void setParts(List parts) {
		if (soap11Body != null)
			soap11Body.setParts(parts);
		if (soap12Body != null)
			soap12Body.setParts(parts);
	}

	/**
	 * A SOAP 1.2 body holds a single encoding style, so it is returned as a one-element Vector,
	 * which may contain null; a SOAP 1.1 body returns its own list.
	 */
	public List getEncodingStyles() {
		if (soap11Body != null)
			return soap11Body.getEncodingStyles();
		else if (soap12Body != null) {
			List list = new Vector();
			list.add(soap12Body.getEncodingStyle());
			return list;
		} else
			return null;
	}

	public void setEncodingStyles(List styles) {
		if (soap11Body != null)
			soap11Body.setEncodingStyles(styles);
		// With a 1.2 body the list must hold at least one element, and only the first is kept.
		if (soap12Body != null)
			soap12Body.setEncodingStyle((String) styles.get(0));
	}

	@Override
	public ExtensibilityElement getElement() {
		return (soap11Body != null ? (ExtensibilityElement) soap11Body
				: (ExtensibilityElement) soap12Body);
	}

}
