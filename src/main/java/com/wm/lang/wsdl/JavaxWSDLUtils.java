package com.wm.lang.wsdl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Input;
import javax.wsdl.Output;
import javax.wsdl.PortType;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ElementExtensible;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.ExtensionRegistry;
import javax.wsdl.factory.WSDLFactory;
import javax.wsdl.xml.WSDLReader;
import javax.wsdl.xml.WSDLWriter;
import javax.xml.namespace.QName;

/**
 * This class provides various utility API related to javax.wsdl APIs.<br><br>
 */
public class JavaxWSDLUtils {
	
	// Element types used to select which element map of a Definition is searched.
	public static final int ELEMENT_SERVICE = 1;
	
	public static final int ELEMENT_BINDING = 2;

	public static final int ELEMENT_PORT_TYPE = 3;
	
	public static final int ELEMENT_MESSAGE = 4;
	
	public static final int STRING_TYPE = 0;	
	
	public static final String WSA_NAMESPACE = "http://www.w3.org/2005/08/addressing";
	public static final String WSAW_NAMESPACE = "http://www.w3.org/2006/05/addressing/wsdl";
    // Metadata recommendations of WS-Addressing namespace
	public static final String WSAM_NAMESPACE = "http://www.w3.org/2007/05/addressing/metadata";
	public static final String WSAS_NAMESPACE = "http://schemas.xmlsoap.org/ws/2004/08/addressing";
	public static final String WSA_ACTION = "Action";
	
	private static WSDLFactory _factory = null;
	private static ExtensionRegistry _extregistry = null;
	
	/** Retrieves the ExtensibilityElement corresponding to the type in the WSDL components
	 * @param ee WSDL component
	 * @param type a ExtensibilityElement type
	 * @return the ExtensibilityElement 
	 */
    public static ExtensibilityElement getExtElementNamespace (ElementExtensible ee, String type) {

        ExtensibilityElement retval = null;
        List l = ee.getExtensibilityElements();
        
        for (Iterator extElementsIterator = l.iterator(); extElementsIterator.hasNext();){
      	  ExtensibilityElement elem = (ExtensibilityElement) extElementsIterator.next();
            QName qname = elem.getElementType();
            if (qname.getLocalPart().equalsIgnoreCase(type)) {
                retval = elem;
                break;
            }
        }

        return retval;
    }
    
        
    /** This method collects all the Definitions for the javax.wsdl.Definition model referenced by the input WSDL js:definition. It returns all the Definitions for the javax.wsdl.Definition model. Note that if the input WSDL does not imoport any WSDL documents, it returns a single Definition.
     * 
     * @param wsdlDefinition a javax.Definition model for a WSDL document
     * @param allImports the complete set of Definitions related to the model javax.wsdl.Definition
     */
    public static void collectAllDefinitions (Definition wsdlDefinition, final List<Definition> allImports) {
    	collectAllDefinitions(wsdlDefinition, allImports, new ArrayList<String>());
    }

    private static void collectAllDefinitions (Definition wsdlDefinition, final List<Definition> allImports, final List<String> visitedDefinitions) {

    	if (wsdlDefinition == null) return;
    	// Definitions are keyed by document base URI, so a document imported along several paths,
    	// or an import cycle, is added once and the recursion ends. Two definitions that both have
    	// a null base URI count as the same document.
    	if (visitedDefinitions.contains(wsdlDefinition.getDocumentBaseURI())) return;
    	visitedDefinitions.add(wsdlDefinition.getDocumentBaseURI());
    	// The root is added before its imports, so allImports always begins with the input
    	// definition, followed by imports in depth-first order.
    	allImports.add(wsdlDefinition);
    	Map importedWSDLs = wsdlDefinition.getImports();
    	if(importedWSDLs == null || importedWSDLs.isEmpty()) return;
    	Collection importedWSDLValues = importedWSDLs.values();
    	for (Iterator iterator = importedWSDLValues.iterator(); iterator.hasNext();) {
    		Object importedWSDLList = iterator.next();
    		// An import namespace can map to a null or empty list, and such entries are skipped.
    		if(importedWSDLList == null || ((List) importedWSDLList).isEmpty()) continue;
    		for (Iterator wsdlListIterator = ((List) importedWSDLList).iterator(); wsdlListIterator.hasNext();) {
    			Import oneImport = (Import) wsdlListIterator.next();
    			// A null imported definition, for example an import that could not be read, is
    			// ignored because the recursive call returns at once.
    			collectAllDefinitions(oneImport.getDefinition(), allImports, visitedDefinitions);
    		}
    	}
    }
    
    /** This method searches Definition for the input QName in the input elementType and returns the Definition if the input QName is found in any of the Definitions.
    * 
    * @param name a QName of a WSDL Element as input
    * @param elementType is an index to take into account the service and binding types in which the QName may be defined.
    * @param externalDefinitions the complete set of Definitions related to the model javax.wsdl.Definition
    * @return the Definition corresponding to the input QName
    */
    @SuppressWarnings("rawtypes")
	public static Definition findContainingDefinition(QName name, int elementType, List<Definition> externalDefinitions) {
		
		// The first definition in list order that holds the QName wins, so an earlier entry
		// shadows a later one that defines the same name.
		for (Iterator iterator = externalDefinitions.iterator(); iterator.hasNext();) {
			Definition oneDefinition = (Definition) iterator.next();
			// An unknown elementType yields a null map, so that definition is skipped and the
			// method returns null.
			Map elementsMap = getWSDLElementsMap(elementType, oneDefinition);
			if(elementsMap != null && elementsMap.containsKey(name))
				return oneDefinition;
		}
		return null;
	}
    

    /** This method searches for the binding local name in the external definitions and returns the corresponding Binding.
    * 
    * @param bindingLocalName a local name of a javax.wsdl.Binding as String
    * @param externalDefinitions the complete set of Definition related to the model javax.wsdl.Definition
    * @return the javax.wsdl.Binding corresponding to the input binding local name
    */
    public static javax.wsdl.Binding findBindingByLocalName (String bindingLocalName, List<Definition> externalDefinitions) {
		return (javax.wsdl.Binding) findWSDLElementByLocalName(bindingLocalName, ELEMENT_BINDING, externalDefinitions);
	}
    
    
    /** This method searches for the element local name in the external definitions and returns the corresponding WSDLElement.
    * 
    * @param elementLocalName a local name of a WSDLElement as String
    * @param elementType is an index to take into account the service and binding types in which the element's local name may be defined.
    * @param externalDefinitions the complete set of Definition related to the model javax.wsdl.Definition
    * @return the WSDLElement corresponding to the input element local name
    */
    @SuppressWarnings({"rawtypes", "unchecked"})
	public static WSDLElement findWSDLElementByLocalName(String elementLocalName, int elementType, List<Definition> externalDefinitions) {
		
		for (Iterator iterator = externalDefinitions.iterator(); iterator.hasNext();) {
			Definition oneDefinition = (Definition) iterator.next();
			Map elementsMap = getWSDLElementsMap(elementType, oneDefinition);
			if(elementsMap != null && !elementsMap.isEmpty()) {
				Set elementEntries = elementsMap.entrySet();
				for (Iterator elementMapIterator = elementEntries.iterator(); elementMapIterator.hasNext();) {
					Map.Entry<QName, WSDLElement> oneExternalElementEntry = (Map.Entry) elementMapIterator.next();
					QName externalElementQName = oneExternalElementEntry.getKey();
					// Only the local part is compared and the namespace is ignored, so the first
					// match in iteration order is returned even when several namespaces define the
					// same local name.
					if(externalElementQName.getLocalPart().equals(elementLocalName)) {
						return oneExternalElementEntry.getValue();
					}
				}
			}
		}
		return null;
	}

    /** This method searches for the service element containing QName in the definition tree and returns its Service. The search will include multiple levels of definition tree.
     * 
     * @param serviceQName a QName for a javax.wsdl.Service element as input
     * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document
     * @return the javax.wsdl.Service element having the input QName
     */
     public static javax.wsdl.Service getServiceFromContainingDefinition (QName serviceQName, Definition wsdlDefinition) {
    	 return (javax.wsdl.Service) getWSDLElementFromContainingDefinition(serviceQName, ELEMENT_SERVICE, wsdlDefinition);
     }

    /** This method searches for the Binding QName:element in the definition tree and returns the corresponding Binding. The search will include multiple levels of definition tree.
     * 
     * @param bindingQName a QName for a javax.wsdl.Binding element as input
     * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document
     * @return the javax.wsdl.Binding element having the input QName
     */
     public static javax.wsdl.Binding getBindingFromContainingDefinition (QName bindingQName, Definition wsdlDefinition) {
    	 return (javax.wsdl.Binding) getWSDLElementFromContainingDefinition(bindingQName, ELEMENT_BINDING, wsdlDefinition);
     }
 
     /** This method searches for the PortType QName:element in the definition tree and returns the corresponding PortType. The search will include multiple levels of definition tree.
      * 
      * @param portTypeQName a QName for a javax.wsdl.PortType element as input
      * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document
      * @return the javax.wsdl.PortType element having the input QName
      */
     public static PortType getPortTypeFromContainingDefinition (QName portTypeQName, Definition wsdlDefinition) {
    	 return (PortType) getWSDLElementFromContainingDefinition(portTypeQName, ELEMENT_PORT_TYPE, wsdlDefinition);
     }
     
     /** This method searches for the Message QName:element in the definition tree and returns the corresponding Message. The search will include multiple levels of definition tree.
      * 
      * @param messageQName a QName for a javax.wsdl.Message element as input
      * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document
      * @return the javax.wsdl.Message element having the input QName
      */
     public static javax.wsdl.Message getMessageFromContainingDefinition (QName messageQName, Definition wsdlDefinition) {
    	 return (javax.wsdl.Message) getWSDLElementFromContainingDefinition(messageQName, ELEMENT_MESSAGE, wsdlDefinition);
     }
      
    /** This method searches the input QName:element in the definition tree and returns the corresponding WSDLElement. The WSDLElement can be of Service or Binding type depending on the element type. The search will include multiple levels of definition tree.
    * 
    * @param qName a QName for a WSDLElement element as input
    * @param elementType is an index to take into account the service and binding types in which the QName may be defined.
    * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document
    * @return the WSDLElement corresponding to the QName:element 
    */
    public static WSDLElement getWSDLElementFromContainingDefinition (QName qName, int elementType, Definition wsdlDefinition) {
    	return getWSDLElementFromContainingDefinition(qName, elementType, wsdlDefinition, new ArrayList<String>());
    }
    
    @SuppressWarnings("rawtypes")
    private static WSDLElement getWSDLElementFromContainingDefinition (QName qName, int elementType, Definition wsdlDefinition, List<String> visitedDefinitions) {
		// A null definition ends this branch of the search without an error.
		if (wsdlDefinition == null) return null;
		
		// Unlike the port-and-binding search, the entry check for visited definitions is not made
		// here. The check at each import, before recursing, keeps a cycle from looping.
		visitedDefinitions.add(wsdlDefinition.getDocumentBaseURI());
		Map elements = getWSDLElementsMap(elementType, wsdlDefinition);
		// An element defined in this definition takes precedence over one with the same QName in
		// any import.
		if(elements != null && !elements.isEmpty() && elements.containsKey(qName)) return (WSDLElement) elements.get(qName); 
		Map importedWSDLs = wsdlDefinition.getImports();
		if(importedWSDLs == null || importedWSDLs.isEmpty()) return null;
		Collection importedWSDLValues = importedWSDLs.values();
		for (Iterator iterator = importedWSDLValues.iterator(); iterator.hasNext();) {
			Object importedWSDLList = iterator.next();
			// A null list value in the imports map would throw here, because it is not skipped as
			// it is in collectAllDefinitions.
			for (Iterator wsdlListIterator = ((List) importedWSDLList).iterator(); wsdlListIterator.hasNext();) {
				Import oneImport = (Import) wsdlListIterator.next();
				Definition importDefinition = oneImport.getDefinition();
				if(importDefinition != null && !visitedDefinitions.contains(importDefinition.getDocumentBaseURI())){
					WSDLElement wsdlElement = getWSDLElementFromContainingDefinition(qName, elementType, importDefinition, visitedDefinitions);
					if(wsdlElement != null) return wsdlElement;
				}
			}
		}
		
		return null;
	}

    /** This method searches for the Service QName:element corresponding to the input port name and binding name in the definition tree and returns the corresponding Service. The search will include multiple levels of definition tree.
     * 
     * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document as input
     * @param portName the name of the port for which a service is to be found 
     * @param bindingName the name of the binding for which a service is to be found 
     * @return the QName of the service element containing the provided port name and binding name as input
     */
     public static QName getServiceWithPortAndBinding (Definition wsdlDefinition, String portName, String bindingName) {
    	 return getServiceWithPortAndBinding(wsdlDefinition, portName, bindingName, new ArrayList<String>());
     }


     /** This method searches for the Service QName:element corresponding to the input port name and binding name in the definition tree and returns the corresponding Service. The search will include multiple levels of definition tree.

      * @param wsdlDefinition a javax.wsdl.Definition model for a WSDL document as input
      * @param portName the name of the port for which a service is to be found 
      * @param bindingName the name of the binding for which a service is to be found 
      * @param visitedDefinitions A list to hold the definitions already visited while searching for the service element containing the provided port and binding names. This is used to prevent from visiting an already visited definition again while performing a recursive search for the service having the provided port and binding name 
      * @return the QName of the service element containing the provided port name and binding name as input
      */
    @SuppressWarnings({"rawtypes", "unchecked"})
	private static QName getServiceWithPortAndBinding (Definition wsdlDefinition, String portName, String bindingName, List<String> visitedDefinitions) {

    	QName serviceQName;
		if (wsdlDefinition == null) return null;
		
		// An already visited base URI stops the recursion, which makes import cycles terminate.
		if(visitedDefinitions.contains(wsdlDefinition.getDocumentBaseURI())) return null;
		visitedDefinitions.add(wsdlDefinition.getDocumentBaseURI());

		Map services = wsdlDefinition.getServices();
		if(services != null && !services.isEmpty()){
			for (Iterator serviceIterator = services.values().iterator(); serviceIterator.hasNext();) {
				javax.wsdl.Service service = (javax.wsdl.Service) serviceIterator.next();
				javax.wsdl.Port port = service.getPort(portName);
				// The port is matched by name, and its binding is matched by local name only. The
				// first service in map order that has both wins. A port with an unresolved binding
				// has no QName here and would throw.
				if(port != null && bindingName.equals(port.getBinding().getQName().getLocalPart())) return service.getQName();
			}
		}

		Map importedWSDLs = wsdlDefinition.getImports();
		if(importedWSDLs == null || importedWSDLs.isEmpty()) return null;
		Collection importedWSDLValues = importedWSDLs.values();
		for (Iterator iterator = importedWSDLValues.iterator(); iterator.hasNext();) {
			Object importedWSDLList = iterator.next();
			for (Iterator wsdlListIterator = ((List) importedWSDLList).iterator(); wsdlListIterator.hasNext();) {
				Import oneImport = (Import) wsdlListIterator.next();
				serviceQName = getServiceWithPortAndBinding(oneImport.getDefinition(), portName, bindingName, visitedDefinitions);
				if(serviceQName != null) return serviceQName;
			}
		}
		
		return null;
	}
    
    /**
     * Maps an ELEMENT_* constant to the matching element map of the definition. Any other value
     * returns null, and callers treat null as finding nothing.
     */
    @SuppressWarnings("rawtypes")
	private static Map getWSDLElementsMap(int elementType, Definition oneDefinition) {
		Map elementsMap = null;
		switch (elementType) {
			case JavaxWSDLUtils.ELEMENT_SERVICE:
				elementsMap = oneDefinition.getServices();
				break;
			case JavaxWSDLUtils.ELEMENT_BINDING:
				elementsMap = oneDefinition.getBindings();
				break;
			case JavaxWSDLUtils.ELEMENT_PORT_TYPE:
				elementsMap = oneDefinition.getPortTypes();
				break;
			case JavaxWSDLUtils.ELEMENT_MESSAGE:
				elementsMap = oneDefinition.getMessages();
				break;
			default:
				break;
		}
		return elementsMap;
	}
    
  /** This method finds the operation corresponding to the input binding operation from the input port type..
   * @param portType a port type model for which the binding applies for the constraints 
   * @param bindingOperation a binding operation model from which the corresponding operation is to be found 
   * @return the javax.wsdl.Operation element corresponding to the operation binding model. Null if no Operation is found corresponding to the operation binding.
   */
  public static javax.wsdl.Operation getPortTypeOperation(javax.wsdl.PortType portType, javax.wsdl.BindingOperation bindingOperation) {
	
	if(portType == null || bindingOperation == null) return null;
	String inputName = null;
	// The port type may overload an operation name, so the input and output names are passed along
	// so the lookup can tell overloads apart. A missing input or output is passed as a null name.
	if(bindingOperation.getOperation().getInput() != null) {
	  inputName = bindingOperation.getOperation().getInput().getName();
	}
	String outputName = null;
	if(bindingOperation.getOperation().getOutput() != null) {
	  outputName = bindingOperation.getOperation().getOutput().getName();
	}
	return portType.getOperation(bindingOperation.getName(), inputName, outputName);
}  
    
  /**
   * Lazily builds a single shared factory together with its extension registry. There is no
   * synchronization, so concurrent first calls may each create an instance.
   */
  public static WSDLFactory getWSDLFactory () throws WSDLException  {  
	    
	    if(_factory == null) {
	    	_factory = WSDLFactory.newInstance();
	    	_extregistry = _factory.newPopulatedExtensionRegistry();
	    }
	      
	    return _factory;
  }	  

  /**
   * Normally already set by getWSDLFactory. This branch covers the case where the registry was
   * cleared or never built.
   */
  public static ExtensionRegistry getExtensionRegistry() throws WSDLException {	  
    if(_extregistry == null)
    	_extregistry = getWSDLFactory().newPopulatedExtensionRegistry();
    
    return _extregistry;
  }

  /**
   * Every reader shares the same extension registry. The Action attribute types are registered
   * again on each call, so repeated calls re-register the same entries.
   */
  public static WSDLReader getWSDLReader(boolean debug) throws WSDLException {
      WSDLReader wsdlreader = getWSDLFactory().newWSDLReader();

      // Register the WS-Addressing Action attribute for the supported namespace specs.
      registerDefaultExtensionAttributeTypes(getExtensionRegistry());

      // With import reading switched on, imported documents are loaded, which gives the Import
      // definitions that the recursive searches above rely on.
      wsdlreader.setFeature("javax.wsdl.importDocuments", true);
      wsdlreader.setFeature("javax.wsdl.verbose", debug);
      wsdlreader.setExtensionRegistry(getExtensionRegistry());
	  return wsdlreader;
  }

  /**
   * Register the QName:Action Attribute for WS-Addressing namespace.
   * @param extensionRegistry the extension registry for WSDL processing
   */
  public static void registerDefaultExtensionAttributeTypes(final ExtensionRegistry extensionRegistry) {
      // Register the WS-Addressing tags for supporting different namespace specs.

      QName finalWSANS = new QName(JavaxWSDLUtils.WSA_NAMESPACE,JavaxWSDLUtils.WSA_ACTION);
      // Action is registered under each supported addressing namespace on input, output and fault,
      // so the attribute is read as a string whichever namespace a WSDL document uses.
      extensionRegistry.registerExtensionAttributeType(Input.class, finalWSANS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Output.class, finalWSANS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Fault.class, finalWSANS, JavaxWSDLUtils.STRING_TYPE);

      QName finalWSAWNS = new QName(JavaxWSDLUtils.WSAW_NAMESPACE,JavaxWSDLUtils.WSA_ACTION);
      extensionRegistry.registerExtensionAttributeType(Input.class, finalWSAWNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Output.class, finalWSAWNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Fault.class, finalWSAWNS, JavaxWSDLUtils.STRING_TYPE);

      QName finalWSAMNS = new QName(JavaxWSDLUtils.WSAM_NAMESPACE,JavaxWSDLUtils.WSA_ACTION);
      extensionRegistry.registerExtensionAttributeType(Input.class, finalWSAMNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Output.class, finalWSAMNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Fault.class, finalWSAMNS, JavaxWSDLUtils.STRING_TYPE);

      // 2004/08 Submission namespace
      QName submissionWSAWNS = new QName(JavaxWSDLUtils.WSAS_NAMESPACE,JavaxWSDLUtils.WSA_ACTION);
      extensionRegistry.registerExtensionAttributeType(Input.class, submissionWSAWNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Output.class, submissionWSAWNS, JavaxWSDLUtils.STRING_TYPE);
      extensionRegistry.registerExtensionAttributeType(Fault.class, submissionWSAWNS, JavaxWSDLUtils.STRING_TYPE);
  }

  public static WSDLWriter getWSDLWriter() throws WSDLException {	  
      return getWSDLFactory().newWSDLWriter();
  }

  // generate a unique prefix for the associated namespace URI
  public static String getPrefixForNamespaceURI(Definition def, String namespaceURI, String defaultPrefix) {
    // An existing prefix for the namespace is reused. Otherwise a numeric suffix is added until
    // the prefix is free.
    String prefix = def.getPrefix(namespaceURI);
    if(prefix == null) {
      prefix = defaultPrefix;
      int counter = 1;
      while(null != def.getNamespace(prefix)) {
        // The counter goes onto the prefix from the previous try, so the suffixes accumulate. For
        // example, with "ns" and "ns1" taken, the next tries are "ns12" and then "ns123".
        prefix = prefix + counter++;
      }
    }
    return prefix;
  }
  
}
