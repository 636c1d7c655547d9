/*
 * Gives one API over a WSDL SOAP header binding of either SOAP 1.1 or SOAP 1.2, as a
 * WSSOAPElement. The constructor stores the element in the field that matches its type. Each
 * getter, setter and header-fault method then forwards to whichever field is set. When neither
 * type matches, getters return null and setters do nothing.
 */
package com.wm.lang.websvc;

import java.util.List;
import java.util.Vector;

import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPHeaderFault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12HeaderFault;
import javax.xml.namespace.QName;

public class WSSOAPHeader extends WSSOAPElement{

	private SOAPHeader soap11Header = null;
	private SOAP12Header soap12Header = null;
	/**
	 * Because of the else-if, at most one field is set. Any other object, or null, leaves both
	 * fields null.
	 */
	public WSSOAPHeader(Object headerObj) {
		super();
		if(headerObj instanceof SOAPHeader) {
			soap11Header = (SOAPHeader) headerObj;
		}
		else if(headerObj instanceof SOAP12Header) {
			soap12Header = (SOAP12Header) headerObj;
		}
	}

	public String getUse() {
		if(soap11Header != null) {
			return soap11Header.getUse();
		}
		else if(soap12Header != null) {
			return soap12Header.getUse();
		}
		else {
			return null;
		}

	}

	public void setUse(String use) {
		if(soap11Header != null) {
		    soap11Header.setUse(use);
		}
		if(soap12Header != null) {
			soap12Header.setUse(use);
		    
		}

	}

	public String getNamespaceURI() {
		if(soap11Header != null) {
		    return soap11Header.getNamespaceURI();
		}
		else if(soap12Header != null) {
			return soap12Header.getNamespaceURI();
		}
		else {
			return null;
		}
	}

	public void setNamespaceURI(String namespaceURI) {
		if(soap11Header != null) {
		    soap11Header.setNamespaceURI(namespaceURI);
		}
		if(soap12Header != null) {
			soap12Header.setNamespaceURI(namespaceURI);
		}
	}

	public String getPart() {
		if(soap11Header != null) {
		    return soap11Header.getPart();
		}
		else if(soap12Header != null){
			return soap12Header.getPart();
		}
		else {
			return null;
		}
	}

	public void setPart(String part) {
		if(soap11Header != null) {
		    soap11Header.setPart(part);
		}
		if(soap12Header != null) {
			soap12Header.setPart(part);
		}
	}

	/**
	 * A SOAP 1.2 header has one encoding style, which is returned in a new one-element Vector;
	 * edits to that list are not written back.
	 */
	public List getEncodingStyles() {
		if(soap11Header != null) {
		    return soap11Header.getEncodingStyles();
		}
		else if(soap12Header != null) {
			List list = new Vector();
			list.add(soap12Header.getEncodingStyle());
			return list;
		}
		else {
			return null;
		}
	}

	/**
	 * Only element 0 reaches a SOAP 1.2 header, so a list of "a" and "b" stores "a". An empty or
	 * null list throws there.
	 */
	public void setEncodingStyles(List encodingStyleList) {
		if(soap11Header != null) {
		    soap11Header.setEncodingStyles(encodingStyleList);
		}
		if(soap12Header != null) {
			soap12Header.setEncodingStyle((String)encodingStyleList.get(0));
		}
	}

	/**
	 * Return the associated message specified by QName
	 * 
	 * @return the message QName of the wrapped header, or null
	 */
	public QName getMessage() {
		if(soap11Header != null) {
		    return soap11Header.getMessage();
		}
		else if(soap12Header != null) {
			return soap12Header.getMessage();
		}
		else {
			return null;
		}

	}

	public void setMessage(QName message) {
		if(soap11Header != null) {
		    soap11Header.setMessage(message);
		}
		if(soap12Header != null) {
		    soap12Header.setMessage(message);
		}
	}

	
	/**
	 * The argument is cast to the header-fault type of the wrapped version. A SOAP 1.1 fault
	 * passed to a SOAP 1.2 header, or the reverse, throws ClassCastException.
	 */
	public void addSOAPHeaderFault(ExtensibilityElement soapHeaderFault) {
		if(soap11Header != null) {
		    soap11Header.addSOAPHeaderFault((SOAPHeaderFault)soapHeaderFault);
		}
		if(soap12Header != null) {
		    soap12Header.addSOAP12HeaderFault((SOAP12HeaderFault)soapHeaderFault);
		}
	}

	/**
	 * Uses the same version-specific cast as addSOAPHeaderFault. Returns what the wrapped header
	 * gives back, or null when nothing is wrapped.
	 */
	public ExtensibilityElement removeSOAPHeaderFault(
			ExtensibilityElement soapHeaderFault) {
		
		if(soap11Header != null) {
			return soap11Header.removeSOAPHeaderFault((SOAPHeaderFault)soapHeaderFault);
		}
		else if(soap12Header != null){
			return soap12Header.removeSOAP12HeaderFault((SOAP12HeaderFault)soapHeaderFault);
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the list the wrapped header gives for either version, whereas getEncodingStyles
	 * builds a new list for SOAP 1.2.
	 */
	public List getSOAPHeaderFaults() {
		if(soap11Header != null) {
			return soap11Header.getSOAPHeaderFaults();
		}
		else if(soap12Header != null) {
			return soap12Header.getSOAP12HeaderFaults();
		}
		else {
			return null;
		}
	}
	
	/**
	 * Null when the constructor matched neither header type.
	 */
	public ExtensibilityElement getElement() {
		return (soap11Header != null) ? soap11Header : soap12Header;
	}
	

}
