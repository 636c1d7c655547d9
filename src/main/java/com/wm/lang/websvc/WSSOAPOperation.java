/*
 * Wraps a WSDL SOAP operation binding of SOAP 1.1 or SOAP 1.2 as a WSSOAPElement. The SOAP action
 * URI and style are forwarded to whichever version the constructor stored. If the argument matched
 * neither type, getters return null, setters do nothing, and getElement returns null.
 */
package com.wm.lang.websvc;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Operation;

public class WSSOAPOperation extends WSSOAPElement{

	private SOAPOperation soap11Operation = null;
	private SOAP12Operation soap12Operation = null;
	/**
	 * The else-if keeps at most one field non-null, and the getters test the SOAP 1.1 field first.
	 */
	public WSSOAPOperation(Object operation) {
		super();
		if(operation instanceof SOAPOperation) {
			soap11Operation = (SOAPOperation)operation;
		}
		else if(operation instanceof SOAP12Operation) {
			soap12Operation = (SOAP12Operation) operation;
		}
	}

	
	public String getSoapActionURI() {
		if(soap11Operation != null) {
			return soap11Operation.getSoapActionURI();
		}
		if(soap12Operation != null) {
			return soap12Operation.getSoapActionURI();
		}
		return null;
	}
	public String getStyle() {
		if(soap11Operation != null) {
			return soap11Operation.getStyle();
		}
		if(soap12Operation != null) {
			return soap12Operation.getStyle();
		}
		return null;
	}
	/**
	 * Setters test both fields in turn; since at most one is set, at most one call is made.
	 */
	public void setSoapActionURI(String uri) {
		if(soap11Operation != null) {
			soap11Operation.setSoapActionURI(uri);
		}
		if(soap12Operation != null) {
			soap12Operation.setSoapActionURI(uri);
		}
	}
	public void setStyle(String style) {
		if(soap11Operation != null) {
			soap11Operation.setStyle(style);
		}
		if(soap12Operation != null) {
			soap12Operation.setStyle(style);
		}
	}
	
	public ExtensibilityElement getElement() {
		return (soap11Operation != null) ? soap11Operation : soap12Operation;
	}
	
	
}
