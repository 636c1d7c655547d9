package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.NCName;
import com.wm.util.Values;

import java.util.Arrays;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Message;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
import javax.xml.namespace.QName;

/**
 * This class represents the <header> node element of a Web service descriptor
 */
public class WSHeader extends WSElement {

	/** Key-field for MustUnderstand */
	public static final String KEY_WSH_MUST_UNDERSTAND	= "mustUnderstand"; 
	/** Key-field for Actor */
	public static final String KEY_WSH_ACTOR			= "actor";
	/** Key-field for Role */
	public static final String KEY_WSH_ROLE = "role"; 
	
	/**
	 * Labels for the role value; this class stores the role as given and does not check it against
	 * these.
	 */
	public static final String KEY_WSH_NONE 					= "None";
	public static final String KEY_WSH_NEXT 					= "Next";
	public static final String KEY_WSH_ULTIMATE_RECEIVER		= "Ultimate Receiver";
	
	private boolean _mustUnderstand;
	private String _role;
	
	/**
	 * @param ns
	 */
	public WSHeader(Namespace ns) {
		super(ns, WS_HEADER);
	}

	/**
	 * Construct a new WSHeader object
	 * 
	 * @param name		String	Header name
	 * @param docType	String	Header docType
	 * @param ns		Namespace Namespace object
	 */
	public WSHeader(String name, String docType, Namespace ns) {
		super(ns, WS_HEADER);
		setName(name);
		setDocType(docType);
	}
	
	
	/**
	 * Construct a new WSHeader object from IData
	 * 
	 * @param data	IData 	The data object
	 * @param ns	Namespace	Namespace object 
	 * @return WSHeader
	 */
	public static WSHeader create (IData data, Namespace ns) {
		WSHeader header = new WSHeader(ns);
		header.setFromData(data);
		return header;
	}

	public String getRole() {
		return _role;
	}

	public void setRole(String role) {
		_role = role;
	}

	public boolean isMustUnderstand() {
		return _mustUnderstand;
	}

	public void setMustUnderstand(boolean mu) {
		_mustUnderstand = mu;
	}
		
	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#getValues()
	 */
	public Values getValues() {
		Values vals = super.getValues();
		// mustUnderstand is stored as the string "true" or "false"; setValues reads it back with
		// parseBoolean, so any other text reads as false.
		vals.put(KEY_WSH_MUST_UNDERSTAND, Boolean.toString(_mustUnderstand));
		vals.put(KEY_WSH_ROLE, _role);
		return vals;
	}

	/* (non-Javadoc)
	 * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
	 */
	public void setValues(Values values) {
		if (values == null) return;
		super.setValues(values);
		_mustUnderstand	= Boolean.parseBoolean(values.getString(KEY_WSH_MUST_UNDERSTAND));
		_role		= values.getString(KEY_WSH_ROLE);
	}
	
	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#getAsData()
	 */
	public IData getAsData() {
		IData data = super.getAsData();
		IDataCursor idc = data.getCursor();
		IDataUtil.put(idc, KEY_WSH_MUST_UNDERSTAND, ((_mustUnderstand) ? "true" : "false"));
		IDataUtil.put(idc, KEY_WSH_ROLE, _role);
		idc.destroy();
		return data;
	}

	/* (non-Javadoc)
	 * @see com.wm.data.IDataPortable#setFromData(com.wm.data.IData)
	 */
	public void setFromData(IData values) {
		if (values == null) return;
		super.setFromData(values);
		IDataCursor ic 	= values.getCursor();
		// This reads mustUnderstand with IDataUtil.getBoolean, while setValues parses a string.
		_mustUnderstand		= IDataUtil.getBoolean(ic, KEY_WSH_MUST_UNDERSTAND);
		_role = IDataUtil.getString(ic, KEY_WSH_ROLE);
	}
	
	
	//------------------------------------------------------------------------------------------------
	// Override the method toDefinition() to get a SOAP header node
	//------------------------------------------------------------------------------------------------
	/**
	 * Convert a WSHeader object into a WSDL binding header component 
	 * 
	 * @param definition	Definition		WSDL definition object
	 * @param parent		WSDLElement		handler
	 * @param bindingparent	WSDLElement		Binding handler
	 * @param wsd			NSWSDescriptor	NSWSDescriptor object
	 * @param wsdc			WSContext		Context object 
	 * @throws WSDLException
	 */
	public void toDefinition(Definition definition, WSDLElement parent, WSDLElement bindingparent, NSWSDescriptor wsd, WSContext wsdc) throws WSDLException {
		String namespace 	= "";
		String localName	= null;
		String prefix		= null;
		NSRecord nsr = this.getNSRecord();
		// Without a record or a name there is nothing to describe, so no message or SOAP header is
		// emitted.
		if (nsr == null) return;
		QName qn = getQName();
		if (qn == null) return;
		namespace = qn.getNamespaceURI();
		localName = qn.getLocalPart();
		
		// A header with no namespace of its own takes the one wsd resolves for it.
		if (namespace == null || namespace.trim().equals("")) {
			namespace = wsd.resolveTargetNamespace(this);
		}
		
		prefix = wsdc.getPrefix(namespace);
		if (prefix == null) {
			// Probes HDR1, HDR2 and so on for the first prefix not yet declared on the definition.
			int fp = 1;
			while (definition.getNamespace("HDR" + fp) != null) {
				fp++;
			}
			prefix = "HDR" + fp;
			definition.addNamespace(prefix, namespace);
			wsdc.putPrefix(namespace, prefix);
		}	
		wsd.formatMessageFragment(this, localName, wsdc);
		// for 8.0 and above the message name is the normalized doctype
		String headerMessageName = localName;
		if (wsd.isVersionSameOrAbove(NSWSDescriptor.Version._8_0)) {
			// A null doc type fails here on 8.0 and above, because replace is called on it.
			headerMessageName = this.getDocType();
			headerMessageName = headerMessageName.replace(".", "_");
			headerMessageName = headerMessageName.replace(":", "_");
			headerMessageName = NCName.encode(headerMessageName);
		}	
		javax.xml.namespace.QName messageQName = new javax.xml.namespace.QName(wsd.getTargetNamespace(), headerMessageName, wsdc.getTNSPrefix());
		Message msg = definition.getMessage(messageQName);
		if (msg == null) {
			msg = definition.createMessage();
			msg.setQName(messageQName);
			msg.setUndefined(false);
			com.wm.util.QName elementQName = com.wm.util.QName.create(namespace, localName);
			wsd.parseNSRecord(definition, msg, nsr, "HEADER", null, elementQName, wsdc);
			// Type 1 descriptors always add the message, other types only for client-added
			// headers; the SOAP header below refers to messageQName either way.
			if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER) {
				((Definition)parent).addMessage(msg);
			} else if (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && this.isAddedByClient()) {
				((Definition)parent).addMessage(msg);
			}
		}
		
		//get SOAP nsURI
		Class clazz = BindingInput.class;
		// The extension must be created for the element type it is attached to, so output bindings
		// get BindingOutput.
		if (bindingparent instanceof BindingOutput) {
			clazz = BindingOutput.class;
		}
		WSSOAPHeader soapheader = new WSSOAPHeader (
			wsd.createExtension(clazz, new QName("http://schemas.xmlsoap.org/wsdl/soap/", "header"), wsdc)
		);
		// The part is always named "parameters".
		soapheader.setPart("parameters");
     	//namespaceURI is only specified in the header extensibility element when the binding is neither doclit nor rpclit
		if(!((wsdc.getBinderStyleAndUse()).equalsIgnoreCase("doclit") || (wsdc.getBinderStyleAndUse()).equalsIgnoreCase("rpclit")))
			soapheader.setNamespaceURI(namespace);
		// Only rpc/encoded bindings carry the SOAP encoding style.
		if ((wsdc.getBinderStyleAndUse()).equalsIgnoreCase("rpcenc")) {
			soapheader.setEncodingStyles(Arrays.asList(new String[] {"http://schemas.xmlsoap.org/soap/encoding/"}));
		}
		soapheader.setMessage(messageQName);
		wsdc.getSOAPObjects().add(soapheader.getElement());
		bindingparent.addExtensibilityElement(soapheader.getElement());
	}
	
	/**
	 * Copy&Rename a header element 
	 * 
	 * @param copyName	String The new element name
	 * @return <code>WSHeader</code> The new element
	 */
	public WSHeader copy(String copyName) {
		WSHeader copyElement = WSHeader.create(this.getAsData(), this.getNamespace());
		if (copyName != null) copyElement.setName(copyName);
		return copyElement;
	}
	
	/**
	 * Builds the QName of the header element from the record's universal name,
	 * or from the element name when the record has no universal name.
	 * @return QName	the header QName, or null if there is no record
	 */
	public QName getQName() {
		String namespace 	= "";
		String localName	= null;
		String prefix		= null;
		QName qn = null;
		
		NSRecord nsr = this.getNSRecord();
		if (nsr == null) return qn;
		
		namespace = nsr.getPath();
		if (nsr.getNSName() != null && nsr.getNSName().getNodeName() != null) {
			localName = nsr.getNSName().getNodeName().toString();
		}
		
		com.wm.util.QName universal = nsr.getUniversalName();
		if (universal != null) {
			namespace 	= universal.getNamespace();
			localName 	= universal.getNCName();
			
		} else {
			namespace = "";
			// A null element name fails here.
			localName = this.getName();
			//if header node does not have a universal name then
			//construct QName from the "{namespace}name" form of the name
			int indx = localName.lastIndexOf("}");
			if (indx > -1) {
				namespace = localName.substring(1, indx);
				if (namespace.trim().equalsIgnoreCase("null")) namespace = "";
				localName = localName.substring(indx + 1);
			}
		}
		
		qn = new QName(namespace, localName);
		return qn;
	}	
	
	public NSRecord getNSRecord() {
		NSRecord headerRecord = super.getNSRecord();
		// for client-added headers, derive a missing universal name from the record's NS name
		if (isAddedByClient() && headerRecord != null && headerRecord.getUniversalName() == null && headerRecord.getNSName() != null) {
			headerRecord.setUniversalName(com.wm.util.QName.create(headerRecord.getNSName().getInterfaceName(), headerRecord.getNSName().getNodeName()));
		}
		return headerRecord;
	}
	

}
