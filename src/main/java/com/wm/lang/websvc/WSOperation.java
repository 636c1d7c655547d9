/*
 * Models one web service operation as a request message and a response message, and converts it
 * between four forms: a namespace service's signature, a parsed WSDL binding operation, Values or
 * IData maps, and a WSDL Definition written back out. The WSDL factory reads the binding's SOAP
 * body, header and fault extensions and falls back to the port type's messages. When no document
 * type exists it generates one through WSDUtil, then hands the assembled maps to
 * WSReqMessage.create and WSRespMessage.create. getValues with setValues, and getAsData with
 * setFromData, each round-trip the same five keys, and copy relies on the IData round trip.
 * getMEPType derives the exchange pattern from the response's output, faults and headers, with the
 * port-type pattern in _originalMEPType overriding the output check, while XOP presence is cached
 * per direction and reset whenever the state is reloaded.
 */
package com.wm.lang.websvc;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataPortable;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.MEPType;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.util.QName;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Input;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Output;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.AttributeExtensible;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;

/**
 * A web service operation with its request and response messages.
 *
 * originalMEPType holds the message exchange pattern of the operation as
 * declared in the port type of the source WSDL.
 */
public class WSOperation implements ValuesCodable, IDataPortable {
	/**
	 * Last folder segment added by resolveResponseServicesFolderName: a root folder a.b becomes
	 * a.b.responseServices.
	 */
	private static final String RESPONSE_SERVICES_FOLDER = "responseServices";
	
	/**
	 * Appended to a connector's node name to name its response service, so connector getX gets the
	 * response service getX_Response.
	 */
	private static final String RESPONSE_SERVICE_NAME_SUFFIX = "_Response";
	
	/**
	 * Node name shared by every generic fault response service, whether it is resolved from a
	 * connector name or from a descriptor.
	 */
	public static final String GENERIC_FAULT_SERVICE_NAME = "genericFault_Response";
	/**
	 * Read once when the class loads; when true, the WSDL factory prints a line to standard output
	 * if no input or output record could be found or generated.
	 */
	private static boolean debug = Boolean.valueOf(System.getProperty("watt.server.WSDL.debug", "false")).booleanValue();
	/**
	 * Map keys for the serialized form. getValues, getAsData, setValues and setFromData use the
	 * same strings as literals, so editing one of these constants alone does not change the stored
	 * keys.
	 */
	public static final String KEY_WSO_OP_NAME = "operationName";
	public static final String KEY_WSO_SERVICE_NAME = "serviceName";
	public static final String KEY_WSO_REQUEST_ELEMENT = "requestElement";
	public static final String KEY_WSO_RESPONSE_ELEMENT = "responseElement";
	public static final String KEY_WSO_ORIGINAL_MEP_TYPE = "originalMEPType";
	/**
	 * The same character is passed as a literal to genRecords in the WSDL factory as the attribute
	 * prefix for generated records.
	 */
	public static final String ATTR_PREFIX = "@";
	/**
	 * Full operation name as given. It may carry a folder part before a colon, which toDefinition
	 * strips for the binding operation name.
	 */
	private String _operationName;
	/**
	 * Resolved service node. It may be null after the WSDL or data factories when the name does
	 * not resolve, and getService then retries the lookup on each call until it succeeds.
	 */
	private NSService _service;
	private WSReqMessage _requestMessage;
	private WSRespMessage _responseMessage;
	/**
	 * Namespace used for every node lookup here; it is also handed to each request and response
	 * message created by this class.
	 */
	private Namespace _namespace;
	private NSName _serviceName;
	/**
	 * Null for operations built from a service signature; in that case isOutputPresent inspects
	 * the response body instead of trusting the port type.
	 */
	private MEPType _originalMEPType = null;
	/**
	 * Header attribute local names. The WSDL factory compares extension attribute names against
	 * equivalent literals, ignoring case.
	 */
	public static final String ROLE = "role";
	public static final String ACTOR = "actor";
	public static final String MUST_UNDERSTAND = "mustUnderstand";
	/**
	 * Only these two use values pass validateUse. The comparison is case-sensitive, so a use
	 * written as Literal is rejected.
	 */
	private static final String[] validUse = { "literal", "encoded" };

	/**
	 * Lazy caches for isXOPObjectPresent, where null means not yet computed. setValues and
	 * setFromData reset both to null because they replace the messages.
	 */
	private Boolean isXOPObjectPresentInInput = null;
	private Boolean isXOPObjectPresentInOutput = null;
	
	/**
	 * Sets only the namespace; callers must fill the rest through setFromData or the WSDL factory
	 * before using the operation.
	 */
	private WSOperation(Namespace ns) {
		this._namespace = ns;
	}

	/**
	 * Builds request and response bodies from the service's signature. The input record's own name
	 * names the request body unless that name is blank or the service is an adapter service, in
	 * which case the part of the operation name after the colon is used. Example: operation
	 * a.b:getOrder on an adapter service gives bodies getOrder and getOrderResponse. An empty
	 * signature side, or no signature at all, falls back to the service node name.
	 */
	public WSOperation(String name, NSService service) {
		this._service = service;
		this._serviceName = service.getNSName();
		this._operationName = name;
		this._namespace = this._service.getNamespace();

		// Both messages are created up front so each branch below only has to set the body.
		this._requestMessage = new WSReqMessage(this._namespace);
		this._responseMessage = new WSRespMessage(this._namespace);

		NSRecord inRecord = null;
		NSRecord outRecord = null;
		NSSignature sig = service.getSignature();

		if (sig != null) {
			// indexOf gives -1 when there is no colon, so substring(indx + 1) then yields the
			// whole operation name.
			int indx = name.indexOf(":");

			inRecord = sig.getInput();
			// A reference is swapped for the record it points at, so that record's name and fields
			// are the ones read.
			if ((inRecord instanceof NSRecordRef)) {
				inRecord = ((NSRecordRef) inRecord).getNSRecord();
			}

			// Only a record with at least one field supplies its own body name; a missing or
			// field-less input falls through to the service node name.
			if ((inRecord != null) && (inRecord.getFields() != null) && (inRecord.getFields().length > 0)) {
				String inName = inRecord.getName();
				String srvType = service.getServiceType().getType();

				// Adapter services always take the name from the operation, even when their input
				// record is named.
				if ((inName == null) || (inName.trim().equals("")) || (srvType.equals("AdapterService")))
					inName = name.substring(indx + 1);
				WSBody inputBody = new WSBody(inName, service, true);
				this._requestMessage.setWSBody(inputBody);
			} else {
				// Example: service a.b:getOrder with an empty input record gives a request body
				// named getOrder.
				this._requestMessage.setWSBody(new WSBody(this._serviceName.getNodeName().toString(), service, true));
			}

			outRecord = sig.getOutput();
			if ((outRecord instanceof NSRecordRef)) {
				outRecord = ((NSRecordRef) outRecord).getNSRecord();
			}

			if ((outRecord != null) && (outRecord.getFields() != null) && (outRecord.getFields().length > 0)) {
				String outName = outRecord.getName();
				String srvType = service.getServiceType().getType();

				// Example: operation a.b:getOrder whose output record has a blank name gives a
				// response body named getOrderResponse.
				if ((outName == null) || (outName.trim().equals("")) || (srvType.equals("AdapterService")))
					outName = name.substring(indx + 1) + "Response";
				WSBody outputBody = new WSBody(outName, service, false);
				this._responseMessage.setWSBody(outputBody);
			} else {
				this._responseMessage.setWSBody(
						new WSBody(this._serviceName.getNodeName().toString() + "Response", service, false));
			}

		} else {
			// Without a signature both bodies take the service node name, and the response body
			// adds the Response suffix.
			this._requestMessage.setWSBody(new WSBody(this._serviceName.getNodeName().toString(), service, true));
			this._responseMessage
					.setWSBody(new WSBody(this._serviceName.getNodeName().toString() + "Response", service, false));
		}
	}

	/**
	 * Rebuilds an operation from a map in the shape getAsData produces; the named service is
	 * looked up in ns.
	 */
	public static WSOperation create(IData data, Namespace ns) {
		WSOperation operation = new WSOperation(ns);

		operation.setFromData(data);

		return operation;
	}

	/**
	 * Builds an operation from one WSDL binding operation and its port-type operation. The steps
	 * are: read the style, collect body parts, headers and faults from the binding, fall back to
	 * the port-type messages for body names and parts, generate document types under
	 * ifcName.docTypes when none exist, build the message maps, then derive the service name and
	 * the original exchange pattern. Invalid use values, unnamed or unmatched faults and failed
	 * document type generation all throw WSInvalidWSDLException.
	 */
	public static WSOperation create(Definition def, Binding binding, Service service,
			BindingOperation bindingoperation, Operation portTypeOperation, Namespace ns, NSWSDescriptor wsd,
			Vector<NSNode> nodesPersisted, NSSchema[] schemaArray, NSPackage nsPkg, String ifcName, String schemaDomain,
			String docTypeDomain, boolean compliant, boolean lax, boolean preserve, boolean optimizeForBase64Binary,
			boolean genAllTypes, boolean registerDoc, String originURI, IData userDefinedURIReferencePrefixPairs)
			throws WSInvalidWSDLException {
		Message inMessage = null;
		Message outMessage = null;
		String inName = null;
		String outName = null;
		String style = null;
		// One WSDUtil instance serves both input and output generation, so the errors read after
		// each genRecords call come from this same instance.
		WSDUtil util = new WSDUtil(schemaArray, nodesPersisted, schemaDomain, docTypeDomain, genAllTypes, registerDoc);

		util.setUserDefinedURIReferencePrefixPairs(userDefinedURIReferencePrefixPairs);
		// The service stays null here and is looked up only after the service name has been
		// derived near the end.
		WSOperation op = new WSOperation(ns);
		op._service = null;
		op._namespace = ns;
		op._operationName = portTypeOperation.getName();

		// Takes the style of the first SOAP 1.1 or 1.2 operation extension. If there is none,
		// style stays null, which keeps rpcEnc false later.
		List opExt = bindingoperation.getExtensibilityElements();
		Iterator opExtIterator = opExt.iterator();
		WSSOAPBody inputSoapBody = null;
		WSSOAPBody outputSoapBody = null;
		ExtensibilityElement ext;
		while (opExtIterator.hasNext()) {
			ext = (ExtensibilityElement) opExtIterator.next();
			if ((ext instanceof SOAPOperation)) {
				style = ((SOAPOperation) ext).getStyle();

				break;
			}
			if ((ext instanceof SOAP12Operation)) {
				style = ((SOAP12Operation) ext).getStyle();
				break;
			}

		}

		// The message names start out empty and nothing in the binding scan below assigns them, so
		// the port-type fallback checks further down always pass their name test.
		String inputmsgname = "";
		String outputmsgname = "";
		String inputnamespace = "";
		String outputnamespace = "";
		String inputdoctype = null;
		String outputdoctype = null;
		List<?> inParts = null;
		String[] inPartNames = null;
		QName[] inPartTypes = null;
		QName[] inPartElements = null;

		List<?> outParts = null;
		String[] outPartNames = null;
		QName[] outPartTypes = null;
		QName[] outPartElements = null;

		javax.xml.namespace.QName inputheadername = null;
		String inputheadertype = "";
		javax.xml.namespace.QName outputheadername = null;
		String outputheadertype = "";
		String faulttype = "";
		// Each list collects one Values map per header or fault; the maps use the keys name,
		// docType, nsOwner and, for headers, nsOwnerType, mustUnderstand and role.
		List<Values> inputheaders = new ArrayList();
		List<Values> outputheaders = new ArrayList();
		List<Values> faults = new ArrayList();

		String use = "";

		HashMap namespaces = new HashMap();

		Iterator namespaceIter = def.getNamespaces().keySet().iterator();
		while (namespaceIter.hasNext()) {
			String key = (String) namespaceIter.next();

			String nsname = def.getNamespace(key);

			namespaces.put(nsname, key);
		}

		// Only the first SOAP body of the input counts. Its use is validated before anything else
		// is read, so an invalid use aborts before any part is read.
		BindingInput bindinginput = bindingoperation.getBindingInput();
		if (bindinginput != null) {
			Object[] obj = findExtensibilityElement(bindinginput.getExtensibilityElements(), "SOAPBody", op);

			if ((obj != null) && (obj.length > 0)) {
				WSSOAPBody soapBody = (WSSOAPBody) obj[0];
				inputSoapBody = soapBody;
				validateUse(soapBody.getUse(), op._operationName, binding.getQName());
				use = soapBody.getUse();
				inputnamespace = soapBody.getNamespaceURI();

				inParts = soapBody.getParts();

				// Parts become parallel name, type and element arrays only when the body's part
				// list holds Part objects. The port-type fallback below handles bodies that list
				// part names as strings instead.
				if ((inParts != null) && (inParts.size() > 0) && (inParts.get(0) != null)
						&& ((inParts.get(0) instanceof Part))) {
					inPartNames = new String[inParts.size()];
					inPartTypes = new QName[inParts.size()];
					inPartElements = new QName[inParts.size()];
					for (int i = 0; i < inPartNames.length; i++) {
						Part part = (Part) inParts.get(i);

						inPartNames[i] = part.getName();
						javax.xml.namespace.QName qn = null;

						qn = part.getTypeName();
						// A part normally has either a type or an element, and the unused slot
						// stays null. Both slots are passed to genRecords.
						if (qn != null) {
							inPartTypes[i] = QName.create(qn.getNamespaceURI(), part.getTypeName().getLocalPart());
						}

						qn = part.getElementName();
						if (qn != null) {
							inPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
						}
					}
				}
			}

			// Each input SOAP header becomes a Values map naming the document type
			// ifcName.docTypes:record, where obtainRecordName derives the record name from the
			// header's message and part.
			obj = findExtensibilityElement(bindinginput.getExtensibilityElements(), "SOAPHeader", op);
			if (obj != null) {
				for (int sh = 0; sh < obj.length; sh++) {
					WSSOAPHeader soapheader = (WSSOAPHeader) obj[sh];
					validateUse(soapheader.getUse(), op._operationName, binding.getQName());
					String role = null;
					String mustunderstand = "";

					Message messageFromContainingDefinition = JavaxWSDLUtils
							.getMessageFromContainingDefinition(soapheader.getMessage(), def);
					// Example: with ifcName x.y, a header message Hdr with parts a and b, and
					// header part a, the document type is x.y.docTypes:Hdr_a, before conversion by
					// wsdl2isname.
					inputheadertype = new StringBuilder().append(ifcName).append(".").append("docTypes").append(":")
							.append(obtainRecordName(messageFromContainingDefinition,
									new String[] { soapheader.getPart() }))
							.toString();

					inputheadername = new javax.xml.namespace.QName(obtainRecordName(messageFromContainingDefinition,
							new String[] { soapheader.getPart() }));
					// The header map's name and docType come from the same record name, and the
					// owner type marks the header as document-type owned.
					Object[][] headerparms = { { "name", inputheadername }, { "docType", inputheadertype },
							{ "nsOwner", inputheadertype }, { "nsOwnerType", Integer.valueOf(WSElement.TYPE_DOCUMENT_TYPE) },
							{ "mustUnderstand",
									(mustunderstand.equals("1")) || (mustunderstand.equalsIgnoreCase("true")) ? "true"
											: "false" },
							{ "role", role } };

					inputheaders.add(new Values(headerparms));
				}
			}
		}

		// Mirrors the input handling for the output side, except that role and mustUnderstand are
		// read from the header message's attributes.
		BindingOutput bindingoutput = bindingoperation.getBindingOutput();
		if (bindingoutput != null) {
			Object[] obj = findExtensibilityElement(bindingoutput.getExtensibilityElements(), "SOAPBody", op);

			if ((obj != null) && (obj.length > 0)) {
				WSSOAPBody soapBody = (WSSOAPBody) obj[0];
				outputSoapBody = soapBody;
				outputnamespace = soapBody.getNamespaceURI();
				validateUse(soapBody.getUse(), op._operationName, binding.getQName());

				// The input body's use takes precedence, and the output body's use is taken only
				// when the input supplied none.
				if (use.equals("")) {
					use = soapBody.getUse();
				}
				outParts = soapBody.getParts();

				if ((outParts != null) && (outParts.size() > 0) && (outParts.get(0) != null)
						&& ((outParts.get(0) instanceof Part))) {
					outPartNames = new String[outParts.size()];
					outPartTypes = new QName[outParts.size()];
					outPartElements = new QName[outParts.size()];
					for (int i = 0; i < outPartNames.length; i++) {
						Part part = (Part) outParts.get(i);

						outPartNames[i] = part.getName();

						javax.xml.namespace.QName qn = null;

						qn = part.getTypeName();
						if (qn != null) {
							outPartTypes[i] = QName.create(qn.getNamespaceURI(), part.getTypeName().getLocalPart());
						}

						qn = part.getElementName();
						if (qn != null) {
							outPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
						}
					}

				}

			}

			// Output headers build the same map shape as input headers and are added to the
			// response message only.
			obj = findExtensibilityElement(bindingoutput.getExtensibilityElements(), "SOAPHeader", op);

			if (obj != null) {
				for (int sh = 0; sh < obj.length; sh++) {
					WSSOAPHeader soapheader = (WSSOAPHeader) obj[sh];
					validateUse(soapheader.getUse(), op._operationName, binding.getQName());
					String role = null;
					String mustunderstand = "";

					Message messageFromContainingDefinition = JavaxWSDLUtils
							.getMessageFromContainingDefinition(soapheader.getMessage(), def);
					outputheadertype = new StringBuilder().append(ifcName).append(".").append("docTypes").append(":")
							.append(obtainRecordName(messageFromContainingDefinition,
									new String[] { soapheader.getPart() }))
							.toString();

					outputheadername = new javax.xml.namespace.QName(obtainRecordName(messageFromContainingDefinition,
							new String[] { soapheader.getPart() }));

					// The header message is looked up again so its extension attributes can be
					// scanned; a missing message leaves role null and mustUnderstand false.
					Message msg = JavaxWSDLUtils.getMessageFromContainingDefinition(soapheader.getMessage(), def);
					if (msg != null) {
						Map attrmap = ((AttributeExtensible) msg).getExtensionAttributes();
						if (attrmap != null) {
							Iterator attrIter = attrmap.keySet().iterator();
							while (attrIter.hasNext()) {
								javax.xml.namespace.QName attrname = (javax.xml.namespace.QName) attrIter.next();

								// Either role or actor sets the role, ignoring case. If both
								// appear, the one the map iterates last wins.
								if ((attrname.getLocalPart().equalsIgnoreCase("role"))
										|| (attrname.getLocalPart().equalsIgnoreCase("actor"))) {
									// A mustUnderstand of 1 or true, in any case, becomes the
									// string true in the header map; any other value becomes
									// false.
									role = ((AttributeExtensible) msg).getExtensionAttribute(attrname).toString();
								} else if (attrname.getLocalPart().equalsIgnoreCase("mustUnderstand")) {
									mustunderstand = ((javax.xml.namespace.QName) ((AttributeExtensible) msg)
											.getExtensionAttribute(attrname)).toString();
								}
							}
						}

					}

					Object[][] headerparms = { { "name", outputheadername }, { "docType", outputheadertype },
							{ "nsOwner", outputheadertype }, { "nsOwnerType", Integer.valueOf(WSElement.TYPE_DOCUMENT_TYPE) },
							{ "mustUnderstand",
									(mustunderstand.equals("1")) || (mustunderstand.equalsIgnoreCase("true")) ? "true"
											: "false" },
							{ "role", role } };

					outputheaders.add(new Values(headerparms));
				}
			}
		}

		// Each binding fault's SOAP fault extensions must carry a name and must match a fault of
		// the same name on the port-type operation; otherwise WSInvalidWSDLException is thrown.
		Iterator faultsIter = bindingoperation.getBindingFaults().keySet().iterator();

		while (faultsIter.hasNext()) {
			BindingFault bindingfault = bindingoperation.getBindingFault((String) faultsIter.next());
			Object[] obj = findExtensibilityElement(bindingfault.getExtensibilityElements(), "SOAPFault", op);
			if ((obj != null) && (obj.length > 0)) {
				for (int sf = 0; sf < obj.length; sf++) {
					WSSOAPFault soapfault = (WSSOAPFault) obj[sf];
					validateUse(soapfault.getUse(), op._operationName, binding.getQName());
					String faultname = soapfault.getName();
					// A missing or empty fault name stops the whole build. The exception names the
					// attribute, the soap:fault element, the operation and the binding.
					if ((faultname == null) || (faultname.equals(""))) {
						String opName = op._operationName;
						javax.xml.namespace.QName bindingQName = binding.getQName();
						String bindingName = (bindingQName != null) ? bindingQName.toString() : "";

						throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
								NSWebsvcExceptionBundle.WSDL_ATTRIBUTE_NOT_FOUND_EXCEPTION,
								new Object[] { "name", "soap:fault", opName, bindingQName });
					}

					String prefix = "";
					// A prefixed fault name keeps only the text after its last colon, so
					// tns:MyFault becomes MyFault.
					int indx = faultname.lastIndexOf(":");
					if (indx > -1) {
						prefix = faultname.substring(0, indx);
						faultname = faultname.substring(indx + 1);
					}
					// The port-type fault is matched by the binding fault's name, not by the
					// soap:fault name read above.
					Fault fault = portTypeOperation.getFault(bindingfault.getName());
					Message messageFromContainingDefinition = null;

					if (fault != null) {
						messageFromContainingDefinition = fault.getMessage();
						if (messageFromContainingDefinition != null) {
							messageFromContainingDefinition = JavaxWSDLUtils
									.getMessageFromContainingDefinition(messageFromContainingDefinition.getQName(), def);
						}

					} else {
						throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
								NSWebsvcExceptionBundle.INVALID_WSDL_MISSING_FAULT_IN_PORTTYPE_OPERATION,
								new Object[] { bindingfault.getName(), op._operationName,
										binding.getPortType().getQName() });
					}

					// An empty part array makes obtainRecordName return just the converted local
					// name of the fault message.
					faulttype = new StringBuilder().append(ifcName).append(".").append("docTypes").append(":")
							.append(obtainRecordName(messageFromContainingDefinition, new String[0])).toString();

					Object[][] faultparms = { { "name", faultname }, { "docType", faulttype },
							{ "nsOwner", faulttype } };

					// Faults go only into the response message map; the request map is built with
					// null faults.
					faults.add(new Values(faultparms));
				}

			}

		}

		NSNode innode = null;

		// Decides the input message name. A message that has no parts, with no parts listed on the
		// body either, keeps its own local name; any other message gets a name built as
		// PortType_bindingOperation_Input, for example OrderPT_getOrder_Input.
		if ((inputmsgname == null) || (inputmsgname.trim().equals("")) || (inParts == null)) {
			Input input = portTypeOperation.getInput();
			if (input != null) {
				Message msg = input.getMessage();
				if (msg != null) {
					msg = JavaxWSDLUtils.getMessageFromContainingDefinition(msg.getQName(), def);
					Map inMsgparts = msg.getParts();
					if (((inParts == null) || (inParts.size() == 0)) && ((inMsgparts == null) || (inMsgparts.size() == 0))) {

						inputmsgname = msg.getQName().getLocalPart();
					} else {
						inputmsgname = new StringBuilder().append(binding.getPortType().getQName().getLocalPart())
								.append("_").append(bindingoperation.getName()).append("_Input").toString();
					}

					// The message's namespace replaces the one taken from the SOAP body and
					// becomes the prefix of the body name built later.
					inputnamespace = msg.getQName().getNamespaceURI();
					// If a node already exists at ifcName.docTypes:name, it is reused, and the
					// parts are read again only when that node is not a record.
					if ((inputmsgname != null) && (!inputmsgname.trim().equals(""))) {
						inputdoctype = new StringBuilder().append(ifcName).append(".docTypes:").append(inputmsgname)
								.toString();
						innode = ns.getNode(NSName.create(inputdoctype));
					}
					if ((innode == null) || (!(innode instanceof NSRecord))) {
						// getOrderedParts(null) returns every part of the message in declaration
						// order. These replace any parts collected from the binding.
						inParts = msg.getOrderedParts(null);
						List parts = null;
						if (inputSoapBody != null) {
							parts = inputSoapBody.getParts();
						}

						// When the SOAP body lists a subset of part names, the arrays are sized to
						// that list and filled in its order by matching names. A listed name that
						// the message lacks leaves null slots at its index.
						if ((inParts != null) && (parts != null)) {
							Part part;
							inPartNames = new String[parts.size()];
							inPartTypes = new QName[parts.size()];
							inPartElements = new QName[parts.size()];
							// Example: body parts {b, a} against message parts a, b, c give names
							// {b, a}, and part c is left out.
							for (int i = 0; i < parts.size(); i++) {
								String partToBeIncludedInBody = (String) parts.get(i);
								int j = 0;
								while (j < inParts.size()) {
									part = (Part) inParts.get(j);
									if (!part.getName().equals(partToBeIncludedInBody)) {
										j++;
									} else {
										inPartNames[i] = part.getName();
										javax.xml.namespace.QName qn = null;
										qn = part.getTypeName();
										if (qn != null) {
											inPartTypes[i] = QName.create(qn.getNamespaceURI(),
													part.getTypeName().getLocalPart());
										}
										qn = part.getElementName();
										if (qn != null) {
											inPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
										}
										break;
									}
								}
							}
						} else if (inParts != null) {
							// Without a body part list, every message part is used in message
							// order.
							inPartNames = new String[inParts.size()];
							inPartTypes = new QName[inParts.size()];
							inPartElements = new QName[inParts.size()];
							for (int i = 0; i < inPartNames.length; i++) {
								Part part = (Part) inParts.get(i);
								inPartNames[i] = part.getName();
								javax.xml.namespace.QName qn = null;
								qn = part.getTypeName();
								if (qn != null) {
									inPartTypes[i] = QName.create(qn.getNamespaceURI(),
											part.getTypeName().getLocalPart());
								}
								qn = part.getElementName();
								if (qn != null) {
									inPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
								}
							}
						}
					}
				}

			}

		}

		NSNode outnode = null;

		// Same fallback for the output message, with names built as
		// PortType_bindingOperation_Output.
		if ((outputmsgname == null) || (outputmsgname.trim().equals("")) || (outParts == null)) {
			Output output = portTypeOperation.getOutput();
			if (output != null) {
				Message msg = output.getMessage();
				if (msg != null) {
					msg = JavaxWSDLUtils.getMessageFromContainingDefinition(msg.getQName(), def);
					Map outMsgParts = msg.getParts();
					if (((outParts == null) || (outParts.size() == 0))
							&& ((outMsgParts == null) || (outMsgParts.size() == 0))) {

						// Example: an empty output message OrderResp with no body parts keeps the
						// name OrderResp.
						outputmsgname = msg.getQName().getLocalPart();
					} else {
						outputmsgname = new StringBuilder().append(binding.getPortType().getQName().getLocalPart())
								.append("_").append(bindingoperation.getName()).append("_Output").toString();
					}

					outputnamespace = msg.getQName().getNamespaceURI();
					if ((outputmsgname != null) && (!outputmsgname.trim().equals(""))) {
						outputdoctype = new StringBuilder().append(ifcName).append(".docTypes:").append(outputmsgname)
								.toString();
						outnode = ns.getNode(NSName.create(outputdoctype));
					}
					// Parts are re-read from the port type only when no record already exists at
					// the output document type name.
					if ((outnode == null) || (!(outnode instanceof NSRecord))) {
						outParts = msg.getOrderedParts(null);
						List parts = null;
						if (outputSoapBody != null) {
							parts = outputSoapBody.getParts();
						}

						if ((outParts != null) && (parts != null)) {
							outPartNames = new String[parts.size()];
							outPartTypes = new QName[parts.size()];
							outPartElements = new QName[parts.size()];
							for (int i = 0; i < parts.size(); i++) {
								String partToBeIncludedInBody = (String) parts.get(i);
								int j = 0;
								while (j < outParts.size()) {
									Part part = (Part) outParts.get(j);
									if (!part.getName().equals(partToBeIncludedInBody)) {
										j++;
									} else {
										outPartNames[i] = part.getName();
										javax.xml.namespace.QName qn = null;
										qn = part.getTypeName();
										if (qn != null) {
											outPartTypes[i] = QName.create(qn.getNamespaceURI(),
													part.getTypeName().getLocalPart());
										}
										qn = part.getElementName();
										if (qn != null) {
											outPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
										}
										break;
									}
								}
							}
						} else if (outParts != null) {
							outPartNames = new String[outParts.size()];
							outPartTypes = new QName[outParts.size()];
							outPartElements = new QName[outParts.size()];
							for (int i = 0; i < outPartNames.length; i++) {
								Part part = (Part) outParts.get(i);
								outPartNames[i] = part.getName();
								javax.xml.namespace.QName qn = null;
								qn = part.getTypeName();
								if (qn != null) {
									outPartTypes[i] = QName.create(qn.getNamespaceURI(),
											part.getTypeName().getLocalPart());
								}
								qn = part.getElementName();
								if (qn != null) {
									outPartElements[i] = QName.create(qn.getNamespaceURI(), qn.getLocalPart());
								}
							}
						}
					}
				}

			}

		}

		// A binding whose SOAP bodies declare no use, or that has no SOAP body, defaults to
		// literal, so rpcEnc stays false.
		if (use.equals("")) {
			use = "literal";
		}

		Values bodyvalues = new Values();

		if ((innode != null) && ((innode instanceof NSRecord))) {
			bodyvalues = ((NSRecord) innode).getValues();
		} else if ((innode == null) && (inputmsgname != null) && (!inputmsgname.trim().equals(""))) {
			boolean verbose = true;
			try {
				// The name is converted with wsdl2isname first, so the document type and the body
				// name built below both use the converted form.
				inputmsgname = NSWSDescriptor.wsdl2isname(inputmsgname);
				inputdoctype = new StringBuilder().append(ifcName).append(".docTypes:").append(inputmsgname).toString();

				boolean rpcEnc = false;
				// rpcEnc is set only for RPC style with encoded use, and both are compared
				// ignoring case.
				if (("RPC".equalsIgnoreCase(style)) && ("encoded".equalsIgnoreCase(use))) {
					rpcEnc = true;
				}

				// Generates records under ifcName.docTypes with @ as the attribute prefix. The
				// node is looked up again only when genRecords reports that it added records.
				boolean added = util.genRecords(inputmsgname, inPartNames, inPartTypes, inPartElements, ns, nsPkg,
						new StringBuilder().append(ifcName).append(".").append("docTypes").toString(), "@", verbose, 
						Locale.getDefault(), rpcEnc, null, compliant, lax, preserve, optimizeForBase64Binary,
						originURI);

				if (added)
					innode = ns.getNode(NSName.create(inputdoctype));
				if ((innode != null) && (innode.getNodeTypeObj() == NSRecord.TYPE)) {
					bodyvalues = ((NSRecord) innode).getValues();
				} else {
					if (debug) {
						System.out.println("!!! DEBUG - No Input Record Found for Operation:" + inputdoctype);
					}

					// A missing record fails the build only when WSDUtil collected errors. With no
					// errors, the operation is still built and points at the unresolved document
					// type name.
					Vector errors = util.getErrors();
					if (errors.size() > 0) {
						StringBuffer errorString = new StringBuffer();
						int errCount = 0;
						// Errors are numbered continuously across all groups: two groups of two
						// entries each give blocks numbered 1 to 4, joined by newlines.
						for (int i = 0; i < errors.size(); i++) {
							Values[] errVal = (Values[]) errors.elementAt(i);
							for (int j = 0; j < errVal.length; j++) {
								errCount++;
								String errorMsg = bldSchemaErr(errVal[j], errCount);
								errorString.append(new StringBuilder().append(errorMsg).append("\n").toString());
							}

						}

						throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
								NSWebsvcExceptionBundle.DOCTYPE_GEN_FAIL,
								new String[] { inputmsgname, errorString.toString() });
					}
				}
			} catch (Exception ex) {
				// The exception built just above is rethrown unchanged; any other failure is
				// wrapped as DOCTYPE_GEN_FAIL with its message.
				if ((ex instanceof WSInvalidWSDLException)) {
					throw ((WSInvalidWSDLException) ex);
				}

				throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
						NSWebsvcExceptionBundle.DOCTYPE_GEN_FAIL, new String[] { inputmsgname, ex.getMessage() });
			}

		}

		// The body name is namespace:messageName, for example urn:orders:OrderPT_getOrder_Input,
		// and it points at the input document type as its owner.
		Object[][] inputbodyparms = { { "name", new StringBuilder().append(inputnamespace).append(":").append(inputmsgname).toString() },
				{ "docType", inputdoctype }, { "nsOwner", inputdoctype },
				{ "nsOwnerType", Integer.valueOf(WSElement.TYPE_DOCUMENT_TYPE) } };

		// The request map carries the body, the input headers and null faults; every fault belongs
		// to the response.
		Object[][] inputmsgparms = { { "body", new Values(inputbodyparms) }, { "headers", inputheaders },
				{ "faults", null } };

		bodyvalues = new Values();

		// The output node is looked up again because the fallback block may have set outputdoctype
		// after the first lookup.
		if (outputdoctype != null) {
			outnode = ns.getNode(NSName.create(outputdoctype));
		}

		if ((outnode != null) && ((outnode instanceof NSRecord))) {
			bodyvalues = ((NSRecord) outnode).getValues();
		} else if ((outnode == null) && (outputmsgname != null) && (!outputmsgname.trim().equals(""))) {
			boolean verbose = true;
			try {
				// Same conversion, generation and error handling as the input side, except that
				// failures are also printed to standard error before being thrown.
				outputmsgname = NSWSDescriptor.wsdl2isname(outputmsgname);
				outputdoctype = new StringBuilder().append(ifcName).append(".docTypes:").append(outputmsgname)
						.toString();

				boolean rpcEnc = false;
				if (("RPC".equalsIgnoreCase(style)) && ("encoded".equalsIgnoreCase(use))) {
					rpcEnc = true;
				}

				boolean added = util.genRecords(outputmsgname, outPartNames, outPartTypes, outPartElements, ns, nsPkg,
						new StringBuilder().append(ifcName).append(".").append("docTypes").toString(), "@", verbose, 
						Locale.getDefault(), rpcEnc, null, compliant, lax, preserve, optimizeForBase64Binary,
						originURI);

				if (added)
					outnode = ns.getNode(NSName.create(outputdoctype));
				if ((outnode != null) && (outnode.getNodeTypeObj() == NSRecord.TYPE)) {
					bodyvalues = ((NSRecord) outnode).getValues();
				} else {
					if (debug) {
						System.out.println("!!! DEBUG - No Output Record Found for Operation:" + outputdoctype);
					}
					Vector errors = util.getErrors();
					if (errors.size() > 0) {
						StringBuffer errorString = new StringBuffer();
						int errCount = 0;
						for (int i = 0; i < errors.size(); i++) {
							Values[] errVal = (Values[]) errors.elementAt(i);
							for (int j = 0; j < errVal.length; j++) {
								errCount++;
								String errorMsg = bldSchemaErr(errVal[j], errCount);
								errorString.append(new StringBuilder().append(errorMsg).append("\n").toString());
							}

						}

						WSInvalidWSDLException wsiWEx = new WSInvalidWSDLException(
								NSWebsvcExceptionBundle.class.getName(), NSWebsvcExceptionBundle.DOCTYPE_GEN_FAIL,
								new String[] { outputmsgname, errorString.toString() });
						wsiWEx.printStackTrace();
						throw wsiWEx;
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				if ((ex instanceof WSInvalidWSDLException)) {
					throw ((WSInvalidWSDLException) ex);
				}

				throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
						NSWebsvcExceptionBundle.DOCTYPE_GEN_FAIL, new String[] { outputmsgname, ex.getMessage() });
			}
		}

		// The response body name is built the same way, from the output namespace and the
		// converted output message name.
		Object[][] outputbodyparms = { { "name", new StringBuilder().append(outputnamespace).append(":").append(outputmsgname).toString() },
				{ "docType", outputdoctype }, { "nsOwner", outputdoctype },
				{ "nsOwnerType", Integer.valueOf(WSElement.TYPE_DOCUMENT_TYPE) } };

		// The response map is the only one that carries the collected faults.
		Object[][] outputmsgparms = { { "body", new Values(outputbodyparms) }, { "headers", outputheaders },
				{ "faults", faults } };

		// Both messages are built from IData versions of the assembled maps, within the same
		// namespace.
		op._requestMessage = WSReqMessage.create(IDataFactory.create(inputmsgparms), ns);
		op._responseMessage = WSRespMessage.create(IDataFactory.create(outputmsgparms), ns);

		// Inbound descriptors put the service under ifcName.services, named by the converted
		// operation name. Any other descriptor uses ifcName.connectors with PortType_operation,
		// for example x.connectors:OrderPT_getOrder.
		String serviceName = NSWSDescriptor.wsdl2isname(op._operationName);
		if (wsd.isInbound()) {
			op._serviceName = NSName.create(
					new StringBuilder().append(ifcName).append(".").append("services").toString(), serviceName);
		} else {
			String ptname = binding.getPortType().getQName().getLocalPart();
			op._serviceName = NSName.create(
					new StringBuilder().append(ifcName).append(".").append("connectors").toString(),
					new StringBuilder().append(ptname).append("_").append(serviceName).toString());
		}

		// A missing node, or one that is not a service, leaves _service null, and getService
		// retries the lookup later.
		NSNode opSvc = ns.getNode(op._serviceName);
		if ((opSvc instanceof com.wm.lang.ns.NSService)) {
			op._service = ((com.wm.lang.ns.NSService) opSvc);
		}

		// The pattern comes from the port type alone: any output gives in-out, faults without an
		// output give robust in-only, and otherwise the operation is in-only.
		if (portTypeOperation != null) {
			if (portTypeOperation.getOutput() != null) {
				op._originalMEPType = MEPType.MEP_URI_IN_OUT;
			} else if ((portTypeOperation.getFaults() != null) && (portTypeOperation.getFaults().size() > 0)) {
				op._originalMEPType = MEPType.MEP_URI_ROBUST_IN_ONLY;
			} else {
				op._originalMEPType = MEPType.MEP_URI_IN_ONLY;
			}
		}
		return op;
	}

	/**
	 * Formats one schema error entry as a numbered block of pathName, code, message and
	 * identifier. An entry with only warning keys prints its warning code and message under the
	 * errorCode and errorMessage labels.
	 */
	private static String bldSchemaErr(Values errVal, int errCount) {
		String code = "errorCode";
		String msg = "errorMessage";
		// Error keys win when both kinds are present, so the warning keys are used only when
		// errorCode is absent.
		if ((errVal.containsKey("warningCode")) && (!errVal.containsKey("errorCode"))) {
			code = "warningCode";
			msg = "warningMessage";
		}
		StringBuffer strBuff = new StringBuffer();
		strBuff.append(new StringBuilder().append(errCount).append("\n").toString());
		strBuff.append("\tpathName: ");
		strBuff.append(errVal.getString("pathName"));
		strBuff.append("\n\n");
		strBuff.append("\terrorCode: ");
		strBuff.append(errVal.getString(code));
		strBuff.append("\n\n");
		strBuff.append("\terrorMessage: ");
		strBuff.append(errVal.getString(msg));
		strBuff.append("\n\n");
		strBuff.append("\tidentifier: ");
		strBuff.append(errVal.getString("identifier"));
		return strBuff.toString();
	}

	public void setOperationName(String operationName) {
		this._operationName = operationName;
	}

	public String getOperationName() {
		return this._operationName;
	}

	public NSName getServiceName() {
		return this._serviceName;
	}

	/**
	 * Resolves the service lazily and stores it once found. An empty service name is first
	 * replaced for good by the operation name, read as a full name, and a node that is not a
	 * service leaves the result null.
	 */
	public NSService getService() {
		if (this._service == null) {
			if ((this._serviceName == null) || (this._serviceName.toString().trim().equals(""))) {
				this._serviceName = NSName.create(this._operationName);
			}
			NSNode svc = this._namespace.getNode(this._serviceName);
			if ((svc != null) && ((svc instanceof com.wm.lang.ns.NSService))) {
				this._service = ((com.wm.lang.ns.NSService) svc);
			}
		}
		return this._service;
	}

	public Namespace getNamespace() {
		return this._namespace;
	}

	/**
	 * Requires a non-null service; the stored service name is updated to match it.
	 */
	public void setService(NSService service) {
		this._service = service;
		this._serviceName = this._service.getNSName();
	}

	public WSReqMessage getWSRequest() {
		return this._requestMessage;
	}

	public WSRespMessage getWSResponse() {
		return this._responseMessage;
	}

	/**
	 * Serializes to Values. originalMEPType is stored as the MEPType object itself, while
	 * getAsData stores its string form.
	 */
	public Values getValues() {
		Values requestMessage = null;
		if (this._requestMessage != null) {
			requestMessage = this._requestMessage.getValues();
		}
		Values responseMessage = null;
		if (this._responseMessage != null) {
			responseMessage = this._responseMessage.getValues();
		}
		Object[][] o = {
				{ "operationName", this._operationName },
				{ "serviceName", this._serviceName != null ? this._serviceName.getFullName() : null },
				{ "originalMEPType", this._originalMEPType },
				{ "requestElement", requestMessage }, { "responseElement", responseMessage } };

		return new Values(o);
	}

	/**
	 * Null input leaves the operation unchanged. Both messages are always replaced with fresh
	 * ones, even when their keys are absent. Without a service name, the previous service and
	 * service name are kept, and lookup failures are ignored.
	 */
	public void setValues(Values values) {
		if (values == null) {
			return;
		}
		this._operationName = values.getString("operationName");
		String sName = values.getString("serviceName");
		if ((sName != null) && (sName.length() > 0)) {
			this._serviceName = NSName.create(sName);
			try {
				NSNode svc = this._namespace.getNode(this._serviceName);

				if ((svc instanceof com.wm.lang.ns.NSService))
					this._service = ((com.wm.lang.ns.NSService) svc);
			} catch (Exception localException) {
			}
		}
		// A missing requestElement or responseElement leaves an empty message rather than null, so
		// callers of getWSRequest and getWSResponse still get an object.
		Values f = values.getValues("requestElement");
		this._requestMessage = new WSReqMessage(this._namespace);
		if (f != null) {
			this._requestMessage.setValues(f);
		}
		f = values.getValues("responseElement");
		this._responseMessage = new WSRespMessage(this._namespace);
		if (f != null)
			this._responseMessage.setValues(f);

		// Cleared because the messages were just replaced, and cached XOP answers would describe
		// the old ones.
		isXOPObjectPresentInInput = null;
		isXOPObjectPresentInOutput = null;

		// An absent pattern key leaves the current original pattern unchanged rather than clearing
		// it.
		String mepTypeStr = values.getString("originalMEPType");
		if (mepTypeStr != null) {
			_originalMEPType = MEPType.valueOf(mepTypeStr);
		}
	}

	/**
	 * Produces the map that create(IData, Namespace) and copy consume; each nested message is
	 * converted with its own getAsData.
	 */
	public IData getAsData() {
		IData requestMessage = null;
		if (this._requestMessage != null) {
			requestMessage = this._requestMessage.getAsData();
		}
		IData responseMessage = null;
		if (this._responseMessage != null) {
			responseMessage = this._responseMessage.getAsData();
		}
		Object[][] o = {
				{ "operationName", this._operationName },
				{ "serviceName", this._serviceName != null ? this._serviceName.getFullName() : null },
				{ "originalMEPType", (this._originalMEPType != null ? this._originalMEPType.toString() : null) },
				{ "requestElement", requestMessage }, { "responseElement", responseMessage } };

		return IDataFactory.create(o);
	}

	/**
	 * Reads the same keys as setValues through a cursor. Nested messages may arrive as either
	 * Values or IData, and any other value type leaves the fresh empty message.
	 */
	public void setFromData(IData values) {
		if (values == null) {
			return;
		}

		IDataCursor ic = values.getCursor();
		if (ic.first("operationName")) {
			this._operationName = IDataUtil.getString(ic);
		}
		// A serviceName entry replaces the name even before its lookup; if the lookup fails or
		// finds no service, the previous _service is kept.
		if (ic.first("serviceName")) {
			String sName = IDataUtil.getString(ic);
			this._serviceName = NSName.create(sName);
			try {
				NSNode svc = this._namespace.getNode(this._serviceName);
				if ((svc instanceof com.wm.lang.ns.NSService))
					this._service = ((com.wm.lang.ns.NSService) svc);
			} catch (Exception localException1) {
			}
		}
		this._requestMessage = new WSReqMessage(this._namespace);
		if (ic.first("requestElement")) {
			Object f = ic.getValue();
			if ((f instanceof Values)) {
				this._requestMessage.setValues((Values) f);
			} else if ((f instanceof IData)) {
				this._requestMessage.setFromData((IData) f);
			}
		}
		this._responseMessage = new WSRespMessage(this._namespace);
		if (ic.first("responseElement")) {
			Object f = ic.getValue();
			if (f != null)
				if ((f instanceof Values)) {
					this._responseMessage.setValues((Values) f);
				} else if ((f instanceof IData)) {
					this._responseMessage.setFromData((IData) f);
				}

		}
		// Cleared for the same reason as in setValues, since both messages were just replaced.
		isXOPObjectPresentInInput = null;
		isXOPObjectPresentInOutput = null;
		// The pattern value may be any object; its string form is what gets passed to
		// MEPType.valueOf.
		if (ic.first("originalMEPType")) {
			Object mepTypeObj = ic.getValue();
			String mepTypeStr = (mepTypeObj != null) ? mepTypeObj.toString() : null;
			if (mepTypeStr != null) {
				_originalMEPType = MEPType.valueOf(mepTypeStr);
			}
		}
	}

	/**
	 * Wraps each extension of the requested kind, SOAP 1.1 or 1.2, in the matching WS wrapper and
	 * keeps list order. The type string is matched ignoring case, and an unrecognized one matches
	 * nothing.
	 */
	private static Object[] findExtensibilityElement(List extelements, String type, WSOperation op) {
		Vector<Object> objs = new Vector<Object>();

		for (int e = 0; e < extelements.size(); e++) {
			Object obj = extelements.get(e);

			if ((type.equalsIgnoreCase("SOAPBody"))
					&& ((obj instanceof SOAPBody) || (obj instanceof SOAP12Body))) {
				objs.add(new WSSOAPBody(obj));

			} else if ((type.equalsIgnoreCase("SOAPHeader"))
					&& ((obj instanceof SOAPHeader) || (obj instanceof SOAP12Header))) {
				objs.add(new WSSOAPHeader(obj));

			} else if ((type.equalsIgnoreCase("SOAPFault"))
					&& ((obj instanceof SOAPFault) || (obj instanceof SOAP12Fault))) {
				objs.add(new WSSOAPFault(obj));
			}
		}

		// The result is an empty array rather than null when nothing matches, which is why callers
		// can test for length alone.
		return objs.toArray(new Object[0]);
	}

	/**
	 * Writes this operation into a WSDL Definition. It reuses the port type's operation of the
	 * same name or creates one, lets the request, its faults and then the response add their
	 * parts, then attaches a SOAP operation extension and registers the binding operation with the
	 * binding.
	 */
	public void toDefinition(Definition definition, WSDLElement parent, WSDLElement bindingparent, NSWSDescriptor wsd,
			WSContext wsdc) throws WSDLException {
		String opname;
		int indx = -1;
		opname = getOperationName();
		// The port-type lookup below uses the full name, while the binding operation and any new
		// operation use the part after the colon, so ns:getOrder becomes getOrder.
		indx = opname.indexOf(":");
		if (indx > -1) {
			opname = opname.substring(indx + 1);
		}
		BindingOperation bindingoperation = definition.createBindingOperation();
		bindingoperation.setName(opname);

		boolean operationcreated = false;
		// A null result means the port type has no such operation yet, so a new one is created and
		// flagged for adding at the end.
		Operation operation = ((PortType) parent).getOperation(getOperationName(), null, null);
		if (operation == null) {
			operation = definition.createOperation();
			operation.setName(opname);
			operationcreated = true;
		}

		WSReqMessage req = getWSRequest();
		boolean isWSDCreatedFromISGeneratedWSDL = false;
		if (req != null) {

			// Computed from the request body before the response is written, because the
			// response's toDefinition takes this flag.
			isWSDCreatedFromISGeneratedWSDL = WSDUtil.isWSDCreatedFromISGeneratedWSDL(wsd, req.getWSBody());

			req.toDefinition(definition, operation, bindingoperation, wsd,
					((PortType) parent).getQName().getLocalPart(), wsdc);
			// Request faults are written right after the request message, each to the same
			// operation and binding operation.
			WSFault[] wsfaults = req.getFaults();
			for (int f = 0; f < wsfaults.length; f++) {
				wsfaults[f].toDefinition(definition, operation, bindingoperation, wsd, wsdc,
						((PortType) parent).getQName().getLocalPart());
			}

		}

		WSRespMessage resp = getWSResponse();
		if (resp != null) {
			// The response receives the current pattern from getMEPType, the original port-type
			// pattern, this operation and the flag computed above.
			resp.toDefinition(definition, operation, bindingoperation, wsd,
					((PortType) parent).getQName().getLocalPart(), wsdc, getMEPType(), _originalMEPType, this,
					isWSDCreatedFromISGeneratedWSDL);
		}

		// Defaults to the SOAP 1.1 binding namespace; only the exact protocol string shown
		// switches to the SOAP 1.2 namespace.
		String soapns = "http://schemas.xmlsoap.org/wsdl/soap/";

		if (wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol")) {
			soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
		}

		// The operation is marked defined before it is attached to the binding operation.
		operation.setUndefined(false);
		bindingoperation.setOperation(operation);
		WSSOAPOperation soapoperation = new WSSOAPOperation(
				wsd.createExtension(BindingOperation.class,
						new javax.xml.namespace.QName(soapns, "operation"), wsdc));

		// The SOAP operation element is also recorded in the context's list of SOAP objects,
		// besides being attached to the binding operation.
		wsdc.getSOAPObjects().add(soapoperation.getElement());
		bindingoperation.addExtensibilityElement(soapoperation.getElement());

		((Binding) bindingparent).addBindingOperation(bindingoperation);

		// Only a newly created operation is added to the port type, so a reused one is not added
		// twice.
		if (operationcreated)
			((PortType) parent).addOperation(operation);
	}

	/**
	 * Copies by a round trip through getAsData and create, so only serialized state carries over;
	 * isExpanded starts false and the XOP caches start empty. A null name keeps the original
	 * operation name.
	 */
	public WSOperation copy(String operationName) {
		IData idata = getAsData();
		WSOperation copyObj = create(idata, _namespace);
		if(operationName != null)
			copyObj.setOperationName(operationName);
		return copyObj;
	}
	
	/**
	 * A plain flag that getValues and getAsData do not store.
	 */
	private boolean isExpanded = false;

	public boolean isExpanded() {
		return isExpanded;
	}

	public void setExpanded(boolean isExpanded) {
		this.isExpanded = isExpanded;
	}

	/**
	 * Overload whose parallel flag and type lists are created here and then dropped.
	 */
	public Vector<NSRecord> getAllRecordsForOperation(NSWSDescriptor wsd) {
		return getAllRecordsForOperation(wsd, new Vector<Boolean>(), new ArrayList());
	}

	/**
	 * Collects the records describing this operation in a fixed order: the provider's request
	 * body, the response body when the operation is in-out or compatibility mode is on, request
	 * headers and faults, then response headers and faults. Each added record is closed, and
	 * exactly one entry is appended to isRpcList and recordTypeList for it, so index i of each
	 * list describes records[i].
	 */
	public Vector<NSRecord> getAllRecordsForOperation(NSWSDescriptor wsd, Vector<Boolean> isRpcList,
			List<Integer> recordTypeList) {
		WSReqMessage req = getWSRequest();
		WSRespMessage resp = getWSResponse();
		// Both bodies get getNSRecord(true) called first; its results are discarded before the
		// plain getNSRecord calls below.
		if ((req != null) && (null != req.getWSBody())) {
			req.getWSBody().getNSRecord(true);
		}
		if ((resp != null) && (null != resp.getWSBody())) {
			resp.getWSBody().getNSRecord(true);
		}
		Vector<NSRecord> records = new Vector();
		NSRecord record = null;
		int wsdType = wsd.getWSDType();
		// The request body is listed only for provider descriptors.
		if ((req != null) && (wsdType == NSWSDescriptor.TYPE_PROVIDER)) {
			WSBody body = req.getWSBody();
			if (null != body) {
				NSRecord nsr = body.getNSRecord();
				nsr.setClosed(true);
				records.add(nsr);
				recordTypeList.add(Integer.valueOf(body.getElementType()));
				// A body owned by a document type or an external schema counts as non-RPC; any
				// other owner type counts as RPC.
				if ((body.get_nsOwnerType() == WSElement.TYPE_DOCUMENT_TYPE) || (body.get_nsOwnerType() == WSElement.TYPE_EXTERNAL_SCHEMA)) {
					isRpcList.add(Boolean.FALSE);
				} else {
					isRpcList.add(Boolean.TRUE);
				}

			}

		}

		// The response body is considered only for in-out operations, or for any operation when
		// compatibility mode is on.
		if ((getMEPType() == MEPType.MEP_URI_IN_OUT) || (wsd.isCompatibilityModeEnabled())) {
			NSRecord nsr = null;
			if (resp != null) {
				WSBody body = null;
				if (wsdType == NSWSDescriptor.TYPE_PROVIDER) {
					body = resp.getWSBody();
					if (null != body)
						nsr = body.getNSRecord();
				} else {
					// For non-provider descriptors, a new empty record named after the service
					// node plus Response is created only when the port type had no output, the
					// operation now reports in-out, and WSDUtil.isWSDCreatedFromISGeneratedWSDL
					// holds.
					if (((_originalMEPType == MEPType.MEP_URI_IN_ONLY)
							|| (_originalMEPType == MEPType.MEP_URI_ROBUST_IN_ONLY))
							&& (getMEPType() == MEPType.MEP_URI_IN_OUT) && (req != null)
							&& (WSDUtil.isWSDCreatedFromISGeneratedWSDL(wsd, req.getWSBody())))
						nsr = new NSRecord(this._namespace,
								new StringBuilder().append(this._serviceName.getNodeName().toString()).append("Response")
										.toString(),
								NSField.DIM_SCALAR);
				}
				// A null record adds nothing, which keeps all three collections the same length.
				if (nsr != null) {
					nsr.setClosed(true);
					records.add(nsr);
					recordTypeList.add(Integer.valueOf(WSElement.WS_BODY));
					if (body != null) {
						if ((body.get_nsOwnerType() == WSElement.TYPE_DOCUMENT_TYPE) || (body.get_nsOwnerType() == WSElement.TYPE_EXTERNAL_SCHEMA)) {
							isRpcList.add(Boolean.FALSE);
						} else {
							isRpcList.add(Boolean.TRUE);
						}
					} else {
						// Such a created record has no body, so it is counted as RPC.
						isRpcList.add(Boolean.TRUE);
					}
				}
			}
		}

		if (req != null) {
			WSHeader[] wsheaders = req.getWSHeaders();
			for (int h = 0; h < wsheaders.length; h++) {
				// Providers take each element's own record, while other descriptors take the
				// record meant for merging into the WSDL.
				if (wsdType == NSWSDescriptor.TYPE_PROVIDER) {
					record = wsheaders[h].getNSRecord();
				} else {
					record = wsheaders[h].getNSRecordToMergeWSDL();
				}
				if (record != null) {
					record.setClosed(true);
					records.add(record);
					recordTypeList.add(Integer.valueOf(wsheaders[h].getElementType()));
					// Headers and faults are always counted as RPC, whatever their owner type.
					isRpcList.add(Boolean.TRUE);
				}
			}

			WSFault[] wsfaultsReq = req.getFaults();
			for (int f = 0; f < wsfaultsReq.length; f++) {
				if (wsdType == NSWSDescriptor.TYPE_PROVIDER) {
					record = wsfaultsReq[f].getNSRecord();
				} else {
					record = wsfaultsReq[f].getNSRecordToMergeWSDL();
				}
				if (null != record) {
					record.setClosed(true);
					records.add(record);
					recordTypeList.add(Integer.valueOf(wsfaultsReq[f].getElementType()));
					isRpcList.add(Boolean.TRUE);
				}

			}

		}

		if (resp != null) {
			// Response headers follow the same in-out or compatibility rule as the response body.
			if ((getMEPType() == MEPType.MEP_URI_IN_OUT) || (wsd.isCompatibilityModeEnabled())) {
				WSHeader[] wsheadersResp = resp.getWSHeaders();
				for (int h = 0; h < wsheadersResp.length; h++) {
					if (wsdType == NSWSDescriptor.TYPE_PROVIDER) {
						record = wsheadersResp[h].getNSRecord();
					} else
						record = wsheadersResp[h].getNSRecordToMergeWSDL();
					if (record != null) {
						record.setClosed(true);
						records.add(record);
						recordTypeList.add(Integer.valueOf(wsheadersResp[h].getElementType()));

						isRpcList.add(Boolean.TRUE);
					}
				}
			}

			// Response faults are skipped only for pure in-only operations with compatibility mode
			// off, so robust in-only operations keep them.
			if ((getMEPType() != MEPType.MEP_URI_IN_ONLY) || (wsd.isCompatibilityModeEnabled())) {
				WSFault[] wsfaults = resp.getFaults();
				for (int f = 0; f < wsfaults.length; f++) {
					if (wsdType == NSWSDescriptor.TYPE_PROVIDER) {
						record = wsfaults[f].getNSRecord();
					} else
						record = wsfaults[f].getNSRecordToMergeWSDL();
					if (null != record) {
						record.setClosed(true);
						records.add(record);
						recordTypeList.add(Integer.valueOf(wsfaults[f].getElementType()));
						isRpcList.add(Boolean.TRUE);
					}

				}

			}

		}

		return records;
	}

	/**
	 * Names a header or fault record after its message. The name is the message's local name alone
	 * when no parts are given or the given parts cover every message part; otherwise each given
	 * part is appended with an underscore. Example: for message Hdr with parts a and b, parts {a}
	 * give Hdr_a and parts {a, b} give Hdr.
	 */
	private static String obtainRecordName(Message msg, String[] parts) {
		StringBuffer recordNameBuffer = new StringBuffer(16);

		recordNameBuffer.append(msg.getQName().getLocalPart());

		Map partsFromMsgMap = msg.getParts();

		boolean allPartFromMsgIncluded = true;
		Iterator partsFromMsgIter = partsFromMsgMap.values().iterator();

		// A message with no parts, paired with a non-empty part list, leaves the flag false, so
		// the given parts are appended.
		if ((null != parts) && (parts.length > 0)) {
			allPartFromMsgIncluded = false;

			Part partFromMsg;
			while (partsFromMsgIter.hasNext()) {
				partFromMsg = (Part) partsFromMsgIter.next();
				// The flag is reset for each message part and set true only if that part appears
				// in the list; the first message part not found ends the scan.
				allPartFromMsgIncluded = false;
				for (String part : parts) {
					if (partFromMsg.getName().equals(part)) {
						allPartFromMsgIncluded = true;
						break;
					}
				}

				if (!allPartFromMsgIncluded) {
					break;
				}
			}
		}

		// Parts are appended in the order the caller gave them, not in message order.
		if ((!allPartFromMsgIncluded) && (null != parts) && (parts.length > 0)) {
			for (String part : parts) {
				recordNameBuffer.append('_').append(part);
			}
		}

		// The assembled name goes through wsdl2isname, so callers get the converted form.
		return NSWSDescriptor.wsdl2isname(recordNameBuffer.toString());
	}

	/**
	 * A null, blank or unlisted use throws INVALID_USE_IN_OPERATION_EXCEPTION naming the operation
	 * and the binding, or an empty binding name when the binding QName is null.
	 */
	private static void validateUse(String use, String opName, javax.xml.namespace.QName bindingQName)
			throws WSInvalidWSDLException {
		boolean isValid = false;

		// The first check rejects null or blank values; the second accepts only exact matches with
		// validUse.
		if ((null != use) && (!"".equals(use.trim()))) {
			isValid = true;
		}

		if (isValid) {
			isValid = false;

			for (String tempUse : validUse) {
				if (use.equals(tempUse)) {
					isValid = true;
					break;
				}
			}
		}

		if (!isValid) {
			String bindingName = bindingQName != null ? bindingQName.toString() : "";
			throw new WSInvalidWSDLException(NSWebsvcExceptionBundle.class.getName(),
					NSWebsvcExceptionBundle.INVALID_USE_IN_OPERATION_EXCEPTION,
					new Object[] { opName, bindingName });
		}
	}

	/**
	 * Starts from in-out. The result is in-only when the response has no output, no faults and no
	 * headers, and robust in-only when faults are its only content. Example: no output but one
	 * populated response header still gives in-out.
	 */
	public MEPType getMEPType() {
		MEPType mepType = MEPType.MEP_URI_IN_OUT;

		boolean isOutputPresent = isOutputPresent();
		boolean isFaultPresent = isFaultPresent();
		boolean isHeaderPresent = isHeaderPresent();

		// A header on its own keeps in-out, because neither narrower branch allows headers.
		if ((!isOutputPresent) && (!isFaultPresent) && (!isHeaderPresent)) {
			mepType = MEPType.MEP_URI_IN_ONLY;
		} else if ((!isOutputPresent) && (isFaultPresent) && (!isHeaderPresent)) {
			mepType = MEPType.MEP_URI_ROBUST_IN_ONLY;
		}

		return mepType;
	}

	/**
	 * A response fault counts if its record exists and either was added by the client or has at
	 * least one field; faults without a record are ignored.
	 */
	private boolean isFaultPresent() {
		boolean isFaultPresent = false;

		if (_responseMessage != null) {
			WSFault[] wsFaults = _responseMessage.getFaults();

			if ((wsFaults != null) && (wsFaults.length > 0)) {
				for (WSFault fault : wsFaults) {
					NSRecord nsRecord = fault.getNSRecord();

					if (nsRecord != null) {
						if (fault.isAddedByClient()) {
							isFaultPresent = true;
							break;
						}

						NSField[] nsFields = nsRecord.getFields();

						if ((nsFields != null) && (nsFields.length > 0)) {
							isFaultPresent = true;
							break;
						}

					}

				}

			}

		}

		return isFaultPresent;
	}

	/**
	 * Same rule as isFaultPresent, applied to the response headers.
	 */
	private boolean isHeaderPresent() {
		boolean isHeaderPresent = false;

		if (_responseMessage != null) {
			WSHeader[] wsHeaders = _responseMessage.getWSHeaders();

			if ((wsHeaders != null) && (wsHeaders.length > 0)) {
				for (WSHeader header : wsHeaders) {
					NSRecord nsRecord = header.getNSRecord();

					if (nsRecord != null) {
						if (header.isAddedByClient()) {
							isHeaderPresent = true;
							break;
						}

						NSField[] nsFields = nsRecord.getFields();

						if ((nsFields != null) && (nsFields.length > 0)) {
							isHeaderPresent = true;
							break;
						}

					}

				}

			}

		}

		return isHeaderPresent;
	}

	/**
	 * With no original pattern, output exists if the response body is owned by an external schema
	 * or its record has at least one field. With an original pattern, only in-out counts as
	 * output, whatever the body holds.
	 */
	private boolean isOutputPresent() {
		boolean isOutputPresent = false;

		if (_responseMessage != null) {
			if (_originalMEPType == null) {
				WSBody wsBody = _responseMessage.getWSBody();

				if (wsBody != null) {
					// External-schema bodies count as output without their record being inspected.
					if (wsBody.get_nsOwnerType() == WSElement.TYPE_EXTERNAL_SCHEMA) {
						isOutputPresent = true;
					} else {
						NSRecord nsRecord = wsBody.getNSRecord();

						if (nsRecord != null) {
							NSField[] nsFields = nsRecord.getFields();

							if ((nsFields != null) && (nsFields.length > 0)) {
								isOutputPresent = true;
							}

						}

					}

				}

			}

			else if (_originalMEPType.equals(MEPType.MEP_URI_IN_OUT)) {
				isOutputPresent = true;
			}

		}

		return isOutputPresent;
	}

	/**
	 * True when either direction holds an XOP field; the request side is checked and cached first.
	 */
	public boolean isXOPObjectPresent() {
		return (isXOPObjectPresent(true)) || (isXOPObjectPresent(false));
	}

	/**
	 * Computes each direction once and caches the answer. Only setValues and setFromData clear the
	 * cache, so later edits to the messages are not reflected.
	 */
	public boolean isXOPObjectPresent(boolean inRequest) {
		if (inRequest) {
			if (isXOPObjectPresentInInput == null) {
				isXOPObjectPresentInInput = checkForXOPObject(true);
			}

			return isXOPObjectPresentInInput.booleanValue();
		}
		if (isXOPObjectPresentInOutput == null) {
			isXOPObjectPresentInOutput = checkForXOPObject(false);
		}

		return isXOPObjectPresentInOutput.booleanValue();
	}

	/**
	 * Gathers the body, header and fault records of the chosen direction and searches them in that
	 * order. One visited list is shared across the searches, so a record reachable from two places
	 * is searched once.
	 */
	private boolean checkForXOPObject(boolean inRequest) {
		WSHeader[] wsHeaders = null;
		WSFault[] wsFaults = null;
		List<NSRecord> nsRecordList = new ArrayList();

		if (inRequest) {
			nsRecordList.add(_requestMessage.getWSBody().getNSRecord());

			wsHeaders = _requestMessage.getWSHeaders();

			if ((wsHeaders != null) && (wsHeaders.length > 0)) {
				for (WSHeader header : wsHeaders) {
					nsRecordList.add(header.getNSRecord());
				}

			}

			wsFaults = _requestMessage.getFaults();

			if ((wsFaults != null) && (wsFaults.length > 0)) {
				for (WSFault fault : wsFaults) {
					nsRecordList.add(fault.getNSRecord());
				}

			}

		} else if (_responseMessage != null) {
			nsRecordList.add(_responseMessage.getWSBody().getNSRecord());

			wsHeaders = _responseMessage.getWSHeaders();

			if ((wsHeaders != null) && (wsHeaders.length > 0)) {
				for (WSHeader header : wsHeaders) {
					nsRecordList.add(header.getNSRecord());
				}

			}

			wsFaults = _responseMessage.getFaults();

			if ((wsFaults != null) && (wsFaults.length > 0)) {
				for (WSFault fault : wsFaults) {
					nsRecordList.add(fault.getNSRecord());
				}

			}

		}

		// Shared across all records of this direction, which also keeps the recursion below from
		// looping on self-referencing records.
		List<NSName> visitedRecords = new ArrayList();

		Iterator<NSRecord> iter = nsRecordList.iterator();
		while (iter.hasNext()) {
			if (isXOPObject(iter.next(), visitedRecords)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Depth-first search over a record's fields. It returns true at the first object field whose
	 * Java wrapper type is 13, or at the first nested record or reference whose search does.
	 */
	private boolean isXOPObject(NSRecord nsRecord, List<NSName> visitedRecords) {
		NSName nsn = nsRecord.getNSName();

		if (nsn != null) {
			// A record seen before returns false, so cycles end and shared records are not
			// searched twice.
			if (visitedRecords.contains(nsn)) {
				return false;
			}

			// A reference is recorded under its target's name, so reaching that target directly
			// later is treated as already visited.
			if ((nsRecord instanceof NSRecordRef))
				visitedRecords.add(((NSRecordRef) nsRecord).getNSRecord().getNSName());
			else {
				visitedRecords.add(nsn);
			}
		}

		// Records without a name are never marked as visited, but their fields are still searched.
		NSField[] fields = nsRecord.getFields();
		if ((fields != null) && (fields.length > 0)) {
			for (NSField field : fields) {
				if (field != null) {
					if (field.getType() == NSField.FIELD_RECORD) {
						if (isXOPObject((NSRecord) field, visitedRecords)) {
							return true;
						}
					} else if (field.getType() == NSField.FIELD_RECORDREF) {
						if (isXOPObject(((NSRecordRef) field).getNSRecord(), visitedRecords)) {
							return true;
						}
					} else if ((field.getType() == NSField.FIELD_OBJECT) && (field.getJavaWrapperType() == 13)) {
						// Any matching object field ends the search at once, skipping the
						// remaining fields.
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Null unless the operation came from a WSDL or from data that held a pattern.
	 */
	public MEPType getOriginalMEPType() {
		return _originalMEPType;
	}
	
	//return the Response of a Connector associated with this connectorServiceName
	public static NSName resolveResponseServiceName(NSName connectorServiceName){
		// Example: connector a.b.connectors:getX resolves to a.b.responseServices:getX_Response.
		return NSName.create(resolveResponseServicesFolderName(resolveRootFolderName(connectorServiceName)), connectorServiceName.getNodeName().toString() + RESPONSE_SERVICE_NAME_SUFFIX);
	}
	
	//return the generic fault response service for this connectorServiceName
	public static NSName resolveGenericFaultServiceName(NSName connectorServiceName){
		// Example: connector a.b.connectors:getX resolves to
		// a.b.responseServices:genericFault_Response.
		return NSName.create(resolveResponseServicesFolderName(resolveRootFolderName(connectorServiceName)), GENERIC_FAULT_SERVICE_NAME);
	}
	
	//return the generic fault response service for the WSD
	public static NSName resolveGenericFaultServiceName(NSWSDescriptor wsd){
		// Example: descriptor a.b:myWSD gives the root a.b.myWSD_ and the service
		// a.b.myWSD_.responseServices:genericFault_Response.
		String wsdName = wsd.getNSName().getFullName();
		wsdName = wsdName.replaceAll(":", ".");
		wsdName = wsdName + "_" ;
		return NSName.create(resolveResponseServicesFolderName(wsdName), GENERIC_FAULT_SERVICE_NAME);
	}
	
	/**
	 * Drops the last folder segment of the service's interface. An interface with no dot, or with
	 * only a leading dot, is returned whole, so top stays top.
	 */
	private static String resolveRootFolderName(NSName connectorServiceName){
		String responseServicesFolder = connectorServiceName.getInterfaceName().toString();
		int index = responseServicesFolder.lastIndexOf(".");
		
		if(index > 0){
			responseServicesFolder = responseServicesFolder.substring(0, index);
		}
		
		return responseServicesFolder;
	}
	
	/**
	 * Appends the responseServices segment after a dot, so root a.b becomes a.b.responseServices.
	 */
	private static String resolveResponseServicesFolderName(String rootFolderName){
		return rootFolderName + "." + RESPONSE_SERVICES_FOLDER;
	}
	
}
