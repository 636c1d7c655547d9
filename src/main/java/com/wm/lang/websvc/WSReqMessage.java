/*
 * Adds the request side of WSDL generation to the message model. toDefinition writes the body as
 * the operation's input, then writes headers and faults, and finally attaches whatever was
 * produced to the operation and its binding. create builds an instance from IData through
 * setFromData.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;

import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Input;
import javax.wsdl.Operation;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;

public class WSReqMessage extends WSMessage {

	public static final String KEY_WSREQ_BODY = "body";
	public static final String KEY_WSREQ_HEADERS = "headers";
	public static final String KEY_WSREQ_FAULTS = "faults";

	public WSReqMessage(Namespace ns) {
		super(ns, WS_REQ_MSG);
	}


	public static WSReqMessage create(IData data, Namespace ns) {
		WSReqMessage req = new WSReqMessage(ns);
		req.setFromData(data);
		return req;
	}

	public void toDefinition(Definition definition, WSDLElement parent,
			WSDLElement bindingparent, NSWSDescriptor wsd, String ns, WSContext wsdc)
			throws WSDLException {

		BindingInput bindinginput = definition.createBindingInput();
		Input input = null;

		// The body is written only when it is named and the descriptor is a provider; otherwise
		// input stays null and no operation input is set.
		if (this.getWSBody() != null && this.getWSBody().getName() != null) {
			if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER) {

				input = definition.createInput();
				this.getWSBody().toDefinition(definition, input, bindinginput,
						(Operation) parent, wsd, ns, wsdc, null, null);
			}
		}

		boolean headerfound = false;
		WSHeader[] wsheaders = this.getWSHeaders();
		for (int h = 0; h < wsheaders.length; h++) {
			// Provider descriptors write every header, while other descriptors write only headers
			// added by the client; faults below follow the same rule.
			if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER
					|| (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && wsheaders[h]
							.isAddedByClient())) {
				wsheaders[h].toDefinition(definition, definition, bindinginput,
						wsd, wsdc);
				headerfound = true;
			}
		}

		boolean faultfound = false;
		WSFault wsfaults[] = this.getFaults();
		for (int h = 0; h < wsfaults.length; h++) {
			if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER
					|| (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && wsfaults[h]
							.isAddedByClient())) {
				wsfaults[h].toDefinition(definition, parent, bindingparent, wsd,
						wsdc, ns);
				faultfound = true;
			}
		}

		// The input is put on the operation only if writing the body gave it a message; without
		// one, the binding input is still attached when any header or fault was written.
		if (input != null && input.getMessage() != null) {
			((Operation) parent).setInput(input);
			((BindingOperation) bindingparent).setBindingInput(bindinginput);
		} else {
			if (headerfound || faultfound)
				((BindingOperation) bindingparent)
						.setBindingInput(bindinginput);
		}
	}
}
