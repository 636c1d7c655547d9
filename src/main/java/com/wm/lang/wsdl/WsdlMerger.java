/*
 * Merges an internally generated WSDL definition into a user-supplied external WSDL, and rewrites
 * the import locations of the external WSDL and schema sources that a web service descriptor
 * holds. mergeWSDL first collects every external definition reachable from the root, then chooses
 * between two modes: merging the internal messages and types directly into the external documents,
 * or attaching the internal definition as an import. It then moves header and fault details into
 * the matching external bindings and portTypes, replaces the external services with the internal
 * service, and adjusts SOAP/JMS and addressing extensibility elements and wsaw:Action attributes.
 * The static half runs updateLocationURIs first, which gives every external source a location URI
 * built from the service name. It then runs convertRelativeURIs on each wrapped source, which
 * repoints import, include and redefine attributes at those new URIs and reserializes any document
 * that changed.
 */
package com.wm.lang.wsdl;

import com.wm.dom.AttributeNamedNodeMap;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.websvc.WSAddressingConstants;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSFault;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.XqlQuery;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.URIParser;
import com.wm.util.Values;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.OperationType;
import javax.wsdl.Output;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.WSDLElement;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Instances keep only the debug flag, so the merge state lives in the javax.wsdl Definition
 * objects passed in. Both the external definitions and the internal definition are modified in
 * place: internal header elements, faults and ports are re-pointed and then attached to external
 * objects.
 */
public class WsdlMerger {
    
    /**
     * Read once per instance from a system property, defaulting to false. It only controls the
     * console message printed when the internal definition has no messages.
     */
    private boolean debug = Boolean.valueOf(System.getProperty("watt.server.WSDL.debug", "false")).booleanValue();

    /**
     * SOAP/JMS binding elements are recognised by exact string equality with this namespace URI,
     * trailing slash included, against the element type's namespace.
     */
    private static final String SOAPJMSNS = "http://www.w3.org/2010/soapjms/";
    /**
     * Used as the local part of the internal definition's QName in import mode, and as the query
     * value in its import location URI.
     */
    private static final String HEADERS_AND_FAULTS = "HeadersAndFaults";
    
    public WsdlMerger() {
    }

    /**
     * The caller's definitions are changed in place and nothing is returned. The internal
     * definition is also altered: its header elements and faults are rebound to copied messages,
     * and in import mode its services, bindings and portTypes are cleared. The external root and
     * all definitions collected from it end up holding references to internal objects.
     */
    public void mergeWSDL(Definition internalWSDLDefinition, Definition externalWSDLDefinition, 
                          NSWSDescriptor wsd) throws Exception {

        List<Definition> externalWSDLDefinitions = new ArrayList<Definition>();
        // Fills the list starting from the external root. The list size decides below whether the
        // internal definition is merged into one document or imported by several.
        JavaxWSDLUtils.collectAllDefinitions(externalWSDLDefinition, externalWSDLDefinitions);
        
        // With several external definitions the internal definition is imported instead of merged
        boolean generateImportForInternalDefinition = false;
        String internalImportLocationURI = null;
        // Import mode is used only when the descriptor holds external WSDL sources and more than
        // one external definition was collected. A single external definition always receives the
        // internal content directly.
        if ( wsd.getExternalWSDLSources() != null && externalWSDLDefinitions.size() > 1 ) {
            generateImportForInternalDefinition = true;
            NSName wsdName = wsd.getNSName(); 
            // For an interface name pkg.folder and a node name myService this gives
            // pkg.folder.myService?wsdl=HeadersAndFaults. This relative URI is later resolved
            // against the external root's base URI and written into every generated import.
            internalImportLocationURI = wsdName.getInterfaceName().toString() + "."
                                        + wsd.getNSName().getNodeName().toString()
                                        + "?wsdl=" + HEADERS_AND_FAULTS;
        }
        
        // Holds the document base URIs of the external definitions that already received the
        // internal import. addInternalDefinitionImportToExternalDefinition uses it to add at most
        // one import per document, however many headers or faults trigger it.
        List<String> updatedExternalDefinitions = new ArrayList<String>(externalWSDLDefinitions.size());

        /*  
        Step 1. Check for messages in the internal wsdl. 
        If found then check for binding. If binding are found then
          1.1 add binding header/fault extensions 
          1.2 add internal <types> to external wsdl
          1.3 add internal <message> to external wsdl
          1.4 add internal <portType> input/output/faults to external wsdl 
         */

        Map internalMessages = internalWSDLDefinition.getMessages();
        // Having internal messages is the only trigger for header/fault merging and for the
        // namespace copy at the end. An internal definition without messages leaves external
        // bindings, portTypes and types untouched by these steps.
        if (internalMessages != null && !internalMessages.isEmpty()) {
            // Moves SOAP header elements, binding faults and portType faults, inputs and outputs
            // into the external bindings and portTypes that match by local name. In merge mode it
            // also copies the referenced messages.
            updateWithHeaderAndFaultDetails(internalWSDLDefinition, 
                                            externalWSDLDefinitions, 
                                            internalImportLocationURI, 
                                            updatedExternalDefinitions, wsd,
                                            generateImportForInternalDefinition);

            // Add the internal type elements to the external definition
            if (!generateImportForInternalDefinition) {
                // Types are merged only into the external root definition, not into the other
                // collected definitions. In import mode the types stay in the internal definition
                // and are reached through the import.
                Types internalTypes = internalWSDLDefinition.getTypes();
                Types externalTypes = externalWSDLDefinition.getTypes();
                if (internalTypes != null) {
                    if (externalTypes == null) {
                        // With no external types section, the internal Types object itself is
                        // attached rather than its schemas being copied.
                        externalWSDLDefinition.setTypes(internalTypes);
                    } else {
                        if (internalTypes != null) {
                            List<ExtensibilityElement> internalSchemaElements = 
                                internalTypes.getExtensibilityElements();
                            for (ExtensibilityElement internalSchemaElement: internalSchemaElements) {
                                // TODO check that the external WSDL did not already include this schema 
                                externalTypes.addExtensibilityElement(internalSchemaElement); 
                            }
                        }
                    }
                }
            } 
        } else {
           if (debug) {
              System.out.println("WsdlMerger :  No new header/fault added; no megring done for header/fault.");
           }
        }
        

        /* 
         * Step 2. The internal service replaces the services of the external definitions.
         */
        if (wsd.getWSDType() == NSWSDescriptor.TYPE_WSDL_FIRST) {
            // Runs only for WSDL-first descriptors. The internal service replaces every external
            // service, and its ports are rebound to the external bindings.
            updateServices(internalWSDLDefinition, externalWSDLDefinitions, wsd);
            
            /*
             * Step 3. Iterate all the external Bindings and remove its SOAPJMS 
             * extensibility elements. Then copy the internal SOAPJMS 
             * extensibility elements to the matching external bindings
             */
            Map allInternalBindingsMap = internalWSDLDefinition.getBindings(); 
            // For each external definition, every SOAP/JMS element is first stripped from all its
            // bindings. SOAP/JMS elements of the matching internal bindings are then copied in, so
            // the result carries only the internal transport settings.
            for (Definition externalDefinition : externalWSDLDefinitions) {
                Map externalBindingsMap = externalDefinition.getBindings();
                if (externalBindingsMap != null && !externalBindingsMap.isEmpty()) {
                    Collection<javax.wsdl.Binding> externalBindings = externalBindingsMap.values(); 
                    for (javax.wsdl.Binding externalBinding: externalBindings) {
                        List<ExtensibilityElement> externalBindingExtensibilityElements = 
                            externalBinding.getExtensibilityElements(); 
                        if (externalBindingExtensibilityElements != null && !externalBindingExtensibilityElements.isEmpty()) {
                            // Removal is deferred until after the scan so that the list being
                            // iterated is not modified during the scan.
                            List<ExtensibilityElement> toBeRemovedExternalBindingExtensibilityElements = 
                                new ArrayList<ExtensibilityElement>(externalBindingExtensibilityElements.size());
                            for (ExtensibilityElement externalBindingExtensibilityElement: externalBindingExtensibilityElements) {
                                if (SOAPJMSNS.equals(externalBindingExtensibilityElement.getElementType().getNamespaceURI())) { 
                                    toBeRemovedExternalBindingExtensibilityElements.add(externalBindingExtensibilityElement); 
                                }
                            }
                            for (ExtensibilityElement removeElement: toBeRemovedExternalBindingExtensibilityElements) {
                                externalBinding.removeExtensibilityElement(removeElement);
                            }
                        }
                    }
                    
                    if (allInternalBindingsMap != null && !allInternalBindingsMap.isEmpty()) {
                        Collection<javax.wsdl.Binding> internalBindings = allInternalBindingsMap.values();
                        for (javax.wsdl.Binding internalBinding: internalBindings) {
                            // The lookup searches all external definitions by local name. The
                            // containsValue check limits the copy to a binding owned by the
                            // definition currently being processed, so each internal binding's
                            // SOAP/JMS elements are added once, when the loop reaches the
                            // definition that holds the match.
                            javax.wsdl.Binding externalBinding = JavaxWSDLUtils.
                                findBindingByLocalName(internalBinding.getQName().getLocalPart(), externalWSDLDefinitions);
                            if (externalBinding != null && externalBindingsMap.containsValue(externalBinding)) {
                                List<ExtensibilityElement> internalBindingExtensibilityElements = internalBinding.getExtensibilityElements(); 
                                if (internalBindingExtensibilityElements != null && !internalBindingExtensibilityElements.isEmpty()) {
                                    for (ExtensibilityElement internalBindingExtensibilityElement: internalBindingExtensibilityElements) {
                                        if (SOAPJMSNS.equals(internalBindingExtensibilityElement.getElementType().getNamespaceURI())) { 
                                            externalBinding.addExtensibilityElement(internalBindingExtensibilityElement);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                
                // Called for each external definition inside the WSDL-first branch. It re-checks
                // the WSDL-first type and only acts when the user attached an addressing policy.
                updateWSAAction(wsd, externalDefinition);
            } 
        } 

        /* Step 4. When policies are attached, remove the addressing 
         * extensibility elements from all the external Bindings
         */
        if (wsd.getWSDType() == NSWSDescriptor.TYPE_WSDL_FIRST ||
            wsd.getWSDType() == NSWSDescriptor.TYPE_CONSUMER) { 
            // Applies to WSDL-first and consumer descriptors alike. When the descriptor has no
            // policy IDs, the condition below never holds and no binding loses its addressing
            // elements.
            for (Definition externalDefinition : externalWSDLDefinitions) {
                Map externalBindingsMap = externalDefinition.getBindings();
                if (externalBindingsMap != null && !externalBindingsMap.isEmpty()) {
                    Collection<javax.wsdl.Binding> externalBindings = externalBindingsMap.values(); 
                    for (javax.wsdl.Binding externalBinding: externalBindings) {
                        List<ExtensibilityElement> externalBindingExtensibilityElements = 
                            externalBinding.getExtensibilityElements(); 
                        if (externalBindingExtensibilityElements != null && !externalBindingExtensibilityElements.isEmpty()) {
                            List<ExtensibilityElement> toBeRemovedExternalBindingExtensibilityElements = 
                                new ArrayList<ExtensibilityElement>(externalBindingExtensibilityElements.size());
                            for (ExtensibilityElement externalBindingExtensibilityElement: externalBindingExtensibilityElements) {
                                // An element is removed only when the descriptor has at least one
                                // policy ID and treats the element's namespace as an addressing
                                // namespace. Elements from every other namespace stay on the
                                // binding.
                                String[] policyIDs = wsd.getPolicyIds();
                                if ((policyIDs != null) && (policyIDs.length > 0) && 
                                    (wsd.isAddressingNamespaceURI(externalBindingExtensibilityElement.getElementType().getNamespaceURI()))){
                                    toBeRemovedExternalBindingExtensibilityElements.add(externalBindingExtensibilityElement); 
                                } //end if policyIds
                            } //end for
                            for (ExtensibilityElement removeElement: toBeRemovedExternalBindingExtensibilityElements) {
                                externalBinding.removeExtensibilityElement(removeElement);
                            } //end for
                        } //end if externalBindingExtensibilityElements != null...
                    } //end for externalBindings
                } //end if externalBindingsMap != null
            } //end for externalDefinitions
        } //end if wsdType
        
        // Copy the internal namespace declarations to every external definition
        if (internalMessages != null && !internalMessages.isEmpty()) {
            // Every internal prefix/namespace pair is offered to each external definition,
            // imported ones included. addNamespace skips namespaces already declared there and
            // renames prefixes that clash, so existing declarations are never overwritten.
            Set<Map.Entry<String, String>> internalWSDLNamespaces = internalWSDLDefinition.getNamespaces().entrySet();
            for (Definition oneExternalDefinition: externalWSDLDefinitions) {
                for (Map.Entry<String, String> oneInternalNamespaceEntry: internalWSDLNamespaces) {
                    String internalPrefix = oneInternalNamespaceEntry.getKey();
                    String internalNamespace = oneInternalNamespaceEntry.getValue();
                    addNamespace(internalPrefix, internalNamespace, oneExternalDefinition);
                }
            }
            
            // In import mode the internal definition is reduced to what the import should expose.
            // It is renamed to {targetNamespace}HeadersAndFaults, and its base URI becomes the
            // relative import URI resolved against the external root's base URI; for example, a
            // base of dir/root.wsdl gives dir/pkg.svc?wsdl=HeadersAndFaults.
            if (generateImportForInternalDefinition) {
                internalWSDLDefinition.getServices().clear();
                internalWSDLDefinition.getBindings().clear();
                internalWSDLDefinition.getPortTypes().clear();
                
                internalWSDLDefinition.setQName(new QName(internalWSDLDefinition.getTargetNamespace(), 
                                                          HEADERS_AND_FAULTS));
                internalWSDLDefinition.setDocumentBaseURI(URIParser.getURL(externalWSDLDefinition.getDocumentBaseURI(), 
                                                                           internalImportLocationURI).toString());
                // Outside compatibility mode the external root also gets the import. The call
                // returns immediately if header or fault processing already imported into the
                // root.
                if (!wsd.isCompatibilityModeEnabled()) {
                    // Add internal wsdl import in external wsdl
                    addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                                    externalWSDLDefinition, 
                                                                    internalImportLocationURI,
                                                                    updatedExternalDefinitions);
                }
            }
        }
     }

    /**
     * Runs only for WSDL-first descriptors with a user-attached addressing policy. Each portType
     * operation whose name matches a descriptor operation gets its input, output and each named
     * fault re-stamped with the descriptor's actions. Operations unknown to the descriptor keep
     * their attributes.
     */
    private void updateWSAAction(NSWSDescriptor wsd,
                                 Definition externalDefinition) {
        if (wsd.getWSDType() == NSWSDescriptor.TYPE_WSDL_FIRST && wsd.isAddressingPolicyAttachedByUser()) {
            Map<Object, PortType> portTypes = externalDefinition.getPortTypes();
            if (portTypes != null && !portTypes.isEmpty()) {
                Collection<PortType> portTypeValues = portTypes.values();
                for (PortType portType : portTypeValues) {
                    List<javax.wsdl.Operation> operations = portType.getOperations();
                    if (operations != null && !operations.isEmpty()) {
                        for (javax.wsdl.Operation externalPortTypeOperation : operations) {
                            // The match is by operation name alone. Operations with the same name
                            // in different portTypes of this definition all take the same
                            // descriptor operation's actions.
                            WSOperation wsdOperation = wsd.getOperation(externalPortTypeOperation.getName());
                            if (wsdOperation == null) {
                                continue;
                            }
                            
                            //wsa:Action in request message
                            if (wsdOperation.getWSRequest() != null && wsdOperation.getWSRequest().getWSBody() != null && 
                                wsdOperation.getWSRequest().getWSBody().getAction() != null) {
                                // The input's action is replaced only when the descriptor's
                                // request body carries one. Otherwise the existing action
                                // attributes of the input are left as they are.
                                WSDLElement externalElement = externalPortTypeOperation.getInput();
                                updateWSAAction(externalDefinition, wsd, externalElement,
                                                wsdOperation.getWSRequest().getWSBody().getAction());
                            }
                            
                            //wsa:Action in response message
                            if (wsdOperation.getWSResponse() != null) {
                                if (wsdOperation.getWSResponse().getWSBody() != null && wsdOperation.getWSResponse().getWSBody().getAction() != null) {
                                    WSDLElement externalElement = externalPortTypeOperation.getOutput();
                                    updateWSAAction(externalDefinition, wsd, externalElement, wsdOperation.getWSResponse().getWSBody().getAction());
                                }
                                
                                //wsa:Action in fault message
                                WSFault[] wsdFaults = wsdOperation.getWSResponse().getFaults();
                                if (wsdFaults != null && wsdFaults.length > 0) {
                                    for (WSFault wsdFault : wsdFaults) {
                                        // The lookup is by the descriptor's fault name. A portType
                                        // operation without that fault yields null, which the
                                        // helper ignores.
                                        WSDLElement externalElement = externalPortTypeOperation.getFault(wsdFault.getName());
                                        updateWSAAction(externalDefinition, wsd, externalElement, wsdFault.getAction());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Clears the four action attribute variants (final, WSDL binding, metadata and submission), so
     * an element carries exactly one action afterwards. It then writes the descriptor's action
     * under the descriptor's WSA WSDL namespace and declares that namespace on the definition so
     * the prefix resolves when the document is written. A null element is skipped entirely.
     */
    private void updateWSAAction(Definition externalDefinition, NSWSDescriptor wsd, WSDLElement externalElement, String action) {
        if (externalElement != null) {
            //Remove default action values
            externalElement.setExtensionAttribute(WSAddressingConstants.WSA_ACTION_FINAL, null);
            externalElement.setExtensionAttribute(WSAddressingConstants.WSA_WSDL_ACTION_FINAL, null);
            externalElement.setExtensionAttribute(WSAddressingConstants.WSA_METADATA_ACTION_FINAL, null);
            externalElement.setExtensionAttribute(WSAddressingConstants.WSA_ACTION_SUBMISSION, null);
            
            //Add new wsaw:Action value
            String prefix = JavaxWSDLUtils.getPrefixForNamespaceURI(externalDefinition, wsd.getWSA_WSDL_NamespaceURI(), "wsaw");
            QName actionQName = new QName(wsd.getWSA_WSDL_NamespaceURI(), "Action", prefix);
            externalElement.setExtensionAttribute(actionQName, action);
            externalDefinition.addNamespace(prefix, wsd.getWSA_WSDL_NamespaceURI());
        }
    }

    // Declares the namespace in the definition if missing, picking a prefix that is not yet in use
    private void addNamespace(String prefix, String namespace, Definition definition) {
        
        // If the namespace is already bound to any prefix in the definition, nothing is added,
        // even when the suggested prefix differs.
        String externalPrefix = definition.getPrefix(namespace);
        if (externalPrefix == null) {
            String basePrefix = prefix;
            // An empty or null suggested prefix, such as the empty prefix of a QName built without
            // one, is replaced by HDR, so a copied namespace never becomes the default namespace.
            if (Strings.isEmpty(basePrefix)) {
                basePrefix = "HDR";                
            }
            String mungedPrefix = basePrefix;
            int i=1;
            // Appends 1, 2, … until the prefix is free. For base tns with tns and tns1 already
            // bound, the loop tries tns1 and then tns2, and declares tns2.
            while (definition.getNamespace(mungedPrefix) != null) {
              mungedPrefix = basePrefix + i;
              i++;
            }
            definition.addNamespace(mungedPrefix, namespace);
        }
    }
    
    /**
     * Matches each internal binding to an external binding by local name across all external
     * definitions, then each internal binding operation to the first external operation with the
     * same name. For every match it moves input and output headers, binding faults, portType
     * faults and missing portType inputs/outputs. An import of the internal definition is added
     * wherever something from it was attached in import mode.
     */
    private void updateWithHeaderAndFaultDetails(Definition internalWSDLDefinition, 
                                                 List<Definition> externalWSDLDefinitions,
                                                 String internalImportLocationURI,
                                                 List<String> updatedExternalDefinitions,
                                                 NSWSDescriptor wsd,
                                                 boolean generateImportForInternalDefinition) 
    throws Exception {

        Map allInternalBindings = internalWSDLDefinition.getBindings();
        if ( allInternalBindings != null && !allInternalBindings.isEmpty() ) {
            Collection<javax.wsdl.Binding> allInternalBindingValues = allInternalBindings.values();
            for (javax.wsdl.Binding internalBinding: allInternalBindingValues) {
                // Internal bindings with no external counterpart of the same local name are
                // skipped entirely.
                javax.wsdl.Binding externalBinding = JavaxWSDLUtils.findBindingByLocalName(internalBinding.getQName().getLocalPart(), externalWSDLDefinitions);
                if (externalBinding == null) { 
                    continue;
                }
                // 2 looks up a binding
                Definition externalDefinition = JavaxWSDLUtils.findContainingDefinition(externalBinding.getQName(), JavaxWSDLUtils.ELEMENT_BINDING, externalWSDLDefinitions);
                List<BindingOperation> internalBindingOperations = internalBinding.getBindingOperations();
                for (BindingOperation internalBindingOperation: internalBindingOperations) {
                    // Operations are matched by name only, and the first external match wins, so
                    // overloaded operations are not distinguished.
                    List<BindingOperation> externalBindingOperations = externalBinding.getBindingOperations();
                    BindingOperation externalBindingOperation = null;
                    if (externalBindingOperations != null && !externalBindingOperations.isEmpty()) {
                       for (BindingOperation oneExternalBindingOperation: externalBindingOperations) {
                           if (internalBindingOperation.getName().equals(oneExternalBindingOperation.getName())) {
                               externalBindingOperation = oneExternalBindingOperation;
                               break;
                           }
                       }
                    }
                    if (externalBindingOperation == null) { 
                        continue;
                    }
                    // These flags record whether the external binding input was created here and
                    // whether any header went into it. They decide whether the new input is kept
                    // and whether the portType input is copied further down.
                    boolean isExternalBindingInputCreated = false; 
                    boolean isExternalBindingInputHeaderAdded = false;
                    BindingInput internalBindingInput = internalBindingOperation.getBindingInput();
                    // An internal input whose only element is a SOAP body changes nothing when the
                    // external input exists. When the input was created here it is removed again
                    // at 414.
                    if (internalBindingInput != null && internalBindingInput.getExtensibilityElements() != null) {
                        List internalBindingInputExtensibilityElements = internalBindingInput.getExtensibilityElements();

                        if (internalBindingInputExtensibilityElements != null && 
                            !internalBindingInputExtensibilityElements.isEmpty()) {
                            BindingInput externalBindingInput = externalBindingOperation.getBindingInput();
                            // TODO This is work around until multiple soap:body is correctly handled.
                            ExtensibilityElement soapBody = null;
                            // An external operation without a binding input gets a fresh one so
                            // that headers have somewhere to go. It is undone below if no header
                            // is added.
                            if (externalBindingInput == null) {
                                externalBindingInput = externalDefinition.createBindingInput();
                                externalBindingOperation.setBindingInput(externalBindingInput);
                                isExternalBindingInputCreated = true;
                            }
                            for (Object internalBindingInputExtensibilityElement: internalBindingInputExtensibilityElements) {
                                if (internalBindingInputExtensibilityElement instanceof SOAPHeader) {
                                    // In merge mode the header's message is copied into the
                                    // external definition's target namespace, and the header is
                                    // re-pointed at the copy's QName. In import mode the header
                                    // keeps the internal message QName, which resolves through the
                                    // import.
                                    if (!generateImportForInternalDefinition) {
                                        QName internalMessageQName = 
                                            ((SOAPHeader)internalBindingInputExtensibilityElement).getMessage();
                                        javax.wsdl.Message externalMessage = 
                                            addMessageToExternalDefinition(internalWSDLDefinition, 
                                                                           externalDefinition, 
                                                                           internalMessageQName);
                                        
                                        ((SOAPHeader)internalBindingInputExtensibilityElement).setMessage(externalMessage.getQName());
                                    }
                                    // The internal header element object itself is attached to the
                                    // external input, and it is the same object whose message was
                                    // just re-pointed.
                                    externalBindingInput.addExtensibilityElement((ExtensibilityElement)internalBindingInputExtensibilityElement);
                                    isExternalBindingInputHeaderAdded = true;
                                } else if (internalBindingInputExtensibilityElement instanceof SOAP12Header) {
                                    if (!generateImportForInternalDefinition) {
                                        QName internalMessageQName = 
                                            ((SOAP12Header)internalBindingInputExtensibilityElement).getMessage();
                                        javax.wsdl.Message externalMessage = 
                                            addMessageToExternalDefinition(internalWSDLDefinition, 
                                                                           externalDefinition, 
                                                                           internalMessageQName);
                                        ((SOAP12Header)internalBindingInputExtensibilityElement).setMessage(externalMessage.getQName());
                                    }
                                    externalBindingInput.addExtensibilityElement((ExtensibilityElement)internalBindingInputExtensibilityElement);
                                    isExternalBindingInputHeaderAdded = true;
                                } else if (internalBindingInputExtensibilityElement instanceof SOAPBody || internalBindingInputExtensibilityElement instanceof SOAP12Body) {
                                    // Only the last SOAP 1.1 or 1.2 body is remembered. It is
                                    // never copied into an external input that already existed.
                                    soapBody = (ExtensibilityElement)internalBindingInputExtensibilityElement;
                                }                                
                            }
                            // A freshly created input would otherwise carry headers but no body,
                            // so the internal body is appended after the headers.
                            if (isExternalBindingInputCreated && isExternalBindingInputHeaderAdded) {
                                // TODO This is work around until multiple soap:body is correctly handled.
                                if (soapBody != null) {
                                    externalBindingInput.addExtensibilityElement(soapBody);
                                }
                            }
                            // A created input that received no header is removed, which leaves the
                            // external operation as it was found.
                            if (isExternalBindingInputCreated && !isExternalBindingInputHeaderAdded) {
                                externalBindingOperation.setBindingInput(null);
                            }
                            // The import goes into the definition that owns the external binding,
                            // because that document now references internal messages.
                            if (generateImportForInternalDefinition && isExternalBindingInputHeaderAdded) {
                                addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                                                externalDefinition, 
                                                                                internalImportLocationURI, 
                                                                                updatedExternalDefinitions);
                            }
                        }
                    }
                    // The output side repeats the input logic with its own flags, which control
                    // the portType output copy below.
                    boolean isExternalBindingOutputCreated = false;
                    boolean isExternalBindingOutputHeaderAdded = false;
                    BindingOutput internalBindingOutput = internalBindingOperation.getBindingOutput();
                    if (internalBindingOutput != null && internalBindingOutput.getExtensibilityElements() != null) {
                        List internalBindingOutputExtensibilityElements = internalBindingOutput.getExtensibilityElements();

                        if (internalBindingOutputExtensibilityElements != null && 
                            !internalBindingOutputExtensibilityElements.isEmpty()) {
                            BindingOutput externalBindingOutput = externalBindingOperation.getBindingOutput();
                            // TODO This is work around until multiple soap:body is correctly handled.
                            ExtensibilityElement soapBody = null;
                            // An external operation without a binding output gets one here. It is
                            // removed again at 477 if no header lands in it.
                            if (externalBindingOutput == null) {
                                externalBindingOutput = externalDefinition.createBindingOutput();
                                externalBindingOperation.setBindingOutput(externalBindingOutput);
                                isExternalBindingOutputCreated = true;
                            }
                            for (Object internalBindingOutputExtensibilityElement: internalBindingOutputExtensibilityElements) {
                                if (internalBindingOutputExtensibilityElement instanceof SOAPHeader) {
                                    if (!generateImportForInternalDefinition) {
                                        QName internalMessageQName = 
                                            ((SOAPHeader)internalBindingOutputExtensibilityElement).getMessage();
                                        javax.wsdl.Message externalMessage = 
                                            addMessageToExternalDefinition(internalWSDLDefinition, 
                                                                           externalDefinition, 
                                                                           internalMessageQName);
                                        
                                        ((SOAPHeader)internalBindingOutputExtensibilityElement).setMessage(externalMessage.getQName());
                                    }
                                    externalBindingOutput.addExtensibilityElement((ExtensibilityElement)internalBindingOutputExtensibilityElement);
                                    isExternalBindingOutputHeaderAdded = true;
                                } else if (internalBindingOutputExtensibilityElement instanceof SOAP12Header) {
                                    if (!generateImportForInternalDefinition) {
                                        QName internalMessageQName = 
                                            ((SOAP12Header)internalBindingOutputExtensibilityElement).getMessage();
                                        javax.wsdl.Message externalMessage = 
                                            addMessageToExternalDefinition(internalWSDLDefinition, 
                                                                           externalDefinition, 
                                                                           internalMessageQName);
                                        ((SOAP12Header)internalBindingOutputExtensibilityElement).setMessage(externalMessage.getQName());
                                    }
                                    externalBindingOutput.addExtensibilityElement((ExtensibilityElement)internalBindingOutputExtensibilityElement);
                                    isExternalBindingOutputHeaderAdded = true;
                                } else if (internalBindingOutputExtensibilityElement instanceof SOAPBody || internalBindingOutputExtensibilityElement instanceof SOAP12Body) {
                                    soapBody = (ExtensibilityElement)internalBindingOutputExtensibilityElement;
                                }                                
                            }
                            // As on the input side, a newly created output gets the internal body
                            // after its headers.
                            if (isExternalBindingOutputCreated && isExternalBindingOutputHeaderAdded) {
                                // TODO This is work around until multiple soap:body is correctly handled.
                                if (soapBody != null) {
                                    externalBindingOutput.addExtensibilityElement(soapBody);
                                }
                            }
                            if (isExternalBindingOutputCreated && !isExternalBindingOutputHeaderAdded) {
                                externalBindingOperation.setBindingOutput(null);
                            }
                            if (generateImportForInternalDefinition && isExternalBindingOutputHeaderAdded) {
                                addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                                                externalDefinition, 
                                                                                internalImportLocationURI, 
                                                                                updatedExternalDefinitions);
                            }
                        }
                    }
                    
                    // Internal binding faults are added to the external operation as the same
                    // objects, with no check for faults it already declares.
                    Map internalBindingFaults = internalBindingOperation.getBindingFaults();
                    if (internalBindingFaults != null && !internalBindingFaults.isEmpty()) {
                        Collection<BindingFault> internalBindingFaultValues = internalBindingFaults.values();
                        for (BindingFault internalBindingFault: internalBindingFaultValues) {
                            externalBindingOperation.addBindingFault(internalBindingFault);
                        }
                    }
                    
                    // PortType changes need both bindings to reference a portType. Without either
                    // one, only the binding-level changes above take effect.
                    PortType internalPortType = internalBinding.getPortType();
                    PortType externalPortType = externalBinding.getPortType();
                    if (internalPortType != null && externalPortType != null) {
                        // 3 looks up a portType
                        Definition externalDefinitionWithPortType = JavaxWSDLUtils.findContainingDefinition(externalPortType.getQName(), JavaxWSDLUtils.ELEMENT_PORT_TYPE, externalWSDLDefinitions);
                        // The external portType is re-read from the definition that declares it.
                        // Faults, inputs and outputs are then attached to that definition's
                        // instance, and fault messages are copied into that definition's target
                        // namespace.
                        externalPortType = externalDefinitionWithPortType.getPortType(externalPortType.getQName());
                        // A missing internal or external portType operation skips the rest of the
                        // portType work for this binding operation only. Binding headers and
                        // faults already moved stay in place.
                        javax.wsdl.Operation internalPortTypeOperation = JavaxWSDLUtils.getPortTypeOperation(internalPortType, internalBindingOperation);
                        if ( internalPortTypeOperation == null) {
                            continue;
                        }
                        javax.wsdl.Operation externalPortTypeOperation = JavaxWSDLUtils.getPortTypeOperation(externalPortType, internalBindingOperation);
                        if (externalPortTypeOperation == null) {
                            continue;
                        }
                        
                        Map<Object, Fault> internalPortTypeFaults = internalPortTypeOperation.getFaults();
                        if (internalPortTypeFaults != null && !internalPortTypeFaults.isEmpty()) {
                            Collection<Fault> internalPortTypeFaultValues = internalPortTypeFaults.values();
                            for (Fault internalPortTypeFault: internalPortTypeFaultValues) {
                                // In merge mode each fault message is copied into the portType's
                                // definition, and the internal fault is re-pointed at the copy
                                // before being attached.
                                if (!generateImportForInternalDefinition) {
                                    javax.wsdl.Message internalFaultMessage = internalPortTypeFault.getMessage();
                                    javax.wsdl.Message externalFaultMessage = 
                                        addMessageToExternalDefinition(externalDefinitionWithPortType, internalFaultMessage); 
                                    internalPortTypeFault.setMessage(externalFaultMessage);
                                }
                                externalPortTypeOperation.addFault(internalPortTypeFault);
                            }
                            // In import mode a single import covers all faults of this operation
                            // and is added only when the internal operation declares at least one
                            // fault.
                            if (generateImportForInternalDefinition) {
                                addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                          externalDefinitionWithPortType, 
                                                          internalImportLocationURI, 
                                                          updatedExternalDefinitions);
                            }
                        }

                        Input internalPortTypeOperationInput = internalPortTypeOperation.getInput();
                        // The internal portType input is copied only when the external operation
                        // had none and a binding input was created here with headers. This keeps
                        // the binding and portType inputs appearing together.
                        if (internalPortTypeOperationInput != null &&
                            externalPortTypeOperation.getInput() == null && 
                            isExternalBindingInputCreated && isExternalBindingInputHeaderAdded) {
                            // The internal Input object is attached. In merge mode its message is
                            // then replaced by a copy in the external definition.
                            externalPortTypeOperation.setInput(internalPortTypeOperationInput);
                            if (!generateImportForInternalDefinition) {
                                javax.wsdl.Message internalPortTypeOperationInputMessage = 
                                    internalPortTypeOperationInput.getMessage();
                                javax.wsdl.Message addedExternalPortTypeOperationInputMessage = 
                                    addMessageToExternalDefinition(externalDefinitionWithPortType, 
                                                                   internalPortTypeOperationInputMessage);
                                externalPortTypeOperation.getInput().setMessage(addedExternalPortTypeOperationInputMessage);
                            } else {
                                addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                                                externalDefinitionWithPortType,
                                                                                internalImportLocationURI, 
                                                                                updatedExternalDefinitions);
                            }
                        }

                        Output internalPortTypeOperationOutput = internalPortTypeOperation.getOutput();
                        // The output copy follows the same rule as the input: both a missing
                        // external output and a newly created binding output holding headers are
                        // required.
                        if (internalPortTypeOperationOutput != null && 
                            externalPortTypeOperation.getOutput() == null &&
                            isExternalBindingOutputCreated && isExternalBindingOutputHeaderAdded) {
                            externalPortTypeOperation.setOutput(internalPortTypeOperationOutput);
                            // Adding an output turns the external operation into request-response,
                            // whatever style it declared before.
                            externalPortTypeOperation.setStyle(OperationType.REQUEST_RESPONSE);

                            if (!generateImportForInternalDefinition) {
                                javax.wsdl.Message internalPortTypeOperationOutputMessage = 
                                    internalPortTypeOperationOutput.getMessage();
                                
                                javax.wsdl.Message addedExternalPortTypeOperationOutputMessage = 
                                    addMessageToExternalDefinition(externalDefinitionWithPortType, 
                                                                   internalPortTypeOperationOutputMessage);
                                externalPortTypeOperation.getOutput().setMessage(addedExternalPortTypeOperationOutputMessage);
                           } else {
                                addInternalDefinitionImportToExternalDefinition(internalWSDLDefinition, 
                                                                                externalDefinitionWithPortType, 
                                                                                internalImportLocationURI, 
                                                                                updatedExternalDefinitions);
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Resolves the QName in the internal definition and copies that message. The message must
     * exist there, because the next overload dereferences it.
     */
    private javax.wsdl.Message addMessageToExternalDefinition(Definition internalWSDLDefinition, 
                                                              Definition externalWSDLDefinition, 
                                                              QName internalMessageName) throws Exception {
        javax.wsdl.Message internalMessage = internalWSDLDefinition.getMessage(internalMessageName);
        return addMessageToExternalDefinition(externalWSDLDefinition, internalMessage);
    }    

    /**
     * Creates a new message in the external target namespace with the internal local name, the
     * same undefined flag and the same Part objects in order, and registers it. For example,
     * internal {urn:int}HdrMsg copied into a definition with target namespace urn:ext becomes
     * {urn:ext}HdrMsg. Because the QName has no prefix, addNamespace offers HDR as the base prefix
     * if urn:ext is not yet declared.
     */
    private javax.wsdl.Message addMessageToExternalDefinition(Definition externalWSDLDefinition, 
                                                              javax.wsdl.Message internalMessage) throws Exception {
        javax.wsdl.Message externalMessage = externalWSDLDefinition.createMessage();
        externalMessage.setQName(new QName(externalWSDLDefinition.getTargetNamespace(), 
                                           internalMessage.getQName().getLocalPart()));
        externalMessage.setUndefined(internalMessage.isUndefined());
        // A null list of part names returns all parts in their declared order, which keeps the
        // order of the copied message.
        List<javax.wsdl.Part> internalMessageParts = internalMessage.getOrderedParts(null);
        if (internalMessageParts != null && !internalMessageParts.isEmpty()) {
            for (javax.wsdl.Part internalMessagePart: internalMessageParts) {
                externalMessage.addPart(internalMessagePart);
            }
        }
        externalWSDLDefinition.addMessage(externalMessage);        
        QName externalMessageName = externalMessage.getQName();
        addNamespace(externalMessageName.getPrefix(), externalMessageName.getNamespaceURI(), externalWSDLDefinition);
        return externalMessage;
    }
    
    /**
     * Adds at most one import per external document, keyed by the document base URI. The import
     * carries the internal definition object, its target namespace and the relative location URI.
     * Its namespace is declared with the internal definition's own prefix when that prefix is
     * free, or with an adjusted one when it is not.
     */
    private void addInternalDefinitionImportToExternalDefinition(Definition internalWSDLDefinition, Definition externalWSDLDefinition, 
                                                                 String internalImportLocationURI,
                                                                 List<String> updatedExternalDefinitions) {
        if (updatedExternalDefinitions.contains(externalWSDLDefinition.getDocumentBaseURI())) {
            return;
        }
        updatedExternalDefinitions.add(externalWSDLDefinition.getDocumentBaseURI());
        String internalDefinitionTargetNamespace = internalWSDLDefinition.getTargetNamespace();

        Import internalDefinitionImport = externalWSDLDefinition.createImport();
        internalDefinitionImport.setDefinition(internalWSDLDefinition);
        internalDefinitionImport.setNamespaceURI(internalDefinitionTargetNamespace); 
        internalDefinitionImport.setLocationURI(internalImportLocationURI);
        externalWSDLDefinition.addImport(internalDefinitionImport);
        addNamespace(internalWSDLDefinition.getPrefix(internalDefinitionTargetNamespace),
                     internalDefinitionTargetNamespace, externalWSDLDefinition);
    }
    
    /**
     * Uses only the first internal service. If the descriptor names an external service and a
     * definition holding it is found, same-named ports are rebound to the external bindings and
     * their endpoint references are reconciled. In every case all external services are then
     * dropped and the internal service is added, either to the definition that held the named
     * service or to the first collected definition.
     */
    private static void updateServices(Definition internalWSDLDefinition,
                                    List<Definition> externalWSDLDefinitions, NSWSDescriptor wsd) {
    
        QName originalServiceName = wsd.getExternalServiceName();
        Map internalServicesMap = internalWSDLDefinition.getServices();
        if (internalServicesMap != null && !internalServicesMap.isEmpty()) {
            // Only one service is taken from the internal map; any further internal services are
            // not carried over.
            javax.wsdl.Service internalService = (javax.wsdl.Service)internalServicesMap.values().iterator().next();
            Definition externalDefinitionWithService = null;
            if (originalServiceName != null) {
                // 1 looks up a service
                externalDefinitionWithService = JavaxWSDLUtils.findContainingDefinition(originalServiceName, JavaxWSDLUtils.ELEMENT_SERVICE, externalWSDLDefinitions);
                if (externalDefinitionWithService != null) {
                    javax.wsdl.Service externalService = externalDefinitionWithService.getService(originalServiceName);
                    Map internalPortsMap = internalService.getPorts();
                    if (internalPortsMap != null && !internalPortsMap.isEmpty()) {
                        Collection<javax.wsdl.Port> internalPortEntries = internalPortsMap.values();
                        for (javax.wsdl.Port internalPort: internalPortEntries) {
                            javax.wsdl.Port externalPort = externalService.getPort(internalPort.getName());
                            if (externalPort != null) {
                                //TODO Add the logic to update the elements from the original service port. 
                                internalPort.setBinding(externalPort.getBinding());
                                WSBinder binder = null;
                                List<ExtensibilityElement> extensibilityElements = externalPort.getExtensibilityElements(); 
                    			List<ExtensibilityElement> elementsToBeAdded = new ArrayList<ExtensibilityElement>();
                                for ( ExtensibilityElement ee : extensibilityElements ) {
                    				// Scans the external port for the first endpoint reference in
                    				// either the final or the submission addressing namespace that
                    				// is available as a DOM element. The break means at most one
                    				// such reference is updated and considered for copying.
                    				if (ee.getElementType().equals(WSAddressingConstants.WSA_ENDPOINT_REFERENCE_FINAL) ||
                    						ee.getElementType().equals(WSAddressingConstants.WSA_ENDPOINT_REFERENCE_SUBMISSION)) {
                    					if (ee instanceof UnknownExtensibilityElement) {
                                            Element element = ((UnknownExtensibilityElement) ee).getElement(); 
                                            NodeList addressingChildren = element.getElementsByTagNameNS(ee.getElementType()
                                                            .getNamespaceURI(), "Address");
                                            if (addressingChildren != null) {
                                                if (addressingChildren.getLength() > 0) {
                                                    // Only the first Address child is rewritten, with
                                                    // the location URI of the descriptor binder named
                                                    // after the external binding's local name. If no
                                                    // binder exists, the address keeps its original
                                                    // text.
                                                    Element addressElement = (Element) addressingChildren.item(0);
                                                    binder = wsd.getBinder(externalPort.getBinding().getQName().getLocalPart());
                                                    if ( binder != null ) {
                                                        addressElement.setTextContent(binder.buildLocationURI()); 
                                                    }
                                                }
                                            }
                                            // The external reference is carried over in two cases:
                                            // when there is no user-attached addressing policy and
                                            // no policy IDs, or when there is a user policy and a
                                            // binder with a blank port alias.
                                            if ((!wsd.isAddressingPolicyAttachedByUser() && ((wsd.getPolicyIds() == null ||
                                            		                                 wsd.getPolicyIds().length == 0))) ||
                                            		(wsd.isAddressingPolicyAttachedByUser() && binder != null &&  
                                            		                                   Strings.isBlank(binder.getPortAlias()))) {
                          					            elementsToBeAdded.add(ee); 
                                            }
                                            break;
                                        }
                    				}
                    			}
                    			
                    			// Internal references are removed in two cases: when policy IDs
                    			// exist without a user policy (removed with nothing added), or
                    			// when there is a user policy and a binder with a blank alias
                    			// (replaced by the external reference). With neither a user policy
                    			// nor policy IDs, the internal references stay next to the added
                    			// external one. With a user policy and a non-blank alias or no
                    			// binder, nothing changes.
                    			if ((!wsd.isAddressingPolicyAttachedByUser() && wsd.getPolicyIds() != null && 
                                         wsd.getPolicyIds().length > 0) || (wsd.isAddressingPolicyAttachedByUser() && 
                                    		 binder != null &&  Strings.isBlank(binder.getPortAlias()))) {
                                    List<ExtensibilityElement> internalExtensibilityElements = 
                                        internalPort.getExtensibilityElements(); 
                        			List<ExtensibilityElement> elementsToBeRemoved = new ArrayList<ExtensibilityElement>();
                        				
                                    for ( ExtensibilityElement iee : internalExtensibilityElements ) {
                        				if (iee.getElementType().equals(WSAddressingConstants.WSA_ENDPOINT_REFERENCE_FINAL) ||
                        						iee.getElementType().equals(WSAddressingConstants.WSA_ENDPOINT_REFERENCE_SUBMISSION)) {
                      					  elementsToBeRemoved.add(iee); 
                    				    }

                    				}
                        			for (ExtensibilityElement iee : elementsToBeRemoved ){
                        				internalPort.removeExtensibilityElement(iee);
                			    	}
                                }
                        		for (ExtensibilityElement iee : elementsToBeAdded ){
                        			internalPort.addExtensibilityElement(iee);
                			    }
                            }
                        }
                    }
                }
            }            
            // Every external definition loses all of its services, so the internal service is the
            // only one left in the merged set.
            for (Definition externalDefinition: externalWSDLDefinitions) {
                externalDefinition.getServices().clear();
            }
            if (externalDefinitionWithService != null) {
                externalDefinitionWithService.addService(internalService);
            } else {
                // Fallback when no external service was named or found. Each internal port is
                // rebound to the external binding with the same local name, and the service goes
                // into the first definition in the collected list.
                Map internalPortsMap = internalService.getPorts();
                if (internalPortsMap != null && !internalPortsMap.isEmpty()) {    
                    Set internalPortNames = internalPortsMap.keySet();
                    for (Object internalPortName: internalPortNames) {
                        javax.wsdl.Port internalPort = (javax.wsdl.Port)internalPortsMap.get(internalPortName);
                        javax.wsdl.Binding externalBindingMatchingLocalName = JavaxWSDLUtils.findBindingByLocalName(internalPort.getBinding().getQName().getLocalPart(), externalWSDLDefinitions);
                        // TODO assert that externalBindingMatchingLocalName can not be null
                        internalPort.setBinding(externalBindingMatchingLocalName);
                    }
                }
                externalWSDLDefinitions.get(0).addService(internalService);
            }
        }
    }

    /* 
     * Support for services that hold external WSDL and schema sources: imports and 
     * includes of these sources are pointed at location URIs derived from the service name.
     */ 
 
    private static Values nsDecls = 
        new Values(new Object[][]{
        {"soapjms", Name.create("http://www.w3.org/2010/soapjms/")},
        {"wsdl", Name.create("http://schemas.xmlsoap.org/wsdl/")},
        {"xsd", Name.create("http://www.w3.org/2001/XMLSchema")},
        {"xml", Name.create("http://www.w3.org/XML/1998/namespace")},
        {"xsi", Name.create("http://www.w3.org/2001/XMLSchema-instance")}
        });

    /**
     * Every XQL query in this class uses this one static prefix table, which is how the wsdl: and
     * xsd: prefixes in the query strings resolve.
     */
    private static Values getNSDecls() {
        return nsDecls;
    }
    
    /**
     * Must run with the descriptor's external sources in place. It replaces each source's location
     * URI, rewrites references between sources to the new URIs, stores changed documents back as
     * bytes, and finally sets every source's context URI to the local server.
     */
    public static void updateWSDLImports(NSWSDescriptor wsd) throws NoSuchAlgorithmException, 
                                        IOException, WattException, NSException 
    {

        // Returns null when the descriptor has no external sources, in which case nothing else
        // happens.
        WSDLSourceWrapper[] wsdlSourceWrappers = updateLocationURIs(wsd);

        // this updates the location values of imports and includes in wsdl, or schemaLocation if
        // it is a direct import of an xsd.
        if ( wsdlSourceWrappers != null && wsdlSourceWrappers.length != 0 ) {
            for (WSDLSourceWrapper wsdlSourceWrapper : wsdlSourceWrappers) {
                // Rewriting must follow updateLocationURIs, because each matched reference is
                // replaced by the target source's newly assigned location URI.
                convertRelativeURIs(wsdlSourceWrapper, wsdlSourceWrappers);
                // Only documents in which an attribute was rewritten are serialized again and
                // stored back into their source.
                if (wsdlSourceWrapper.isDirty()) {
                    StringBuffer sb = new StringBuffer();
                    wsdlSourceWrapper.wsdlDocument.appendGeneratedMarkup(sb);
                    
                    // set wsdlsource to the changed document
                    wsdlSourceWrapper.wsdlSource.setSource( WSDUtil.convertWSDLStringToBytes(sb.toString()));  
                }
            }
            
            // The context URI is set only after all rewriting, because rewriting resolves
            // references against each wrapper's absURL, which is based on the original context
            // URI.
            String port  = System.getProperty("watt.server.port");
            for (WSDLSourceWrapper wsdlSourceWrapper : wsdlSourceWrappers) {
                WSDLSource  wsdlSource = wsdlSourceWrapper.getWSDLSource();
                wsdlSource.setContextURI("http://localhost:" + port + "/");    
            }            
        }
    }

    /**
     * Pairs an external source with its parsed document, its wsdl/xsd classification, the absolute
     * URL of its original location and a flag marking that the document was changed.
     */
    public static class WSDLSourceWrapper {    
        private WSDLSource  wsdlSource; 
        private Document    wsdlDocument;
        private String      type;
        private String      absURL;
        private boolean     dirty;
        
        public WSDLSourceWrapper(WSDLSource wsdlSource) throws IOException, WattException 
        {
            this.wsdlSource = wsdlSource;
            
            // the source may not be set
            if (wsdlSource.getSource() != null) {
                // Parsing happens only when bytes are present. Without bytes, both the document
                // and the type stay null.
                this.wsdlDocument = new Document(new ByteArrayInputStream(wsdlSource.getSource()), 
                                                 null, null, false, true);
        
                boolean isWSDLDoc = isWSDLDocument(wsdlDocument);
                // Any document whose root is not a WSDL definitions element is classed as xsd.
                type = isWSDLDoc ? "wsdl" : "xsd";
            }
            // Computed at construction, before updateLocationURIs replaces the location URI.
            // References are therefore matched against the original absolute locations, not the
            // new ones.
            this.absURL = getAbsURL(wsdlSource.getContextURI(), wsdlSource.getLocationURI());
        }
        public String getType() {
            return type;
        }      
        /**
         * Re-parses the given string only to reclassify it. The wrapped document and the source
         * bytes are not changed.
         */
        public void setType(String source) throws IOException, WattException {
            Document document = new Document(source, null, null, false, true);
            boolean isWSDLDoc = isWSDLDocument(document);
            type = isWSDLDoc ? "wsdl" : "xsd";
        }   
        public byte[] getSource() {
            return wsdlSource.getSource();
        }
        public WSDLSource getWSDLSource() {
            return wsdlSource;
        }
        public boolean isDirty()  
        {
            return dirty;
        }  
        public void setDirty(boolean dirty) 
        {
            this.dirty = dirty;
        }
    }
    
    // returns absolute URL from contextURI and locationURI
    private static String getAbsURL(String contextURI, String locationURI) throws MalformedURLException {
        URL url = URIParser.getURL (contextURI, locationURI);
        return url.toString();
    }
    
    // points import and include statements at the location URI of the matching external source
    private static void convertRelativeURIs(WSDLSourceWrapper wsdlSourceWrapper, 
                                     WSDLSourceWrapper[] wsdlSourceWrappers) 
                throws WattException, NoSuchAlgorithmException, MalformedURLException 
    {
        XqlQuery xqlquery = null;

        // A WSDL document gets its own import and include locations rewritten, as well as those of
        // its embedded schemas. A document of any other type is treated as a standalone schema.
        if ("wsdl".equals(wsdlSourceWrapper.getType())) {
            xqlquery = new XqlQuery("/wsdl:definitions", getNSDecls());
            updateWSDLLocation(wsdlSourceWrapper, xqlquery, wsdlSourceWrappers);
            xqlquery = new XqlQuery("/wsdl:definitions/wsdl:types/xsd:schema", getNSDecls());
            updateSchemaLocation(wsdlSourceWrapper, xqlquery, wsdlSourceWrappers);
        } else { // XSD document 
            xqlquery = new XqlQuery("/xsd:schema", getNSDecls());
            updateSchemaLocation(wsdlSourceWrapper, xqlquery, wsdlSourceWrappers);
        }
    }
    
    private static void updateWSDLLocation(WSDLSourceWrapper wsdlSourceWrapper,
                                           XqlQuery xqlquery, 
                                           WSDLSourceWrapper[] wsdlSourceWrappers) 
                throws WattException, NoSuchAlgorithmException, MalformedURLException 
    {
        // Runs once for each root definitions element found, looking for import and include
        // elements with a location attribute.
        Node[] wsdlNodes = xqlquery.getNodeArray(wsdlSourceWrapper.wsdlDocument);
        if (wsdlNodes != null) {
            for (Node wsdlNode : wsdlNodes) {               
                // handle wsdl imports and includes
                updateElements(wsdlSourceWrapper, new String[]{"/wsdl:import", "/wsdl:include"}, "location", wsdlNode, wsdlSourceWrappers); 
            }
        }        
    }
    
    private static void updateSchemaLocation(WSDLSourceWrapper wsdlSourceWrapper,
                                             XqlQuery xqlquery, 
                                             WSDLSourceWrapper[] wsdlSourceWrappers) 
                throws WattException, NoSuchAlgorithmException, MalformedURLException 
    {
        Node[] schemaNodes = xqlquery.getNodeArray(wsdlSourceWrapper.wsdlDocument);
        if (schemaNodes != null) {
            for (Node schemaNode : schemaNodes) {               
                // Schema references use the schemaLocation attribute, and import, include and
                // redefine are handled alike.
                updateElements(wsdlSourceWrapper, new String[]{"/xsd:import", "/xsd:include", "/xsd:redefine"}, "schemaLocation", schemaNode, wsdlSourceWrappers); 
            }
        }
    }
    
    /**
     * A document counts as WSDL only when the definitions query finds a root in the WSDL 1.1
     * namespace declared in nsDecls.
     */
    private static boolean isWSDLDocument(Document wsdlDoc) throws WattException {
        XqlQuery xqlquery = new XqlQuery("/wsdl:definitions", getNSDecls());
        return (xqlquery.getNode(wsdlDoc) != null);
    }
    
    /**
     * Each reference is resolved against the parent's original absolute URL and looked up among
     * all wrappers. On a match the attribute takes the matched source's new location URI, such as
     * pkg.svc?xsd=xsd0, and the parent is marked dirty. References without a match, or elements
     * without the attribute, are left unchanged.
     */
    private static void updateElements(WSDLSourceWrapper parentSourceWrapper , 
                                       String[] elementNames,
                                       String attributeName,
                                       Node schemaNode, 
                                       WSDLSourceWrapper[] wsdlSourceWrappers) 
                throws WattException, NoSuchAlgorithmException, MalformedURLException 
    {
        Node[] nodes = null;
        for (String elementName : elementNames) {
            XqlQuery xqlquery = new XqlQuery(elementName, getNSDecls());
            nodes = xqlquery.getNodeArray(schemaNode);
            for (int i = 0; nodes != null && i < nodes.length; ++i) {
                AttributeNamedNodeMap attributes = (AttributeNamedNodeMap) nodes[i].getAttributes();
                if (attributes != null) {
                    Attribute attr = (Attribute) attributes.getNamedItem(attributeName);
                    if (attr != null) {
                        String schemaLoc = attr.getNodeValue();
                        if (schemaLoc != null) {
                            String absURL = getAbsURL(parentSourceWrapper.absURL, schemaLoc);
                            WSDLSourceWrapper importSourceWrapper = getWSDLSourceWrapper(wsdlSourceWrappers, absURL);
                            if (importSourceWrapper != null) {
                                attr.setNodeValue(importSourceWrapper.wsdlSource.getLocationURI());  
                                parentSourceWrapper.setDirty(true);
                            }            
                        }
                    }
                }
            }
        }
    }
    
    /**
     * A linear search with exact string equality, so the first wrapper with that URL wins and any
     * difference in spelling means no match.
     */
    private static WSDLSourceWrapper getWSDLSourceWrapper(WSDLSourceWrapper[] wsdlSourceWrappers, String absURI) {
        for (WSDLSourceWrapper wsdlSourceWrapper : wsdlSourceWrappers) {
            if (wsdlSourceWrapper.absURL.equals(absURI)) {
                return wsdlSourceWrapper;
            }
        }
        return null;
    }

    // updates locationURI for all the external WSDL sources 
    private static WSDLSourceWrapper[] updateLocationURIs(NSWSDescriptor desc) throws WattException, IOException 
    {
        // A null array means the descriptor has no imported WSDL or XSD sources, and the caller
        // then does nothing.
        WSDLSource[] wsdlSources = desc.getExternalWSDLSources();
        if (wsdlSources == null) { // no imported wsdl or xsds
            return null;
        }    
        // location names are built from the service name plus per-type counters
        int wsdlCount = 0;
        int xsdCount  = 0;
        // Colons in the service's full name become dots; for example pkg.sub:svc becomes
        // pkg.sub.svc.
        String serviceName = desc.getNSName().toString().replace(':', '.');
        
        WSDLSourceWrapper[] wsdlSourceWrappers = new WSDLSourceWrapper[wsdlSources.length];
        for (int i=0; i < wsdlSources.length; i++) 
        {
            wsdlSourceWrappers[i] = new WSDLSourceWrapper(wsdlSources[i]);
            
            String fileName = null;
            String importType = wsdlSourceWrappers[i].getType();
            
            // Each type has its own counter, so sources classed as wsdl, xsd, wsdl, xsd become
            // wsdl0, xsd0, wsdl1 and xsd1.
            if ( "wsdl".equals(importType) ) { 
                fileName = importType + wsdlCount;
                wsdlCount++;
            } else { 
                fileName = importType + xsdCount;
                xsdCount++;
            }

            // Gives, for example, pkg.sub.svc?xsd=xsd0. The wrapper was built just before, so its
            // absURL still reflects the original location.
            wsdlSources[i].setLocationURI(serviceName + "?" + importType + "=" + fileName);              
        }
        
        return wsdlSourceWrappers;
    }
  
}
