/*
 * Builds the response side of an operation's WSDL. toDefinition writes the body as the operation
 * output, headers into the binding output, and faults into the operation and binding. Each step
 * depends on the message exchange pattern and the descriptor's compatibility mode. The output is
 * attached only when it received a message. create fills a new response from IData.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.wsdl.MEPType;

import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;

public class WSRespMessage extends WSMessage {

	public static final String KEY_WSRESP_BODY = "body";
	public static final String KEY_WSRESP_HEADERS = "headers";
	public static final String KEY_WSRESP_FAULTS = "faults";

	public WSRespMessage(Namespace ns) {
		super(ns, WS_RESP_MSG);
	}


	public static WSRespMessage create(IData data, Namespace ns) {
		WSRespMessage resp = new WSRespMessage(ns);
		resp.setFromData(data);
		return resp;
	}

	public void toDefinition(Definition definition, WSDLElement parent,
			WSDLElement bindingparent, NSWSDescriptor wsd, String ns,
			WSContext wsdc, MEPType mepType, MEPType originalMEPType, 
			WSOperation operation, boolean isWSDCreatedFromISGeneratedWSDL)
			throws WSDLException {

		BindingOutput bindingoutput = definition.createBindingOutput();
		Output output = definition.createOutput();
		// Body and headers are emitted only for IN-OUT, or for any pattern when compatibility mode
		// is on.
		if (mepType == MEPType.MEP_URI_IN_OUT || wsd.isCompatibilityModeEnabled()) {
			if (this.getWSBody() != null && this.getWSBody().getName() != null && wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER) {
				this.getWSBody().toDefinition(definition, output,
						bindingoutput, (Operation) parent, wsd, ns, wsdc,
						mepType, originalMEPType);
			} else {
				// an IN-ONLY operation handled as IN-OUT: create an output message
				// which is empty except for the wrapper element
				if ((originalMEPType == MEPType.MEP_URI_IN_ONLY
						|| originalMEPType == MEPType.MEP_URI_ROBUST_IN_ONLY)
						&& mepType == MEPType.MEP_URI_IN_OUT) { 
					// the response element name is the service name followed by "Response"
					String responseEleName = operation.getServiceName()
							.getNodeName().toString()
							+ "Response";

					// instantiate an empty body with the name of the output element
					WSBody tempBody = null;
					// When isWSDCreatedFromISGeneratedWSDL is true and the descriptor is not a
					// consumer, the body is built from the element name and the operation's
					// service; otherwise a plain named body with no doc type is used. Example: a
					// service node named "getOrder" yields the element "getOrderResponse".
					if (isWSDCreatedFromISGeneratedWSDL && wsd.getWSDType() != NSWSDescriptor.TYPE_CONSUMER) {
						tempBody = new WSBody(responseEleName, 
								operation.getService(), false);
					} else {
						tempBody = new WSBody(operation.getNamespace());
						tempBody.setName(responseEleName);
						tempBody.setDocType(null);
					}
					tempBody.toDefinition(definition, output,
							bindingoutput, (Operation) parent, wsd, ns, wsdc,
							mepType, originalMEPType);
				} 
			}
		}

		boolean headerfound = false;
		if (mepType == MEPType.MEP_URI_IN_OUT || wsd.isCompatibilityModeEnabled()) {

			WSHeader[] wsheaders = this.getWSHeaders();
			for (int h = 0; h < wsheaders.length; h++) {
				if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER
						|| (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && wsheaders[h]
								.isAddedByClient())) {
					wsheaders[h].toDefinition(definition, definition,
							bindingoutput, wsd, wsdc);
					headerfound = true;
				}
			}
		}

		boolean faultfound = false;
		// Faults are written for every pattern except IN-ONLY, so ROBUST-IN-ONLY still gets its
		// faults; compatibility mode writes them for all patterns.
		if (mepType != MEPType.MEP_URI_IN_ONLY || wsd.isCompatibilityModeEnabled()) {

			WSFault wsfaults[] = this.getFaults();
			for (int f = 0; f < wsfaults.length; f++) {
				if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER
						|| (wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER && wsfaults[f]
								.isAddedByClient())) {
					wsfaults[f].toDefinition(definition, parent, bindingparent,
							wsd, wsdc, ns);
					faultfound = true;
				}
			}
		}

		// The output exists from the start, so what matters is whether writing the body gave it a
		// message. Without one, the binding output is attached only when a header was written, or
		// when a fault was written in compatibility mode.
		if (output != null && output.getMessage() != null) {
			((Operation) parent).setOutput(output);
			((BindingOperation) bindingparent).setBindingOutput(bindingoutput);
		} else {
			if (headerfound || (wsd.isCompatibilityModeEnabled() && faultfound))
				((BindingOperation) bindingparent)
						.setBindingOutput(bindingoutput);
		}
	}
}
