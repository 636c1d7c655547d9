/*
 * Adapts a WSDL SOAP fault binding of either SOAP 1.1 or SOAP 1.2 to one API as a WSSOAPElement.
 * The constructor keeps the argument in the matching field, and each accessor forwards to that
 * field, so callers need not check the version.
 */
package com.wm.lang.websvc;

import java.util.List;
import java.util.Vector;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap12.SOAP12Fault;

public class WSSOAPFault extends WSSOAPElement{
	private SOAPFault soap11Fault = null;
	private SOAP12Fault soap12Fault = null;
	/**
	 * The else-if sets at most one field. Any other object, or null, leaves both fields null, so
	 * the getters return null and the setters do nothing.
	 */
	public WSSOAPFault(Object fault) {
		super();
		if(fault instanceof SOAPFault) {
			soap11Fault = (SOAPFault) fault;
		}
		else if(fault instanceof SOAP12Fault) {
			soap12Fault = (SOAP12Fault) fault;
		}
	}

	public String getUse() {
		if(soap11Fault != null) {
			return soap11Fault.getUse();
		}
		if(soap12Fault != null) {
			return soap12Fault.getUse();
		}
		return null;
	}

	public void setUse(String use) {
		if(soap11Fault != null) {
			soap11Fault.setUse(use);
		}
		if(soap12Fault != null) {
			soap12Fault.setUse(use);
		}
	}

	public String getNamespaceURI() {
		if(soap11Fault != null) {
			return soap11Fault.getNamespaceURI();
		}
		if(soap12Fault != null) {
			return soap12Fault.getNamespaceURI();
		}
		return null;
	}

	public void setNamespaceURI(String namespaceURI) {
		if(soap11Fault != null) {
			soap11Fault.setNamespaceURI(namespaceURI);
		}
		if(soap12Fault != null) {
			soap12Fault.setNamespaceURI(namespaceURI);
		}
	}

	public String getName() {
		if(soap11Fault != null) {
			return soap11Fault.getName();
		}
		if(soap12Fault != null) {
			return soap12Fault.getName();
		}
		return null;
	}

	public void setName(String name) {
		if(soap11Fault != null) {
			soap11Fault.setName(name);
		}
		if(soap12Fault != null) {
			soap12Fault.setName(name);
		}
	}

	/**
	 * SOAP 1.2 has a single encoding style, so it is wrapped in a new one-element Vector; changes
	 * to that list are not written back.
	 */
	public List getEncodingStyles() {
		if(soap11Fault != null) {
			return soap11Fault.getEncodingStyles();
		}
		if(soap12Fault != null) {
			List list = new Vector();
			list.add(soap12Fault.getEncodingStyle());
			return list;
		}
		return null;
	}

	/**
	 * SOAP 1.2 keeps only the first entry, so a list of "a" and "b" stores "a". An empty or null
	 * list throws in that branch.
	 */
	public void setEncodingStyles(List encodingStyles) {
		if(soap11Fault != null) {
			soap11Fault.setEncodingStyles(encodingStyles);
		}
		if(soap12Fault != null) {
			soap12Fault.setEncodingStyle((String)encodingStyles.get(0));
		}
	}
	
	
	/**
	 * Null if the constructor matched neither type.
	 */
	public ExtensibilityElement getElement() {
		return (soap11Fault != null) ? soap11Fault : soap12Fault;
	}
	
}
