/*
 * Maps each operation of a WSBinder to the qualified name of the first element expected in a
 * request's SOAP body, and maps that name back to operations, so a message can be routed by it.
 * The constructor stores the binder and then builds both maps from a WSDL Definition, which is
 * taken from the binder's cached descriptor when none is passed. For rpc style the key is the
 * operation name in the soap:body namespace. Otherwise it is the element name of the input message
 * part that the soap:body parts list selects. Lookups succeed only when a key belongs to exactly
 * one operation.
 */
package com.wm.lang.websvc;

import com.webmethods.util.Pair;
import com.wm.lang.ns.NSWSDescriptor;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.xml.namespace.QName;

public class FirstElementNameIndex {
	public FirstElementNameIndex(WSBinder binder, Definition def) {
		// The binder is stored before buildIndex runs because buildIndex reads its binding name,
		// style, SOAP protocol and operations through it.
		parent = binder;
		buildIndex(def);
	}

	public FirstElementNameIndex(WSBinder binder) {
		this(binder, getDefinitionFromBinder(binder));
	}

	protected static Definition getDefinitionFromBinder(WSBinder binder) {
		// Any exception while reading the cached definition is swallowed and null is returned, so
		// buildIndex then leaves both maps empty.
		Definition retval = null;
		NSWSDescriptor wsd = binder.getWSD();
		if (wsd != null) {
			try {
				retval = wsd.getCachedDefinition(false);
			} catch (Exception ignored) {
			}
		}
		return retval;
	}

	protected void buildIndex(Definition def) {
		if (def != null) {
			String bindingName = parent.getBindingName();
			// Need the namespace for the binding
			QName bindingQName = new QName(parent.getWSD().getTargetNamespace(), bindingName);
			Binding binding = def.getBinding(bindingQName);
			String[] operations = parent.getOperationNames();
			if (operations != null && binding != null) {
				for (String operationName : operations) {
					// Input and output names are passed as null, so the lookup goes by operation
					// name alone.
					BindingOperation bop = binding.getBindingOperation(operationName, null, null);
					QName key = null;
					// For rpc style the key is the operation name in the soap:body namespace;
					// getSoapBodyInfo returns null when no body matches the binder's SOAP
					// protocol, in which case the key stays null.
					if ("rpc".equals(parent.getBindingStyle())) {
						Pair<String, List<?>> bodyInfo = getSoapBodyInfo(bop);
						if (bodyInfo != null) {
							String nsURI = bodyInfo.getFirst();
							key = new QName(nsURI, operationName);
						}
					} else {
						key = getFirstElementNameForOperation(def, binding, bop);
					}
					// A null key is stored too; HashMap accepts it, so operations whose key could
					// not be resolved share one list under null.
					operationNameToFirstElementName.put(operationName, key);
					List<WSOperation> list = firstElementNameToOperation.get(key);
					if (list == null) {
						list = new LinkedList<WSOperation>();
						firstElementNameToOperation.put(key, list);
					}
					// Operations that share a first element end up in one list, and
					// identifyByFirstElement then treats that name as ambiguous.
					list.add(parent.getOperation(operationName));
				}
			}
		}
	}

	public QName getFirstElementNameForOperation(Definition def, Binding binding, BindingOperation bop) {
		QName retval = null;
		Pair<String, List<?>> bodyInfo = getSoapBodyInfo(bop);
		String param = null;
        // The named part is used only when soap:body lists exactly one part. With no parts list,
        // or with two or more parts, param stays null and the first ordered part is used.
        List<?> bodyParts = (bodyInfo != null) ? bodyInfo.getSecond() : null;
        if (bodyParts != null && bodyParts.size() == 1) {
            param = (String) bodyParts.get(0);
        }
		Message msg = getInputMessageFromBindingOperation(binding, bop);
		retval = getFirstElementName(msg, param);
		return retval;
	}

	public static QName getFirstElementName(Message msg, String param) {
		QName retval = null;
		Part p = null;
		if (msg != null) {
			// Example: with parts [a, b] and no parts attribute the result comes from a; with
			// parts attribute "b" it comes from b. A part defined by type rather than element
			// yields null.
			if (param == null) {
                List<?> parts = msg.getOrderedParts(null);
                if (parts != null && parts.size() > 0) {
                    p = (Part) parts.get(0);
                }
			} else {
				p = msg.getPart(param);
			}
		}
		if (p != null) {
			retval = p.getElementName();
		}
		return retval;
	}

	public static Message getInputMessageFromBindingOperation(Binding binding, BindingOperation bop) {
		Message retval = null;
		// the input for message lookup
		BindingInput bin = bop.getBindingInput();
		BindingOutput bout = bop.getBindingOutput();
		String binName = null;
		String boutName = null;
		if (bin != null) {
			binName = bin.getName();
		}
		if (bout != null) {
			boutName = bout.getName();
		}
		// The input for message assembly
		PortType portType = binding.getPortType();
		Operation op = portType.getOperation(bop.getName(), binName, boutName);
		Input input = op.getInput();
		retval = input.getMessage();
		return retval;
	}

	public static final QName WSDL_SOAP_BODY_11 = new QName("http://schemas.xmlsoap.org/wsdl/soap/", "body");

	public static final QName WSDL_SOAP_BODY_12 = new QName("http://schemas.xmlsoap.org/wsdl/soap12/", "body");

	public Pair<String, List<?>> getSoapBodyInfo(BindingOperation bop) {
		Pair<String, List<?>> retval = null;
		BindingInput bin = bop.getBindingInput();
        List<?> list = bin.getExtensibilityElements();
        // Every extensibility element is checked, so if several bodies match the binder's protocol
        // the last one wins. Bodies of the other SOAP version are ignored.
        for (Object l : list) {
            ExtensibilityElement ex = (ExtensibilityElement) l;
            QName extype = ex.getElementType();
            String soapProtocol = parent.getSOAPProtocol();
            if ("SOAP 1.2 Protocol".equals(soapProtocol) && WSDL_SOAP_BODY_12.equals(extype)) {
                SOAP12Body body = (SOAP12Body) ex;
                retval = new Pair<String, List<?>>(body.getNamespaceURI(), body.getParts());
            } else if ("SOAP 1.1 Protocol".equals(soapProtocol) && WSDL_SOAP_BODY_11.equals(extype)) {
                // body is of type SOAPBody.
                SOAPBody body = (SOAPBody) ex;
                retval = new Pair<String, List<?>>(body.getNamespaceURI(), body.getParts());
            }
        }
		return retval;
	}

	public WSOperation identifyByFirstElement(QName qname) {
		WSOperation retval = null;
		List<WSOperation> list = firstElementNameToOperation.get(qname);
		// Example: if {urn:x}Order maps to operations A and B, the list has size 2 and null is
		// returned, the same result as for an unknown name.
		if (list != null && list.size() == 1) {
			retval = list.get(0);
		}
		return retval;
	}

	public boolean canFindOperationByFirstElementName(String operationName) {
		boolean retval = false;
		// Returns false for an operation that is not indexed, for one with a null key, and for one
		// whose key is shared with another operation.
		QName qname = operationNameToFirstElementName.get(operationName);
		if (qname != null) {
			List<WSOperation> list = firstElementNameToOperation.get(qname);
			if (list != null && list.size() == 1) {
				retval = true;
			}
		}
		return retval;
	}

	/**
	 * Keyed by first element QName, which can be null; each list holds the operations that the
	 * binder returned for that key.
	 */
	protected Map<QName, List<WSOperation>> firstElementNameToOperation = new HashMap<QName, List<WSOperation>>();
	protected Map<String, QName> operationNameToFirstElementName = new HashMap<String, QName>();
	protected WSBinder parent;
}
