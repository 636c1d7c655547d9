/*
 * Models the body of a web-service message and turns it into WSDL. toDefinition works out the
 * message name and namespace from the linked record, registers a "BDY" prefix if one is needed,
 * and has the NSWSDescriptor build the message parts. It then attaches the message to the
 * operation input or output and adds a soap:body binding extension. The original document name is
 * stored on top of the superclass state through both the Values and the IData forms.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.MEPType;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Values;

import java.util.ArrayList;
import java.util.Arrays;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;

public class WSBody extends WSElement {
	//Key for the original document name in the values
	public static final String KEY_WSO_ELEMENT_ORG_DOC_NAME = "originalDocName";

	/**
	 * Starts empty and is saved under KEY_WSO_ELEMENT_ORG_DOC_NAME by getValues and getAsData.
	 */
	private String _originalDocName = "";


	public WSBody(Namespace ns) {
		super(ns,WS_BODY);
	}

	/**
	 * Takes the namespace from the service and links the record by the service's name, passing 1
	 * for an input body and 2 for an output body.
	 */
	public WSBody(String name, NSService svc, boolean isInput) {
		super(svc.getNamespace(),WS_BODY);
		this.setName(name);
		this.setNSRecord(svc.getNSName().toString(), (isInput == true ? 1 : 2) );
	}

	/**
	 * Builds an empty body and then fills it through setFromData; a null data argument leaves it
	 * empty.
	 */
	public static WSBody create(IData data, Namespace ns) {
	    WSBody part = new WSBody( ns );
		part.setFromData(data);
		return part;
	}

	/**
	 * Routes the schema pair to the superclass setSchema.
	 */
	@Override
	public void setSchemaType(String xmlSchema, String xmlSchemaElement) {
		super.setSchema(xmlSchema, xmlSchemaElement);
	}

	@Override
	public void setDocType(String docType) {
		super.setDocType(docType);
	}

	/**
	* Save this Message out to a Definition element.
	*/
	public void toDefinition(Definition def, WSDLElement wsdlContext, WSDLElement bindingContext, Operation operation, NSWSDescriptor wsd, String portType
							, WSContext wsdc, MEPType mepType, MEPType originalMEPType )
						throws WSDLException {	
		// Uses and updates shared state in wsdc: namespace prefixes, the list of SOAP objects, and
		// the protocol and style settings. A body named ":" returns before anything is added to
		// def.
		Message msg = def.createMessage();
		String msgname = this.getName();
		if(msgname.trim().equals(":")){ //not a valid part name
			return;
		}
		NSRecord nsrecord = this.getNSRecord();
		String recname = (nsrecord != null) ? nsrecord.getName() : null;
		// The record name wins over the element name when the two differ.
		if( null != recname && !msgname.equals(recname) ) {
			msgname = recname;
		}
		String ns = "";
		Name nsname = (nsrecord != null) ? nsrecord.getXmlNamespace() : null;
		if( null != nsname ) ns = nsname.toString();
		// Prefers the namespace of the record's universal name. Otherwise it takes the target
		// namespace, overriding the record's xmlNamespace, and builds a universal name from that
		// namespace and the record name.
		QName universalname = (nsrecord != null) ? nsrecord.getUniversalName() : null;
		if( null != universalname && null != universalname.getNamespace() )
			ns = universalname.getNamespace();
		else {
			ns = wsd.getTargetNamespace();
			if( nsrecord != null )
				universalname = QName.create(Name.create(ns), Name.create(recname));//input
		}
		if( null == ns || ns.trim().equals("") )
			ns = wsd.getTargetNamespace();
		//BDY prefix for Body, which can come from any namespace arbitrarily
		if( null == wsdc.getPrefix(ns) && !( wsd.getTargetNamespace().equals(ns) ) ) {
			int fp=1;
			while ( null != def.getNamespace( "BDY" + fp ) ) {
				++fp;
			}
			String pfix = "BDY" + fp;
			def.addNamespace(pfix, ns);
			wsdc.putPrefix(ns, pfix);
		}
		// A prefixed name keeps only its local part; for example "tns:order" has its colon at
		// index 3 and becomes "order".
		int indx = msgname.lastIndexOf(":");
		if(indx > -1){
			String pfix = msgname.substring(0, indx);
			// For inbound descriptors, a prefix other than "tns" replaces ns with the prefix text
			// itself.
			if ( wsd.isInbound() && !(pfix.equals("tns"))) {
				//reserve for getting the xml namespace for inbound
				ns = msgname.substring(0, indx);
			}
			msgname = msgname.substring(indx+1);
		}
		msg.setQName( new javax.xml.namespace.QName(wsd.getTargetNamespace(), msgname) );
		wsd.formatMessageFragment(this, msgname, wsdc);
		ArrayList<String> parts = null;
		// Parts come from the record, or from the doc type when there is no record; an external
		// schema is parsed instead and leaves parts null.
		if (this.get_nsOwnerType() != TYPE_EXTERNAL_SCHEMA){
			if(nsrecord != null) {
				if(this.get_nsOwnerType() == TYPE_DOCUMENT_TYPE) {
					parts = wsd.parseNSRecord(def, msg, nsrecord, "DOCBODY", universalname, universalname, wsdc);
				} else {
					parts = wsd.parseNSRecord(def, msg, nsrecord, "BODY", universalname, universalname, wsdc);
				}
			} else {
				parts = wsd.parseNSRecord(def, msg, getDocType(), "BODY", wsdc);
			}
		}else{
			wsd.parseExternalSchema(def, msg, getSchemaElement(), wsdc);
		}
		// The final name joins the port type and the message name, so port type "P" with "order"
		// gives "P_order" in the target namespace.
		msg.setQName(new javax.xml.namespace.QName(wsd.getTargetNamespace(), portType + "_" + msgname));
		msg.setUndefined(false);
		if(wsdlContext instanceof Input)
			((Input)wsdlContext).setMessage(msg);
		else
			((Output)wsdlContext).setMessage(msg);
		
		// The wsaw:Action attribute is written only when an action is set and the user attached an
		// addressing policy.
		if( this.getAction() != null && wsd.isAddressingPolicyAttachedByUser() ) {
			String prefix = JavaxWSDLUtils.getPrefixForNamespaceURI(def, wsd.getWSA_WSDL_NamespaceURI(), "wsaw"); 
			def.addNamespace(prefix, wsd.getWSA_WSDL_NamespaceURI());
			wsdlContext.setExtensionAttribute(new javax.xml.namespace.QName(wsd.getWSA_WSDL_NamespaceURI(), "Action", prefix), this.getAction());
		}
		// The message is added to the definition for providers. Otherwise it is added only if the
		// client added this body, or if an in-only or robust-in-only operation has been turned
		// into in-out.
		if(wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER || (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && (this.isAddedByClient() || ( ((originalMEPType == MEPType.MEP_URI_IN_ONLY) || (originalMEPType == MEPType.MEP_URI_ROBUST_IN_ONLY) ) && ( mepType == MEPType.MEP_URI_IN_OUT)))) ) 
		  def.addMessage(msg);
		Class clazz = BindingInput.class;
		if(bindingContext instanceof BindingOutput) clazz = BindingOutput.class;
		// The soap:body namespace follows the protocol: SOAP 1.2 uses the soap12 WSDL binding
		// namespace.
		String soapns = "http://schemas.xmlsoap.org/wsdl/soap/";
		if( wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol") )
			soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
		WSSOAPBody soapbody = new WSSOAPBody(wsd.createExtension(clazz, new javax.xml.namespace.QName(soapns, "body"), wsdc));
		// Document-literal bodies carry no namespace attribute; rpcenc additionally gets the SOAP
		// encoding style.
		if( !wsdc.getBinderStyleAndUse().equalsIgnoreCase("doclit"))
			soapbody.setNamespaceURI(ns);
		if( wsdc.getBinderStyleAndUse().equalsIgnoreCase("rpcenc") )
			soapbody.setEncodingStyles(Arrays.asList(new String[]{"http://schemas.xmlsoap.org/soap/encoding/"}));
		wsdc.getSOAPObjects().add(soapbody.getElement()); // track
		if( null != parts )
			soapbody.setParts(parts);
		if(bindingContext instanceof BindingInput) ((BindingInput)bindingContext).addExtensibilityElement(soapbody.getElement());
		else
			((BindingOutput)bindingContext).addExtensibilityElement(soapbody.getElement());
	}
	/**
	 * @return the _originalDocName
	 */
	public String getOriginalDocName() {
		return _originalDocName;
	}

	/**
	 * @param docName the _originalDocName to set
	 */
	public void setOriginalDocName(String docName) {
		_originalDocName = docName;
	}//end - setOriginalDocName

	@Override
	public Values getValues() {
	     // Adds the original document name to the superclass values under its own key.
	     Values vals = super.getValues();
         vals.put(KEY_WSO_ELEMENT_ORG_DOC_NAME, this._originalDocName);
         return vals;
	}

	/**
	 * A null argument returns early and keeps the current state, including the original document
	 * name.
	 */
	public void setValues(Values values) {
		if (values == null)
			return;
		super.setValues(values);
		this._originalDocName = values.getString(KEY_WSO_ELEMENT_ORG_DOC_NAME);
	}

	/**
	 * Adds the original document name to the superclass IData through a cursor that is destroyed
	 * afterwards.
	 */
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor idc = data.getCursor();
		IDataUtil.put(idc, KEY_WSO_ELEMENT_ORG_DOC_NAME, _originalDocName);
		idc.destroy();
		return data;
	}

	/**
	 * Mirrors getAsData: the superclass reads its fields first, then the original document name is
	 * read from the same IData.
	 */
	public void setFromData(IData values) {
		if (values == null)
			return;
		super.setFromData(values);
		IDataCursor ic = values.getCursor();
		_originalDocName = IDataUtil.getString(ic, KEY_WSO_ELEMENT_ORG_DOC_NAME);

	}
}
