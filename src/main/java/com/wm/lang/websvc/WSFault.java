package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.util.NCName;
import com.wm.util.QName;
import com.wm.util.Values;

import javax.wsdl.BindingFault;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;

/**
 * This class represents the <fault> node of a Web service descriptor
 */
public class WSFault extends WSElement {
	
	/**
	 * @param ns
	 */
	public WSFault(Namespace ns) {
		super(ns, WS_FAULT);
	}
	
	/**
	 * Static constructor: construct a new WSFault object given
	 * an IData object and a Namespace object
	 * 
	 * @param data	IData
	 * @param ns	Namespace
	 * @return		WSFault
	 */
	public static WSFault create (IData data, Namespace ns) {
		WSFault fault = new WSFault(ns);
		fault.setFromData(data);
		return fault;
	}
	
	//------------------------------------------------------------------------------------------------
	// add fault as javax.wsdl.Fault object to the parent operation object
	//------------------------------------------------------------------------------------------------
	/**
	 * This method converts a WSFault webservice element into
	 * the corresponding WSDL4J objects
	 * @param definition	Definition	WSDL definition element
	 * @param parent		WSDLElement	Operation handler
	 * @param bindingparent	WSDLElement	Binding Operation handler
	 * @param wsd			NSWSDescriptor NSWSDescriptor object
	 * @param wsdc			WSContext	Context object
	 * @param portTypeName	String		Port type name
	 * @throws WSDLException
	 */
	public void toDefinition(Definition definition, WSDLElement parent, WSDLElement bindingparent, NSWSDescriptor wsd, WSContext wsdc, String portTypeName) throws WSDLException {
		String temp = getNSRecord().getName();
		if (temp == null) {
			temp = getName();
			// "{null}" is six characters, which is why substring(6) keeps only the local name
			// after it.
			if (temp.startsWith("{null}")) {
				// fix up temp name
				temp = "{" + wsd.getTargetNamespace() + "}" + temp.substring(6);
				this.setName(temp);
			}
		}
		String faultname = temp;
		
		//get fault name from the record's universal name
		QName universal = getNSRecord().getUniversalName();
		if ( universal != null && universal.getNCName() != null && !universal.getNCName().trim().equals("") ) {
			faultname	= universal.getNCName();
		}
		
		//targetnamespace and prefix of the namespace for fault messages
		String faulturl		= "";
		String faultprefix	= "";
		
		// Both branches slice temp rather than faultname, so a universal-name NCName chosen above
		// is replaced here whenever temp carries a "{ns}" or "prefix:" part.
		int indx = temp.indexOf("}");
		if (indx > -1) {
			//faultname is universal name
			faulturl	= temp.substring(1, indx);
			faultname	= temp.substring(indx + 1);
			faultprefix = wsdc.getPrefix(faulturl);
		} else {
			//prefixed name
			indx = temp.indexOf(":");
			if ( indx > -1 ) {
                faultprefix	= temp.substring(0, indx);
				faultname	= temp.substring(indx + 1);
				// The prefix must already be declared on the definition; otherwise faulturl
				// becomes null and the target-namespace branch below resolves it.
				faulturl	= definition.getNamespace(faultprefix);
			}
		}

        //resolve a missing doctype from the fault's namespace and name
        String docType = getDocType();
        // The doc type is derived before faulturl is defaulted, so a fault without a namespace
        // resolves its record name from an empty or null namespace.
        if (docType == null || docType.trim().equals("")){
         docType = NSWSDescriptor.resolveNSRecordname(QName.create(faulturl, faultname));
         setDocType(docType);
        }
             
		// A literal "null" namespace, as left by "{null}" names, counts as missing as well.
		if (faulturl == null || faulturl.trim().equals("") || faulturl.trim().equalsIgnoreCase("null")) {
			faulturl = wsd.resolveTargetNamespace(this);
			if (faultprefix == null || faultprefix.trim().equals("")) {
				faultprefix = wsdc.getPrefix(faulturl);		//search the prefix map for the fault namespace
				if (faultprefix == null) {
					// Probes FLT1, FLT2 and so on until the definition has no namespace under that
					// prefix, so no existing declaration is overwritten.
					int fp = 1;
					while (definition.getNamespace("FLT" + fp) != null) {
						fp++;
					}
					faultprefix = "FLT" + fp;
				}
			}
			
			// Declares the namespace only when the prefix is still free; a prefix found in the
			// context map but not yet on this definition is added here too.
			if (definition.getNamespace(faultprefix) == null) {
				definition.addNamespace(faultprefix, faulturl);	
				wsdc.putPrefix(faulturl, faultprefix);
			}	
		}	
		wsd.formatMessageFragment(this, faultname, wsdc);
		
		boolean createdNewFault = false;
		
		String faultMessageName = faultname;
		String operationFaultName = faultname;
		//for 8.0 and above use generated message and operation fault names
		if (wsd.isVersionSameOrAbove(NSWSDescriptor.Version._8_0)) {
			//generate faultMessage name
			faultMessageName = this.generateFaultMessageName(faultname);
			//generate faultOperation name
			operationFaultName = this.getName();
		}
			  
		//add fault to the operation
		Fault fault = ((Operation)parent).getFault(operationFaultName);
		// Reusing an existing fault of the same name keeps a second pass over one operation from
		// adding a duplicate.
		if (fault == null) {
			fault = definition.createFault();
			fault.setName(operationFaultName);
			createdNewFault = true;
		}
		
		boolean createdNewBindingFault = false;
		
		//add binding fault to the binding operation
		String bindingfaultname = operationFaultName;
		BindingFault bindingfault = ((BindingOperation)bindingparent).getBindingFault(bindingfaultname);               
		if (bindingfault == null) {
			bindingfault = definition.createBindingFault();
			bindingfault.setName(operationFaultName);
			createdNewBindingFault = true;
		}
		
		//add SOAP fault extension to binding fault
		WSSOAPFault soapfault			= null;
		// The SOAP fault extension is built only when the binding operation has none; an existing
		// one leaves the binding fault without an extension.
		Object[] obj = findExtensibilityElement(bindingparent.getExtensibilityElements(), "SOAPFault");
		if (obj == null || obj.length == 0) {
			String soapns = "http://schemas.xmlsoap.org/wsdl/soap/";
			if (wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol")) soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
			soapfault = new WSSOAPFault(
				wsd.createExtension(BindingFault.class, new javax.xml.namespace.QName(soapns, "fault"), wsdc)
			);
			soapfault.setName(operationFaultName);
			//namespaceURI is only specified in the fault extensibility element when the binding is neither doclit nor rpclit
			if(!((wsdc.getBinderStyleAndUse()).equalsIgnoreCase("doclit") || (wsdc.getBinderStyleAndUse()).equalsIgnoreCase("rpclit")))
				soapfault.setNamespaceURI(faulturl);
			wsdc.getSOAPObjects().add(soapfault.getElement());
			bindingfault.addExtensibilityElement(soapfault.getElement());
		}
		
		//add fault message
		javax.xml.namespace.QName messageQName = new javax.xml.namespace.QName(wsd.getTargetNamespace(), faultMessageName, wsdc.getTNSPrefix() );
		Message msg = definition.getMessage(messageQName);
		if (msg == null) {
			msg = definition.createMessage();
			msg.setQName(messageQName);
			wsd.parseNSRecord(definition, msg, getNSRecord(), "FAULT", null, QName.create(faulturl, faultname), wsdc);
			msg.setUndefined(false);
			// Type 1 descriptors always publish the message; other types publish it only for
			// client-added faults, though the fault still references it.
			if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER) {
				definition.addMessage(msg);
			} else if (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && this.isAddedByClient()) {
				definition.addMessage(msg);
			}
		}
		fault.setMessage(msg);

		// The wsaw:Action attribute is set only on a newly created fault, so an existing fault
		// keeps its attributes.
		if (createdNewFault && getAction() != null && wsd.isAddressingPolicyAttachedByUser()) {
			String prefix = JavaxWSDLUtils.getPrefixForNamespaceURI(definition, wsd.getWSA_WSDL_NamespaceURI(), "wsaw");
			definition.addNamespace(prefix, wsd.getWSA_WSDL_NamespaceURI());
			fault.setExtensionAttribute(new javax.xml.namespace.QName(wsd.getWSA_WSDL_NamespaceURI(), "Action", prefix), getAction());
		}
		if (createdNewBindingFault) {
			((BindingOperation)bindingparent).addBindingFault(bindingfault);
		}
		//add the fault to the parent after its message is set
		if (createdNewFault) {
			((Operation)parent).addFault(fault);
		}
	}
	
	/**
	 * This generates FaultMessageName
	 * @param faultname
	 * @return the fault message name
	 */
	public String generateFaultMessageName(String faultname) {		
			// Dots and colons are turned into underscores before NCName encoding, for example
			// doctype "a.b:Rec" gives "a_b_Rec", or "Err_a_b_Rec" without a universal name.
			String faultMessageName;
			// with a universal name the message name is the doctype,
			// otherwise it is faultname_doctype
			if(this.getNSRecord().getUniversalName() != null){				
				// A null doc type fails here, since replace is called on it.
				faultMessageName = this.getDocType();
				faultMessageName = faultMessageName.replace(".", "_");
                faultMessageName = faultMessageName.replace(":", "_");
                faultMessageName = NCName.encode(faultMessageName);
			}
			else{
				faultMessageName = this.getDocType();
				faultMessageName = faultMessageName.replace(".", "_");
				faultMessageName = faultMessageName.replace(":", "_");
				faultMessageName = faultname + "_" + faultMessageName; 
                faultMessageName = NCName.encode(faultMessageName);
			}
			return faultMessageName;
		}
	
	/**
	 * Copy&Rename a WSFault element
	 * 
	 * @param copyName	String	The new element name
	 * @return <code>WSFault</code> The new element
	 */
	public WSFault copy(String copyName) {
		// The copy is rebuilt from this element's data, so later changes to either object do not
		// reach the other through the fields set here.
		WSFault copyElement =  WSFault.create(this.getAsData(), this.getNamespace());
		if (copyName != null) copyElement.setName(copyName);
		return copyElement;
	}
	
	//------------------------------------------------------------------------------------------------
	// Setters & Getters
	//------------------------------------------------------------------------------------------------	
	/**
	 * @see com.wm.lang.ns.NSWSElement#getValues()
	 */
	public Values getValues() {
		return super.getValues();
	}
	
	/**
	 * @see com.wm.lang.ns.NSWSElement#setValues(com.wm.util.Values)
	 */
	public void setValues(Values values) {
		// A null argument leaves the current state untouched instead of clearing it.
		if (values == null) return;
		super.setValues(values);
	}	
}
