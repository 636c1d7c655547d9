/*
 * Collects the state shared while a web service descriptor is turned into output: schema and
 * external-namespace strings, per-key schema buffers, SOAP extensibility elements, a namespace URI
 * to prefix map, earlier WSD objects keyed by message URI, and resolved duplicate qualified names.
 * The getters return the live collections, so callers fill and read them in place.
 */
package com.wm.lang.websvc;

import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.wsdl.extensions.ExtensibilityElement;

public class WSContext {
	private List<String> schemasformatted;
	private List<String> externalNSformatted;
	private HashMap<String, String> namespaces;
	/**
	 * StringBuffer keeps Object identity for equals and hashCode, so a lookup must use the same
	 * buffer instance that was stored.
	 */
	private HashMap<StringBuffer, List<String>> schemaElements;
	public List<ExtensibilityElement> definitionSOAPObjects;
	private HashMap<String, StringBuffer> schemastringBuffers;
	private NSWSDescriptor wsd;
	private Map<String, WSD> oldWSDs;
	HashMap<QName, QName> duplicatesResolved;
	private String binderStyleAndUse;
	private String soapProtocol;

	/**
	 * The descriptor must be non-null here. Its persisted declarations seed the URI to prefix map,
	 * and a later declaration with the same URI overwrites an earlier one.
	 */
	public WSContext(NSWSDescriptor wsd) {
		this.wsd = wsd;
		definitionSOAPObjects = new ArrayList<ExtensibilityElement>();
		schemasformatted = new ArrayList<String>();
		externalNSformatted = new ArrayList<String>();
		schemastringBuffers = new HashMap<String, StringBuffer>();
		schemaElements = new HashMap<StringBuffer, List<String>>();
		namespaces = new HashMap<String, String>();
		NamespaceDecl[] nsdecls = wsd.getPersistedNSDecls();
		for (int i = 0; i < nsdecls.length; i++) {
			namespaces.put(nsdecls[i].getUri().toString(), nsdecls[i].getPrefixWm().toString());
		}
		binderStyleAndUse = "doclit"; //default to document/literal when WSDs created from the WS Descriptor.
		oldWSDs = new HashMap<String, WSD>();
	}
	
	public List<ExtensibilityElement> getSOAPObjects() {
		return definitionSOAPObjects;
	}

	public List<String> getExternalNSFormatted() {
		return externalNSformatted;
	}

	public List<String> getSchemasFormatted() {
		return schemasformatted;
	}

	public HashMap<String, StringBuffer> getSchemastringBuffers() {
		return schemastringBuffers;
	}

	public HashMap<StringBuffer, List<String>> getSchemaElements() {
		return schemaElements;
	}

	public String getPrefix(String nsname) {
		return namespaces.get(nsname);
	}

	public void putPrefix(String nsname, String prefix) {
		namespaces.put(nsname, prefix);
	}

	public HashMap<String, String> getNamespaces() {
		return namespaces;
	}

	public String getBinderStyleAndUse() {
		return binderStyleAndUse;
	}
	
	/**
	 * Only doclit, rpclit or rpcenc are accepted, in any case, and stored lower-case, so "RPCLit"
	 * becomes "rpclit". Any other value, null included, is ignored and the previous style stays.
	 */
	public void setBinderStyleAndUse(String bsu) {
		if ("doclit".equalsIgnoreCase(bsu) || "rpclit".equalsIgnoreCase(bsu) || "rpcenc".equalsIgnoreCase(bsu)) {
			binderStyleAndUse = bsu.toLowerCase();
		}
	}

	/**
	 * Uses the prefix mapped to the target namespace, falling back to "tns" when there is no
	 * descriptor or the prefix is missing or empty.
	 */
	public String getTNSPrefix() {
		String prefix = "tns";
		String tns = null;
		if (wsd != null) {
			tns = wsd.getTargetNamespace();
			prefix = namespaces.get(tns);
			if (prefix == null || prefix.equals(""))
				prefix = "tns";
		}
		return prefix;
	}
	
	public void putOldWSD(String msgURI, WSD owsd) {
		oldWSDs.put(msgURI, owsd);
	}
	
	public WSD getOldWSD(String msgURI) {
		return oldWSDs.get(msgURI);
	}
	
	/**
	 * Keeps the caller's map itself, and the getter returns null until this is called.
	 */
	public void setDuplicatesResolved(HashMap<QName, QName> dupsMap) {
		duplicatesResolved = dupsMap;
	}

	public HashMap<QName, QName> getDuplicatesResolved() {
		return duplicatesResolved;
	}
	
	public String getSOAPProtocol() {
		return (soapProtocol != null ? soapProtocol : NSWSDescriptor.DEFAULT_SOAP_PROTOCOL);
	}
	
	/**
	 * Matching is exact and case-sensitive, and a null argument throws NullPointerException.
	 */
	public void setSOAPProtocol(String soapPcol) {
		if (soapPcol.equals("SOAP 1.1 Protocol")
				|| soapPcol.equals("SOAP 1.2 Protocol"))
			soapProtocol = soapPcol;
		else
			throw new RuntimeException("Invalid Protocol:" + soapPcol);
	}
}
