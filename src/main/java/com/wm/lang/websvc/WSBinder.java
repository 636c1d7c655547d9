/*
 * Holds the settings of one SOAP binding of a web service descriptor: port name, address and
 * alias, binding name, style and use, SOAP protocol, transport type, JMS delivery settings, and a
 * two-way index between SOAP actions and operation names. A binder is built either from stored
 * data (create with IData, setValues, setFromData) or from a parsed WSDL service, port and
 * binding, and is written back out by getValues, getAsData and toDefinition. Operation lookups
 * resolve names through the attached NSWSDescriptor, so most of them return null until setWSD or
 * the descriptor constructor has supplied one. identify tries the SOAP action, then the
 * WS-Addressing action, then a first-element index that is built lazily and discarded whenever the
 * registered operations change.
 */
package com.wm.lang.websvc;

import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.Definition;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Service;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.UnknownExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPAddress;
import javax.wsdl.extensions.soap.SOAPBinding;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap.SOAPOperation;
import javax.wsdl.extensions.soap12.SOAP12Address;
import javax.wsdl.extensions.soap12.SOAP12Binding;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.extensions.soap12.SOAP12Operation;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The two operation maps are kept in step by addOperation, removeOperation and setOperationMap:
 * soapActionToOperationName lists every operation registered under an action, and
 * operationNameToSoapAction keeps one action per operation, so its key set is the binder's list of
 * operations. qnameToOperation is a cache derived from those maps and is set back to null by every
 * method that changes them.
 */
public class WSBinder extends WSElement {
    // keys for setValues() and getAsData()
    public static final String KEY_WSB_NAME = "binderName";
    public static final String KEY_WSB_PORT_ADDRESS = "portAddress";
    public static final String KEY_WSB_PORT_ALIAS = "portAlias";
    public static final String KEY_WSB_BINDING_NAME = "bindingName";
    public static final String KEY_WSB_BINDING_STYLE = "bindingStyle";
    public static final String KEY_WSB_BINDING_USE = "bindingUse";
    public static final String KEY_WSB_BINDING_TYPE = "bindingType";
    /**
     * Under this key the operation map is stored flattened, one entry per action and operation
     * pair, with the SOAP action as the key and the operation name as the value, so one action can
     * appear several times.
     */
    public static final String KEY_WSB_BINDING_OPERATION_MAP = "operationMap";
    public static final String KEY_WSB_PORT_NAME = "portName";
    public static final String KEY_WSB_PORT_TYPE_NAME = "portTypeName";
    public static final String KEY_WSB_BINDING_OPERATION_NAME = "operationName";
    public static final String KEY_WSB_BINDING_SOAP_ACTION = "soapAction";
    public static final String KEY_WSB_SOAP_PROTOCOL = "SOAPProtocol";
    public static final String KEY_WSB_SOAP_DIRECTIVE = "SOAPDirective";
    public static final String KEY_WSB_TRANSPORT_TYPE = "transportType";
    public static final String KEY_WSB_BINDING_TRANSPORT = "bindingTransport";
    public static final String KEY_WSB_USE_CSQ = "useCSQ";
    public static final String KEY_WSB_JMS_LOOKUP_VARIANT = "lookupVariant";
    public static final String KEY_WSB_JMS_ALIAS_NAME = "jmsConnectionAliasName";
    public static final String KEY_WSB_JMS_DESTINATION_NAME = "destinationName";
    public static final String KEY_WSB_JMS_TARGET = "jmsTarget";
    public static final String KEY_WSB_JMS_DELIVERY_MODE = "deliveryMode";
    public static final String KEY_WSB_JMS_TIME_TO_LIVE = "timeToLive";
    public static final String KEY_WSB_JMS_PRIORITY = "priority";
    public static final String KEY_WSB_JMS_REPLY_TO_NAME = "replyToName";
    public static final String KEY_WSB_JMS_REPLY_TO_TYPE = "replyToType";
    public static final String KEY_WSB_JMS_TOPIC_REPLY_TO_NAME = "topicReplyToName";
    public static final String KEY_WSB_JMS_JNDI_CON_FAC_NAME = "jndiConnectionFactoryName";
    public static final String KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC = "jndiInitialContextFactory";
    public static final String KEY_WSB_JMS_JNDI_URL = "jndiURL";
    public static final String KEY_WSB_JMS_JNDI_CONTEXT_PARAM = "jndiContextParameter";
    
    // transport types
    public static final String KEY_WSB_TRANSPORT_HTTP = "http";
    public static final String KEY_WSB_TRANSPORT_HTTPS = "https";
    public static final String KEY_WSB_TRANSPORT_JMS = "jms";
    /**
     * These two values are only assigned by create from a WSDL binding, for an unrecognised or
     * missing transport URI; setTransportType never yields them.
     */
    public static final String KEY_WSB_TRANSPORT_INVALID = "invalid";
    public static final String KEY_WSB_TRANSPORT_ABSENT = "absent";

    // fields
    private String _binderName;
    private String _portAddress;
    private String _portAlias;
    private String _bindingName;
    private String _bindingStyle;
    private String _bindingUse;
    private String _portTypeName;
    private String _bindingType;
    private String _soapProtocol;
    private String _soapDirective;
    private String _transportType;
    private String _portName;
    private boolean _useCSQ;

    /**
     * The descriptor that owns the WSOperation objects; getOperations, findOperation, getOperation
     * and findSOAPAction depend on it, and getAsData, buildLocationURI and validateOperationLookup
     * dereference it directly.
     */
    private NSWSDescriptor _wsd;
    
    // jms properties
    private String _jmsLookupVariant;                // lookup variant
    private String _jmsConnectionAliasName;     // jms connection alias name
    private String _jmsDestinationName;         // destination name
    private String _jmsTarget;                       // target
    private String _jmsDeliveryMode;                // delivery mode
    private String _jmsTimeToLive;                  // time to live
    private String _jmsPriority;                    // message priority
    private String _jmsReplyToName;                 // replyto queue/topic name
    private String _jmsReplyToType;                 // replyto type - queue/topic
    private String _jmsJndiConnectionFactoryName;   // jndi connection factory name
    private String _jmsJndiInitialContextFactory;   // jndi initial context factory
    private String _jmsJndiURL;                     // jndi URL
    /**
     * Stays null when a WSDL binding has no extra JNDI parameters, but setValues replaces it with
     * an empty IData when its key is missing.
     */
    private IData _jmsJndiContextParameters;        // additional jndi context parameters
    
    // Key - SOAP Action
    // Value - Operation Name
    protected Map<String, List<String>> soapActionToOperationName;
    
    // Used for identification
    protected FirstElementNameIndex qnameToOperation;
    
    // Key - operation name
    // Value - soap action
    protected Map<String, String> operationNameToSoapAction;
    
    /**
     * create from WSDL replaces this with the transport URI of the first soap:binding element that
     * has a style; if none has one, this default stays and the binding is treated as http.
     */
    private String _bindingTransport = "http://schemas.xmlsoap.org/soap/http";
    
    /**
     * Defaults every binder starts with: SOAP binding type, document style, literal use, http
     * transport, the ws directive and the descriptor's default SOAP protocol; the descriptor and
     * all names stay null.
     */
    public WSBinder(Namespace ns) {
        super(ns, WS_BINDER);
        this._bindingType = "SOAP";
        this._portAlias = null;
        this._soapDirective = "ws";
        this._transportType = "http";
        this._bindingUse = "literal";
        this._bindingStyle = "document";
        this._soapProtocol = NSWSDescriptor.DEFAULT_SOAP_PROTOCOL;
        // The maps must exist before addOperation or setOperationMap run, since both call get and
        // put on them without null checks.
        initIndices();
    }
    
    /**
     * The protocol is stored as given, without the check that setSOAPProtocol applies; a null
     * protocol is later reported as the default by getSOAPProtocol.
     */
    public WSBinder(String name, NSWSDescriptor wsd, String soapProtocol) {
        super(wsd.getNamespace(), WS_BINDER);
        this._binderName = name;
        this._wsd = wsd;
        this._bindingType = "SOAP";
        this._soapProtocol = soapProtocol;
        this._portAlias = null;
        this._soapDirective = "ws";
        this._transportType = "http";
        this._bindingUse = "literal";
        this._bindingStyle = "document";
        initIndices();
    }
    
    /**
     * Replaces both maps with fresh empty ones, which is how setOperationMap discards every
     * earlier registration.
     */
    private void initIndices() {
        soapActionToOperationName = new HashMap<String, List<String>>();
        operationNameToSoapAction = new HashMap<String, String>();
    }
    
    /**
     * Only keys present in the data overwrite the constructor defaults, because setFromData skips
     * missing keys.
     */
    public static WSBinder create(IData idata, Namespace ns) {
        WSBinder newWSBinder = new WSBinder(ns);
        newWSBinder.setFromData(idata);
        return newWSBinder;
    }
    
    /**
     * Reads a WSDL binding in a fixed order: style and transport URI from the binding, transport
     * type from that URI, then the port address and elements, then service and binding elements
     * for JMS settings and SOAP version, then each binding operation for style and use. The
     * operations themselves are not registered in the operation maps here. An unrecognised or
     * missing transport URI returns the binder early, with port, port type, protocol and use left
     * at defaults.
     */
    public static WSBinder create(Service service, Port port, Binding binding, Namespace ns) {
        WSBinder newWSBinder = new WSBinder(ns);
        boolean isJMS = false;
        newWSBinder.setBindingName(binding.getQName().getLocalPart());
        newWSBinder.setBinderName(binding.getQName().getLocalPart());

        List<?> extElements = binding.getExtensibilityElements();
        // Collects jndiContextParameter name and value pairs: first everything parsed from a jms:
        // address, then pairs from port, service and binding elements, each of which only adds
        // names not present yet.
        HashMap<String, String> otherJndiProperties = new HashMap<>();
        
        //Extracting style attribute from binding
        Iterator<?> elementIterator = extElements.iterator();
        boolean isStyleSet = false;

        // Stops at the first extensibility element that yields a style, taking its transport URI
        // along with it; elements without a style are passed over.
        while (elementIterator.hasNext() && !isStyleSet) {
            WSSOAPBinding soapbinding = new WSSOAPBinding(elementIterator.next());
            if (soapbinding != null && soapbinding.getStyle() != null) {
                newWSBinder.setBindingStyle(soapbinding.getStyle());
                newWSBinder.setBindingTransport(soapbinding.getTransportURI());
                isStyleSet = true;
            }
        }
        // With no styled element the style is null here; the per-operation loop below may set it
        // and otherwise it falls back to document.
        if (!isStyleSet) {
            newWSBinder.setBindingStyle(null);
        }
        // Maps the transport URI: the SOAP over HTTP URI gives http, the SOAP/JMS URI gives jms
        // and enables all JMS parsing below, any other non-empty URI gives invalid, and a null or
        // empty one gives absent, both returning at once.
        if ("http://schemas.xmlsoap.org/soap/http".equals(newWSBinder.getBindingTransport())) {
            newWSBinder._transportType = KEY_WSB_TRANSPORT_HTTP;
        } else if ("http://www.w3.org/2010/soapjms/".equals(newWSBinder.getBindingTransport())) {
            isJMS = true;
            newWSBinder._transportType = KEY_WSB_TRANSPORT_JMS;
        } else if (newWSBinder.getBindingTransport() != null && !newWSBinder.getBindingTransport().equals("")) {
            newWSBinder._transportType = KEY_WSB_TRANSPORT_INVALID;
            return newWSBinder;
        } else {
            newWSBinder._transportType = KEY_WSB_TRANSPORT_ABSENT;
            return newWSBinder;
        }

        //find the port for this binding when none is passed in
        Port searchedPort = null;
        // Without a port argument, the first port of the service whose binding QName is the same
        // instance as this binding's QName is used; if none matches, port stays null and the port
        // section is skipped.
        if (port == null) {
            Map<?, ?>  ports = service.getPorts();
            for (Iterator<?> portIterator = ports.values().iterator(); portIterator.hasNext();) {
                // foreach port in service
                Port p = (Port) portIterator.next();
                if (p.getBinding().getQName() == binding.getQName()) {
                    searchedPort = p;
                    break;    // we're done. found port. exit for loop
                }
            }
        }
        if (searchedPort != null) {
            port = searchedPort;    // use the port found
        }

        // Port name, port type name and address need both a port and a port type; without them
        // these stay null, while service and binding elements are still read below.
        if (port != null && binding.getPortType() != null) {
            newWSBinder.setPortName(port.getName());
            newWSBinder.setPortTypeName(binding.getPortType().getQName().getLocalPart());
            extElements = port.getExtensibilityElements();
            elementIterator = extElements.iterator();
            // addresses are handled at once, all other elements afterwards
            
            List<Object> toProcessLater = new ArrayList<Object>(); 
            
            // Addresses are handled first so that values parsed from a jms: URI are in place
            // before any element is read; setJMSPropertyFromWSDL only fills fields that are still
            // null, so the URI wins over elements.
            while (elementIterator.hasNext()) {
                Object nextElem = elementIterator.next();
                WSSOAPAddress soapaddress = null;
                // extract url directly from port
                if (nextElem instanceof SOAPAddress || nextElem instanceof SOAP12Address) {
                    soapaddress = new WSSOAPAddress(nextElem);
                    String addr = soapaddress.getLocationURI();
                    newWSBinder.setPortAddress(addr);
                    if (isJMS && addr != null && addr.startsWith("jms:"))
                        setJMSTransportPropertiesFromURI(newWSBinder, addr, otherJndiProperties);
                    else if (! isJMS && addr != null && addr.startsWith("https://"))
                        newWSBinder._transportType = KEY_WSB_TRANSPORT_HTTPS;
                } else {
                    // Inserting at the front reverses the order, and since only still-empty fields
                    // are filled, the element listed last in the port is the one whose value
                    // sticks.
                    toProcessLater.add(0, nextElem);
                }
            }

            for (Object o : toProcessLater) {
                ExtensibilityElement ext = (ExtensibilityElement) o;
                // jms properties from the port's extensibility elements
                if (isJMS)
                    setJMSPropertyFromWSDL(ext.getElementType(), ext, newWSBinder, otherJndiProperties);
            }

        }

        //process the service extensibility attributes
        List<?> serviceExt = service.getExtensibilityElements();
        
        // Walked from the end for the same reason: among service elements the last one listed
        // wins, and it only fills what the address and port elements left null.
        for (int i = serviceExt.size() - 1; i >= 0; i--) {
            ExtensibilityElement ext = (ExtensibilityElement) serviceExt.get(i);
            if (isJMS) {
                setJMSPropertyFromWSDL(ext.getElementType(), ext, newWSBinder, otherJndiProperties);
            }
        }

        List<?> bindingExt = binding.getExtensibilityElements();

        // Walked from the end as well; soap:binding elements pick the SOAP version by their
        // namespace, every other element is offered as a JMS property, and setJMSPropertyFromWSDL
        // ignores those outside the SOAP/JMS namespace.
        for (int i = bindingExt.size() - 1; i >= 0; i--) {
            ExtensibilityElement ext = (ExtensibilityElement) bindingExt.get(i);
            QName qn = ext.getElementType();
            if ("binding".equalsIgnoreCase(qn.getLocalPart())) {
                if ("http://schemas.xmlsoap.org/wsdl/soap12/".equalsIgnoreCase(qn.getNamespaceURI())) {
                    // Both literals here are the exact values setSOAPProtocol accepts, so these
                    // calls cannot throw.
                    newWSBinder.setSOAPProtocol("SOAP 1.2 Protocol");
                } else if ("http://schemas.xmlsoap.org/wsdl/soap/".equalsIgnoreCase(qn.getNamespaceURI())) {
                    newWSBinder.setSOAPProtocol("SOAP 1.1 Protocol");
                }
            } else {
                // must be a jms property extension
                if (isJMS) {
                    setJMSPropertyFromWSDL(qn, ext, newWSBinder, otherJndiProperties);
                }
            }
        }
        
        // store the collected jndi properties
        if (isJMS) {
            // An empty map leaves the context parameters null rather than an empty IData.
            newWSBinder.setJmsJndiContextParameters(otherJndiProperties);
        }

        // Each operation can override the binder style with a non-blank style from its first
        // SOAPOperation or SOAP12Operation element, so when operations differ the last one in
        // binding order decides.
        List<?> bindingOperations = binding.getBindingOperations();
        Iterator<?> bindingOperationIterator = bindingOperations.iterator();
        while (bindingOperationIterator.hasNext()) {
            BindingOperation bindingOp = (BindingOperation) bindingOperationIterator.next();
            extElements = bindingOp.getExtensibilityElements();
            // Extracting style attribute from all the ExtensibilityProperties of SOAPOperation
            elementIterator = extElements.iterator();
            // Only the first SOAP operation element of an operation is read; the loop breaks there
            // whether or not it carried a style.
            while (elementIterator.hasNext()) {
                ExtensibilityElement extElement = (ExtensibilityElement) elementIterator.next();
                if (extElement instanceof SOAPOperation) {
                    String style = ((SOAPOperation) extElement).getStyle();
                    if (style != null && !style.trim().equals("")) {
                        newWSBinder.setBindingStyle(style);
                    }
                    break;
                }
                if(extElement instanceof SOAP12Operation)
                {
                    String style = ((SOAP12Operation) extElement).getStyle();
                    if (style != null && !style.trim().equals("")) 
                    {
                        newWSBinder.setBindingStyle(style);
                    }
                    break;

                }
            }
            
            // Every SOAPBody or SOAP12Body in the input sets the use, so the last body seen across
            // all operations decides; getUse can return null, and a null use is kept.
            BindingInput bindinginput=bindingOp.getBindingInput();
            if(bindinginput != null)
            {
                
                extElements = bindinginput.getExtensibilityElements();
                // Extracting  USE attribute from all the ExtensibilityProperties of SOAPBody
                elementIterator = extElements.iterator();
                while (elementIterator.hasNext()) {
                    
                    ExtensibilityElement extElement = (ExtensibilityElement) elementIterator.next();
                        
                    if(extElement instanceof SOAPBody)
                    {
                        newWSBinder._bindingUse = ((SOAPBody) extElement).getUse();
                    }
                    
                    else if(extElement instanceof SOAP12Body)
                    {
                        newWSBinder._bindingUse = ((SOAP12Body) extElement).getUse();
                    }  
                }
                
            }
            
            // Only an empty string is replaced by literal here; this check and the style default
            // run once per operation, so a binding with no operations keeps whatever the earlier
            // steps set.
            if("".equals(newWSBinder._bindingUse))
            {
                newWSBinder._bindingUse = "literal";
            }
            
            if(Strings.isEmpty(newWSBinder._bindingStyle))
            {
                newWSBinder._bindingStyle = "document";
            }
        }

        // return the newly constructed binder
        return newWSBinder;
    }
    
    /**
     * Reads one JMS setting from a WSDL element: only elements in the SOAP/JMS namespace that are
     * UnknownExtensibilityElement give a value, the setting is chosen by the element's local name,
     * and each setting is filled only while the binder's field is still null. Names that match no
     * setting are ignored.
     */
    private static void setJMSPropertyFromWSDL(QName qn, ExtensibilityElement ext, WSBinder binder, HashMap<String, String> otherJndiProperties) {
        if (qn.getNamespaceURI() != null && qn.getNamespaceURI().equalsIgnoreCase("http://www.w3.org/2010/soapjms/")) {
            // we have a jms property
            String jmsPropertyName = null;
            String jmsPropertyValue = null;
            String jmsPropertyAttName = null;
            String jmsPropertyAttValue = null;
            if (ext instanceof UnknownExtensibilityElement) {
                Element jmsElement = ((UnknownExtensibilityElement) ext).getElement();
                jmsPropertyName = jmsElement.getLocalName();
                Node jmsNode = jmsElement.getFirstChild();
                // The value is the trimmed text of the first child only; an element whose first
                // child is a comment or a nested element gives a null value.
                if (jmsNode != null && jmsNode.getNodeType() == Node.TEXT_NODE && jmsNode.getNodeValue() != null) {
                    jmsPropertyValue = jmsNode.getNodeValue().trim();
                }
                // DOM getAttribute returns an empty string for a missing attribute, which is why a
                // context parameter needs both name and value to be non-empty before it is stored,
                // and an existing name is never replaced.
                jmsPropertyAttName = jmsElement.getAttribute("name");
                jmsPropertyAttValue = jmsElement.getAttribute("value");
            }
            if (jmsPropertyName != null) {
                if (jmsPropertyName.equals(KEY_WSB_JMS_DELIVERY_MODE) && binder.getJmsDeliveryMode() == null)
                    binder.setJmsDeliveryMode(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_TIME_TO_LIVE) && binder.getJmsTimeToLive() == null) 
                    binder.setJmsTimeToLive(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_PRIORITY) && binder.getJmsPriority() == null) 
                    binder.setJmsPriority(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_REPLY_TO_NAME) && (binder.getJmsReplyToName() == null || binder.getJmsReplyToType().equals("topic"))) {
                        // A plain reply-to name may replace an earlier topic reply-to, but a topic
                        // reply-to only fills an empty slot. Example: topicReplyToName T followed
                        // by replyToName Q ends as Q with type queue, while the reverse order
                        // keeps Q.
                        binder.setJmsReplyToName(jmsPropertyValue);
                        binder.setJmsReplyToType("queue");
                } else if (jmsPropertyName.equals(KEY_WSB_JMS_TOPIC_REPLY_TO_NAME) && binder.getJmsReplyToName() == null) {
                    binder.setJmsReplyToName(jmsPropertyValue);
                    binder.setJmsReplyToType("topic");
                } else if (jmsPropertyName.equals(KEY_WSB_JMS_JNDI_CON_FAC_NAME) && binder.getJmsJndiConnectionFactoryName() == null) 
                    binder.setJmsJndiConnectionFactoryName(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC) && binder.getJmsJndiInitialContextFactory() == null) 
                    binder.setJmsJndiInitialContextFactory(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_JNDI_URL) && binder.getJmsJndiURL() == null) 
                    binder.setJmsJndiURL(jmsPropertyValue);
                else if (jmsPropertyName.equals(KEY_WSB_JMS_JNDI_CONTEXT_PARAM) && jmsPropertyAttName != null && jmsPropertyAttName.length() > 0 && jmsPropertyAttValue != null && jmsPropertyAttValue.length() > 0 && !otherJndiProperties.containsKey(jmsPropertyAttName))
                    otherJndiProperties.put(jmsPropertyAttName, jmsPropertyAttValue);
                
            }
        }
    }

    /**
     * Parses a jms: address with JMSTransportInfo and copies every parsed value onto the binder
     * unconditionally, overwriting earlier values even with null. A reply-to queue name is
     * preferred over a topic reply-to name; extra JNDI properties are merged with putAll, so they
     * replace same-named entries.
     */
    private static void setJMSTransportPropertiesFromURI(WSBinder binder, String addr, HashMap<String, String> otherJndiProperties) {
        binder._transportType = KEY_WSB_TRANSPORT_JMS;
        try {
            JMSTransportInfo jmsURI = new JMSTransportInfo(addr);
            binder.setJmsLookupVariant(jmsURI.getLookupVariant());
            binder.setJmsConnectionAliasName(jmsURI.getJmsConnectionAliasName());
            binder.setJmsDestinationName(jmsURI.getDestinationName());
            binder.setJmsTarget(jmsURI.getTarget());
            binder.setJmsDeliveryMode(jmsURI.getDeliveryMode());
            binder.setJmsTimeToLive(jmsURI.getTimeToLive());
            binder.setJmsPriority(jmsURI.getPriority());
            if (jmsURI.getReplyToName() != null && jmsURI.getReplyToName().length() > 0) {
                binder.setJmsReplyToName(jmsURI.getReplyToName());
                binder.setJmsReplyToType("queue");
            } else if (jmsURI.getTopicReplyToName() != null && jmsURI.getTopicReplyToName().length() > 0) {
                binder.setJmsReplyToName(jmsURI.getTopicReplyToName());
                binder.setJmsReplyToType("topic");
            }
            binder.setJmsJndiConnectionFactoryName(jmsURI.getJndiConnectionFactoryName());
            binder.setJmsJndiInitialContextFactory(jmsURI.getJndiInitialContextFactory());
            binder.setJmsJndiURL(jmsURI.getJndiURL());
            if (jmsURI.getOtherJndiProperties() != null) {
                otherJndiProperties.putAll(jmsURI.getOtherJndiProperties());
            }
        } catch (Exception ex) {
             // A parse failure is only printed; the transport stays jms and any fields set before
             // the failure keep their values.
             ex.printStackTrace();   
        }
    }
    
    public void setWSD(NSWSDescriptor wsd) {
        this._wsd = wsd;
    }

    public NSWSDescriptor getWSD() {
        return this._wsd;
    }
    
    public String getBinderName() {
        return _binderName;
    }
    
    public void setBinderName(String binderName) {
        this._binderName = binderName;
    }
    
    public String getSOAPDirective() {
        return this._soapDirective;
    }
    
    public void setSOAPDirective(String soapDirective) {
        // A null directive falls back to ws; the directive becomes the path segment after host and
        // port in buildLocationURI.
        this._soapDirective = soapDirective;
        if (this._soapDirective == null) {
            this._soapDirective = "ws";    // ws default
        }
    }
    
    public String getPortAddress() {
        return _portAddress;
    }

    public void setPortAddress(String portAddress) {
        this._portAddress = portAddress;
    }

    public String getPortAlias() {
        return _portAlias;
    }
    
    public void setPortAlias(String portAlias) {
        this._portAlias = portAlias;
    }
    
    public String getBindingName() {
        return this._bindingName;
    }

    public void setBindingName(String bindingName) {
        this._bindingName = bindingName;
    }

    public String getBindingStyle() {
        return this._bindingStyle;
    }
    
    /**
     * Normalises input: surrounding spaces are trimmed and https or jms match case-insensitively,
     * anything else including null becomes http. Example: " JMS " gives jms and "ftp" gives http.
     */
    public void setTransportType(String transportType) {
	    if (transportType == null) {
            _transportType = "http";
        } else {
	        transportType = transportType.trim();
	        if (transportType.equalsIgnoreCase("https")) {
	            _transportType = "https";
            } else if (transportType.equalsIgnoreCase("jms")) {
                _transportType = "jms";
            } else {
	            _transportType = "http";
            }
	    }
    }
	
	public String getTransportType() {
	    return _transportType;
	}
	
    public void setPortName(String portName) {
        this._portName = portName;
    }

    public String getPortName() {
        return this._portName;
    }

    public void setBindingType(String bindingType) {
        this._bindingType = bindingType;
    }

    public String getBindingType() {
        return this._bindingType;
    }
    
    public void setBindingUse(String bindingUse) {
        this._bindingUse = bindingUse;
    }
    
    public String getBindingUse() {
        return this._bindingUse;
    }
    
    public void setBindingStyle(String bindingStyle) {
        this._bindingStyle = bindingStyle;
    }

    public void setBindingTransport(String transport) {
        this._bindingTransport = transport;
    }

    public String getBindingTransport() {
        return this._bindingTransport;
    }

    public String getPortTypeName() {
        return _portTypeName;
    }
    
    public void setPortTypeName(String porttypeName) {
        this._portTypeName = porttypeName;
    }

    /**
     * Never returns null: an unset protocol reads as the descriptor default.
     */
    public String getSOAPProtocol() {
        return this._soapProtocol != null ? this._soapProtocol : NSWSDescriptor.DEFAULT_SOAP_PROTOCOL;
    }

    /**
     * Accepts exactly the two protocol strings, case-sensitive; any other value throws
     * RuntimeException, and null throws NullPointerException from the equals call.
     */
    public void setSOAPProtocol(String soapProtocol) {
        if (soapProtocol.equals("SOAP 1.1 Protocol") || soapProtocol.equals("SOAP 1.2 Protocol"))
            _soapProtocol = soapProtocol;
        else
          throw new RuntimeException("Invalid Protocol:" + soapProtocol );
    }

    public boolean getUseCSQ() {
        return this._useCSQ;
    }
    
    public void setUseCSQ(boolean useCSQ) {
        this._useCSQ = useCSQ;
    }
    
    /**
     * An action registered for exactly one operation gives that name; an action shared by two or
     * more operations, or unknown, gives null. A null or empty action is resolved separately below
     * and overrides that result.
     */
    public String findOperationName(String soapAction) {
        String retval = null;
        List<String> list = soapActionToOperationName.get(soapAction) ;
        if (list != null && list.size() == 1) {
            retval = list.get(0);
        }

        if (soapAction == null || "".equals(soapAction)) {
            // a missing soap action resolves to the only operation, if there is just one
            WSOperation[] wsOpArray = getOperations();

            // getOperations returns null without a descriptor, so this fallback needs one, and it
            // applies only when the binder has exactly one operation.
            if (wsOpArray != null &&  wsOpArray.length == 1) {

                WSOperation wsOp = wsOpArray[0];
                return wsOp.getOperationName();
            }

        }

        return retval;
    }

    /**
     * Returns null when there is no descriptor, when the action does not identify one name, or
     * when the descriptor has no operation of that name.
     */
    public WSOperation findOperation(String soapAction) {
        WSOperation retval = null;
        if (_wsd != null) {
            String opName = findOperationName(soapAction);
            if (opName != null)
                retval = _wsd.getOperation(opName);
        }
        return retval;
    }
    
    
    /**
     * Matches a request WS-Addressing action: operations are taken in descriptor order, and the
     * first one registered in this binder whose request action equals wsaAction wins. When the
     * request declares no action, the action WSDUtil generates from the descriptor, operation,
     * request and this binder's port type name is compared instead. wsaAction must not be null.
     */
    public WSOperation findOperationByWSAAction(String wsaAction) {
        if (_wsd != null) {
            WSOperation [] operations = _wsd.getOperations();
            for ( WSOperation operation: operations) {
                String operationName = operation.getOperationName();
                String wsaActionOnOperation = operation.getWSRequest().getWSBody().getAction();
                if (operationNameToSoapAction.containsKey(operationName))
                    if (wsaAction.equals(wsaActionOnOperation) ||
                            (wsaActionOnOperation == null && wsaAction.equals(
                            WSDUtil.generateInputWSAAction(_wsd, operation, operation.getWSRequest(), getPortTypeName()))))
                        return operation;
                
            }
        }
        return null;
    }
    
    /**
     * Matches a response-side action, either the response's own action or any fault action, each
     * explicit or generated by WSDUtil as above. Unlike the request side, operations are not
     * filtered by registration in this binder. If nothing matches, either generic WS-Addressing
     * fault action maps to the descriptor's first operation.
     */
    public WSOperation findResponseOperationByWSAAction(String wsaAction) {
        
        if (_wsd != null) {
            WSOperation [] operations = _wsd.getOperations();
            for ( WSOperation operation: operations) {
                String wsaActionOnOperation = operation.getWSResponse().getWSBody().getAction();
                /*Find operation on response*/
                if (wsaAction.equals(wsaActionOnOperation) ||
                        (wsaActionOnOperation == null && wsaAction.equals(
                        WSDUtil.generateOutputWSAAction(_wsd, operation, operation.getWSResponse(), getPortTypeName()))))
                    return operation;
                
                /*Find operation on fault, if action is not defined on response then it can be defined on one of the fault*/
                WSFault faults[] = operation.getWSResponse().getFaults();
                // A fault action is checked only after the response action of the same operation
                // failed to match, and the first matching fault returns its operation.
                for( WSFault oneFault: faults) {
                    String wsaActionOnFault = oneFault.getAction();
                    if (wsaAction.equals(wsaActionOnFault) ||
                            (wsaActionOnFault == null && wsaAction.equals(
                            WSDUtil.generateFaultWSAAction(_wsd, operation, oneFault, getPortTypeName()))))
                        return operation;
                }
                
            }
        }
        //  Is this a Fault in case of WS-Style Addressing
        if (wsaAction.equals("http://schemas.xmlsoap.org/ws/2004/08/addressing/fault") ||
                wsaAction.equals("http://www.w3.org/2005/08/addressing/fault"))
            return _wsd.getOperations()[0];
        
        return null;
    }
    
    /**
     * Returns an operation only if the descriptor has it and it is registered in this binder; a
     * name known to the descriptor alone gives null.
     */
    public WSOperation getOperation(String name) {
        WSOperation retval = null;
        if (_wsd != null && name != null) {
            WSOperation op = _wsd.getOperation(name);
            if (op != null && operationNameToSoapAction.containsKey(name)) {
                retval = op;
            }
        }
        return retval;
    }

    /**
     * Gives the registered action of a known operation, and an empty string instead of null when
     * the descriptor, the operation or the registration is missing.
     */
    public String findSOAPAction(String operationname) {
        String retval = null;
        if (_wsd != null && operationname != null) {
            WSOperation op = _wsd.getOperation(operationname);
            if (op != null) {
                retval = operationNameToSoapAction.get(operationname);
            }
        }

        if (retval == null) {
            retval = "";
        }

        return retval;
    }

    /**
     * Example: binder "B" and operation "add" give "B_add"; addOperation uses this when no action
     * is supplied.
     */
    public String getDefaultSoapAction(String operationName) {
        return _binderName + "_" + operationName;
    }

    /**
     * Names come from the name map's key set, whose order HashMap leaves unspecified, and each is
     * resolved through the descriptor; without a descriptor the result is null rather than an
     * empty array.
     */
    public WSOperation[] getOperations() {
        WSOperation[] retval = null;
        if (_wsd != null) {
            String[] opNames = getOperationNames();
            retval = new WSOperation[opNames.length];
            for (int i = 0; i < retval.length; i++) {
                retval[i] = _wsd.getOperation(opNames[i]);
            }
        }
        return retval;
    }

    public void addOperation(WSOperation operation, String soapAction) {
        if (operation != null)
            addOperation(operation.getOperationName(), soapAction);
    }

    /**
     * A null action is replaced by the default action before indexing. The name is appended to the
     * list of its action, so adding the same pair twice lists it twice, while the name map keeps
     * only the action added last.
     */
    public void addOperation(String operationName, String soapAction) {
        if (operationName != null) {
            List<String> list = null;
            if (soapAction == null) {
                soapAction = getDefaultSoapAction(operationName);
            }
            list = soapActionToOperationName.get(soapAction);
            if (list == null) {
                list = new LinkedList<String>();
                soapActionToOperationName.put(soapAction, list);
            }
            list.add(operationName);
            operationNameToSoapAction.put(operationName, soapAction);
        }
        // The first-element index is discarded on every call, even for a null name, and is rebuilt
        // on the next first-element lookup.
        qnameToOperation = null;

    }

    /**
     * The action argument is not used; the action is read from the name map instead.
     */
    public void removeOperation(WSOperation op, String soapAction) {
        removeOperation(op);
    }

    /**
     * An operation registered under no action is ignored apart from discarding the first-element
     * index.
     */
    public void removeOperation(WSOperation op) {
        if (op != null) {
            // Removing an operation drops it from the operation list stored under its action.
            String soapAction = operationNameToSoapAction.remove(op.getOperationName());
            if (soapAction != null) {
                List<String> list = soapActionToOperationName.get(soapAction);
                if (list != null) {
                    list.remove(op.getOperationName());
                    if (list.isEmpty()) {
                        soapActionToOperationName.remove(soapAction);
                    }
                }
            }
            qnameToOperation = null;
        }
    }

    /**
     * Tries the enabled lookups in a fixed order, SOAP action, then WS-Addressing action, then
     * first element name, and returns the first non-null result; the same action string from info
     * serves both action lookups.
     */
    public WSOperation identify(BinderLookupInfo info) {
        WSOperation retval = null;
        if (info.useSOAPActionForLookup) {
            retval = identifyBySoapAction(info.action);
        }
        if (retval == null && info.useAddressingActionForLookup) {
            retval = identifyByWSAAction(info.action, info.isConsumer());
        }
        
        if (retval == null && info.useFirstElementOfMessageForLookup) {
            retval = identifyByFirstElement(info.getFirstElementName());
        }
        return retval;
    }

    /**
     * Builds the first-element index on first use and then asks it; the index reflects the
     * operations registered when it was built.
     */
    public WSOperation identifyByFirstElement(QName qname) {
        WSOperation retval = null;
        initFirstElementIndex();
        retval = qnameToOperation.identifyByFirstElement(qname);
        return retval;
    }

    public void clearFirstElementIndex() {
        qnameToOperation = null;
    }
    
    /**
     * The index is cached until addOperation, removeOperation, setOperationMap, setValues,
     * setFromData or clearFirstElementIndex sets it to null.
     */
    public void initFirstElementIndex() {
        if (qnameToOperation == null) {
            qnameToOperation = new FirstElementNameIndex(this);
        }
    }

    public WSOperation identifyBySoapAction(String soapAction) {
        return findOperation(soapAction);
    }
    
    /**
     * A provider matches against request actions, a consumer against response and fault actions; a
     * null action gives null without searching.
     */
    public WSOperation identifyByWSAAction(String wsaAction, boolean isConsumer) {
        WSOperation retval = null;
        if (wsaAction == null) {
            return null;
        }
        if (!isConsumer)
            retval = findOperationByWSAAction(wsaAction);
        else
            retval = findResponseOperationByWSAAction(wsaAction);
        return retval;
    }
    
    /**
     * Returns a new array of the registered names, empty when none are registered; the order
     * follows the HashMap key set.
     */
    public String[] getOperationNames() {
        String[] retval = null;
        Set<String> tmp = operationNameToSoapAction.keySet();
        retval = new String[tmp.size()];
        tmp.toArray(retval);
        return retval;
    }

    /**
     * Flattens the action lists into one IData with an entry per action and operation pair.
     * Example: action A mapped to x and y becomes the entries A=x and A=y, because insertAfter
     * keeps repeated keys.
     */
    public IData getOperationMap() {
        IData retval = IDataFactory.create();
        IDataCursor cur = retval.getCursor();
        Set<String> keys = soapActionToOperationName.keySet();
        for (String key: keys) {
            List<String> ops = soapActionToOperationName.get(key);
            for (String op: ops) {
                cur.insertAfter(key, op);
            }
        }
        cur.destroy();

        return retval;
    }

    /**
     * Inverse of getOperationMap: clears both maps and re-registers every entry with its key as
     * the action and its value as the operation name. A null map leaves the binder with no
     * operations.
     */
    public void setOperationMap(IData map) {
        initIndices();
        qnameToOperation = null;
        if (map != null) {
            IDataCursor cur = map.getCursor();
            while(cur.hasMoreData()) {
                cur.next();
                // Values must be strings; any other value type makes this cast throw
                // ClassCastException.
                addOperation((String) cur.getValue(), cur.getKey());
            }
            cur.destroy();
        }
    }

    public String getJmsLookupVariant() {
        return _jmsLookupVariant;
    }

    public void setJmsLookupVariant(String jmsLookupVariant) {
        _jmsLookupVariant = jmsLookupVariant;
    }

    public String getJmsConnectionAliasName() {
        return _jmsConnectionAliasName;
    }

    public void setJmsConnectionAliasName(String jmsConnectionAliasName) {
        _jmsConnectionAliasName = jmsConnectionAliasName;
    }

    public String getJmsDestinationName() {
        return _jmsDestinationName;
    }

    public void setJmsDestinationName(String jmsDestinationName) {
        _jmsDestinationName = jmsDestinationName;
    }
    
    public String getJmsTarget() {
        return _jmsTarget;
    }

    public void setJmsTarget(String jmsTarget) {
        _jmsTarget = jmsTarget;
    }

    public String getJmsDeliveryMode() {
        return _jmsDeliveryMode;
    }

    /**
     * Only the exact string NON_PERSISTENT is kept; any other value, including null or lower case,
     * is written as PERSISTENT.
     */
    public String getJMSValidDeliveryMode() {
        if ("NON_PERSISTENT".equals(_jmsDeliveryMode)) {
            return "NON_PERSISTENT";
        } else {
            return "PERSISTENT";
        }
    }

    public void setJmsDeliveryMode(String jmsDeliveryMode) {
        _jmsDeliveryMode = jmsDeliveryMode;
    }

    public String getJmsTimeToLive() {
        return _jmsTimeToLive;
    }

    /**
     * Keeps a positive time to live as the original string and returns "0" otherwise. Example:
     * "60000" stays "60000", while "-5", "abc" and null give "0".
     */
    public String getJMSValidTimeToLive() {
        if (_jmsTimeToLive != null) {
            try {
                long ttl;
                ttl = Long.parseLong(_jmsTimeToLive);
                if (ttl <= 0) 
                    return "0";
                else 
                    return _jmsTimeToLive;
            } catch (NumberFormatException nfe) {
                return "0";
            }
            
        } else {
            return "0";
        }
    }

    public void setJmsTimeToLive(String jmsTimeToLive) {
        _jmsTimeToLive = jmsTimeToLive;
    }

    public String getJmsPriority() {
        return _jmsPriority;
    }

    /**
     * Keeps priorities 1 to 9 as given and returns "4" for anything else. Example: "9" stays "9",
     * while "0", "10", "x" and null give "4".
     */
    public String getJmsValidPriority() {
        if (_jmsPriority != null) {
            try {
                int priority = Integer.parseInt(_jmsPriority);
                if (priority <= 0 || priority >= 10) {
                    return "4";
                } else {
                    return _jmsPriority;
                }
            } catch (NumberFormatException nfe) {
                return "4";
            }
        } else {
            return "4";
        }
    }

    public void setJmsPriority(String jmsPriority) {
        _jmsPriority = jmsPriority;
    }

    public String getJmsReplyToName() {
        return _jmsReplyToName;
    }

    public void setJmsReplyToName(String jmsReplyToName) {
        _jmsReplyToName = jmsReplyToName;
    }

    public String getJmsReplyToType() {
        return _jmsReplyToType;
    }

    public void setJmsReplyToType(String jmsReplyToType) {
        _jmsReplyToType = jmsReplyToType;
    }

    public String getJmsJndiConnectionFactoryName() {
        return _jmsJndiConnectionFactoryName;
    }

    public void setJmsJndiConnectionFactoryName(String jmsJndiConnectionFactoryName) {
        _jmsJndiConnectionFactoryName = jmsJndiConnectionFactoryName;
    }

    public String getJmsJndiInitialContextFactory() {
        return _jmsJndiInitialContextFactory;
    }

    public void setJmsJndiInitialContextFactory(String jmsJndiInitialContextFactory) {
        _jmsJndiInitialContextFactory = jmsJndiInitialContextFactory;
    }

    public String getJmsJndiURL() {
        return _jmsJndiURL;
    }

    public void setJmsJndiURL(String jmsJndiURL) {
        _jmsJndiURL = jmsJndiURL;
    }

    public IData getJmsJndiContextParameters() {
        return _jmsJndiContextParameters;
    }

    public void setJmsJndiContextParameters(IData jmsJndiContextParameters) {
        _jmsJndiContextParameters = jmsJndiContextParameters;
    }
    
    /**
     * Used by create from WSDL: a non-empty map becomes a new IData with one entry per pair, an
     * empty one sets the parameters to null.
     */
    public void setJmsJndiContextParameters(HashMap<String, String> parameters) {
        if (parameters.size() > 0) {
            _jmsJndiContextParameters = IDataFactory.create();
            IDataCursor cur = _jmsJndiContextParameters.getCursor();
            Set<Map.Entry<String, String>> entrySet = parameters.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                IDataUtil.put(cur, entry.getKey(), entry.getValue());
            }
            cur.destroy();
        } else {
            _jmsJndiContextParameters = null;
        }
    }
    
    /**
     * Unlike getAsData, always includes the JMS fields, whatever the direction of the descriptor,
     * and wraps the flattened operation map as Values.
     */
    @Override
    public Values getValues() {
        Values opMap = Values.use(getOperationMap());
        Object o[][] = {
                {KEY_WSB_NAME, _binderName},
                {KEY_WSB_PORT_ADDRESS, _portAddress},
                {KEY_WSB_PORT_ALIAS, _portAlias},
                {KEY_WSB_BINDING_NAME, _bindingName},
                {KEY_WSB_BINDING_STYLE, _bindingStyle},
                {KEY_WSB_BINDING_TRANSPORT, _bindingTransport},
                {KEY_WSB_TRANSPORT_TYPE, _transportType},
                {KEY_WSB_BINDING_USE, _bindingUse},
                {KEY_WSB_BINDING_TYPE, _bindingType},
                {KEY_WSB_SOAP_PROTOCOL, _soapProtocol},
                {KEY_WSB_PORT_NAME, _portName},
                {KEY_WSB_PORT_TYPE_NAME, _portTypeName},
                {KEY_WSB_SOAP_DIRECTIVE, _soapDirective},
                {KEY_WSB_BINDING_OPERATION_MAP, opMap},
                {KEY_WSB_USE_CSQ, _useCSQ},
                {KEY_WSB_JMS_LOOKUP_VARIANT, _jmsLookupVariant},
                {KEY_WSB_JMS_ALIAS_NAME, _jmsConnectionAliasName},
                {KEY_WSB_JMS_DESTINATION_NAME, _jmsDestinationName},
                {KEY_WSB_JMS_TARGET, _jmsTarget},
                {KEY_WSB_JMS_DELIVERY_MODE, _jmsDeliveryMode},
                {KEY_WSB_JMS_TIME_TO_LIVE, _jmsTimeToLive},
                {KEY_WSB_JMS_PRIORITY, _jmsPriority},
                {KEY_WSB_JMS_REPLY_TO_NAME, _jmsReplyToName},
                {KEY_WSB_JMS_REPLY_TO_TYPE, _jmsReplyToType},
                {KEY_WSB_JMS_JNDI_CON_FAC_NAME, _jmsJndiConnectionFactoryName},
                {KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC, _jmsJndiInitialContextFactory},
                {KEY_WSB_JMS_JNDI_URL, _jmsJndiURL},
                {KEY_WSB_JMS_JNDI_CONTEXT_PARAM, _jmsJndiContextParameters}
        };
        return new Values(o);
    }

    @Override
    public void setValues(Values values) {
        qnameToOperation = null;
        // With null input all fields are left unchanged, though the first-element index has
        // already been discarded.
        if (values == null) {
            return;
        }
        // Every field is overwritten, so a key missing from values replaces the current value with
        // whatever getString yields for it, unlike setFromData, which keeps fields whose keys are
        // absent.
        this._binderName = values.getString(KEY_WSB_NAME);
        this._portAddress = values.getString(KEY_WSB_PORT_ADDRESS);
        this._portAlias = values.getString(KEY_WSB_PORT_ALIAS);
        this._bindingName = values.getString(KEY_WSB_BINDING_NAME);
        this._bindingStyle = values.getString(KEY_WSB_BINDING_STYLE);
        this._bindingUse = values.getString(KEY_WSB_BINDING_USE);
        this._bindingType = values.getString(KEY_WSB_BINDING_TYPE);
        this._bindingTransport= values.getString(KEY_WSB_BINDING_TRANSPORT);
        this._transportType = values.getString(KEY_WSB_TRANSPORT_TYPE);
        this._portName = values.getString(KEY_WSB_PORT_NAME);
        this._portTypeName = values.getString(KEY_WSB_PORT_TYPE_NAME);
        this._soapProtocol = values.getString(KEY_WSB_SOAP_PROTOCOL);
        this._soapDirective = values.getString(KEY_WSB_SOAP_DIRECTIVE);
        this._useCSQ = values.getBoolean(KEY_WSB_USE_CSQ);

        // The operation map is only read when stored as Values; a missing entry or any other type
        // leaves the binder with no operations.
        Object f = values.get(KEY_WSB_BINDING_OPERATION_MAP);
        IData tmp = IDataFactory.create();
        if (f != null && f instanceof Values)
            tmp = ((Values) f).getIData();
        setOperationMap(tmp);
        this._jmsLookupVariant = values.getString(KEY_WSB_JMS_LOOKUP_VARIANT);
        this._jmsConnectionAliasName = values.getString(KEY_WSB_JMS_ALIAS_NAME);
        this._jmsDestinationName = values.getString(KEY_WSB_JMS_DESTINATION_NAME);
        this._jmsTarget = values.getString(KEY_WSB_JMS_TARGET);
        this._jmsDeliveryMode = values.getString(KEY_WSB_JMS_DELIVERY_MODE);
        this._jmsTimeToLive = values.getString(KEY_WSB_JMS_TIME_TO_LIVE);
        this._jmsPriority = values.getString(KEY_WSB_JMS_PRIORITY);
        this._jmsReplyToName = values.getString(KEY_WSB_JMS_REPLY_TO_NAME);
        this._jmsReplyToType = values.getString(KEY_WSB_JMS_REPLY_TO_TYPE);
        this._jmsJndiConnectionFactoryName = values.getString(KEY_WSB_JMS_JNDI_CON_FAC_NAME);
        this._jmsJndiInitialContextFactory = values.getString(KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC);
        this._jmsJndiURL = values.getString(KEY_WSB_JMS_JNDI_URL);
        Object j = values.get(KEY_WSB_JMS_JNDI_CONTEXT_PARAM);
        // Context parameters fall back to an empty IData rather than null when the entry is
        // missing or not Values.
        _jmsJndiContextParameters = IDataFactory.create();
        if (j != null && j instanceof Values) {
            _jmsJndiContextParameters = ((Values) j).getIData();
        }
       
    }

    /**
     * Needs a descriptor, since isInbound is called on it directly.
     */
    @Override
    public IData getAsData() {
        IData data;
        // Inbound descriptors leave out every JMS field and the context parameters; outbound ones
        // include them.
        if (_wsd.isInbound()) {
            Object o[][] = {
                {KEY_WSB_NAME, _binderName},
                {KEY_WSB_PORT_ADDRESS, _portAddress},
                {KEY_WSB_PORT_ALIAS, _portAlias},
                {KEY_WSB_BINDING_NAME, _bindingName},
                {KEY_WSB_BINDING_STYLE, _bindingStyle},
                {KEY_WSB_BINDING_USE, _bindingUse},
                {KEY_WSB_BINDING_TYPE, _bindingType},
                {KEY_WSB_PORT_NAME, _portName},
                {KEY_WSB_PORT_TYPE_NAME, _portTypeName},
                {KEY_WSB_BINDING_TRANSPORT, _bindingTransport},
                {KEY_WSB_TRANSPORT_TYPE, _transportType},
                {KEY_WSB_BINDING_OPERATION_MAP, getOperationMap()},
                {KEY_WSB_SOAP_PROTOCOL, _soapProtocol},
                {KEY_WSB_SOAP_DIRECTIVE, _soapDirective},
                {KEY_WSB_USE_CSQ, _useCSQ},
            };
            data = IDataFactory.create(o);
        } else {
            Object o[][] = {
                {KEY_WSB_NAME, _binderName},
                {KEY_WSB_PORT_ADDRESS, _portAddress},
                {KEY_WSB_PORT_ALIAS, _portAlias},
                {KEY_WSB_BINDING_NAME, _bindingName},
                {KEY_WSB_BINDING_STYLE, _bindingStyle},
                {KEY_WSB_BINDING_USE, _bindingUse},
                {KEY_WSB_BINDING_TYPE, _bindingType},
                {KEY_WSB_PORT_NAME, _portName},
                {KEY_WSB_PORT_TYPE_NAME, _portTypeName},
                {KEY_WSB_BINDING_TRANSPORT, _bindingTransport},
                {KEY_WSB_TRANSPORT_TYPE, _transportType},
                {KEY_WSB_BINDING_OPERATION_MAP, getOperationMap()},
                {KEY_WSB_SOAP_PROTOCOL, _soapProtocol},
                {KEY_WSB_SOAP_DIRECTIVE, _soapDirective},
                {KEY_WSB_USE_CSQ, _useCSQ},
                {KEY_WSB_JMS_LOOKUP_VARIANT, _jmsLookupVariant},
                {KEY_WSB_JMS_ALIAS_NAME, _jmsConnectionAliasName},
                {KEY_WSB_JMS_DESTINATION_NAME, _jmsDestinationName},
                {KEY_WSB_JMS_TARGET, _jmsTarget},
                {KEY_WSB_JMS_DELIVERY_MODE, _jmsDeliveryMode},
                {KEY_WSB_JMS_TIME_TO_LIVE, _jmsTimeToLive},
                {KEY_WSB_JMS_PRIORITY, _jmsPriority},
                {KEY_WSB_JMS_REPLY_TO_NAME, _jmsReplyToName},
                {KEY_WSB_JMS_REPLY_TO_TYPE, _jmsReplyToType},
                {KEY_WSB_JMS_JNDI_CON_FAC_NAME, _jmsJndiConnectionFactoryName},
                {KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC, _jmsJndiInitialContextFactory},
                {KEY_WSB_JMS_JNDI_URL, _jmsJndiURL},
                {KEY_WSB_JMS_JNDI_CONTEXT_PARAM, _jmsJndiContextParameters}
            };
            data = IDataFactory.create(o);
        }
        return data;
    }

    /**
     * Only keys present in the data are applied, so fields without a key keep their current
     * values. The operation map is rebuilt only when its key is present; otherwise the existing
     * registrations stay.
     */
    @Override
    public void setFromData(IData values) {
        qnameToOperation = null;
        if (values == null)
            return;

        IDataCursor ic = values.getCursor();
        if (ic.first(KEY_WSB_NAME))
            this._binderName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_PORT_ADDRESS))
            this._portAddress = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_PORT_ALIAS))
            this._portAlias = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_BINDING_NAME))
            this._bindingName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_BINDING_STYLE))
            this._bindingStyle = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_BINDING_USE))
            this._bindingUse = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_BINDING_TYPE))
            this._bindingType = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_BINDING_TRANSPORT))
            this._bindingTransport = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_TRANSPORT_TYPE))
            this._transportType = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_PORT_TYPE_NAME))
            this._portTypeName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_PORT_NAME))
            this._portName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_SOAP_PROTOCOL))
            this._soapProtocol = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_SOAP_DIRECTIVE))
            this._soapDirective = IDataUtil.getString(ic);
        // Here the operation map is read as IData, while setValues expects Values.
        if (ic.first(KEY_WSB_BINDING_OPERATION_MAP)) {
            IData tmp = IDataUtil.getIData(ic, KEY_WSB_BINDING_OPERATION_MAP);
            setOperationMap(tmp);
        }
        if (ic.first(KEY_WSB_USE_CSQ))
            this._useCSQ = IDataUtil.getBoolean(ic);
        if (ic.first(KEY_WSB_JMS_LOOKUP_VARIANT))
            this._jmsLookupVariant = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_JMS_ALIAS_NAME))
            this._jmsConnectionAliasName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_JMS_DESTINATION_NAME))
            this._jmsDestinationName = IDataUtil.getString(ic);
        if (ic.first(KEY_WSB_JMS_TARGET))
            this._jmsTarget = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_DELIVERY_MODE))
           this._jmsDeliveryMode = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_TIME_TO_LIVE))
           this._jmsTimeToLive = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_PRIORITY))
           this._jmsPriority = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_REPLY_TO_NAME))
           this._jmsReplyToName = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_REPLY_TO_TYPE))
           this._jmsReplyToType = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_JNDI_CON_FAC_NAME))
           this._jmsJndiConnectionFactoryName = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_JNDI_INITIAL_CONTEXT_FAC))
           this._jmsJndiInitialContextFactory = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_JNDI_URL))
           this._jmsJndiURL = IDataUtil.getString(ic);
       if (ic.first(KEY_WSB_JMS_JNDI_CONTEXT_PARAM)) {
           _jmsJndiContextParameters = IDataUtil.getIData(ic, KEY_WSB_JMS_JNDI_CONTEXT_PARAM);
       }
    }

    /**
     * Returns the stored address for outbound descriptors and for JMS. For inbound http or https,
     * the address is rebuilt when an HTTP or HTTPS provider endpoint is found for the port alias,
     * or when the stored address is blank, otherwise the stored address is kept. The rebuilt URI
     * joins transport, "://", host and port, the directive, the service name and the port name
     * with slashes.
     */
    public String buildLocationURI() {
        String URI = _portAddress;
        if (! _wsd.isInbound() || _transportType.equalsIgnoreCase(KEY_WSB_TRANSPORT_JMS))
            return URI;
            
        // Host precedence: a host from the alias endpoint, then the bindingAddress server
        // property, then the local host name, then localhost when the name lookup failed.
        String host = Config.getProperty("watt.server.bindingAddress");
        String port = Config.getProperty("5555", "watt.server.port");
        if (host == null || host.trim().length() == 0) {
            try {
                host = Config.getLocalHost().getHostName();
            } catch (UnknownHostException e) {
            }
        }
        
        String alias = _portAlias == null ? "" : _portAlias.trim();
        
        // If Port Alias is not there use default host:port,
        // otherwise look for the host and port in the WSEndpointManager alias
        boolean endpointFound = false;
        // valueOf needs the upper-cased transport type to name a TransportType constant, so http,
        // https and jms work here and any other value throws IllegalArgumentException.
        if(alias.length() > 0 && WSEndpointManager.current() != null){
            WSEndpoint wse = 
               WSEndpointManager.current().getEndpoint(alias,WSEndpoint.PROVIDER,WSEndpoint.TransportInfo.TransportType.valueOf(_transportType.toUpperCase()));
            if(wse != null && wse.getTransportInfo() != null && (wse.getTransportInfo().isTransportTypeHTTP() || wse
                .getTransportInfo().isTransportTypeHTTPS()) ){
                WSEndpoint.HTTPTransportInfo tInfo = (WSEndpoint.HTTPTransportInfo)wse.getTransportInfo();
                host = tInfo.getHost();
                port = tInfo.getPort();
                endpointFound = true;
            }    
        }
        
        if (host == null) {
            host = "localhost";
        }
        // A found alias endpoint forces the rebuilt form even when a port address is stored.
        if (endpointFound || _portAddress == null || _portAddress.trim().length() < 1)    {
        URI = _transportType 
              + "://" 
              + IPAddressUtil.concatHostAndPortString(host, port) 
              + "/" 
              + _soapDirective 
              + "/" 
              + (_wsd.isCompatibilityModeEnabled() ? _wsd.getNSName() : new WSDServiceName(_wsd, false).getServiceName()) 
              + "/" 
              + getPortName();
        }
        return URI;
    }

    /**
     * Writes this binder into a WSDL definition: a port with a SOAP address and, for user-attached
     * addressing policy, an endpoint reference, a binding with its SOAP binding and JMS elements,
     * a port type shared with other binders, and every registered operation. The SOAP version
     * comes from wsdc, not from this binder's own protocol field. parent must be a Service, since
     * the port is added to it through a cast.
     */
    @Override
    public void toDefinition(Definition definition, WSDLElement parent, WSDLElement bindingparent, NSWSDescriptor wsd, WSContext wsdc) throws WSDLException, ServerException {

        String soapns;
        Port port = null;

        soapns = "http://schemas.xmlsoap.org/wsdl/soap/";
        // The soap or soap12 prefix is declared only if the namespace has no prefix yet, so
        // several binders share one declaration.
        if (wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol")) {
            soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
            if (definition.getPrefix("http://schemas.xmlsoap.org/wsdl/soap12/") == null)
                definition.addNamespace("soap12", "http://schemas.xmlsoap.org/wsdl/soap12/");
        } else if (definition.getPrefix("http://schemas.xmlsoap.org/wsdl/soap/") == null)
            definition.addNamespace("soap", "http://schemas.xmlsoap.org/wsdl/soap/");

        port = definition.createPort();
        port.setName(getPortName());

        // The address is computed by buildLocationURI, so inbound http addresses can be rebuilt
        // from server settings at this point.
        WSSOAPAddress address = new WSSOAPAddress(wsd.createExtension(Port.class, new QName(soapns, "address"), wsdc));
        address.setLocationURI(buildLocationURI());
        port.addExtensibilityElement(address.getElement());

        // if the policy attached to the service is an addressing policy
        // directly add wsa:endpoint extensibility element to the port
        if (wsd.isInbound() && wsd.isAddressingPolicyAttachedByUser()) {
            // epr stays null when there is no port alias or the alias endpoint has no To address;
            // EndpointReference.toDefinition is still called with it.
            EndpointReference epr = null;
            ExtensibilityElement endpointReferenceElement = null;
            if (_portAlias != null) {
                WSEndpoint providerEndpoint = WSEndpointManager.current().getProviderEndpoint(_portAlias, WSEndpoint.TransportInfo.TransportType.valueOf(_transportType.toUpperCase()));
                if (providerEndpoint != null && providerEndpoint.getMessageAddressingProperties() != null
                    && providerEndpoint.getMessageAddressingProperties().getTo() != null) {
                    epr = providerEndpoint.getMessageAddressingProperties().getTo();
                }
            }

            // Only provider and WSDL-first descriptors get the endpoint reference element, and
            // only when toDefinition returns one.
            if (wsd.getWSDType() == NSWSDescriptor.TYPE_PROVIDER || wsd.getWSDType() == NSWSDescriptor.TYPE_WSDL_FIRST) {
                endpointReferenceElement = EndpointReference.toDefinition(epr, definition, wsd, wsdc, this);
                if (endpointReferenceElement != null) {
                    port.addExtensibilityElement(endpointReferenceElement);
                }
            }

        }

        Binding binding = definition.createBinding();
        binding.setQName(new QName(wsd.getTargetNamespace(), getBindingName()));
        WSSOAPBinding soapbinding = new WSSOAPBinding(wsd.createExtension(Binding.class, new QName(soapns, "binding"), wsdc));
        soapbinding.setStyle(getBindingStyle());
        soapbinding.setTransportURI(getBindingTransport());
        binding.addExtensibilityElement(soapbinding.getElement());
        // For jms, each setting is written only when its field is set, and the numeric and mode
        // values go through the normalising getters. Example: a priority of "12" is written as 4.
        if ("jms".equals(_transportType)) {
            if (_jmsDeliveryMode != null)
                binding.addExtensibilityElement(new WSJMSElement("deliveryMode", getJMSValidDeliveryMode()).getExtensibilityElement());
            if (_jmsTimeToLive != null)
                binding.addExtensibilityElement(new WSJMSElement("timeToLive", getJMSValidTimeToLive()).getExtensibilityElement());
            if (_jmsPriority != null)
                binding.addExtensibilityElement(new WSJMSElement("priority", getJmsValidPriority()).getExtensibilityElement());
            // The type is compared case-insensitively: topic gives a topicReplyToName element, any
            // other type, including null, gives replyToName.
            if (_jmsReplyToName != null) {
                if ("topic".equalsIgnoreCase(_jmsReplyToType)) {
                    binding.addExtensibilityElement(new WSJMSElement("topicReplyToName", _jmsReplyToName).getExtensibilityElement());
                } else {
                    binding.addExtensibilityElement(new WSJMSElement("replyToName", _jmsReplyToName).getExtensibilityElement());
                }
            }
        }
        QName porttypeqname = new QName(wsd.getTargetNamespace(), getPortTypeName());

        // Find if the porttype is present already
        // This will happen in case of multiple binders
        // to same porttype
        boolean porttypecreated = false;
        // When another binder already created this port type, operations are added to the existing
        // one and it is not added to the definition again.
        PortType porttype = definition.getPortType(porttypeqname);
        if (porttype == null) {
            porttype = definition.createPortType();
            porttype.setQName(porttypeqname);
            porttypecreated = true;
        }

        // Walks the flattened map, one entry per action and operation pair, and skips names that
        // getOperation cannot resolve through the descriptor and this binder.
        IDataCursor opIter = getOperationMap().getCursor();
        while (opIter.next()) {
            String soapAction = opIter.getKey();
            String opName = (String) opIter.getValue();
            WSOperation wsoperation = getOperation(opName);
            if (wsoperation == null)
                continue;

            wsoperation.toDefinition(definition, porttype, binding, wsd, wsdc);
            
            // Binding operations are named by the part after the first colon. Example: "pkg:add"
            // gives "add", and "a:b:c" gives "b:c".
            int indx = -1;
            indx = opName.indexOf(":");
            if (indx > -1)
                opName = opName.substring(indx+1);

            List<?> bindingOperations = binding.getBindingOperations();
            Iterator<?> bindingOperationIterator = bindingOperations.iterator();
            while (bindingOperationIterator.hasNext()) {
                BindingOperation bindingOp = (BindingOperation) bindingOperationIterator.next();
    
                // Only the first binding operation with that name is updated, and within it only
                // the first SOAP or SOAP12 operation element gets the action.
                if (bindingOp.getName().equals(opName)) {
    
                    List<?> opExt = bindingOp.getExtensibilityElements();
                    Iterator<?> opExtIterator = opExt.iterator();
                    while (opExtIterator.hasNext()) {
                        ExtensibilityElement ext = (ExtensibilityElement) opExtIterator.next();
                        if(ext instanceof SOAPOperation)
                        {
                            ((SOAPOperation) ext).setSoapActionURI(soapAction);
                            break;
                        }
                        else if(ext instanceof SOAP12Operation)
                        {
                            ((SOAP12Operation) ext).setSoapActionURI(soapAction);
                            break;
                        }
                    }
    
                    break;
                }
    
            }
        }
        opIter.destroy();

        // The binding is added to the definition on every call, while the port type is added only
        // if this call created it.
        binding.setPortType(porttype);
        port.setBinding(binding);
        binding.setUndefined(false);
        definition.addBinding(binding);
        porttype.setUndefined(false);
        if (porttypecreated)
            definition.addPortType(porttype);
        ((Service) parent).addPort(port);
        // Drains the list returned by getSOAPObjects, giving body, header and fault elements this
        // binder's use and binding and operation elements its style for both SOAP versions, so
        // these values override what the operations wrote earlier.
        List<ExtensibilityElement> temp = wsdc.getSOAPObjects();
        while (temp.size() > 0) {
            ExtensibilityElement element = temp.remove(0);
            if (element instanceof SOAPBody) {
                ((SOAPBody) element).setUse(getBindingUse());
            } else if (element instanceof SOAPHeader) {
                ((SOAPHeader) element).setUse(getBindingUse());
            } else if (element instanceof SOAPFault) {
                ((SOAPFault) element).setUse(getBindingUse());
            } else if (element instanceof SOAPBinding) {
                ((SOAPBinding) element).setStyle(getBindingStyle());
            } else if (element instanceof SOAPOperation) {
                ((SOAPOperation) element).setStyle(getBindingStyle());
            } else if(element instanceof SOAP12Body) {
                ((SOAP12Body) element).setUse(getBindingUse());
            }
            else if(element instanceof SOAP12Header)
            {
              ((SOAP12Header) element).setUse(getBindingUse());
            }
            else if(element instanceof SOAP12Fault)
            {
                ((SOAP12Fault) element).setUse(getBindingUse());
            }
            else if(element instanceof SOAP12Binding)
            {
               ((SOAP12Binding) element).setStyle(getBindingStyle());
            }
            else if(element instanceof SOAP12Operation)
            {
                ((SOAP12Operation) element).setStyle(getBindingStyle());
            }
        }
    }

    /**
     * Copies through getAsData and create, so it needs a descriptor, and for inbound descriptors
     * the JMS settings are not carried over. The copy shares the same descriptor object, and its
     * operation map is rebuilt from the flattened data.
     */
    public WSBinder copy(String binderName) {
        WSBinder copyObj = null;
        IData idata = this.getAsData();
        copyObj = WSBinder.create(idata, getNamespace());
        if (binderName != null) {
            copyObj.setBinderName(binderName);
        }
        copyObj.setWSD(this.getWSD());

        return copyObj;
    }

    /**
     * Without a descriptor nothing is checked. For JMS on an inbound descriptor, a JMS provider
     * endpoint must exist for the port alias, its trigger must exist as a node or have endpoint
     * trigger data, and the address must not be an error address. Provider descriptors with raw
     * arrays and non-encoded use then have each operation's request and response checked for
     * tables and, outside document style, for top-level lists and repeats.
     */
    public void validate() throws NSException {
        if (_wsd == null) {
            return;
        }

        // validate jms port addresses when service descriptor is of inbound type
        if (KEY_WSB_TRANSPORT_JMS.equals(_transportType) && _wsd.isInbound()) {
            // The first failing check throws an NSException naming the alias, binder and
            // descriptor.
            WSEndpointManager mgr = WSEndpointManager.current();
            WSEndpoint endpoint = mgr.getProviderEndpoint(_portAlias, WSEndpoint.TransportInfo.TransportType.JMS);
            if (endpoint == null) {
                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.ERROR_NO_JMS_PROVIDER_ALIAS, "", new Object[] {_portAlias, _binderName, _wsd.getNSName()});
            }
        
            Namespace ns = getNamespace();
            WSEndpoint.JMSEndpointInfo info = endpoint.getJMSEndpointInfo();
            String triggerName = info.getJmsTriggerName();
            // The trigger passes when either a node of that name exists in the namespace or the
            // endpoint carries trigger data.
            IData d = info.getEndpointTriggerData();
            NSName tName = NSName.create(triggerName);
            if (!ns.nodeExists(tName) && d == null) {
                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.ERROR_NO_SOAP_TRIGGER, "", new Object[] {triggerName, _portAlias, _binderName, _wsd.getNSName()});
            }

            // An error address carries its reason after "reason=". Example: "jms:error;reason=no
            // alias" reports "no alias", and without that marker the reason is null.
            if (_portAddress != null && _portAddress.startsWith("jms:error")) {
                String reason = null;
                int reasonPos = _portAddress.indexOf("reason=");
                if (reasonPos > -1) {
                    reason = _portAddress.substring(reasonPos + "reason=".length());
                }
                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_JMS_URI, "", new Object[] {_portAlias, _binderName, reason});
            }
        }

        // The table and repeat checks run only for provider descriptors that use raw arrays.
        if (_wsd.getWSDType() != NSWSDescriptor.TYPE_PROVIDER) {
            return;
        }

        if (! _wsd.isRawArray()) {
            return;
        }

        // The comparison ignores case, so ENCODED also skips the checks.
        if ("encoded".equalsIgnoreCase(_bindingUse)) {
            return;    // encoded use is not checked
        }

        WSOperation[] operations = getOperations();
        for (WSOperation operation: operations) {
            WSReqMessage request = operation.getWSRequest();
            // A fresh visited set per operation, shared by its request and response, so a field
            // object reached from both records is inspected once.
            IdentityHashMap<NSField, NSField> alreadyVisited = new IdentityHashMap<NSField, NSField>();
            if (request != null) {
                NSRecord inRec = null;
                WSBody body = request.getWSBody();
                if (body != null) {
                    inRec = body.getNSRecord();
                }
                if (inRec != null) {
                    checkForTable(operation, inRec, true, alreadyVisited); // throws if a table is found
                    // top level repeating nodes are only allowed with document:literal operations
                    checkForTopLevelListRepeat(operation, inRec, true);
                }
            }
            WSRespMessage response = operation.getWSResponse();
            if (response != null) {
                NSRecord outRec = null;
                WSBody body = response.getWSBody();
                if (body != null) {
                    outRec = body.getNSRecord();
                }
                if (outRec != null) {
                    checkForTable(operation, outRec, false, alreadyVisited); // throws if a table is found
                    // top level repeating nodes are only allowed with document:literal operations
                    checkForTopLevelListRepeat(operation, outRec, false);
                }
            }
        }
    }

    // document or rpc style, but as literal, not encoded
    private void checkForTopLevelListRepeat(WSOperation operation, NSRecord record, boolean request) throws NSException {
        // Document style, compared ignoring case, skips the check. For any other style the first
        // top-level field that is an array or has wrapper type 10 throws, and so does any name
        // used by more than one top-level field, using the input or output exception by the
        // request flag.
        if ( "document".equalsIgnoreCase(_bindingStyle)) {
            return;    // document/literal operations can have top-level repeats
        }
        if (record == null) {
            return;
        }
        NSField[] fields = record.getFields();
        for (NSField field: fields) {
            if (field.getDimensions() == NSField.DIM_ARRAY || field.getJavaWrapperType() == 10) {
                if (request) {
                    throw new NSException(
                         NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_LIST_FOR_RPC_LITERAL_EXCEPTION, "",
                                          new Object[] {operation.getOperationName(), field.getName() });
                } else {
                   throw new NSException(
                        NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_LIST_FOR_RPC_LITERAL_EXCEPTION, "",
                                             new Object[] {operation.getOperationName(), field.getName() });
                }
            }

            // check for repeated top level siblings of the same name as this is not allowed
            NSField[] duplicates = record.getFieldsByName(field.getName());
            // getFieldsByName returns every top-level field with that name, so a count above one
            // means siblings repeat it.
            if (duplicates != null && duplicates.length > 1) {
                if (request) {
                    throw new NSException(
                                NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION, "",
                                          new Object[] { operation.getOperationName(), field.getName() });
                } else {
                    throw new NSException(
                                NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_REPEAT_FOR_RPC_LITERAL_EXCEPTION, "",
                                          new Object[] { operation.getOperationName(), field.getName() });
                }
            }
        }
    }

    /**
     * Recursively searches a field and its nested records and throws on the first table dimension
     * found, with the input or output exception by the request flag. The identity map ensures each
     * field object is visited once, which also ends the walk on records that refer back to
     * themselves.
     */
    private void checkForTable(WSOperation operation, NSField field, boolean request, IdentityHashMap<NSField, NSField> alreadyVisited) throws NSException {
        if (field == null) {
            return;
        }
        if (field.getDimensions() == NSField.DIM_TABLE) {
            if (request) {
                throw new NSException(
                    NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_TABLE_FOR_LITERAL_EXCEPTION, "",
                                          new Object[] { operation.getOperationName(), field.getName() });
            } else {
                throw new NSException(
                    NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_TABLE_FOR_LITERAL_EXCEPTION, "",
                                          new Object[] { operation.getOperationName(), field.getName() });
            }
        }
        // The field is marked before its children are visited, so a child that is the same object
        // is not entered again.
        alreadyVisited.put(field, null);
        if (field instanceof NSRecord) {
            NSField[] children = ((NSRecord) field).getFields();
            for (NSField child: children) {
                if (!alreadyVisited.containsKey(child)) {
                    checkForTable(operation, child, request, alreadyVisited);
                }
            }
        }
    }

    /**
     * Runs only for inbound WSDL-first descriptors. Every SOAP action shared by more than one
     * operation must be resolvable by the message's first element; an index built with the
     * definition is asked for each operation under such an action, and the first failure throws
     * with that action and the port name.
     */
    public void validateOperationLookup(Definition definition) throws NSException {
        if (! _wsd.isInbound() || _wsd.getWSDType() != NSWSDescriptor.TYPE_WSDL_FIRST) {
            return;
        }

        // Starting from a copy of all actions, those with exactly one operation are removed,
        // leaving only the shared ones to check.
        Map<String, List<String>> tmpCache = new HashMap<String, List<String>>();
        tmpCache.putAll(soapActionToOperationName);

        Set<String> keys = soapActionToOperationName.keySet();
        for (String key: keys) {
            List<String> list = soapActionToOperationName.get(key);
            if (list.size() == 1) {
                tmpCache.remove(key);
            }
        }
        keys = tmpCache.keySet();
        // The index is only built when there is a shared action to check.
        if (keys.size() > 0) {
            FirstElementNameIndex fei = new FirstElementNameIndex(this, definition);
            for (String key: keys) {
                List<String> operations = soapActionToOperationName.get(key);
                for (String opName: operations) {
                    boolean canFind = fei.canFindOperationByFirstElementName(opName);
                    if (! canFind) {
                        NSException e = new NSException(
                            NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.UNABLE_TO_LOOKUP_OPERATION, "",
                                          new Object[] { key, getPortName() });
                        throw e;
                    }
                }
            }
        }
    }

    /**
     * Compares use and style with case-sensitive equals; this binder's use and style must not be
     * null, while null values in the other binder just make the result false.
     */
    public boolean isBindingUseAndStyleEqual(WSBinder otherBinder) {
        return _bindingUse.equals(otherBinder._bindingUse) && _bindingStyle.equals(otherBinder._bindingStyle);
    }

    /**
     * Obtains a template to be used as WS-Addressing endpoint address.
     * 
     * @return an address template
     */
    public String getResponseEndpointAddressTemplate() {
        boolean isJMS = false;
        if (KEY_WSB_TRANSPORT_JMS.equals(getTransportType())) {
            isJMS = true;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(getTransportType());
        sb.append(':');
        if (! isJMS) {
            sb.append("//<server>:<port>/ws/");
        } else {
            sb.append("<topic/queue/jndi>:<destinationName>?targetService=soapjms/");
        }
        sb.append(new WSDServiceName(_wsd, false).getNCName());
        sb.append('/');
        sb.append(getPortName());
        
        return sb.toString();
    }
}
