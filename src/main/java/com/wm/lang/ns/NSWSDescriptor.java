/*
 * Holds one web service descriptor node: its flags, namespace declarations, binders, operations,
 * handlers and policy attachments. setFromData loads these from IData and getAsData writes them
 * back. writeWSDL turns them into WSDL in several steps. It checks the data in validateInternal,
 * builds a javax.wsdl Definition in toDefinition and rewrites the printed array types. It then
 * reads the text back and, for descriptors based on an external WSDL, merges it into that WSDL and
 * may compile the schemas. The generated Definition and the namespace-to-prefix map are cached in
 * fields that setFromData clears. Other methods report the errors and warnings of switching
 * compatibility mode, and static helpers copy external WSDL sources between memory and files in a
 * node folder.
 */
package com.wm.lang.ns;
import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.wsd.FieldValidator;
import com.wm.lang.ns.wsd.NoAttributes;
import com.wm.lang.schema.datatypev2.WmString;
import com.wm.lang.schema.xsd.XSDSource;
import com.wm.lang.schema.xsd.XSDXercesCompiler;
import com.wm.lang.websvc.BinderLookupInfo;
import com.wm.lang.websvc.CompatibilityChangeStatus;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSBody;
import com.wm.lang.websvc.WSContext;
import com.wm.lang.websvc.WSDServiceName;
import com.wm.lang.websvc.WSElement;
import com.wm.lang.websvc.WSFault;
import com.wm.lang.websvc.WSHandler;
import com.wm.lang.websvc.WSHeader;
import com.wm.lang.websvc.WSMessage;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSPolicyAttachment;
import com.wm.lang.websvc.WSReqMessage;
import com.wm.lang.websvc.WSRespMessage;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.ISImportsResolver;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.MEPType;
import com.wm.lang.wsdl.WSD;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.wsdl.WSDSourcePackager;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.lang.wsdl.WsdlMerger;
import com.wm.lang.wsdl.WsdlMergerCompatibility;
import com.wm.lang.wsdl.generator.WSDGenerator;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.ElementNode;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Config;
import com.wm.util.FileUtil;
import com.wm.util.JournalLogger;
import com.wm.util.NCName;
import com.wm.util.Name;
import com.wm.util.Strings;
import com.wm.util.Values;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;
import javax.wsdl.Binding;
import javax.wsdl.BindingFault;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Import;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.Port;
import javax.wsdl.PortType;
import javax.wsdl.Types;
import javax.wsdl.WSDLException;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.schema.Schema;
import javax.wsdl.extensions.soap.SOAPBody;
import javax.wsdl.extensions.soap.SOAPFault;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.wsdl.extensions.soap12.SOAP12Body;
import javax.wsdl.extensions.soap12.SOAP12Fault;
import javax.wsdl.extensions.soap12.SOAP12Header;
import javax.wsdl.xml.WSDLReader;
import javax.xml.namespace.QName;
import org.xml.sax.InputSource;

/**
 * This class represents the NSWSDescriptor node.
 */

public class NSWSDescriptor
	extends NSNode
	implements Modifiable, HasOriginURI
{
	public static final String WARNINGS_KEY = "warnings";
	public static final String STAR_BODY = "*body";
	public static final String ATTRIBUTE_PREFIX = "@";
	/**
	 * TYPE_KEY identifies the type of this node in the IS repository.
	 */
	public static final String TYPE_KEY = "webServiceDescriptor";
    /**
     * Node type passed to the superclass by the constructor that creates a new node; it is built
     * from TYPE_KEY.
     */
    public static final NSType TYPE = NSType.create(TYPE_KEY);

	/**
	 * Read once when the class loads. When true, parseNSRecord and createExtension print the stack
	 * traces of exceptions they otherwise swallow, and writeWSDL passes the flag to the WSDL
	 * reader it creates.
	 */
	private static boolean debug = Boolean.parseBoolean(System.getProperty("watt.server.WSDL.debug", "false"));

	/**
	 * getAsData and setFromData use string literals equal to these key constants rather than the
	 * constants themselves, so renaming a key means changing both methods as well.
	 */
	public static final String KEY_WSD_INBOUND = "inbound";
	public static final String KEY_WSD_WSI = "WSICompliant";
	public static final String KEY_WSD_SOAP_PROTOCOL = "SOAPProtocol";
	public static final String KEY_WSD_TARGET_NAMESPACE = "targetNamespace";
	public static final String KEY_WSD_WSDL_URL = "WSDLURL";
	public static final String KEY_WSD_EXTERNAL_WSDL_URL = "externalWSDLURL";
	public static final String KEY_WSD_EXTERNAL_WSDL = "externalWSDL";
	public static final String KEY_WSD_EXTERNAL_WSDL_SOURCES = "externalWSDLSources";
	public static final String KEY_WSD_ATTACHMENT = "attachmentEnabled";
	public static final String KEY_WSD_MTOM_THRESHOLD = "mtomThreshold";
	public static final String KEY_WSD_BINDERLIST = "binderList";
	public static final String KEY_WSD_OPERATIONMAP = "operationMap";
	public static final String KEY_WSD_OPERATIONLIST = "operationList";
	public static final String KEY_WSD_DEFINITION_NAME = "definitionName";
	public static final String KEY_WSD_NAMESPACES = "namespaces";
	public static final String KEY_WSD_HANDLERLIST = "handlerList";
	public static final String KEY_WSD_HEADERS_IN_PIPELINE = "HeadersInPipelineEnabled";
	public static final String KEY_WSD_VALIDATE_SOAP_RESPONSE = "validateSOAPResponse";
	public static final String KEY_WSD_VALIDATE_USING_XERCES = "validateSchemaUsingXerces";
	public static final String KEY_WSD_RAW_ARRAY = "rawArray";
	public static final String KEY_WSD_VERSION = "version";
	public static final String KEY_WSD_SCHEMA_DOMAIN = "schemaDomain";
	public static final String KEY_WSD_COMPATIBILTY_ENABLED = "enableCompatibility";
	public static final String KEY_WSD_POLICY_IDS = "policyIds";
	public static final String KEY_WSD_CM_COMPLIANT = "cmCompliant";
	public static final String KEY_WSD_CM_LAX = "cmLax";
	public static final String KEY_WSD_CM_PRESERVE = "cmPreserve";
	public static final String KEY_USER_DEFINED_URI_PREFIXES = "userDefinedURIReferencePrefixes";
	public static final String KEY_WSD_REGISTER_DOCTYPES = "registerDoctypes";
	public static final String KEY_WSD_GEN_ALL_TYPES = "allTypes";
	public static final String KEY_WSD_ORIGIN_URI = "originURI";
	public static final String KEY_WSD_MODIFIABLE = "modifiable";
	public static final String GENERATE_XOP_OBJECT_FOR_BASE64BINARY = "generateXOPObjectForBase64Binary";
	public static final String KEY_WSD_EXTERNAL_SERVICE_NAME = "externalServiceName";
	public static final String KEY_WSD_POLICY_ATTACHMENT_LIST = "policyAttachmentList";
	public static final String KEY_WSD_FILTER_LOGIN_CREDENTIALS = "filterLoginCredentials";
	public static final String KEY_WSD_OUTBOUND_CALLBACK_SERVICE_NAME = "outboundCallbackServiceName";
	
	/**
	 * Returned by getSOAPProtocol when no protocol was set; the field is public and not final, so
	 * assigning it changes the default for every descriptor in the process.
	 */
	public static String DEFAULT_SOAP_PROTOCOL = "SOAP 1.1 Protocol";

	/**
	 * False makes getWSDType classify the descriptor as a consumer; true makes it a provider or
	 * WSDL-first provider, depending on whether external WSDL text exists.
	 */
	private boolean _inbound;
	private boolean _wsi;
	private String _soapProtocol; //can be soap 1.1 or 1.2
	private String _targetNamespace;
	/**
	 * getExternalWSDL prefers the base entry of _externalWSDLSources and returns this text only
	 * when no base source is found; getAsData persists either the sources or this text, not both.
	 */
	private String _externalWSDL;
	private WSDLSource[] _externalWSDLSources;
	private String _externalWSDLURL;
	private boolean _attachmentEnabled;
	/**
	 * Persisted as an int under mtomThreshold; nothing in this class checks its range.
	 */
	private int 	_mtomThreshold;
        // Namespaces are stored as NamespaceDecl.
	private NamespaceDecl[] _nsdecls;
	private QName _definitionName;
	private String _originURI;
	private String _modifiable;
	/**
	 * Boxed and unboxed by several methods such as validateCompatibilityMode and getServiceName,
	 * so it must be set by setFromData or setCompatibilityMode first; setFromData defaults it to
	 * true when the key is missing.
	 */
	Boolean _compatibilityModeEnabled;
	/**
	 * setFromData always assigns all three compliance flags, while getAsData dereferences
	 * _cm_compliant and writes the three keys only when it is true.
	 */
	private Boolean _cm_compliant;
	private Boolean _cm_lax;
	private Boolean _cm_preserve;
	private Boolean _optimizeForBase64Binary;
	/**
	 * Opaque prefix pairs written under userDefinedURIReferencePrefixes only when non-null, and
	 * read back unchanged.
	 */
	private IData _userDefinedURIReferencePrefixPairs;
	private boolean _gen_all_types;
	private boolean _reg_doc;
	private Boolean _headersInPipelineEnabled;
	private Boolean _validateSOAPResponse;
	private boolean _validateUsingXerces;
	private Boolean _rawArray;

        /**
         * Constants are ordered oldest first because isVersionSameOrAbove compares ordinals; a new
         * version must be appended in release order, and getCreatedOnVersion needs a case for it
         * or returns a question mark.
         */
        public enum Version
        {
            _7_1_X,
            _8_0,
            _8_2,
            _9_0,
            _9_5,
            _9_6,
            _9_7,
            _9_8
        }

        /**
         * Newest constant of the enum; the class itself only compares versions through
         * isVersionSameOrAbove.
         */
        public static final Version CURRENT_VERSION = Version._9_8;
        /**
         * setFromData defaults this to _7_1_X when no version key exists; getAsData and
         * isVersionSameOrAbove dereference it, so it must be set before either runs.
         */
        private Version _version;

	private String _schemaDomain;
	/**
	 * Definition left by the last writeWSDL: the merged external definition for WSDL-first and
	 * consumer descriptors, otherwise the re-read internal one. writeWSDLAsBytes searches its
	 * imports for ?wsdl= locations.
	 */
	private Definition _wsdlDefinition = null;
	/**
	 * Held by getCachedDefinition until a caller forces regeneration; setFromData nulls this and
	 * _wsdlDefinition so reloaded data is never served with an old definition.
	 */
	private Definition _cachedWSDLDefinition = null;
	private String _wsdlURL;
	/**
	 * Namespace URI to prefix map copied from the WSContext at the end of a successful writeWSDL;
	 * getNamespaceMap runs writeWSDL when it is still null.
	 */
	private HashMap<String, String> _namespaces;
	/**
	 * Operations keyed by operation name; createOperations builds a LinkedHashMap, so
	 * getOperations and getAsData keep insertion order. An operation used by several binders
	 * appears only once here.
	 */
	private Map<String, WSOperation> _operations;
	/**
	 * Order matters: the first binder is the reference that validateConsistentBinders and
	 * validateConsistentOperations compare all others with.
	 */
	private Vector<WSBinder> _binders;
	private Vector<WSHandler> _handlers;
	private QName      _externalServiceName;
	
	/**
	 * A non-null value is what isAddressingEngaged tests; with the submission version it also
	 * serves as the WSDL and metadata namespace.
	 */
	private String addressingNamespaceURI;

	/**
	 * When false, getWSA_WSDL_NamespaceURI and getWSAM_NamespaceURI return fixed namespaces
	 * instead of addressingNamespaceURI.
	 */
	private boolean isAddressingVersionSubmission;
	private boolean isAddressingPolicyAttachedByUser;
	
	/**
	 * Source of getPolicyIds; setPolicyIds replaces the whole list, and setFromData may replace it
	 * again from policyAttachmentList.
	 */
	private List<WSPolicyAttachment> _policyAttachmentList;
	
	private boolean _filterLoginCredentials;
	private String _outboundCallbackServiceName;

	public static final String WSDL_NAMESPACE_PREFIX = "wsdl";
	public static final String XSD_NAMESPACE_PREFIX = "xsd";
	public static final String WSDNS1_NAMESPACE_PREFIX = "wsdns1";
	public static final String HTTP_NAMESPACE_PREFIX = "http";
	public static final String MIME_NAMESPACE_PREFIX = "mime";
	public static final String SOAP_NAMESPACE_PREFIX = "soap";
	public static final String SOAP12_NAMESPACE_PREFIX = "soap12";
	public static final String WS_NAMESPACE_PREFIX = "ns";
	public static final String WSDL_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/";
	public static final String XSD_NAMESPACE = "http://www.w3.org/2001/XMLSchema";
	public static final String WSDNS1_NAMESPACE = "http://www.webmethods.com/";
	public static final String HTTP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/http/";
	public static final String MIME_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/mime/";
	public static final String SOAP_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap/";
	public static final String SOAP_TRANSPORT = "http://schema.xmlsoap.org/soap/http";
	public static final String SOAP12_NAMESPACE = "http://schemas.xmlsoap.org/wsdl/soap12/";

	/**
	 * Builds a new, empty node; only this constructor presets _modifiable to true here, and
	 * isModifiable treats a null value as modifiable anyway.
	 */
	protected NSWSDescriptor(Namespace ns, NSPackage pkg, NSName nsName)
	{
		super(ns, pkg, nsName, TYPE);
		 _modifiable = "true";
	}

	protected NSWSDescriptor(Namespace ns, IData values)
	{
		super(ns, values);
	}
	
	protected NSWSDescriptor(Namespace ns, Values values)
	{
		super(ns, values);
	}

	/**
	 * Both factories return null for null input instead of building an empty descriptor.
	 */
	public static NSWSDescriptor create(Namespace namespace, Values values)
	{
		return values == null ? null : new NSWSDescriptor(namespace, values);
	}
	
	public static NSWSDescriptor create(Namespace namespace, IData anIData)
	{
		return anIData == null ? null : new NSWSDescriptor(namespace, anIData);
	}

	/**
	 * Prints the full namespace name of the node, which is also what buildWSDLURL appends to the
	 * WSDL URL.
	 */
	public String toString()
	{
		return getNSName().toString();
	}

	public boolean isInbound() {
		return _inbound;
	}
	
        public void setInbound (boolean inbound) {
		_inbound = inbound;
	}
	
        
        public String getSchemaDomain () {
                return _schemaDomain;
        }

        public void setSchemaDomain (String schemaDomain) {
                _schemaDomain = schemaDomain;
        }
        
        public boolean isWSI() {
		return _wsi;
	}
	
        public void setWSI (boolean wsi) {
        	_wsi = wsi;
	}
	
        public Version getVersion()
        {
            return _version;
        }

        public void setVersion (Version version) {
            _version = version;
        }

        /**
         * Unboxes _rawArray; setFromData sets it to FALSE when the key is missing, but a
         * descriptor created by the three-argument constructor has no value until setRawArray
         * runs.
         */
        public boolean isRawArray () {
                return _rawArray;
        }
        
        public void setRawArray (boolean rawArray) {
                _rawArray = rawArray;
        }
        
        public javax.xml.namespace.QName getDefinitionName() {
            return _definitionName;
        }
        
        public void setDefinitionName (javax.xml.namespace.QName name ) {
            _definitionName = name ;
        }
        
        /**
         * getAsData writes lax and preserve only when compliant is true, so lax or preserve set
         * without compliant come back false after a save and reload.
         */
        public void setComplianceMode(boolean cm_compliant, boolean cm_lax, boolean cm_preserve)
        {
            _cm_compliant = cm_compliant;
            _cm_lax = cm_lax;
            _cm_preserve = cm_preserve;
        }
        
        public boolean isCompliantCM()
        {
            return _cm_compliant;
        }
        
        public boolean isLaxCM()
        {
            return _cm_lax;
        }
        
        public boolean isPreserveTextCM()
        {
            return _cm_preserve;
        }
        
        public IData getUserDefinedURIReferencePrefixPairs() {
            return _userDefinedURIReferencePrefixPairs;
        }
        
        public void setUserDefinedURIReferencePrefixPairs (IData userDefinedURIReferencePrefixPairs ) {
            _userDefinedURIReferencePrefixPairs = userDefinedURIReferencePrefixPairs;
        }
        
        /**
         * Unboxes the field; setFromData always sets it, defaulting to false when
         * generateXOPObjectForBase64Binary is missing.
         */
        public boolean isOptimizeForBase64Binary() {
                return _optimizeForBase64Binary;
        }
        
        public void setOptimizeForBase64Binary ( boolean  optimizeForBase64Binary ) {
                _optimizeForBase64Binary = optimizeForBase64Binary;
        }
        
        /**
         * Unboxes _compatibilityModeEnabled; getHandlers, getServiceName, validateInternal and
         * changePortTypeNames all branch on this value.
         */
        public boolean isCompatibilityModeEnabled() {
                return _compatibilityModeEnabled;
        }
        
         public boolean isGenAllTypes() {
                return _gen_all_types;
        }
        
        public void setGenAllTypes(boolean genAllTypes){
            _gen_all_types = genAllTypes; 
        }  
        
         public boolean isRegisterDoc() {
                return _reg_doc;
        }
        
        public void setRegisterDoc (boolean registerDoc ) {
            _reg_doc = registerDoc;
        }  

        public boolean isValidateUsingXerces() {
                return _validateUsingXerces;
        }

        public void setValidateUsingXerces ( boolean  validateUsingXerces ) {
                _validateUsingXerces = validateUsingXerces;
        }
        
        /**
         * Switches the mode without any checks; the consequences can be inspected first through
         * validateCompatibilityMode or getCompatibilityChangedModeWarnings with the intended
         * value.
         */
        public void setCompatibilityMode ( boolean  mode ) {
                _compatibilityModeEnabled = mode;
        }

       /** Checks if CM can be turned on/off. Returns null if the mode does not change or
	 *  if the change produces neither errors nor warnings. Otherwise returns a
	 *  CompatibilityChangeStatus holding the errors and warnings of the change.
	 *  */
	public CompatibilityChangeStatus validateCompatibilityMode (boolean newMode) {
		// A fresh status object collects everything; for example, turning the mode off for a
		// descriptor with no operations yields a status holding the no-operations error.
		CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
		//see if anything has changed in compatibility mode,  if not don't bother
		//going thru validation
		if (newMode != _compatibilityModeEnabled.booleanValue()) {
			if (newMode) {
				validateCompatibilityModeEnabled(retObj);
			}
			else
				validateCompatibilityModeDisabled(retObj);
		}
		return (retObj.hasErrors() || retObj.hasWarnings()) ? retObj : null;
	}
        
	/**
	 * Returns null when newMode equals the current mode, otherwise a list that may be empty; when
	 * disabling, the list holds the errors first and then the warnings, all as plain strings.
	 */
	public List<String> getCompatibilityChangedModeWarnings (boolean newMode) {
		List<String> retval = null;
		//see if anything has changed in compatibility mode,  if not don't bother
		//going thru validation
		if (newMode != _compatibilityModeEnabled.booleanValue()) {
			if (newMode) {
				retval = getCompatibilityModeEnabledWarnings ();
			}
			else
				retval = getCompatibilityModeDisabledWarnings ();
		}
		return retval;
	}
	
        /**
         * Fills retObj with the effects of turning the mode on: inbound descriptors get a rename
         * warning, policies, in-only MEPs and XOP objects add warnings, and any JMS binder adds an
         * error. Returns true only when retObj has neither errors nor warnings.
         */
        private boolean validateCompatibilityModeEnabled(CompatibilityChangeStatus retObj) {
        	if (isInbound()) {
                        String warningMsg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(
                        				NSWebsvcExceptionBundle.WARNING_SERVICE_NAME_CHANGED);
                        String to = getNSName().getNodeName().toString();
                        WSDServiceName wsdsn = new WSDServiceName ( this, false );
                        String from = wsdsn.getNCName();
                        
                        // The message takes the old name as first argument and the new one as
                        // second; here the derived service name becomes the node name, while the
                        // disabled check passes them the other way round.
                        warningMsg = MessageFormat.format(warningMsg, from, to);

    			
                        retObj.addWarning(warningMsg);
        	}
        	// don't allow for WS-Policies
                checkForWSPolicies(retObj);
                	
             // true selects the enabling wording of the MEP warnings.
             checkForMEP(retObj, true);
		//check to see if XOPObject setting is lost
		if (checkForXOPObject()) { //warn if generateXOPObjectForBase64Binary is true
			String warningMessage = ResourceBundle.getBundle(
			NSWebsvcExceptionBundle.class.getName()).getString(
					NSWebsvcExceptionBundle.WARNING_MTOM_STREAMING_DISABLED);
			retObj.addWarning(warningMessage);
		}
		if (hasJMSBinding()) {
			String errorMessage = ResourceBundle.getBundle(
			NSWebsvcExceptionBundle.class.getName()).getString(
					NSWebsvcExceptionBundle.INVALID_JMSBINDER_USAGE);
			retObj.addError(errorMessage);
		}
        return (retObj.hasErrors() || retObj.hasWarnings()) ? false : true;
        }
	
	/**
	 * Collects the errors and warnings that result from disabling the compatibility mode.
	 */
	private boolean validateCompatibilityModeDisabled  (CompatibilityChangeStatus retObj) {
		// Inbound descriptors get the reverse rename warning: the node name becomes the derived
		// WSDServiceName NCName that getServiceName uses with compatibility mode off.
		if (isInbound()) {
                        String warningMsg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(
                                				NSWebsvcExceptionBundle.WARNING_SERVICE_NAME_CHANGED);
                                String from = getNSName().getNodeName().toString();
                                WSDServiceName wsdsn = new WSDServiceName ( this, false );
                                String to = wsdsn.getNCName();
                                warningMsg = MessageFormat.format(warningMsg, from, to);

        			
                                retObj.addWarning(warningMsg);
        	}
		//error if there are no operations
		if (_operations.isEmpty())
			retObj.addError(ResourceBundle.getBundle(
				"com.wm.lang.websvc.resources.NSWebsvcExceptionBundle")
				.getString(
						NSWebsvcExceptionBundle.WARNING_NO_OPERATIONS));
		//error if operations don't match across different binders
		validateConsistentOperations (retObj);
		// A null definition makes both part checks generate one through writeWSDL; if generation
		// fails they treat the descriptor as valid.
		validateFaultParts(null, retObj);
		validateHeaderParts(null, retObj);

		try {
                    validateConsistentBinders (retObj, false);
                } catch (NSException ns) {
                    // throwNSException is false, so problems are added to retObj instead
                }
		// These three checks only add warnings: JAX-RPC handlers, MEPs with the disabling wording,
		// and the security handler.
		checkForJAXRPCHandlers (retObj);
		checkForMEP (retObj, false);
		checkForSecurityHandler (retObj);
		
		return !(retObj.hasErrors() || retObj.hasWarnings());
	}
	
        /**
         * Return a List of String's that contain warnings that may result when the 
         * compatibility mode is enabled.  This method will return a zero-length List
         * if no warnings are produced.
         */
        public List<String> getCompatibilityModeEnabledWarnings() {
            // Errors from the enabled check, such as the JMS binder error, are dropped; only
            // warnings are returned.
            List<String> retval = new ArrayList<String>();
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            this.validateCompatibilityModeEnabled(retObj);
            if (retObj != null && retObj.hasWarnings()) {
                retval = retObj.getWarnings();
            }
            return retval;
        }
        
        /**
         * Return a List of String's that contain warnings that may result when the 
         * compatibility mode is disabled.  This method will return a zero-length List
         * if no warnings or errors are produced.
         * 
         * @return List
         * 
         */
        public List<String> getCompatibilityModeDisabledWarnings() {
            // Unlike the enabled variant, errors are included and are placed before the warnings.
            List<String> retval = new ArrayList<String>();
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            this.validateCompatibilityModeDisabled(retObj);
            if (retObj.hasWarnings() || retObj.hasErrors()) {
                retval.addAll(retObj.getErrors());
                retval.addAll(retObj.getWarnings());
            }

            return retval;

        }
	/*
	 * Checks that all binders share use and style and reports port types with different names.
	 */
	private boolean validateConsistentBinders (CompatibilityChangeStatus retObj, boolean throwNSException)
		throws NSException {
		
		WSBinder firstBinder;

		//nothing to compare with one binder or fewer
           if (_binders.size() <= 1)
                return true;
		firstBinder = _binders.get(0);
		String tempPortTypeName = firstBinder.getPortTypeName();
		boolean isMultiplePortTypesWithDifferentNames = false;
		// Every binder, the first included, is compared with the first one on use and style; in
		// collecting mode each mismatching binder adds its own copy of the error.
		for (WSBinder oneBinder : _binders) {
            if (!firstBinder.isBindingUseAndStyleEqual(oneBinder)) {
            	NSException invalidBinder = new NSException (NSWebsvcExceptionBundle.class,
            			NSWebsvcExceptionBundle.INVALID_MIXED_USE_AND_STYLE, "",
					new String[] {generatePortTypeName()});
            	if (throwNSException) {
            		throw invalidBinder;
            	}
            	else
            		retObj.addError(invalidBinder.getMsgOnly());
            }
            if (!tempPortTypeName.equals(oneBinder.getPortTypeName())) {
            	isMultiplePortTypesWithDifferentNames = true;
            }
		}
		// Differing port type names are only a warning for plain providers; the warning names
		// generatePortTypeName(), the name changePortTypeNames gives all provider binders when the
		// mode is off. WSDL-first and consumer descriptors get an error.
		if (isMultiplePortTypesWithDifferentNames ) {	
			if (getWSDType() == TYPE_PROVIDER) {
				String warningMsg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(
				NSWebsvcExceptionBundle.WARNING_PORT_TYPE_NAME_CHANGED);
				warningMsg = MessageFormat.format(warningMsg, new Object[] {generatePortTypeName()});
				retObj.addWarning(warningMsg);
			}
			else {
			NSException invalidBinder = new NSException (NSWebsvcExceptionBundle.class,
                                        NSWebsvcExceptionBundle.INVALID_MULTIPLE_PORT_TYPES, "",
                                    new String[] {generatePortTypeName()});
			if (throwNSException) {
                        	throw invalidBinder;
                        }
                        else
                                retObj.addError(invalidBinder.getMsgOnly());
			}
		}

		return !(retObj.hasErrors() || retObj.hasWarnings());
    }
        
        
        
        /**
         * Unboxes the field; setFromData defaults it to true only for 7.1.x descriptors when the
         * key is missing.
         */
        public boolean isHeadersInPipelineEnabled() {
                return _headersInPipelineEnabled;
        }
        
        public void setHeadersInPipelineEnabled( boolean headersInPipelineEnabled ) {
                _headersInPipelineEnabled = headersInPipelineEnabled;
        }
        
        public boolean isValidateSOAPResponse() {
                return _validateSOAPResponse;
        }
        
        public void setValidateSOAPResponse ( boolean validateSOAPResponse ) {
                _validateSOAPResponse = validateSOAPResponse;
        }
        
        //Returns the persisted namespaces as prefix:uri strings.
	public String[] getNamespaces()
	{

            // Each declaration becomes prefix:uri, e.g. prefix tns with URI urn:a gives tns:urn:a;
            // toDefinition splits at the first colon to undo this. _nsdecls must already be set.
            String[] ns = new String[_nsdecls.length];
            for (int i = 0; i < _nsdecls.length; i++) {
                ns[i] = _nsdecls[i].getPrefixWm() + ":" + _nsdecls[i].getUri();
            }
            return ns;
	}
        //Returns the namespaces as persisted.
        public NamespaceDecl[] getPersistedNSDecls() {
            return _nsdecls;
        }

	/**
	 * Replaces all declarations. An entry containing '{' is split there, the text before it being
	 * the prefix and everything after it the URI; other entries become a declaration from the
	 * whole text. Each URI equal to a SOAP binding namespace sets the matching protocol, so the
	 * last such entry wins.
	 */
	public void setNamespaces(String[] ns) {
            _nsdecls = new NamespaceDecl[ns.length];
            for( int i = 0; i < ns.length; i++ ) {
                int indx = ns[i].indexOf('{');
                //Preserve namespaces as prefix{name} OR just prefix
                if (indx > -1) {
                    _nsdecls[i] = new NamespaceDecl(Name.create(ns[i].substring(0, indx)), Name.create(ns[i].substring(indx + 1)) );
                } else {
                    _nsdecls[i] = new NamespaceDecl(Name.create(ns[i]));
                }
                if (_nsdecls[i].getUri().toString().equals(SOAP12_NAMESPACE))
                    setSOAPProtocol("SOAP 1.2 Protocol");
                else if (_nsdecls[i].getUri().toString().equals(SOAP_NAMESPACE))
                    setSOAPProtocol("SOAP 1.1 Protocol");
            }
	}

        public void setAddressingVersionSubmission(boolean isAddressingVersionSubmission) {
            this.isAddressingVersionSubmission = isAddressingVersionSubmission;
        }
        
        public boolean isAddressingVersionSubmission() {
            return isAddressingVersionSubmission;
        }
        
	public void setAddressingNamespaceURI( String addressingNamespaceURI ) {
	    this.addressingNamespaceURI = addressingNamespaceURI;
	}

        public void setAddressingPolicyAttachedByUser(boolean isAddressingPolicyAttachedByUser) {
            this.isAddressingPolicyAttachedByUser = isAddressingPolicyAttachedByUser;
        }
        
        public boolean isAddressingPolicyAttachedByUser() {
            return isAddressingPolicyAttachedByUser;
        }
        
	/**
	 * Engaged means only that a namespace URI was set, whatever its value.
	 */
	public boolean isAddressingEngaged() {
	    return (addressingNamespaceURI != null);
	}
	
	/**
	 * Without the submission version a fixed W3C addressing WSDL namespace is returned; with it,
	 * the single stored URI serves for WSDL, messages and metadata alike.
	 */
	public String getWSA_WSDL_NamespaceURI() {
            if( !isAddressingVersionSubmission ) {
                    return "http://www.w3.org/2006/05/addressing/wsdl";
            }
            return addressingNamespaceURI;
	}
        
	public String getWSA_NamespaceURI() {
            return addressingNamespaceURI;
	}
        
	public String getWSAM_NamespaceURI() {
            if( !isAddressingVersionSubmission ) {
                    return "http://www.w3.org/2007/05/addressing/metadata";
            }
            return addressingNamespaceURI;
	}
	/**
	 * True only for four exact addressing namespace strings; null or any other spelling, such as
	 * one with an extra trailing slash, gives false.
	 */
	public boolean isAddressingNamespaceURI(String namespaceURI) {
	    if( namespaceURI == null) {
		    return false;
	    }
            if( !namespaceURI.equals("http://www.w3.org/2005/08/addressing") && 
                !namespaceURI.equals("http://www.w3.org/2006/05/addressing/wsdl") && 
                !namespaceURI.equals("http://www.w3.org/2007/05/addressing/metadata") && 
                !namespaceURI.equals("http://schemas.xmlsoap.org/ws/2004/08/addressing") ) {
                    return false;
            }
            return true;
	}
	
	/*
	 * For an inbound descriptor, checks that every binder has the same
	 * operations as the first binder.
	 */
	private boolean validateConsistentOperations (CompatibilityChangeStatus retObj) {
		String msg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle")
		.getString(NSWebsvcExceptionBundle.INVALID_MULTI_BINDER_OPERATIONS);
	    WSOperation[] baseOps, ops;
	    // Outbound descriptors and descriptors with fewer than two binders always pass.
	    if (!isInbound())
	    	return true;

	    if (_binders == null || _binders.size() < 2) {
		    return true;
	    }

	    //compare the operations of each binder to those of the first binder
	    WSBinder baseBinder = _binders.firstElement();
	    baseOps = baseBinder.getOperations();
	    int rb = 1;

	    // rb is advanced while fetching ops, so elementAt(rb - 1) below is the binder just
	    // fetched. A binder fails when only one side has operations, when counts differ, or when
	    // it lacks a base operation name; e.g. base [a, b] and [a, c] fail on b. The first failure
	    // adds the error and returns.
	    while (rb < _binders.size()) {
		    ops = _binders.elementAt(rb++).getOperations();
		    if ((baseOps != null && baseOps.length != 0) ||
			    (ops != null && ops.length != 0)) {
			    if (((baseOps == null || baseOps.length == 0) &&
				(ops != null && ops.length != 0)) ||
				(baseOps != null && baseOps.length != 0 &&
					(ops == null || ops.length == 0))) {
				retObj.addError(msg);
				return false;
			    }
			    // Reached only when both arrays are non-empty, so neither is null here.
			    if (baseOps.length != ops.length) {
				retObj.addError(msg);
				return false;
			    }
			    for (int i = 0; i < baseOps.length; i++) {
				    if (_binders.elementAt(rb - 1).getOperation(baseOps[i].getOperationName()) == null) {
					    	retObj.addError(msg);
						return false;
				    }
			    }
		    }
	    }

	    return true;
    } 
        
      
        /**
         * validate WSDL wrt faultparts using type
         */
        public boolean  validateFaultParts(Definition defn, CompatibilityChangeStatus retObj){

            // Plain providers are never checked. For other types, every fault message part defined
            // by a type name instead of an element is reported; the warnOnPartValidation server
            // property, false by default, turns these errors into warnings.
            if(getWSDType()==TYPE_PROVIDER)
               return true;
        	boolean addWarningNotError = Boolean.parseBoolean(Config.getProperty("false","watt.server.SOAP.warnOnPartValidation"));
        	boolean partsValidated = true;
        	
        	// When generation fails, defn stays null and the method reports success.
        	if(defn == null) {
        		try{
	        		defn = generateWSDLDefinition();
        		}catch (Exception e) {
        		}
        	}
        	if(defn==null) return partsValidated;
        	
        	Map bindings = defn.getAllBindings();
        	if (bindings == null) return partsValidated;
        	else if (bindings.isEmpty()) return partsValidated;
        	Iterator bindingIT = bindings.values().iterator();
        	while(bindingIT.hasNext()){        		
        		Binding binding = (Binding)bindingIT.next();
        		PortType portType = binding.getPortType();
         		// The port type, and below the message, are looked up in the definition that
         		// declares them, so parts from imported definitions are found too.
         		portType = JavaxWSDLUtils.getPortTypeFromContainingDefinition(portType.getQName(),  defn);
        		List operations = portType.getOperations();
        		if ( operations == null ) continue;
        		Iterator operationIT = operations.iterator();
        		while (operationIT.hasNext()){
        			Operation operation = (Operation) operationIT.next();
        			Map faults =operation.getFaults ();
        			if ( faults == null ) continue;
        			Iterator faultIT = faults.values().iterator();
    				while(faultIT.hasNext()){
    					Fault fault = (Fault)faultIT.next();

    					Message message = fault.getMessage();
    					if(message==null) continue;

         					message = JavaxWSDLUtils.getMessageFromContainingDefinition(message.getQName(), defn);
        					
    					Map parts= message.getParts();
    					if(parts == null) continue;
    					Iterator partIT = parts.values().iterator();

    					while (partIT.hasNext ()) {
					    // After formatting, the message carries the part name as first argument
					    // and its type QName as second.
					    String msg =                         ResourceBundle.getBundle(
						        "com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(NSWebsvcExceptionBundle.INVALID_PART_USING_TYPE_WARNING);

    						Part part = (Part) partIT.next();
    						if(part==null) continue;
    						QName qn = part.getTypeName();
    						if (qn == null) continue;
    						msg = MessageFormat.format(msg,part.getName() , qn.toString() );
    						
    	    				if(retObj == null) retObj = new CompatibilityChangeStatus();
    	    				
    	    				if (addWarningNotError)
    	    				   retObj.addWarning(msg);
    	    				else
    	    					retObj.addError(msg);
    	    				
    	    				partsValidated = false;
                        }
    				}
        		}
        	}

        	return partsValidated;
        }
        
        
        
        /**
         * validate WSDL wrt header parts using type
         */
        public boolean validateHeaderParts(Definition defn, CompatibilityChangeStatus retObj){
            // Same rules as validateFaultParts, applied to the SOAP header elements of every
            // binding input and output. Since &= does not short-circuit, every header is visited
            // and reported even after the first failure.
            if(getWSDType()==TYPE_PROVIDER)
                return true;
        	boolean partsValidated = true;
        	
        	if(defn == null) {
        		try{
	        		defn = generateWSDLDefinition();
        		}catch (Exception e) {
        		}
        	}
        	if(defn==null) return partsValidated;
        	
        	Map bindings = defn.getAllBindings();
        	if (bindings == null) return partsValidated;
        	else if (bindings.isEmpty()) return partsValidated;
        	
        	Iterator bindingIT = bindings.values().iterator();
        	while(bindingIT.hasNext()){
        		Binding binding = (Binding)bindingIT.next();
        		List bindingOps = binding.getBindingOperations();
        		if(bindingOps == null) continue;
        		
        		Iterator bOpIT = bindingOps.iterator();
        		BindingInput bindinginput = null;
        		BindingOperation bindingOp = null;
        		BindingOutput bindingoutput = null;

        		List l = null;
        		Iterator itt = null;
        		while(bOpIT.hasNext()){
        			bindingOp = (BindingOperation)bOpIT.next();
               		bindinginput = bindingOp.getBindingInput();
        			bindingoutput = bindingOp.getBindingOutput();

        			if(bindinginput != null){
        				l = bindinginput.getExtensibilityElements();
        	        	itt = l.iterator();
        	        	while(itt.hasNext())
        	        		partsValidated &= validSoapHeaderPart(defn, (ExtensibilityElement)itt.next(),retObj);
        			}
        			if(bindingoutput != null){
        				l = bindingoutput.getExtensibilityElements();
    	        		itt = l.iterator();
    	        		while(itt.hasNext())
    	        			partsValidated &= validSoapHeaderPart(defn, (ExtensibilityElement)itt.next(),retObj);
        			}
        		}// end whlie bOpnIT
        	} // end while bindingIT

        	return partsValidated;
        }
        
        
        /**
         * Only javax SOAPHeader elements naming both a message and a part are checked. Other
         * elements, a message missing from the definition, a missing part, or a part defined by
         * element return true. A part with a type name is reported like a fault part.
         */
        private boolean validSoapHeaderPart(Definition defn, ExtensibilityElement el, CompatibilityChangeStatus retObj) {
            String msg =                         ResourceBundle.getBundle(
                "com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(NSWebsvcExceptionBundle.INVALID_HEADER_PART_USING_TYPE);

            boolean addWarningNotError = Boolean.parseBoolean(Config.getProperty("false","watt.server.SOAP.warnOnPartValidation"));        	
        	boolean validPart = true;
        	String partName = null;
        	QName messageQN = null;
        	if(el instanceof SOAPHeader){
        		messageQN = ((SOAPHeader)el).getMessage();
        		partName = ((SOAPHeader)el).getPart();        		
        	} else return validPart;
        	if(messageQN == null || partName == null) return validPart;
        	
    		Message hdrMsg = JavaxWSDLUtils.getMessageFromContainingDefinition(messageQN, defn);             

        	if(hdrMsg == null) return validPart;
        	Part part = hdrMsg.getPart(partName);
        	if(part==null) return validPart;
        	
        	QName qn = part.getTypeName();
    		if (qn == null) return validPart;
    		msg = MessageFormat.format(msg,part.getName() , qn.toString() );
    		if(retObj == null) retObj = new CompatibilityChangeStatus();
    				
    		if (addWarningNotError)
    			retObj.addWarning(msg);
    		else
    			retObj.addError(msg);
    		
    		validPart = false;
    		
        	return validPart;
        }

	/**
	 * Every handler whose class is neither of the two names listed counts as a JAX-RPC handler;
	 * their names are joined into one warning, e.g. handlers h1 and h2 give h1; h2. getHandlers
	 * has already filtered for the current mode.
	 */
	private void checkForJAXRPCHandlers( CompatibilityChangeStatus retObj ) {
	 
	    StringBuffer handlerNames = new StringBuffer( "" );
	    boolean foundJaxRpcHandler = false;
	    
	    WSHandler[] handlers = getHandlers() ;
	       
	    if ( handlers != null && handlers.length > 0 ) {
		
		for ( WSHandler oneHandler : handlers ) {
		   
		    if ( ! "com.wm.app.b2b.server.jaxrpc.HandlerTemplate".equals( oneHandler.getClassName() )
				&& ! "com.webmethods.fabric.agent.handler.jaxrpc.JAXRPCFabricHandler".equals( oneHandler.getClassName() ) ) {

			if ( foundJaxRpcHandler ){
			   handlerNames.append( "; " );
			}
			else{
			   foundJaxRpcHandler = true;
			}

			handlerNames.append( oneHandler.getName() );
		    }
		}
	    }
	    
	    if ( foundJaxRpcHandler ) {

		if( null == retObj ) {
		    retObj = new CompatibilityChangeStatus();
		}

		String warningMessage = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() )
			.getString(NSWebsvcExceptionBundle.WARNING_JAX_RPC_HANDLERS_PRESENT );
		
		warningMessage = MessageFormat.format( warningMessage , handlerNames.toString() );

		retObj.addWarning( warningMessage );			
	    }

	}

        
      /**
       * Adds one warning when any handler has the second class name excluded in
       * checkForJAXRPCHandlers.
       */
      private void checkForSecurityHandler(CompatibilityChangeStatus retObj){
    	WSHandler[] handlers = null;
    	boolean foundSecurityHandler = false;
    	handlers = getHandlers();
    	if(handlers!=null && handlers.length>0){
    		for(WSHandler handler: handlers){
    			if("com.webmethods.fabric.agent.handler.jaxrpc.JAXRPCFabricHandler".equals(handler.getClassName())){
    				foundSecurityHandler =true;
    				break;
    			}
    		}
    	}
        	
    	if(foundSecurityHandler){
    		if(null == retObj) retObj = new CompatibilityChangeStatus();   			
    		String msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_SECURITY_HANDLER_IN_82_WSD);
    		retObj.addWarning(msg);
    	}
      }
    
	/**
	 * In-only and robust in-only names fill arrays sized for all operations, leaving null slots
	 * where combineNamesCommaDelim stops. Inbound descriptors get one warning per MEP kind, worded
	 * for enabling or disabling by compatMode; outbound ones warn only about in-only operations.
	 * Example: inbound, enabling, with a in-only and b in-out gives one warning listing a.
	 */
	private void checkForMEP(CompatibilityChangeStatus retObj, boolean compatMode) {
		String msg;
		WSOperation[] operations = this.getOperations();
		if (operations != null) {
			String[] tmpOps = new String[operations.length];
			String[] robustOps = new String[operations.length];
			int ctrInOnly = 0;
			int ctrRobust = 0;
			for (WSOperation wsOp : operations) {
				if (wsOp.getMEPType() == MEPType.MEP_URI_IN_ONLY){
					tmpOps[ctrInOnly] = wsOp.getOperationName();
					ctrInOnly ++;
				}
				if(wsOp.getMEPType() == MEPType.MEP_URI_ROBUST_IN_ONLY) {
					robustOps[ctrRobust] = wsOp.getOperationName();
					ctrRobust ++;
				}
			}

			if(_inbound){  //INBOUND 
				if(ctrInOnly > 0 || ctrRobust > 0){
					if(compatMode){
						if(ctrInOnly > 0){
							msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_MEP_IMPACTED_INONLY2INOUT);
							msg  = MessageFormat.format(msg,combineNamesCommaDelim(tmpOps));
							retObj.addWarning(msg);
						}
						if(ctrRobust > 0){
							msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_MEP_IMPACTED_ROBUSTINONLY2INOUT);
							msg  = MessageFormat.format(msg,combineNamesCommaDelim(robustOps));
							retObj.addWarning(msg);
						}
					}
					else{						
						if(ctrInOnly > 0){
							msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_MEP_IMPACTED_INOUT2INONLY);
							msg  = MessageFormat.format(msg,combineNamesCommaDelim(tmpOps));
							retObj.addWarning(msg);
						}
						if(ctrRobust > 0){
							msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_MEP_IMPACTED_INOUT2ROBUSTINONLY);
							msg  = MessageFormat.format(msg,combineNamesCommaDelim(robustOps));
							retObj.addWarning(msg);
						}
					}
				}
			} else { //OUTBOUND
				if(ctrInOnly > 0){
					msg = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() ).getString(NSWebsvcExceptionBundle.WARNING_MEP_IMPACTED_CONSUMER);
					msg  = MessageFormat.format(msg,combineNamesCommaDelim(tmpOps));
					retObj.addWarning(msg);
				}
			}
		}
		
	}

	/**
	 * Joins names with ", " from the start up to the first null, so [a, c, null] gives a, c. The
	 * first element is appended before the loop and skipped inside it by the counter; callers pass
	 * arrays whose first element is set.
	 */
	private String combineNamesCommaDelim(String[] source) {
		
		if(source.length == 1 ) return source[0];		
		
		StringBuffer sb = new StringBuffer();
		sb.append(source[0]);
		int ctr = 0;
		for(String s:source){
			if(ctr==0)ctr++;
			else if(s==null) break;
			else
				sb.append(", ").append(s);
		}		
		
		
		return sb.toString();
	}

	/**
	 * True as soon as one operation reports an XOP object; an empty operation map gives false.
	 */
	private boolean checkForXOPObject() {
		WSOperation[] operations = getOperations();

		for (WSOperation operation : operations) {
			if (operation.isXOPObjectPresent()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Any id returned by getPolicyIds, which leaves out attachments of message type 0, adds a
	 * single warning.
	 */
	private CompatibilityChangeStatus checkForWSPolicies(CompatibilityChangeStatus retObj) {
		String[] wsPoliciesIds = getPolicyIds();
		if ((wsPoliciesIds != null) && (wsPoliciesIds.length > 0)) {
			if (null == retObj) {
				retObj = new CompatibilityChangeStatus();
			}
			String warningMessage = ResourceBundle.getBundle(NSWebsvcExceptionBundle.class.getName()).
					getString(NSWebsvcExceptionBundle.WARNING_POLICIES_IN_PRE82_WSD);
			retObj.addWarning(warningMessage);
		}
		return retObj;
	}
      
        /**
         * Builds declarations from a URI-keyed map: each value becomes the prefix and its key the
         * URI, in HashMap iteration order. A null map leaves the current declarations untouched.
         */
        private void setNamespaces(HashMap<String, String> ns){
        	if (ns == null) return;
        	_nsdecls = new NamespaceDecl[ns.size()];
        	Iterator<String> iter = ns.keySet().iterator();
        	int i=0;
        	String key = null;
        	while(iter.hasNext()){
        		key = iter.next();
        		_nsdecls[i++] = new NamespaceDecl(Name.create(ns.get(key)), Name.create(key));
        	}
        }
        
        public int getMTOMThreshold() {
        	return _mtomThreshold;
        }
        
        public void setMTOMTHreshold(int mtomThreshold) {
        	_mtomThreshold = mtomThreshold;
        }
        
        public boolean isAttachmentEnabled() {
        	return _attachmentEnabled;
        }
        
        public void setAttachmentEnabled(boolean mtomEnabled) {
        	_attachmentEnabled = mtomEnabled;
        }
        
        public String getSOAPProtocol() {
        	return _soapProtocol != null ? _soapProtocol : DEFAULT_SOAP_PROTOCOL;
        }
        
        /**
         * Only the two exact protocol strings are accepted and anything else throws a
         * RuntimeException; a null argument throws a NullPointerException from the equals call.
         */
        public void setSOAPProtocol(String soapProtocol) {
        	if (!soapProtocol.equals("SOAP 1.1 Protocol") && !soapProtocol.equals("SOAP 1.2 Protocol")) {
        		throw new RuntimeException("Invalid Protocol:" + soapProtocol);
        	}
        	_soapProtocol = soapProtocol;
        }
        
        public String getTargetNamespace() {
        	return _targetNamespace;
        }
        
        public void setTargetNamespace(String targetNamespace) {
        	_targetNamespace = targetNamespace;
        }
         
        /**
         * Changes the URI of the first declaration whose local name equals prefix; when none
         * matches nothing is added. Null slots and declarations without a local name are skipped.
         */
        public void updateNamespaceDecl(String prefix, String uri) {
        	for(int i=0; i < _nsdecls.length; i++) {
        		if (_nsdecls[i] != null) {
	        		if (_nsdecls[i].getLocalName() != null) {
		        		if (_nsdecls[i].getLocalName().equals(prefix)) {
		        			_nsdecls[i].setUri(Name.create(uri));
		        			break;
		        		}
	        		}
        		}
        	}
        }
        
        
        public String getExternalWSDLURL() {
            return _externalWSDLURL;
        }
        
        public void setExternalWSDLURL(String wsdlUrl) {
            _externalWSDLURL = wsdlUrl;
        }
        
        /**
         * Computed only in setFromData, from the stored value or from buildWSDLURL.
         */
        public String getWSDLURL() {
            return _wsdlURL;
        }
        
        /**
         * getWSDType calls this, so stored sources with a base entry also make an inbound
         * descriptor WSDL-first even when the plain text field is null.
         */
        public String getExternalWSDL() {
        	WSDLSource topWSDLSource = WSDUtil.getBaseWSDLSource(_externalWSDLSources);
            if (topWSDLSource != null) {
                    return WSDUtil.convertWSDLBytesToString(topWSDLSource.getSource());
            }
            return _externalWSDL;
        }
        
        public void setExternalWSDL(String wsdlText) {
            _externalWSDL = wsdlText;
        }
        
        public WSDLSource[] getExternalWSDLSources() {
        	return _externalWSDLSources;
        }
        
        public void setExternalWSDLSources(WSDLSource[] wsdlSources) {
        	_externalWSDLSources = wsdlSources;
        }
        
        public List<WSPolicyAttachment> getPolicyAttachmentList() {
        	return _policyAttachmentList;
        }
        
        public void setPolicyAttachmentList(List<WSPolicyAttachment> policyAttachmentList) {
        	_policyAttachmentList = policyAttachmentList;
        }
 
        
        /**
         * Gets the list of Binders for this wsd object
         *
         * @return the binders
         * iterator of WSBinder objects
         *
         */
         public ListIterator<WSBinder> getBinderList()
         {
         	// The iterator writes through to the live Vector, so adding through it skips the name
         	// check and setWSD of addBinder.
         	return _binders.listIterator();
         }
        
         
         /**
         * Adds a Binder to this wsd object
         *
         * @param binder the binder to be added
         */
        public boolean addBinder(WSBinder binder) {
        	// Returns false and leaves the list unchanged when a binder with an equal name exists;
        	// otherwise links the binder to this descriptor and appends it. The binder's
        	// operations are not added to the operation map here.
        	Enumeration<WSBinder> binders = _binders.elements();
            while( binders.hasMoreElements()) {
            	WSBinder existingBinder = binders.nextElement();
            	if (binder.getBinderName().equals(existingBinder.getBinderName())) {
            		return false;
            	}
            }
            binder.setWSD(this);
        	return _binders.add(binder);
        }
        
        /**
         * Remove a Binder from this wsd object
         *
         * @param binder the binder to be removed
         */
        public boolean removeBinder(WSBinder binder) {
        	// Removes by equals; the binder's operations stay in the operation map.
        	return _binders.remove(binder);
        }
   
        /**
         * Adds an operation to each binder of this wsd object
         *
         * @param operation the operation to be added 
         */
        public void addOperation(WSOperation operation) {
        	// Registers the operation on every binder with a null SOAP action; with no binders
        	// nothing happens, so the operation is not recorded in the map either.
        	if (operation == null || _binders == null || _binders.size() < 1) return;
        	Enumeration<WSBinder> binderList = _binders.elements();
            while( binderList.hasMoreElements()) {
            	WSBinder wsb = binderList.nextElement();
            	addOperation(wsb, operation, null);
            }
        }
        
        
        /**
         * Removes an operation from each binder of this wsd object
         *
         * @param operation the operation to be removed 
         */
        public void removeOperation(WSOperation operation) {
        	// Removes the operation from every binder and then its map entry under the operation
        	// name.
        	if (operation == null || _binders == null || _binders.size() < 1) return;
        	Enumeration<WSBinder> binderList = _binders.elements();
            while( binderList.hasMoreElements()) {
            	WSBinder wsb = binderList.nextElement();
            	wsb.removeOperation(operation);
            }
            _operations.remove(operation.getOperationName());
        }
        
        /**
         * Adds an operation to the specified binder of this wsd object
         *
         * @param operation the operation to be added 
         */
        public void addOperation(WSBinder binder, WSOperation operation, String soapAction) {
        	// An existing map entry with the same operation name is replaced by this one.
        	if (binder == null || operation == null) return;
        	binder.addOperation(operation, soapAction);
        	_operations.put(operation.getOperationName(), operation);        	
        }
      
        /**
         * Removes the operation from the specified binder of this wsd object
         *
         * @param operation the operation to be removed 
         */
        public boolean removeOperation(WSBinder binder, WSOperation operation, String soapAction) {
        	// After removing from the binder, a null action is replaced by the binder's default
        	// one. The map entry goes, and true is returned, only when no binder of that protocol
        	// still finds the action; e.g. if binders A and B both map action x, removing from A
        	// keeps the entry.
        	if (binder == null || operation == null) return false;
        	binder.removeOperation(operation, soapAction);    	
        	if (soapAction == null) {
        		soapAction = binder.getDefaultSoapAction(operation.getOperationName());
        	}
        	// Do not remove the Docoperation if there are other binders that still refer to it
        	// since the other binders might not be impacted by this delete.
        	if (findOperation(soapAction, binder.getSOAPProtocol()) == null) {
        		_operations.remove(operation.getOperationName());
        		return true;
        	}
            return false;
        }
        
        /**
         * Find WSOperation based on soap action
         * 
         * @param soapAction
         * @return WSOperation
         */
        public WSOperation findOperation(String soapAction) {
           return findOperation(soapAction, null);
        }
        
        /**
         * Find WSOperation based on soap action and protocol
         * 
         * @param soapAction
         * @param soapProtocol
         * @return WSOperation
         */
        public WSOperation findOperation(String soapAction, String soapProtocol) {
        	// Returns the match of the first binder in list order; with a protocol given, binders
        	// of other protocols are skipped even when they know the action.
        	if (_binders == null) return null;
        	Enumeration<WSBinder> binders = _binders.elements();
        	while( binders.hasMoreElements()) {
        		WSBinder binder = binders.nextElement();
           		WSOperation op = binder.findOperation(soapAction);
           		if (soapProtocol != null && binder.getSOAPProtocol().equals(soapProtocol) && op != null) {
                   return op;
                }
                else if (soapProtocol == null && op != null) {
               		return op;
               	}
        	}
        	return null;
        }
        
        /**
         * Find WSBinder based on BinderLookupInfo criteria
         * 
         * @return WSBinder
         */
        public WSBinder findBinder(BinderLookupInfo lookupInfo) {
        	// Three keys are tried in turn and the first hit wins: the port of the service name,
        	// then the SOAP action with the protocol, then the first body element. A request
        	// without service name and with an unknown action thus falls through to the element
        	// lookup.
        	WSBinder binder = null;
        	WSDServiceName svcName = lookupInfo.getServiceName();
        	if (svcName != null) {
        	    binder = findBinderByPort(svcName.getPortName());
        	}
        	if (binder == null) {
        	    binder = findBinder(lookupInfo.getAction(), lookupInfo.getSoapProtocol());
        	}
        	if (binder == null) {
        		binder = findBinderByFirstElementName(lookupInfo.getFirstElementName(), lookupInfo.getSoapProtocol());
        	}
        	return binder;
        }
        
        /**
         * Find WSBinder based on FirstElementName
         * 
         * @return WSBinder
         */
        public WSBinder findBinderByFirstElementName(QName firstElementName, String soapProtocol) {
        	// Only an unambiguous match is returned: when two binders of the protocol both
        	// identify the element, the result is null, as it is for a null element name.
        	WSBinder retval = null;
            if ((firstElementName != null) && (_binders != null)) {
            	for (WSBinder binder : _binders) {
            		if (binder.getSOAPProtocol().equals(soapProtocol)) {
            			WSOperation tmp = binder.identifyByFirstElement(firstElementName);
            			if (tmp != null) {
            				if (retval == null) {
            					retval = binder;
            				} else {
            					retval = null;
            					break;
            				}
            			}
            		}
            	} 
            }
            return retval;
        }

        /**
         * Find WSBinder based on Action 
         * 
         * @param soapAction
         * @return WSBinder
         */
        public WSBinder findBinder(String soapAction) {
           return findBinder(soapAction, null);
        }
        
        /**
         * Find WSBinder based on soapAction + SOAP protocol
         * 
         * @param soapAction
         * @param soapProtocol
         * @return WSBinder
         */
        public WSBinder findBinder(String soapAction, String soapProtocol) {
        	// With a null protocol the first binder that knows the action is returned; retval
        	// itself is never assigned, so no match gives null.
        	if (_binders == null) return null;
        	WSBinder retval = null;
        	Enumeration<WSBinder> binders = _binders.elements();
        	while( binders.hasMoreElements()) {
        		WSBinder binder = binders.nextElement();
           		WSOperation op = binder.findOperation(soapAction);
                if (soapProtocol != null && binder.getSOAPProtocol().equals(soapProtocol) && op != null) {
                   return binder;
                }
                else if (soapProtocol == null && op != null) {
               		return binder;
               	}
        	}
        	return retval;
        }
        
        
        /**
         * Find WSBinder by port name
         * 
         * The first binder with a matching port name is returned.
         * @param portName
         * @return WSBinder
         */
        public WSBinder findBinderByPort(String portName) {
        	if (_binders == null || portName == null) return null;
        	WSBinder retval = null;
        	Enumeration<WSBinder> binders = _binders.elements();
        	while( binders.hasMoreElements()) {
        		WSBinder binder = binders.nextElement();
           		if (portName.equals(binder.getPortName())) {
           			return binder;
           		}
        	}
        	return retval;
        }
        
        /**
         * Returns all the Operations of this wsd object
         *
         * @return WSOperation[]
         * list of operations
         * 
         */
        public WSOperation[] getOperations() {
        	// Returns a new array in map order; changing the array does not change the map, but
        	// its elements are the live operations.
        	WSOperation[] wsOperations = new WSOperation[_operations.size()];
        	_operations.values().toArray(wsOperations);
            return wsOperations;
        }
        
        /**
         * Finds the Operation from this WSD object from the list
         * @return Operation operation with specified name
         * 
         */
        public WSOperation getOperation(String operationName) {
        	return _operations.get(operationName);
        }

    /**
     * Re-keys the entry only when the old name is present; the new key moves to the end of the map
     * order and overwrites any entry already under it. A null argument does nothing.
     */
    public void updateOperation(String oldOperationName, String newOperationName, WSOperation op) {
        if(oldOperationName == null || newOperationName == null || op == null) {
            return;
        }

        if(this._operations.containsKey(oldOperationName)) {
            this._operations.remove(oldOperationName);
            this._operations.put(newOperationName, op);
        }
    }

    /**
     * Returns the binders defined in this <code>NSWSDescriptor</code>.
     *
     * @return        a list of all binders defined in this <code>NSWSDescriptor</code>
     */
    public WSBinder[] getBinders() {
        // Returns a copy of the binder list; changes to the array do not affect the descriptor.
        return _binders.toArray(new WSBinder[_binders.size()]);
    }

    /**
     * Returns the specified binder as a <code>WSBinder</code> object.
     *
     * @param binderName    the name of the binder
     *
     * @return        the binder as a <code>WSBinder</code> object, or <code>null</code> if this node does not include a binder object with this name.
     */
    public WSBinder getBinder(String binderName) {
        WSBinder wsBinder = null;
        if (_binders != null && binderName != null) {
            Enumeration<WSBinder> binderList = _binders.elements();
            WSBinder wsb;
            while (binderList.hasMoreElements()) {
                wsb = binderList.nextElement();
                if (binderName.equals(wsb.getBinderName())) {
                    wsBinder = wsb;
                    break;
                }
            }
        }
        return wsBinder;
    }

    /**
     * Returns the specified binder as a <code>WSBinder</code> object.
     *
     * @param portName        the name of the port
     *
     * @return        the binder as a <code>WSBinder</code> object, or <code>null</code> if this node does not include a binder object for this port.
     */
    public WSBinder getBinderByPort(String portName) {
        // Same search as findBinderByPort: the first binder whose port name equals portName, or
        // null.
        WSBinder wsBinder = null;
        if (_binders != null && portName != null) {
            Enumeration<WSBinder> binderList = _binders.elements();
            WSBinder wsb;
            while (binderList.hasMoreElements()) {
                wsb = binderList.nextElement();
                if (portName.equals(wsb.getPortName())) {
                    wsBinder = wsb;
                    break;
                }
            }
        }
        return wsBinder;
    }

    /** Returns the values that define this <code>NSWSDescriptor</code>. */
    @Override
    public Values getValues() {
        IData data = getAsData();
        return Values.use(data);
    }

    /** Sets this <code>NSWSDescriptor</code> from the specified <code>Values</code>. */
    @Override
    public void setValues(Values values) {
        // Null values are ignored and leave the descriptor as it is.
        if (values == null) return;
        IData data = values.getIData();
        setFromData(data);
    }

    /** Returns the values that define this <code>NSWSDescriptor</code>. */
    @Override
    public IData getAsData() {
        // Starts from the base node data and appends each field with insertAfter, so the keys
        // follow the base keys in the order written here. _version and _cm_compliant are
        // dereferenced and must be set.
        IData retval = super.getAsData();
        IDataCursor ic = retval.getCursor();
        ic.insertAfter("inbound", _inbound);
        ic.insertAfter("WSICompliant", _wsi);
        ic.insertAfter("SOAPProtocol", _soapProtocol);
        ic.insertAfter("targetNamespace", _targetNamespace);
        ic.insertAfter("attachmentEnabled", _attachmentEnabled);
        ic.insertAfter("mtomThreshold", _mtomThreshold);

        if (this.getExternalWSDLSources() != null) {
            // Deep-copy the WSDLSource[] so that the stored sources are not modified.
            WSDLSource[] externalWSDLSources = this.getExternalWSDLSources();
            WSDLSource[] externalWSDLSourcesCopy = new WSDLSource[externalWSDLSources.length];
            for (int i = 0; i < externalWSDLSources.length; i++) {
                WSDLSource s = externalWSDLSources[i];
                externalWSDLSourcesCopy[i] = WSDLSource.create(s.getContextURI(), s.getLocationURI(), s.getType(), s.getSource());
            }
            ic.insertAfter("externalWSDLSources", externalWSDLSourcesCopy);
        } else {
            // Without sources the WSDL text is written instead, so the result holds either
            // externalWSDLSources or externalWSDL.
            ic.insertAfter("externalWSDL", this.getExternalWSDL());
        }

        ic.insertAfter("externalWSDLURL", this.getExternalWSDLURL());
        ic.insertAfter("WSDLURL", _wsdlURL);
        // Only the local part is written; setFromData rebuilds the QName with the target
        // namespace.
        ic.insertAfter("definitionName", (_definitionName != null) ? _definitionName.getLocalPart() : null);
        ic.insertAfter("version", _version.toString());
        ic.insertAfter("schemaDomain", _schemaDomain);
        ic.insertAfter("rawArray", _rawArray);

        // A null handler leaves a null slot in the array, and a missing list is still written, as
        // a null value.
        IData[] handlerList = null;
        if (_handlers != null) {
            handlerList = new IData[_handlers.size()];
            for (int i = 0; i < handlerList.length; i++) {
                WSHandler wsHandler = _handlers.get(i);
                if (wsHandler != null)
                    handlerList[i] = wsHandler.getAsData();
            }
        }
        ic.insertAfter("handlerList", handlerList);

        IData[] binderList = null;
        if (_binders != null) {
            binderList = new IData[_binders.size()];
            for (int i = 0; i < binderList.length; i++) {
                WSBinder wsBinder = _binders.get(i);
                if (wsBinder != null)
                    binderList[i] = wsBinder.getAsData();
            }
        }
        ic.insertAfter("binderList", binderList);

        IData[] operationList = null;
        if (_operations != null) {
            operationList = new IData[_operations.size()];
            int i = 0;
            for (Iterator<WSOperation> opIterator = _operations.values().iterator(); opIterator.hasNext(); i++) {
                WSOperation wsOperation = opIterator.next();
                operationList[i] = wsOperation.getAsData();
            }
        }
        ic.insertAfter("operationList", operationList);

        // Written as prefix keys with URI values, the form setFromData reads back; an empty IData
        // is written when there are no declarations.
        IData nsvalues = IDataFactory.create(0);
        if (_nsdecls != null && _nsdecls.length > 0) {
            IDataCursor nsidc = nsvalues.getCursor();
            nsidc.last();
            for (int i = 0; i < _nsdecls.length; i++) {
                nsidc.insertAfter(_nsdecls[i].getPrefixWm().toString(), _nsdecls[i].getUri().toString());
            }
        }
        ic.insertAfter("namespaces", nsvalues);
        ic.insertAfter("HeadersInPipelineEnabled", _headersInPipelineEnabled);
        ic.insertAfter("validateSOAPResponse", _validateSOAPResponse);
        ic.insertAfter("validateSchemaUsingXerces", _validateUsingXerces);
        ic.insertAfter("enableCompatibility", _compatibilityModeEnabled);

        // getPolicyIds derives the ids from the attachment list, so policyIds and
        // policyAttachmentList describe the same attachments; setFromData applies the ids first
        // and lets the list replace them.
        if ((this.getPolicyIds() != null)) {
            ic.insertAfter("policyIds", this.getPolicyIds());
        }

        // Lax and preserve are only kept together with compliant; setFromData turns all three
        // missing keys into false.
        if (_cm_compliant.booleanValue()) {
            ic.insertAfter("cmCompliant", _cm_compliant);
            ic.insertAfter("cmLax", _cm_lax);
            ic.insertAfter("cmPreserve", _cm_preserve);
        }
        if (_userDefinedURIReferencePrefixPairs != null) {
            ic.insertAfter("userDefinedURIReferencePrefixes", _userDefinedURIReferencePrefixPairs);
        }

        ic.insertAfter("registerDoctypes", _reg_doc);
        ic.insertAfter("allTypes", _gen_all_types);
        ic.insertAfter("generateXOPObjectForBase64Binary", _optimizeForBase64Binary);

        ic.insertAfter("originURI", _originURI);
        ic.insertAfter("modifiable", _modifiable);

        if (_externalServiceName != null) {
            ic.insertAfter("externalServiceName", _externalServiceName.toString());
        }

        IData[] policyAttachmentList = null;
        if (_policyAttachmentList != null) {
            policyAttachmentList = new IData[_policyAttachmentList.size()];
            for (int i = 0; i < policyAttachmentList.length; i++) {
                WSPolicyAttachment policyAttachment = _policyAttachmentList.get(i);
                policyAttachmentList[i] = policyAttachment.getIData();
            }
        }
        ic.insertAfter("policyAttachmentList", policyAttachmentList);
        ic.insertAfter("filterLoginCredentials", _filterLoginCredentials);

        if (_outboundCallbackServiceName != null) {
            ic.insertAfter("outboundCallbackServiceName", _outboundCallbackServiceName);
        }
        ic.destroy();
        return retval;
    }

    /** Sets this <code>NSWSDescriptor</code> from the specified <code>IData</code>. */
    @Override
    public void setFromData(IData idata) {
        // Reads only keys that are present. Some missing keys reset a field to a default, while
        // others keep the current value. Order matters: targetNamespace before definitionName,
        // version before the headers default, and policyIds before policyAttachmentList.
        if (idata == null) return;
        super.setFromData(idata);

        // Dropping both cached definitions makes the next WSDL request regenerate from the new
        // data.
        _wsdlDefinition = null;
        _cachedWSDLDefinition = null;

        IDataCursor ic = idata.getCursor();
        if (ic.first("inbound")){
            _inbound = IDataUtil.getBoolean(ic);
        }
        if (ic.first("WSICompliant")){
            _wsi = IDataUtil.getBoolean(ic);
        }
        if (ic.first("SOAPProtocol")){
            _soapProtocol = IDataUtil.getString(ic);
        }
        if (ic.first("targetNamespace")){
            _targetNamespace = IDataUtil.getString(ic);
        }
        if (ic.first("attachmentEnabled")) {
            _attachmentEnabled = IDataUtil.getBoolean(ic);
        }
        if (ic.first("mtomThreshold")) {
            _mtomThreshold = IDataUtil.getInt(ic);
        }
        if (ic.first("externalWSDL")) {
            setExternalWSDL(IDataUtil.getString(ic));
        }
        if (ic.first("externalWSDLURL")) {
            setExternalWSDLURL(IDataUtil.getString(ic));
        }
        // nsPath, when present, is the folder holding the stored source files that loadWSDLSources
        // reads each source's bytes from.
        if (ic.first("externalWSDLSources")) {
            File nsPath = null;
            if (ic.first("nsPath"))
                nsPath = (File) ic.getValue();

            setExternalWSDLSources(NSWSDescriptor.convertToWSDLSourceArray(this, IDataUtil.get(ic,"externalWSDLSources"), nsPath));
        }
        // getAsData writes a null definitionName for a descriptor that has none.
        if (ic.first("definitionName") && ic.getValue() != null){
            _definitionName = new QName(_targetNamespace, IDataUtil.getString(ic));
        }
	// A NSWSDescriptorFactory key marks data restored from the stored node; the marker is deleted,
	// and the stored WSDLURL is then ignored so that buildWSDLURL supplies it unless the field
	// already holds one.
	boolean restoringFromNDF = false;
	if (ic.first("NSWSDescriptorFactory")) {
	  restoringFromNDF = true;
	  ic.delete();
	}
        if (!restoringFromNDF && ic.first("WSDLURL")){
          _wsdlURL = (String)ic.getValue();
        }
        if (_wsdlURL == null) {
          _wsdlURL = this.buildWSDLURL(getNSName());
        }
        if (ic.first("version")) {
           // A stored name matching no constant makes Version.valueOf throw an
           // IllegalArgumentException.
           _version = Version.valueOf(IDataUtil.getString(ic));
        }
        else {
            _version = Version._7_1_X;
        }
        if (ic.first("schemaDomain")) {
            _schemaDomain = IDataUtil.getString(ic);
        }
        if (ic.first("rawArray")) {
            _rawArray = IDataUtil.getBoolean(ic);
        }
        else {
            _rawArray = Boolean.FALSE;
        }

        boolean isEnabledFound = ic.first("enableCompatibility");
        if (isEnabledFound) {
            _compatibilityModeEnabled = IDataUtil.getBoolean(ic);
        }
        else {
            // Without the setting, compatibility mode is on.
            _compatibilityModeEnabled = true;
        }
        // Must follow the version read, since the default below depends on _version.
        if (ic.first("HeadersInPipelineEnabled")) {
            _headersInPipelineEnabled = IDataUtil.getBoolean(ic);
        }
        else {
            // Without the setting, headers go into the pipeline only for 7.1.x nodes.
            _headersInPipelineEnabled = _version == Version._7_1_X;
        }

        if (ic.first("validateSOAPResponse")) {
            _validateSOAPResponse = IDataUtil.getBoolean(ic);
        }
        else {
            _validateSOAPResponse = true;
        }

        if (ic.first("validateSchemaUsingXerces")) {
            // Blank text counts as true; other text is parsed by Boolean, so only true in any
            // letter case gives true.
            String xercesValidation = IDataUtil.getString(ic);
            if (xercesValidation==null || xercesValidation.trim().length() <= 0) {
                xercesValidation = "true";	// Xerces validation is on by default.
            }
            _validateUsingXerces = new Boolean(xercesValidation);
        }
        else {
            _validateUsingXerces  = true;
        }

        // The list may arrive as Vector, IData[] or ArrayList; null yields an empty Vector, and
        // any other type leaves the current handlers. Binders and operations below follow the same
        // pattern.
        Object h = IDataUtil.get(ic,"handlerList");
        if (h instanceof Vector || h == null) {
            _handlers = createHandlers((Vector) h);
        }
        else if (h instanceof IData[]) {
            _handlers = createHandlers((IData[]) h);
        }
        else if (h instanceof ArrayList) {
            _handlers = createHandlers((ArrayList)h);
        }
        Object f = IDataUtil.get(ic,"binderList");
        if (f instanceof Vector || f == null) {
            _binders = createBinders((Vector) f);
        }
        else if (f instanceof ArrayList) {
            _binders = createBinders((ArrayList)f);
        }
        else if (f instanceof IData[]) {
            _binders = createBinders((IData[]) f);
        }
        Object o = IDataUtil.get(ic,"operationList");
        if (o instanceof Vector || o == null) {
            _operations = createOperations((Vector<?>) o);
        }
        else if (o instanceof ArrayList) {
            _operations = createOperations((ArrayList<?>)o);
        }
        else if (o instanceof IData[]) {
            _operations = createOperations((IData[]) o);
        }

        // Declarations are replaced only when the namespaces IData has at least one entry; an
        // empty or missing one keeps the current array.
        Object n = IDataUtil.get(ic, "namespaces");
        if (n != null && n instanceof IData) {
            IDataCursor idc = ((IData)n).getCursor();
            Vector<NamespaceDecl> nsdecls = new Vector<NamespaceDecl>();
            while (idc.next()) {
                String key = idc.getKey();
                String value = (String)idc.getValue();
                nsdecls.add(new NamespaceDecl(Name.create(key), Name.create(value)));
            }
            if (!nsdecls.isEmpty()) {
                _nsdecls = new NamespaceDecl[nsdecls.size()];
                nsdecls.toArray(_nsdecls);
            }
        }

        this.setPolicyIds(IDataUtil.getStringArray(ic, "policyIds"));

        // Lax and preserve are read only when compliant is present and otherwise forced to false,
        // mirroring how getAsData writes them.
        if (ic.first("cmCompliant")){
            _cm_compliant = IDataUtil.getBoolean(ic);
            if (ic.first("cmLax")) {
                _cm_lax = IDataUtil.getBoolean(ic);
            }
            else {
                _cm_lax = false;
            }
            if (ic.first("cmPreserve")) {
                _cm_preserve = IDataUtil.getBoolean(ic);
            }
            else {
                _cm_preserve = false;
            }
        }
        else {
            _cm_compliant = false;
            _cm_lax = false;
            _cm_preserve = false;
        }

        if (ic.first("userDefinedURIReferencePrefixes")) {
            _userDefinedURIReferencePrefixPairs = IDataUtil.getIData(ic);
        }
        if (ic.first("registerDoctypes")){
            _reg_doc = IDataUtil.getBoolean(ic);
        }
        else {
            _reg_doc = false;
        }
        if (ic.first("allTypes")){
                _gen_all_types = IDataUtil.getBoolean(ic);
        }
        else {
            _gen_all_types = false;
        }
        // Stored as the text true or false; isModifiable compares it with true.
        if (ic.first("modifiable")) {
            _modifiable = IDataUtil.getNonEmptyString(ic, "modifiable");
        }
        if (ic.first("originURI")) {
            _originURI = IDataUtil.getString(ic);
        }

        _optimizeForBase64Binary = IDataUtil.getBoolean(ic, "generateXOPObjectForBase64Binary", false);
        // Parses the {namespace}local form that getAsData writes with QName.toString. Text without
        // a correctly ordered brace pair becomes a local name with an empty namespace. Example:
        // {urn:a}Svc gives namespace urn:a and local part Svc.
        String serviceName = IDataUtil.getString(ic, "externalServiceName");
        if (!Strings.isEmpty(serviceName)) {
            int bIndex1 = serviceName.indexOf('{');
            int bIndex2 = serviceName.indexOf('}');
            String ns   = null;
            String local = serviceName;

            if (bIndex1 != -1 && bIndex2 != -1 && (bIndex1 < bIndex2)) {
                ns    = serviceName.substring(bIndex1 + 1, bIndex2);
                local = serviceName.substring(bIndex2 + 1);
            }
            _externalServiceName = new QName(ns, local);
        }

        // When present, this list replaces the attachments just built from policyIds.
        IData[] policyAttachmentIDataList = IDataUtil.getIDataArray(ic, "policyAttachmentList");
        if (policyAttachmentIDataList != null) {
            List<WSPolicyAttachment> policyAttachmentList = new LinkedList<WSPolicyAttachment>();
            for (int i = 0; i < policyAttachmentIDataList.length; i++) {
                WSPolicyAttachment policyAttachment = new WSPolicyAttachment();
                policyAttachment.setIData(policyAttachmentIDataList[i]);
                policyAttachmentList.add(policyAttachment);
            }
            this.setPolicyAttachmentList(policyAttachmentList);
        }

        if (ic.first("filterLoginCredentials")) {
            _filterLoginCredentials = IDataUtil.getBoolean(ic);
        } else {
            _filterLoginCredentials = false;
        }

        if (ic.first("outboundCallbackServiceName")) {
            _outboundCallbackServiceName = IDataUtil.getString(ic);
        }
        ic.destroy();
    }

    //Given a java object, if viable convert it to WSDLSource[]
    private static WSDLSource[] convertToWSDLSourceArray(NSWSDescriptor wsd, Object wsdlSourceImportObj, File filePath) {

        // A WSDLSource[] is reused as is after its bytes are reloaded from filePath, while an
        // IData[] is first copied into new WSDLSource objects. Any other type gives null. File
        // errors become RuntimeExceptions.
        if(wsdlSourceImportObj instanceof WSDLSource[]) {
            try {
                loadWSDLSources(wsd, (WSDLSource[]) wsdlSourceImportObj, filePath);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return (WSDLSource[]) wsdlSourceImportObj;
        }
        else if(wsdlSourceImportObj instanceof IData[]) {
            IData[] iDataArr = (IData[]) wsdlSourceImportObj;
            WSDLSource[] wsdlSources = new WSDLSource[iDataArr.length];
            for (int i = 0; i < wsdlSources.length; i++) {
                wsdlSources[i] = new WSDLSource();
                IDataUtil.copy(iDataArr[i], wsdlSources[i]);
            }
            try {
                loadWSDLSources(wsd, wsdlSources, filePath);
                return wsdlSources;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    private Vector<WSHandler> createHandlers(IData[] v)
    {
        // A null array gives an empty Vector; each entry fills a fresh WSHandler through
        // setFromData.
        if (v == null) {
            return new Vector<WSHandler>();
        }

        Vector<WSHandler> nv = new Vector<WSHandler>(v.length);
        for (int i = 0; i < v.length; i++) {
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData(v[i]);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    private Vector<WSHandler> createHandlers(ArrayList <?> v)
    {
        if (v == null) {
            return new Vector<WSHandler>();
        }
        // Same as the array form; each element is cast to IData.
        int vSize = v.size();
        Vector<WSHandler> nv = new Vector<WSHandler>(vSize);
        for (int i = 0; i < vSize; ++i) {
                Object o = v.get(i);
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData((IData)o);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    private Vector<WSHandler> createHandlers(Vector<?> v)
    {
        if (v == null) {
            return new Vector<WSHandler>();
        }
        int vSize = v.size();
        Vector<WSHandler> nv = new Vector<WSHandler>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSHandler handler = new WSHandler(null, null, null, null, null);
            handler.setFromData((IData)o);
            if (handler != null) {
                nv.add(handler);
            }
        }
        return nv;
    }

    private Vector<WSBinder> createBinders(IData[] v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }

        Vector<WSBinder> nv = new Vector<WSBinder>(v.length);
        for (int i = 0; i < v.length; i++) {
            // Entries WSBinder.create rejects are dropped; each kept binder is linked back to this
            // descriptor.
            WSBinder binder = WSBinder.create(v[i], this.getNamespace());
            if (binder != null) {
                nv.add(binder);
                binder.setWSD(this);
            }
        }
        return nv;
    }

    private Vector<WSBinder> createBinders(Vector<?> v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }
        int vSize = v.size();
        Vector<WSBinder> nv = new Vector<WSBinder>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSBinder binder = null;
            // Elements that are not IData are skipped instead of failing.
            if (o instanceof IData) {
                    binder = WSBinder.create( (IData)o, this.getNamespace());
            }
            if (binder != null) {
                nv.add(binder);
                    binder.setWSD(this);
            }
        }
        return nv;
    }

    private Vector<WSBinder> createBinders(ArrayList<?> v)
    {
        if (v == null) {
            return new Vector<WSBinder>();
        }
        int vSize = v.size();
        Vector<WSBinder> nv = new Vector<WSBinder>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSBinder binder = null;
            if (o instanceof IData) {
                    binder = WSBinder.create( (IData)o, this.getNamespace());
            }
            if (binder != null) {
                nv.add(binder);
                    binder.setWSD(this);
            }
        }
        return nv;
    }

    private Map<String, WSOperation> createOperations(IData[] v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }

        // Keyed by operation name in input order; a later entry with the same name replaces the
        // earlier one but keeps its position.
        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(v.length);
        for (int i = 0; i < v.length; i++) {
            WSOperation op = WSOperation.create(v[i], this.getNamespace());
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }

    private Map<String, WSOperation> createOperations(Vector<?> v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }
        int vSize = v.size();
        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSOperation op = null;
            if (o instanceof IData) {
                op = WSOperation.create((IData)o, this.getNamespace());
            }
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }

    private Map<String, WSOperation> createOperations(ArrayList<?> v) {
        if (v == null) {
            return new LinkedHashMap<String, WSOperation>();
        }
        int vSize = v.size();
        Map<String, WSOperation> nv = new LinkedHashMap<String, WSOperation>(vSize);
        for (int i = 0; i < vSize; ++i) {
            Object o = v.get(i);
            WSOperation op = null;
            if (o instanceof IData) {
                op = WSOperation.create((IData)o, this.getNamespace());
            }
            if (op != null) {
                nv.put(op.getOperationName(), op);
            }
        }
        return nv;
    }


	public Vector<QName> getHeaderQNames(String operationname, boolean inbound)
	{

		Vector<QName> headers = new Vector<QName>();

		// operationname goes to findOperation, which searches binders by SOAP action; when nothing
		// matches an empty Vector is returned. inbound picks the request headers, otherwise the
		// response ones.
		WSOperation operation =  findOperation(operationname, null);

		if (operation!=null)
		{
			WSMessage message = null;

			if (inbound)
				message = operation.getWSRequest();
			else
				message = operation.getWSResponse();

			if (message!=null)
			{
				String[] headernames = message.getHeaderNames();
				for (int i=0; i<headernames.length; i++)
				{
					// headernames may be in the form {namespaceURI}LocalName
					String headerlocalpart = headernames[i];
					String headernamespace = "";

					// {urn:a}Hdr gives namespace urn:a and local part Hdr; a name without '}'
					// keeps the empty namespace.
					int indx = headernames[i].indexOf('}');
					if (indx>-1)
					{
						headerlocalpart = headernames[i].substring(indx+1);
						headernamespace = headernames[i].substring(1,indx);
					}

					headers.add(new QName(headernamespace,headerlocalpart));
				}
			}
		}
		return headers;
	}

	/**
	 * Indexed by NSField.getType() in parseNSRecord, e.g. type 2 gives record and type 4 recref.
	 */
	private static final String[] fieldtypenames =
		{
		"anyType",
		"string",
		"record",
		"object",
		"recref",
		};

	/**
	 * Indexed by NSField.getJavaWrapperType() in parseNSRecord for wrapper types that have no case
	 * of their own; each entry is an XML Schema type local name.
	 */
	private static final String[] objecttypes =
		{
		"anyType",
		"boolean",
		"byte",
		"string",
		"double",
		"float",
		"int",
		"long",
		"short",
		"dateTime",
		"byte",
		"decimal",
		"integer",
		"base64Binary"
		};

	public String getDefaultPrefix()
	{
	    // getNamespaceMap may run writeWSDL; returns the prefix of the target namespace, or tns
	    // when it has none or an empty one.
	    Map<String, String> nsMap = getNamespaceMap();
	    String prefix = nsMap.get(getTargetNamespace());
	    if(prefix != null && !prefix.equals("")) { return prefix; }
	    return "tns";
	}

	/**
	 * Compiles and returns the wsdl contained within this namespace node using the
	 * supplied import location String.
	 * @param importLocation String
	 * @return String
	 */
	public String writeWSDL(String importLocation) throws NSException
	{
	   return WSDUtil.convertWSDLBytesToString(writeWSDLAsBytes(importLocation));
	}

	/**
	 * Compiles and returns the wsdl contained within this namespace node using the
	 * supplied import location String.
	 * @param importLocation String
	 * @return byte[]
	 */
	public byte[] writeWSDLAsBytes(String importLocation) throws NSException
	{
	   // Null returns the whole generated WSDL. A location containing ?wsdl= in any case is looked
	   // up among the imports of the last writeWSDL definition, and printing throws an NSException
	   // if none is found. Other locations return the bytes of the stored source with that exact
	   // location URI, or an empty array.
	   if(importLocation != null)
	   {
	       // if importLocation has the fragment ?wsdl=filename then find the WSDLDef for that
           // filename, so that you can write only that WSDL as the result

           int indexOfWSDL = importLocation.toLowerCase().indexOf("?wsdl=");
           if ( indexOfWSDL != -1)
           {

               Definition def = searchWSDLDefinition( _wsdlDefinition, importLocation, null );
               return printDefinitionObject(def);
           }

           // otherwise return the external source with the matching location
		for (WSDLSource wsdlSource : _externalWSDLSources) {
			if(wsdlSource.getLocationURI() != null) {
				if(wsdlSource.getLocationURI().equals(importLocation)) {
					return wsdlSource.getSource();
				}
			}
		}
		return new byte[0];
	   }
	   return WSDUtil.convertWSDLStringToBytes(writeWSDL());
	}

	private Definition searchWSDLDefinition(Definition wsdlDefinition,
                    String name, List<String> visitedDefinitions)
	{
        // Each import is tested and, if it does not end with name, searched recursively before the
        // next one. Document base URIs already visited return null, which stops import cycles. A
        // null name returns the starting definition.
        if( wsdlDefinition == null ) return null;
        if( name == null ) return wsdlDefinition;

        if( visitedDefinitions == null ) visitedDefinitions = new ArrayList<String>();
        if( visitedDefinitions.contains( wsdlDefinition.getDocumentBaseURI() ) ) return null;
        visitedDefinitions.add( wsdlDefinition.getDocumentBaseURI() );

        Definition importedDefinition = null;

        // get imports
        Iterator<?> iter = wsdlDefinition.getImports().values().iterator();
        List<?> importsList = null;
        Import wsdlImport = null;

        while ( iter.hasNext() )
        {
            importsList = (List)iter.next();

            Iterator<?> valuesIter = importsList.iterator();

            while ( valuesIter.hasNext() )
            {
                wsdlImport = (Import)valuesIter.next();

                if (wsdlImport.getLocationURI().endsWith( name ))
                {
                    importedDefinition = wsdlImport.getDefinition();
                    break;
                }
                else
                {
                    importedDefinition =
                        searchWSDLDefinition(
                                       wsdlImport.getDefinition(),
                                       name, visitedDefinitions);

                    if (importedDefinition != null)
                        break;
                }
            } // end while (valuesIter wsImport)

            if( importedDefinition != null )
                return importedDefinition;

        } // end while (iter importlists)

        return importedDefinition;
    }

   private byte[] printDefinitionObject(Definition definition) throws NSException
   {
	String wsdName = getNSName().getNodeName().toString();
	// A null definition is reported as a generation error with an empty reason; other print
	// failures carry their localized message.
	if(definition == null) {
		throw new NSException(NSWebsvcExceptionBundle.class,
                NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                new Object[] { wsdName, ""});
	}
	try
	{
		return WSDUtil.printDefinitionObject(definition);
	}
	catch(Exception e)
	{
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { wsdName, e.getLocalizedMessage()});
	}
   }

	/**
	 * Use to view the wsdl contained within this namespace node.
	 * @return String
	 */
	public String writeWSDL() throws NSException
	{
	    // One WSContext is used throughout, so the prefixes that toDefinition chooses are the ones
	    // the text rewriting below searches for.
	    WSContext wsdc = new WSContext(this);

        // Validation throws before anything is generated when operations, documents or binders are
        // inconsistent.
        validateInternal();

		String wsdl = "";
		try
		{
			wsdl = WSDUtil.convertWSDLBytesToString(printDefinitionObject(toDefinition(wsdc)));
		}
		catch (NSException nse)
		{
			throw nse;
		}
		catch(Exception e)
		{
			throw new NSException(NSWebsvcExceptionBundle.class,
		                      NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
		                      new Object[] {getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		// rewrite SOAP-encoded array types generated as <complexContent>;
	    // use the wsdc to resolve the prefixes
		WSBinder[] binders = getBinders();
		// The rewriting runs only when binders exist; it edits the printed text, not the
		// Definition, so it depends on the exact layout and prefixes of the printed schema.
		if (binders != null && binders.length > 0)
		{
			boolean hasEncodedBinding = hasEncodedBinding();

			String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
			String wsdlPrefix = wsdc.getPrefix("http://schemas.xmlsoap.org/wsdl/");

			// With raw arrays off, each complexType that restricts SOAP_ENC:Array is replaced by a
			// literal item sequence; with an encoded binding the original is also kept under an
			// ENC name.
			if (isRawArray() == false)
			{
				int indx = 0;
				// The encoding prefix is fixed, not looked up in the context.
				String soapEncPrefix = "SOAP_ENC";

				while(indx < wsdl.length())
				{
					indx = wsdl.indexOf(soapEncPrefix+":Array",indx);
					if (indx>-1)
					{
						// start is the last complexType opening tag before the match, the type
						// that contains this SOAP_ENC:Array.
						int start =  wsdl.substring(0,indx).lastIndexOf("<"+xsdprefix+":complexType");
						if (start > -1)
						{
							String orgDef = "";

							// check the current position and go to the beginning of the complexType,
							// if the type is already processed, skip this array type.
							if(hasEncodedBinding)
							{
								// get the original definition which is going to be repalced for encoded bindings
								int complexTypeEnd = wsdl.substring(indx).indexOf("</"+xsdprefix+":complexType");
								orgDef = wsdl.substring(start, indx + complexTypeEnd);
								orgDef = orgDef + "</"+xsdprefix+":complexType>";

								// Types already named ArrayOfENC or TableOfENC were produced by an
								// earlier pass; the scan jumps past them instead of converting
								// them again.
								if(orgDef.startsWith("<"+xsdprefix+":complexType name=\"ArrayOfENC") || orgDef.startsWith("<"+xsdprefix+":complexType name=\"TableOfENC"))
								{
									indx = start+orgDef.length();
									continue;
								}
							}

							String newdef = null;
							// namestart and nameend are the quotes of the first attribute after
							// start, taken as the type's name.
							int namestart = wsdl.indexOf("\"",start);
							int nameend = wsdl.indexOf("\"", namestart+1);

							// end is the close of the complexType start tag; the new content is
							// inserted right after it.
							int end = wsdl.indexOf(">",start);

							// skip a newline after the opening tag
							if (wsdl.charAt(end+1) == '\n')
								end++;

							String realtype = "";

							String ccend = "</"+xsdprefix+":complexContent";

							int complexcontent = wsdl.indexOf(ccend,end);
							int complexcontentEnd = wsdl.indexOf(">",complexcontent);

							if ((complexcontent > -1) && (complexcontentEnd > -1))
							{
								// cc spans the complexContent; its arrayType value is the item
								// type, e.g. xsd:string[] becomes xsd:string once each trailing []
								// pair is stripped.
								String cc = wsdl.substring(end+1,complexcontentEnd+1);

								int typeindx = cc.indexOf(wsdlPrefix + ":arrayType");

								typeindx = cc.indexOf("\"", typeindx);

								if (typeindx>-1)
								{
									int closequote = cc.indexOf("\"",typeindx+1);
									if (closequote>-1)
										realtype = cc.substring(typeindx+1,closequote);

									while(realtype.endsWith("[]")) {
										realtype = realtype.substring(0,realtype.length()-2);
									}
								}
							}
							else
							{
								// Without a complexContent close tag the rewriting stops, leaving
								// this and later array types unchanged.
								break; // stop processing ad-hoc type generation
							}

							// A [,] suffix marks a two-dimensional array: the item type drops it,
							// and the outer element is named Array plus the type name from its
							// sixth character on, so a type named TableOfString gives elements
							// ArrayOfString and ArrayOfStringItem.
							if (realtype.endsWith("[,]"))
							{
								realtype = realtype.substring(0,realtype.length()-3);

								String arrayname = "Array"+wsdl.substring(namestart+6,nameend);

								newdef = "<"+xsdprefix+":sequence>\n" +
								       "\t\t\t<"+xsdprefix+":element name=\""+arrayname+"\" maxOccurs=\"unbounded\">\n" +
								       "<"+xsdprefix+":complexType>\n" +
								       "<"+xsdprefix+":sequence>\n" +
								       "<"+xsdprefix+":element name=\""+arrayname+"Item\""+" type=\""+realtype+"\""+" maxOccurs=\"unbounded\""+"/>"+
								       "</"+xsdprefix+":sequence>\n"+
								       "</"+xsdprefix+":complexType>\n" +
								       "</"+xsdprefix+":element>\n" +
								       "\t\t</"+xsdprefix+":sequence>";
							}
							else
							{
							    // One-dimensional arrays get a single repeated element named after
							    // the array type plus Item, e.g. ArrayOfString gets
							    // ArrayOfStringItem.
							    String arrayTypeName = wsdl.substring(namestart + 1, nameend);
								
                                                                String realTypePrefix="", realTypeLocalName="";
                                                                // An item type with a prefix other than the XML
                                                                // Schema one is looked up among the generator's
                                                                // duplicate renames; if its QName was renamed, the
                                                                // original name replaces the local name inside the
                                                                // item element name.
                                                                int realTypePrefixIndex = realtype.indexOf(':');
                                                                if (realTypePrefixIndex>0) {
                                                                	realTypePrefix = realtype.substring(0, realTypePrefixIndex);
                                                                	realTypeLocalName = realtype.substring(realTypePrefixIndex+1);
                                                                }
                                                                // check if array item type is in a different namespace than xsd
								if (realTypePrefix != null && !realTypePrefix.equals(xsdprefix)) 
								{
									String realTypeNamespace = null;
									// find the namespace of the realTypePrefix
								    for(int i = 0; i < _nsdecls.length; i++)
									{
										if (realTypePrefix.equals(_nsdecls[i].getPrefixWm().toString())) 
										{
											realTypeNamespace = _nsdecls[i].getUri().toString();
											break;
										}
									}
									
									com.wm.util.QName realTypeQName = com.wm.util.QName.create(realTypeNamespace,realTypeLocalName);
								    HashMap<com.wm.util.QName, com.wm.util.QName>  duplicatesResolved = wsdc.getDuplicatesResolved();
									// check if this QName had duplicates
									if (duplicatesResolved!=null && duplicatesResolved.containsKey(realTypeQName)) 
									{
											//  get the original name of the array item type
											String originalTypeName = duplicatesResolved.get(realTypeQName).getNCName();
											// write the original name to the arrayTypeName
											arrayTypeName = arrayTypeName.replace(realTypeLocalName, originalTypeName);
									}
									
								}
								
								newdef = "<"+xsdprefix+":sequence>\n\t\t\t<"+xsdprefix+":element name=\""+arrayTypeName+"Item\" type=\""+realtype+"\" maxOccurs=\"unbounded\"/>\n\t\t</"+xsdprefix+":sequence>\n";
							}

							// The original encoded type is re-added right after the new literal
							// one under an ENC name: ArrayOfString becomes ArrayOfENCString, and
							// the ENCENC replacements undo a doubled rename. The scan then resumes
							// after the re-added type so it is not converted again.
							if(hasEncodedBinding)
							{
								String cTEnd = "</"+xsdprefix+":complexType>";

								// rename complex type to ENC type (e.g. ArrayOfString with name=ArrayOfENCString)
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"ArrayOf", "<"+xsdprefix+":complexType name=\"ArrayOfENC");
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"TableOf", "<"+xsdprefix+":complexType name=\"TableOfENC");

								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"ArrayOfENCENC", "<"+xsdprefix+":complexType name=\"ArrayOfENC");
								orgDef = orgDef.replaceAll("<"+xsdprefix+":complexType name=\"TableOfENCENC", "<"+xsdprefix+":complexType name=\"TableOfENC");

								String wsdlStartPart = wsdl.substring(0,end+1);
								String wsdlEndPart = wsdl.substring(complexcontentEnd+1);

								// The original closing tag is removed from the rest because cTEnd
								// now closes the new literal type.
								wsdlEndPart = wsdlEndPart.replaceFirst(cTEnd, "");

								// add proper original definition for encoded, and skip a new type
								wsdl = wsdlStartPart + newdef + cTEnd + "\n" +  orgDef + wsdlEndPart;

								// set the indx to the new position, so continue from there
								indx = wsdl.indexOf(orgDef) + orgDef.length();
							}
							else
							{
								wsdl = wsdl.substring(0,end+1) +
							   	   	   newdef +	wsdl.substring(complexcontentEnd+1);
							}
						}
						else
						{
							break;
						}
					}
					else
					{
						break;
					}
				}

				// References in type attributes with the target namespace prefix are renamed the
				// same way, e.g. tns:ArrayOfString becomes tns:ArrayOfENCString; other prefixes
				// are untouched.
				if (hasEncodedBinding)
				{
					// rename array type references (e.g.tns:ArrayOfString will be tns:ArrayOfENCString)
					String tnsPrefix = wsdc.getTNSPrefix();

					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":ArrayOf", "type=\""+tnsPrefix+":ArrayOfENC");
					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":TableOf", "type=\""+tnsPrefix+":TableOfENC");

					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":ArrayOfENCENC", "type=\""+tnsPrefix+":ArrayOfENC");
					wsdl = wsdl.replaceAll("type=\""+tnsPrefix+":TableOfENCENC", "type=\""+tnsPrefix+":TableOfENC");

				}
			}

			// Without an encoded binding, each schema import whose tag mentions the SOAP encoding
			// namespace is cut from its start through its />; other imports stay, and a tag with
			// no /> ends the scan.
			if (!hasEncodedBinding) {
				// remove soap encoding schema import:
				// <xsd:import namespace="http://schemas.xmlsoap.org/soap/encoding/"/>
				int importIndex = wsdl.indexOf("<" + xsdprefix + ":import");
				while(importIndex > -1 ) {
					int endTagIndex = wsdl.indexOf("/>", importIndex);

					if (endTagIndex <= -1 ) {
						break;
					}

					if (wsdl.substring(importIndex, endTagIndex).indexOf("\"http://schemas.xmlsoap.org/soap/encoding/\"") > -1) {
						wsdl = wsdl.substring(0, importIndex) + wsdl.substring(endTagIndex + 2);
					}

					importIndex = wsdl.indexOf("<" + xsdprefix + ":import", endTagIndex);
				}
			}
		}

		WSDLReader wsdlreader = null;
		Definition internalWSDLDefinition;
		try
		{
			wsdlreader = JavaxWSDLUtils.getWSDLReader(debug);
			internalWSDLDefinition = null;
		}
		catch(Exception e)
		{
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		try {
			// The rewritten text is parsed back with the node's own WSDL URL as base, so every
			// text edit above must leave valid WSDL.
			internalWSDLDefinition = wsdlreader.readWSDL(buildWSDLURL(getNSName()), new InputSource(new StringReader(wsdl)));
		}
		catch(WSDLException e) {
                throw new NSException(NSWebsvcExceptionBundle.class,
                        NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
                        new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
		}

		boolean compatiblity = false;
		// WSDL-first and consumer descriptors merge the generated definition into the external
		// WSDL, read with its imports from the stored sources or else from the stored text and
		// URL; the merged external definition is printed and kept.
		if(getWSDType() == TYPE_WSDL_FIRST || getWSDType() == TYPE_CONSUMER)
		{
			try
			{
				Definition externalWSDLDefinition = null;

				if(getExternalWSDLSources() != null) {
					externalWSDLDefinition = wsdlreader.readWSDL(new ISImportsResolver(getExternalWSDLSources()));
				}
				else {
					externalWSDLDefinition = wsdlreader.readWSDL(getExternalWSDLURL(), new InputSource(new StringReader(getExternalWSDL())));
				}
				WsdlMerger wsdlMerger = new WsdlMerger();
				wsdlMerger.mergeWSDL(internalWSDLDefinition, externalWSDLDefinition, this);

				wsdl = WSDUtil.convertWSDLBytesToString(printDefinitionObject(externalWSDLDefinition));

				// keep the merged definition
				_wsdlDefinition = externalWSDLDefinition;
			}
			catch(NSException nse) { throw nse; }
			catch(Exception e) {
				// merge failed, fall back to compatibility mode where allowed
				Map internalMessages = internalWSDLDefinition.getMessages();

				// always fail from 8.2 and above, without compatibility mode, or when the internal WSDL has messages
				if(isVersionSameOrAbove(Version._8_2) || (!_compatibilityModeEnabled) || (internalMessages != null && !(internalMessages.isEmpty())))
				{
					throw new NSException(NSWebsvcExceptionBundle.class,
							              NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "",
							              new Object[] { getNSName().getNodeName().toString(), e.getLocalizedMessage()});
				}

				// Selects the text-based WsdlMergerCompatibility below instead of schema
				// validation; on this path _wsdlDefinition keeps whatever an earlier generation
				// left.
				compatiblity = true;
			}
		}
		else
		{
			// Plain providers keep the re-read internal definition.
			_wsdlDefinition = internalWSDLDefinition;
		}

		if(compatiblity)
		{
			// Merges text with the stored external WSDL text and URLs; the output is returned
			// without Xerces validation.
			wsdl = new WsdlMergerCompatibility().mergeWSDL(wsdl,
				getExternalWSDL(),
				getWSDLURL(),
				getExternalWSDLURL() ,
				getWSDType());
		}
		else
		{
                        byte[] wsdlBytes = WSDUtil.convertWSDLStringToBytes(wsdl);
			// Schema validation runs only on this path and only when _validateUsingXerces is true.
			validateWSDLSchemas(wsdlBytes);
		}

		// cache namespace-to-prefix mappings
		_namespaces = wsdc.getNamespaces();

		// Reached only after success, so a failed generation caches no namespace map and
		// getNamespaceMap tries again later.
		return wsdl;
	}

	public void validateOperationLookup(Definition definition) throws NSException
	{
		// Each binder checks its operation lookup against the definition; the first NSException
		// stops the loop.
		if(_binders != null)
		{
			for(WSBinder binder : _binders)
				binder.validateOperationLookup(definition);
		}
	}

	private void validateWSDLSchemas(byte[] wsdlBytes) throws NSException
	{
		// Re-parses the final WSDL, extracts its schemas with WSDSourcePackager and compiles them
		// with the Xerces compiler; a failed compile becomes one NSException listing every error.
		boolean validateWSDLSchemas = _validateUsingXerces;

		if(!validateWSDLSchemas)
		{
			return;
		}

		try
		{
			Document wsdlDoc = new Document(new ByteArrayInputStream(wsdlBytes), null, null, false, true);

			String contextURI = getExternalWSDLURL();
			ISImportsResolver importsResolver = null;

			// With stored sources, relative imports resolve against the context URI of the
			// TYPE_GIVEN source, else against the external WSDL URL; without sources no resolver
			// is used.
			if(_externalWSDLSources != null)
			{
				for(WSDLSource wsdlSource : _externalWSDLSources)
				{
					if(wsdlSource.getType() == WSDLSource.TYPE_GIVEN)
					{
						contextURI = wsdlSource.getContextURI();
						break;
					}
				}

				importsResolver = new ISImportsResolver(this, wsdlBytes, contextURI);
			}

			IData oldWSD = WSDSourcePackager.build(wsdlDoc, contextURI, importsResolver);

			IData[] xsdArray = WSDSourcePackager.getXSDArray(oldWSD, importsResolver);

			XSDSource[] xsd = new XSDSource[xsdArray.length];

			for (int i = 0; i < xsdArray.length; i++)
			{
				xsd[i] = new XSDSource();
				IDataUtil.copy(xsdArray[i], xsd[i]);
			}

			Values schemaResult = XSDXercesCompiler.compile(xsd, true);

			boolean successful = schemaResult.getBoolean("isSuccessful");

			if(successful)
			{
				return;
			}

			Values[] schemaErrors = (Values[])schemaResult.get("errors");

			if(schemaErrors != null)
			{
				String temp = "";

				for(int index = 0; index < schemaErrors.length; index++)
				{
                                        IDataCursor erroridc = schemaErrors[index].getCursor();
					Object path = IDataUtil.get(erroridc, "pathName");

					// Errors lacking a pathName use their identifier instead, so each line reads
					// errorMessage [location].
					if(path == null)
						path = IDataUtil.get(erroridc, "identifier");

					temp += IDataUtil.get(erroridc, "errorMessage") + " [" + path + "]" + "\n";
					erroridc.destroy();
				}
				// The whole generated WSDL is logged at debug level before the exception is
				// raised.
				JournalLogger.logDebugPlus(5, 9999, JournalLogger.FAC_NS, "Generated WSDL:" + WSDUtil.convertWSDLBytesToString(wsdlBytes));

                throw new NSException(NSWebsvcExceptionBundle.class,
                         NSWebsvcExceptionBundle.WSDL_SCHEMA_VALIDATION_EXCEPTION,"",
                         new Object[] {getNSName().getNodeName().toString(), temp} );
			}
		}
		catch(Exception e)
		{
			// Every exception from the try, the NSException just built included, leaves wrapped in
			// a new NSException.
			throw new NSException(e);
		}
	}

	private boolean hasEncodedBinding()
	{
        // True as soon as one binder's use is anything but literal, a null use included; no
        // binders gives false.
        boolean hasEncodedBinding = false;

		WSBinder[] binders = getBinders();
		if (binders != null && binders.length > 0)
		{
			for (int i = 0; i < binders.length; i++)
			{
				if (!"literal".equals(binders[i].getBindingUse()))
				{
					hasEncodedBinding = true;
					break;
				}
			}
		}

		return hasEncodedBinding;
	}

	public boolean hasJMSBinding()
	{
		boolean hasJMSBinding = false;

		WSBinder[] binders = getBinders();
		if (binders != null && binders.length > 0)
		{
			for (int i = 0; i < binders.length; i++)
			{
				// Transport type is compared with jms ignoring case; compatibility mode rejects
				// such binders in validateInternal.
				if ("jms".equalsIgnoreCase(binders[i].getTransportType()))
				{
					hasJMSBinding = true;
					break;
				}
			}
		}

		return hasJMSBinding;
	}

	/**
	 * Shared by all descriptors and built once under the class lock in getNSDecls; every caller
	 * gets the same Values instance, so changes to it are seen everywhere.
	 */
	static private Values nsDecls = null;
	private static final String tabstring = "\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t";

	static synchronized public Values getNSDecls()
	{
		if(nsDecls == null)
		{
			nsDecls = new Values();
			nsDecls.put("wsdl", Name.create("http://schemas.xmlsoap.org/wsdl/"));
			nsDecls.put("xsd",Name.create("http://www.w3.org/2001/XMLSchema"));
			nsDecls.put("xml",Name.create("http://www.w3.org/XML/1998/namespace"));
			nsDecls.put("xsi",Name.create("http://www.w3.org/2001/XMLSchema-instance"));
		}
		return nsDecls;
	}

        static final String WATT_CHECK_ACLS_INTERNALLY = "watt.server.checkAclsInternally";
	
	//encapsulates the warnings generated while
	//WSDL is generation.
	private Values[] warnings;
	
	/**
	 * Returns prefix if unused, else prefix with the first free counter appended: tns taken gives
	 * tns1, and tns and tns1 taken give tns2.
	 */
	private String computePrefix(Definition definition, String prefix)
	{
		// append the first free counter if the prefix is already taken in the definition
		if(definition.getNamespace(prefix)!=null)
		{
			int count = 1;
			while(definition.getNamespace(prefix+count)!=null)
				count++;
			prefix = prefix + count;
		}	
		return prefix;
	}
/**
 * Gets the WSDL definition.
 * @param createNew	regenerate the definition even if one is cached
 * @return the cached definition
 * @throws NSException
 */
	public Definition getCachedDefinition(boolean createNew) throws NSException
	{
		// Regenerates through writeWSDL when forced or when nothing is cached; any failure,
		// NSException included, is rethrown as a generation NSException naming the node. The
		// result stays cached until the next forced call or setFromData.
		if(createNew == true || _cachedWSDLDefinition == null)
		{
			try
			{
				_cachedWSDLDefinition = generateWSDLDefinition();
			}
			catch(Exception e)
			{
				throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.WSDL_GENERATION_EXCEPTION, "", 
						new Object[]{getNSName().getNodeName().toString(), e.getLocalizedMessage()});
			}
		}
		return _cachedWSDLDefinition;
	}
	
	/**
	 * This method generates the WSDL definition for the web service descriptor.
	 * @return Definition
	 * @throws NSException
	 */
	public Definition generateWSDLDefinition() throws NSException
	{
		// Returns what writeWSDL left in _wsdlDefinition; after a text-merging compatibility run
		// that is the value of an earlier generation, possibly null.
		writeWSDL();
		return _wsdlDefinition;
	}
	
	/**
	 * Converts the web service descriptor to a javax Definition object
	 * @return Definition
	 * @throws Exception
	 */
	public Definition toDefinition() throws Exception
	{
		// Uses a fresh WSContext; writeWSDL passes its own and reads the chosen prefixes from it
		// afterwards.
		return toDefinition(new WSContext(this));
	}
	
	/**
	 * The NSWSDescriptor is converted to the javax Definition model.
	 * 
	 * @param wsdc
	 * @return Definition
	 * @throws Exception
	 */
	public Definition toDefinition(WSContext wsdc) throws Exception
	{
		//create a new definition to attach all definition parts to
		Definition _definition = JavaxWSDLUtils.getWSDLFactory().newDefinition();
		// The definition QName joins the target namespace with the stored local part, or is null
		// without a definition name; WSD.create below reads getDefinitionName().getLocalPart(), so
		// the name must be set whenever operations have records.
		_definition.setQName((getDefinitionName()!=null)?new QName(getTargetNamespace(), getDefinitionName().getLocalPart()):null);
		
		//set the definition's target namespace
		_definition.setTargetNamespace(_targetNamespace);
		
		//transfer the existing namespaces
		String[] namespacenames = getNamespaces();
		// Persisted declarations go into both the definition and the context, split at the first
		// colon of the prefix:uri text.
		for(int n = 0; n < namespacenames.length; n++)
		{
			String prefix = "";
			String url = namespacenames[n];
			int indx = namespacenames[n].indexOf(':');
			if(indx > -1)
			{
				prefix = namespacenames[n].substring(0, indx);
				url = namespacenames[n].substring(indx + 1);
			}
			_definition.addNamespace(prefix, url);
			wsdc.putPrefix(url, prefix);
		}
		
		// A target namespace without a persisted prefix gets tns or the first free tnsN.
		String prefix = wsdc.getPrefix(_targetNamespace);
		
		/**
		 * Check if there already is a namespace with prefix tns.
		 * If there is, put the target namespace with prefix tns + Counter where 
		 * Counter (initialized to 1) is incremented until a free prefix is found.
		 */
		if(prefix == null)
		{
			prefix = "tns";
			prefix = computePrefix(_definition, prefix);
			
			if(prefix != null && _definition.getNamespace(prefix) == null)
			{
				_definition.addNamespace(prefix, _targetNamespace);
				wsdc.putPrefix(_targetNamespace, prefix);
			}
		}
		
		//If xsd prefix not available put it
		if(wsdc.getPrefix("http://www.w3.org/2001/XMLSchema") == null)
		{
			wsdc.putPrefix("http://www.w3.org/2001/XMLSchema", "xsd");
		}
		
		//To detect duplicate messages across service operations - see below
		Map<String, List<com.wm.lang.wsdl.Message>> allMessages = new HashMap<String, List<com.wm.lang.wsdl.Message>>();
		
		//convert the web service operations to messages/fault messages
		//and attach them to the definition
		ArrayList<Vector<com.wm.lang.wsdl.Message>> allrecords = new ArrayList<Vector<com.wm.lang.wsdl.Message>>();
		ArrayList<String> allrecordnames = new ArrayList<String>();
		WSOperation[] operations = getOperations();
		
		// getAllRecordsForOperation fills two parallel lists, rpc flags and record types, in
		// record order; all three are consumed together from the front.
		for(int op = 0; op < operations.length; op++)
		{
			// rpc flags and record types of the operation's records, in the same order as the records
			Vector<Boolean> isRpcList = new Vector<Boolean>();
			
			Vector<Integer> recordTypeList = new Vector<Integer>();
			
			Vector<NSRecord> records 
			= operations[op].getAllRecordsForOperation(this, isRpcList, recordTypeList);
			
			while(!records.isEmpty())		
			{
				NSRecord nsRec = records.remove(0);
				
				int recordType = recordTypeList.remove(0).intValue() ;
					
				String tns = getTargetNamespace();
				
				String localname = nsRec.getName();
				Name name = nsRec.getXmlNamespace();
				if(name != null)
					tns = name.toString();
				
				/**
				 * get the actual target namespace of the record
				 */
				com.wm.util.QName qn =  nsRec.getUniversalName();
				// A universal name overrides both the namespace and the local name taken from the
				// record.
				if(qn != null){					
					tns = qn.getNamespace();
					localname = qn.getNCName();
				}
				// Every message QName uses the descriptor's target namespace with the record's
				// local name; tns only picks the message group and is stored as the type
				// namespace.
				com.wm.lang.wsdl.Message msg = com.wm.lang.wsdl.Message.create(com.wm.util.QName.create(getTargetNamespace(), localname), null);				
				msg.setNSRecord(nsRec);
				msg.setTypeNameURI(tns);
				
				// Non-body records become non-body messages, which are left out of the duplicate
				// check below.
				if(recordType != WSElement.WS_BODY){
					msg.setBodyMessage(false);
				}
				
				// For rpc records with raw arrays, an encoded binding sets SOAP rpc and otherwise
				// SOAP literal is set; without raw arrays rpc is always set and literal is added
				// when no binder is encoded. Example: no raw arrays and only literal binders set
				// both.
				boolean isRpc = Boolean.valueOf(isRpcList.remove(0));
				if (isRpc)
				{
					if (this.isRawArray())
					{
						if (this.hasEncodedBinding())
						{
							msg.setUseSoapRpc(true);
						}
						else
						{
							msg.setUseSoapLiteral(true);
						}
					}
					else
					{
						msg.setUseSoapRpc(true);
						if (!this.hasEncodedBinding())
							msg.setUseSoapLiteral(true);
					}
				}
				else
				{
					//If operation is non rpc this should be set to false as by default it is true
					msg.setUseSoapRpc(false);
					msg.setUseSoapLiteral(false);
				}
				
				//append to the message group of its namespace
				Vector<com.wm.lang.wsdl.Message> msgvector = null;
				
				// raw array descriptors group all messages under the descriptor's target namespace
				if(this.isVersionSameOrAbove(Version._8_2) && this.isRawArray()){
					tns = this.getTargetNamespace();
				}
				
				// allrecords and allrecordnames are parallel: the index of a namespace in the
				// names list selects its message vector.
				if(allrecordnames.indexOf(tns) > -1)
				{
					msgvector = allrecords.get(allrecordnames.indexOf(tns));
				}
				else
				{
					msgvector = new Vector<com.wm.lang.wsdl.Message>();
					allrecords.add(msgvector);
					allrecordnames.add(tns);
				}
				
				msgvector.add(msg);
				
				//Possible duplicate message names across operations
				//No need to perform these steps for non-body messages
				if (msg.isBodyMessage()) {
					// Body messages are bucketed by record name across all operations.
					List<com.wm.lang.wsdl.Message> messagesWithSameRecordName = allMessages.get(nsRec.getName());
					if (messagesWithSameRecordName == null) {
						messagesWithSameRecordName = new ArrayList<com.wm.lang.wsdl.Message>();
						allMessages.put(nsRec.getName(), messagesWithSameRecordName);
					}
					
					messagesWithSameRecordName.add(msg);
				}
			}
		}


		//Possible duplicate message names across operations - rename them if the records differ
		for (List<com.wm.lang.wsdl.Message> messagesWithSameRecordName : allMessages.values()) {
			// A bucket is renamed only if its records differ, judged by comparing NSName
			// references. Then every message and record in it takes the record's full NS name with
			// dots and colons turned into underscores, e.g. a.b:doc becomes a_b_doc.
			if (messagesWithSameRecordName.size() > 1) {				
				NSName previousRecordNSName = null;
				boolean changeRecordNames = false;
				for (com.wm.lang.wsdl.Message oneMessage : messagesWithSameRecordName) {
					// if records are not same - nsName is not same
					
					if (previousRecordNSName != null && previousRecordNSName != oneMessage.getNSRecord().getNSName()) {
						changeRecordNames = true;
						break;
					}
					previousRecordNSName = oneMessage.getNSRecord().getNSName();
				}
				
				if (changeRecordNames) {
					for (com.wm.lang.wsdl.Message oneMessage : messagesWithSameRecordName) {
						NSRecord nsRecord = oneMessage.getNSRecord();
						if (nsRecord.getNSName() != null) {
							//Set a new name which should be unique - use record nsName
							String recordName = nsRecord.getNSName().getFullName().replace('.', '_').replace(':', '_');
							
							//Reset record name and message names
							nsRecord.setName(recordName);
							oneMessage.setQName(com.wm.util.QName.create(oneMessage.getQName().getNamespace(), recordName));
						}
					}					
				}
			}
		}
		
		//process each of the generated records into separate files 
		//for inclusion in the generated definition
		for(int n = 0; n < allrecords.size(); n++)
		{
			// Each namespace group becomes its own WSD fed to WSDGenerator, whose schemas are
			// collected into the context's buffers keyed by target namespace.
			Vector<com.wm.lang.wsdl.Message> msgvector = allrecords.get(n);
			com.wm.lang.wsdl.Message msgs[] = new com.wm.lang.wsdl.Message[msgvector.size()];
			msgs = msgvector.toArray(msgs);
			WSD oldwsd = WSD.create(new com.wm.lang.wsdl.Service[0], new com.wm.lang.wsdl.Binding[0], 
					msgs, new com.wm.lang.wsdl.Folder[0], new com.wm.lang.wsdl.ExtendedElement[0], getDefinitionName().getLocalPart(), getTargetNamespace());
			// Kept in the context under the group's namespace; parseNSRecord reads it back to
			// resolve part types.
			wsdc.putOldWSD(allrecordnames.get(n), oldwsd);
            	    				
			IData resWSDL = new WSDGenerator().generate(oldwsd, this, true);
			
			// Also stores the generator's duplicate renames in the context and any warnings on
			// this descriptor.
			String generatedwsdl = processWSDLGenerationResult(wsdc, resWSDL);
			
			//extract the types
			int start = generatedwsdl.indexOf("<wsdl:types>");
			int end = generatedwsdl.indexOf("</wsdl:types>");
			if(start > -1 &&  end > -1)
			{
				String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
				String defaultTag = "xsd:schema";
				String usedTag = xsdprefix + ":schema";
				
				// 12 is the length of <wsdl:types>. The text is split at each closing xsd:schema
				// tag, the generator's prefix being assumed and replaced by the context's when
				// they differ.
				String schemas = generatedwsdl.substring(start + 12, end).trim();
				while(schemas.length() > 0)
				{
					//extract the first record and look for it's targetnamespace attribute
					String endtag = "</" + defaultTag + ">";
					// Buffers keep schema text without its closing tag; createSchemaElement
					// appends it later.
					end = schemas.indexOf(endtag);
					if(end > -1)
					{
						String schemastring = schemas.substring(0, end);
						
						if (defaultTag.equals(usedTag) == false) {
							//need to replace it
							schemastring = schemastring.replace(defaultTag, usedTag);
						}
						int tnsindx = schemastring.indexOf("targetNamespace=\"");
						if(tnsindx > -1)
						{
							// 17 is the length of targetNamespace=" so tnsstring is the attribute
							// value; a later schema with the same namespace replaces the earlier
							// buffer.
							String tnsstring = schemastring.substring(tnsindx + 17, schemastring.indexOf("\"", tnsindx + 17));
							StringBuffer sb = new StringBuffer(schemastring);
							wsdc.getSchemastringBuffers().put(tnsstring, sb);
							// For other namespaces, each further occurrence of the namespace in
							// the opening tag gets a prefix in the definition: the context's if
							// known, xml for the XML namespace, else the first HDRn that is free
							// or already bound to it, e.g. HDR1 taken elsewhere gives HDR2. The
							// targetNamespace value itself is skipped.
							if(!tnsstring.equals(_targetNamespace))
							{
								int curindx = 0;
								int nsindx = 0;
								int iii = schemastring.indexOf(">");
								while(curindx < iii && nsindx != -1)
								{
									nsindx = schemastring.substring(curindx, iii).indexOf(tnsstring);
									if(nsindx == -1)
										break;
									if(curindx + nsindx == (tnsindx + 17))
									{
									}
									else
									{
										if(wsdc.getPrefix(tnsstring)!=null)
										{
											String prfx = wsdc.getPrefix(tnsstring);
											if(_definition.getNamespace(prfx) == null)
												_definition.addNamespace(prfx, tnsstring);
										}
										
										else if("http://www.w3.org/XML/1998/namespace".equals(tnsstring)){
											String newprefix = "xml";
											//only add the namespace if the prefix is not mapped yet
											String existingNS = _definition.getNamespace(newprefix);
											if(existingNS == null)
												_definition.addNamespace(newprefix, tnsstring);
											wsdc.putPrefix(tnsstring, newprefix);
										}
										else
										{
											String newprefix = "HDR";
											int sufx = 1;
											String existingNS = _definition.getNamespace(newprefix+sufx);
											while(existingNS!=null && !tnsstring.equals(existingNS))
											{
												existingNS = _definition.getNamespace(newprefix+(++sufx));
											}
											if(existingNS==null)
											{
												newprefix = newprefix + sufx;
												_definition.addNamespace(newprefix, tnsstring);
											}
											wsdc.putPrefix(tnsstring, newprefix);
										}
									}
									curindx += nsindx + 1;
								}
							}
						} else { // no targetNamespace attribute
							// Schemas without a targetNamespace share the null key, so only the
							// last one is kept.
							wsdc.getSchemastringBuffers().put(null, new StringBuffer(schemastring));
						}
						schemas = schemas.substring(end + endtag.length());
					} // if end > -1
					else
					{
						break;
					}
				} // while schemas.length ...
			}	
		}
		
		String xsdprefix = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		
		//if the target namespace schema is not there then create and put a new entry
		final StringBuffer buffer = wsdc.getSchemastringBuffers().get(_targetNamespace);
		// Guarantees a buffer for the target namespace, holding just an open schema start tag when
		// no schema was generated for it.
		if (buffer == null) {
			StringBuffer schemastring = new StringBuffer("<" + xsdprefix + ":schema xmlns:" + xsdprefix + "=\"" + "http://www.w3.org/2001/XMLSchema" + "\" targetNamespace=\"" + _targetNamespace + "\">\n");
			wsdc.getSchemastringBuffers().put(_targetNamespace, schemastring);
		}
		
		//create the service
		javax.wsdl.Service service = _definition.createService();
		service.setQName(getServiceName());
		
		//convert each of the web service binders to service, port, binding
		WSBinder[] binders = getBinders();
		// Before each binder converts itself, the context gets its protocol and a key of the first
		// three letters of style and of use, e.g. document and literal give doclit, which
		// parseNSRecord matches.
		for(int b = 0; b < binders.length; b++)
		{
			//set the appropriate soap protocol versions
			wsdc.setSOAPProtocol(binders[b].getSOAPProtocol());
			wsdc.setBinderStyleAndUse(binders[b].getBindingStyle().substring(0, 3) + binders[b].getBindingUse().substring(0, 3));
			binders[b].toDefinition(_definition, service, null, this, wsdc);
		}
		
		//attach the generated service to the definition
		_definition.addService(service);
		
		//create types element for addition to the definition
		Types types = _definition.createTypes();
		
		// Each buffer is closed and parsed into a schema extension; types is attached only when at
		// least one schema kept a child element.
		Iterator<String> iter = wsdc.getSchemastringBuffers().keySet().iterator();
		while(iter.hasNext())
		{
			//create the schema element
			createSchemaElement(types, wsdc.getSchemastringBuffers().get(iter.next()), wsdc);
		}
		
		//add the constructed type definition to the definition
		List<?> schemaslist = types.getExtensibilityElements();
		if(schemaslist!=null && !schemaslist.isEmpty())
			_definition.setTypes(types);
		
		return _definition;
	}
	
	/**
	 * Reads the generated WSDL source from the generation result and
	 * stores the resolved duplicates and any warnings.
	 * 
	 * @param wsdc
	 * @param resWSDL
	 * @return the generated WSDL source
	 */
	private String processWSDLGenerationResult(WSContext wsdc, IData resWSDL) {
		// The duplicates map replaces the context's previous one on every call, so it holds the
		// renames of the last group; warnings replace this descriptor's only when present.
		IDataCursor cursor = resWSDL.getCursor();
		wsdc.setDuplicatesResolved((HashMap)IDataUtil.get(cursor, "DUPLICATES_RESOLVED"));
		
		String generatedwsdl = IDataUtil.getString(cursor,"source");
		
		Values[] warnings = ((Values[]) IDataUtil.get(cursor, "warnings"));
		if(null != warnings){
			setWarnings(warnings);
		}
		
		cursor.destroy();
		return generatedwsdl;
	}
	
	/**
	 * Creates the schema element for the definition. The extensibility
	 * element of javax wsdl model is wrapped around the generated schema.
	 * 
	 * 
	 * @param types
	 * @param sb
	 * @param wsdc
	 * @throws WSDLException
	 * @throws WMDocumentException
	 * @throws IOException
	 */
	private void createSchemaElement(Types types, StringBuffer sb, WSContext wsdc) throws WSDLException, WMDocumentException, IOException
	{
		//close the schema element
		sb.append("\t</" + wsdc.getPrefix("http://www.w3.org/2001/XMLSchema") + ":schema>");
		
		//generate a schema element
		Schema schema = null;
		// The closing tag is appended to the shared buffer itself, so a buffer must be passed here
		// only once. A schema without an element child is not added to types.
		schema = (Schema)JavaxWSDLUtils.getExtensionRegistry().createExtension(Types.class, new QName("http://www.w3.org/2001/XMLSchema", "schema"));
		Document doc = new Document(sb.toString(), null, "UTF-8", false, true);
		doc.assignNamespaceDecl(new NamespaceDecl(Name.create(wsdc.getPrefix("http://www.w3.org/2001/XMLSchema")), Name.create("http://www.w3.org/2001/XMLSchema")));
		doc.completeLoad();
		ElementNode schemanode = doc.getFirstElement();
		if(schemanode != null)
		{
			boolean atleastone = false;
			Node child = schemanode.getFirstChildWm();
			while(child != null)
			{
				if(child instanceof ElementNode)
				{
					atleastone = true;
					break;
				}
				child = child.getNextSiblingWm();
			}
			if(atleastone == false)
				return;
		}
		schema.setElement(schemanode);
		types.addExtensibilityElement(schema);
	}
	
	/**
	 * Returns the namespace map that the WSDL will have while it is
	 * being built.
	 * 
	 * @return  The HashMap is keyed by the namespaceURI and the values are the
	 *          corresponding prefixes.
	 */
	public HashMap<String, String> getNamespaceMap()
	{
		// Returns the cached map, running writeWSDL to fill it when missing; if generation throws
		// anything, a map built from the persisted declarations is returned without caching. The
		// cached map is returned as the live field.
		if(_namespaces != null)
			return _namespaces;
		if(_namespaces == null)
		{
			try
			{
				writeWSDL();
			}
			catch(Throwable ex)
			{				
				HashMap<String, String> namespaces = new HashMap<String, String>();
				NamespaceDecl[] nsdecls = getPersistedNSDecls();
				
				for (int i=0; i<nsdecls.length; i++) { 
					namespaces.put(nsdecls[i].getUri().toString(), nsdecls[i].getPrefixWm().toString());
				} 
				
				return namespaces;
			}
		}
		return _namespaces;
	}
	
	/**
	 * Formats the schema fragment as one top level element inside the schema
	 * element.
	 * 
	 * @param element		The WSElement instance from which the information is harvested to
	 *                   	correctly deduce the corresponding stringized XML schema element.
	 * @param msgname		Name of the input or output message.
	 * @param wsdc			The current web descriptor context in which the operation is taking place.
	 */
	public void formatMessageFragment(WSElement element, String msgname, WSContext wsdc)
	{
		// Appends at most one element per element type, namespace, name and message name to the
		// buffer of the element's namespace. A new buffer gets an open start tag, and on the way
		// out the xmlns for the namespace prefix and the closing > are inserted at xmlnsindex.
		StringBuffer sb = null;
		String targetns = null;
		String xsdNS = wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		int xmlnsindex = -1, attributeindx = -1;
		if (element != null) {
			targetns = resolveTargetNamespace(element); 
			
			String elementname = element.getElementType() + "_" + targetns + "_" + element.getName() + "_" + msgname;
			
			if(wsdc.getSchemasFormatted().contains(elementname)) 
				return;
			wsdc.getSchemasFormatted().add(elementname);
			sb = wsdc.getSchemastringBuffers().get(targetns);
			if(sb == null)
			{
				sb = new StringBuffer("<"+ xsdNS + ":schema  targetNamespace=\""+targetns+"\"");
				xmlnsindex  = sb.length();
				attributeindx = sb.length();
				wsdc.getSchemastringBuffers().put(targetns, sb);
			}
			else
			{
				//Get the end of the tag to insert attributes
				attributeindx = sb.toString().indexOf(">")+1;
			}

			// an element belongs to an external xml-schema document.
			if (element.get_nsOwnerType() == WSElement.TYPE_EXTERNAL_SCHEMA) {
				// External-schema elements add, once per namespace, an include for the buffer's
				// own namespace or an import otherwise, right after the start tag, and no element
				// declaration.
				String xsdURL = element.getSchemaURL();
				String xsdElement = element.getSchemaElement();
				String elementNamespace = null;
				if (xsdElement != null) {
					int index = xsdElement.indexOf('}');
					if (index > 0) {
						elementNamespace = xsdElement.substring(1, index);
					}
				}
				
				//Add the import/include element once only per namespace
				if (elementNamespace != null) {
					if (wsdc.getExternalNSFormatted().contains(elementNamespace) == false) {
						wsdc.getExternalNSFormatted().add(elementNamespace);
						if (elementNamespace.equals(targetns)) {
							sb.insert(attributeindx, "\n\t<" + xsdNS + ":include  schemaLocation=\"" + xsdURL + "\"/>");
						} else {
							sb.insert(attributeindx, "\n\t<" + xsdNS + ":import namespace=\"" + elementNamespace + "\" schemaLocation=\"" + xsdURL + "\"/>");
						}
					}
				}
				if(xmlnsindex > -1)
					sb.insert(xmlnsindex, " xmlns:"+wsdc.getPrefix(targetns)+"=\""+targetns+"\">\n");
				return;
			}
			// Only for pre-8.2 or non-raw-array descriptors; plain providers skip body elements
			// owned by document types.
			if (!isVersionSameOrAbove(Version._8_2) || !this.isRawArray()) {
				if(element.get_nsOwnerType() == WSElement.TYPE_DOCUMENT_TYPE && getWSDType() == TYPE_PROVIDER && element.getElementType() == WSElement.WS_BODY){
					return;
				}
				NSRecord inputSig = null;
				inputSig = element.getNSRecord();
				if( inputSig == null)
				{
					// Without a record on the element, the document type is resolved in the
					// namespace; a node that is not a record adds nothing.
					NSNode innode = ns.getNode(NSName.create(element.getDocType()));
					if (innode instanceof NSRecord)
					{
						inputSig = (NSRecord)innode;
					}
					
				}
				if(inputSig != null)
					formatNSRecord(sb, inputSig, msgname, targetns, 2, element, wsdc);
				
			}
		}
		if(xmlnsindex > -1)
			sb.insert(xmlnsindex, " xmlns:"+wsdc.getPrefix(targetns)+"=\""+targetns+"\">\n");
	}
	
	/**
	 * Sources in order: the {ns} part of the element name, where {null} means the target
	 * namespace; else the text before the last colon; else the record's universal name namespace;
	 * else the target namespace. Example: {urn:a}doc gives urn:a, and p:doc gives p.
	 */
	public String resolveTargetNamespace(WSElement element) {
		String targetns = null;
		//first try to get the targetNamespace from the name
		String elementname = element.getName();
		int indx = elementname.lastIndexOf('}');
		if(indx > -1)		
		{
			targetns = elementname.substring(1, indx);
			if(targetns.trim().equalsIgnoreCase("null"))
				return _targetNamespace;
		}
		else
		{
			indx = elementname.lastIndexOf(':');
			if(indx > -1)
				targetns = elementname.substring(0, indx);
		}
		
		if(targetns != null)
			return targetns; 
		
		NSRecord record = element.getNSRecord();
		
		if(record!=null)
		{
			com.wm.util.QName qname = record.getUniversalName();
			if(qname != null)
				targetns = qname.getNamespace();
		}
		
		//fall back to the descriptor's target namespace
		if(targetns == null)
			targetns = _targetNamespace;
		
		return targetns;
	}
	
	/**
	 * Formats the Name Server record fragment as a top level element.
	 * 
	 * @param sb            	The StringBuffer into which this operation pours its XML stringization.
	 * @param nsrecord          Instance of the NSRecord from which the field information is gathered.
	 * @param msgname		Name of the input or output message.
	 * @param targetns          Target namespace to use in the generated element.
	 * @param tabs          	The number of tabs in which to indent the generated element.
	 * @param element			The WSElement instance from which information is collected.
	 * @param wsdc			The current web descriptor context in which the operation is taking place.
	 * @return false if no record was given, true otherwise
	 */
	private boolean formatNSRecord(StringBuffer sb, NSRecord nsrecord, String msgname, String targetns, int tabs, WSElement element, WSContext wsdc)
	{
		// Descriptors other than plain providers only write elements added by the client. Headers
		// and faults with a universal name use its local part as element name and the record's
		// node name as type; faults then take their owner's node name as type.
		if ((getWSDType() != TYPE_PROVIDER) && (!element.isAddedByClient()))
			return true;
		String xsdprefix =  wsdc.getPrefix("http://www.w3.org/2001/XMLSchema");
		if(nsrecord != null)
		{
			String recordname = nsrecord.getName();
			if(recordname == null)
				recordname = msgname; 
			
			String elementname = recordname;
			com.wm.util.QName qn =  nsrecord.getUniversalName();
			if(qn != null && qn.getNCName() != null && (element instanceof WSHeader || element instanceof WSFault))
			{
				elementname = qn.getNCName();
				if(nsrecord.getNSName() != null)
				recordname = nsrecord.getNSName().getNodeName().toString();
			}
			
			if(recordname.indexOf(":") > -1)
				recordname = recordname.substring(recordname.indexOf(":") + 1);
			
			String tnsprefix = null;
			if(targetns!=null)
				tnsprefix = wsdc.getPrefix(targetns);
			
			// Element names already written to this buffer, tracked per buffer in the context, are
			// not written again.
			Vector<String> elementsInSchema = (Vector) wsdc.getSchemaElements().get(sb);
			if (null == wsdc.getSchemaElements().get(sb)) {
				elementsInSchema = new Vector<String>();
				wsdc.getSchemaElements().put(sb, elementsInSchema);
			}
			
			if(elementsInSchema.contains(elementname))
					return true;
			
			elementsInSchema.add(elementname);
			
			//resolve the type name
			if(element.getElementType()==WSElement.WS_FAULT){
				recordname = NSName.create(element.get_nsOwnerName()).getNodeName().toString();
			}
			
			// Indented by tabs + 1 tabs, e.g. 2 gives three; the type uses the namespace prefix,
			// or tns when there is none.
			if(tnsprefix != null && !tnsprefix.trim().equals(""))
				sb.append(("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t").substring(0, ++tabs) + "<" + xsdprefix +":element name=\"" + elementname + "\" type=\"" + tnsprefix + ":" + recordname + "\"/>\n");
			else
				sb.append(("\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t\t").substring(0, ++tabs) + "<" + xsdprefix +":element name=\"" + elementname + "\" type=\"tns:" + recordname + "\"/>\n");
			return true;
		}
		
		return false;
	}
	
	/**
	 * Looks up the record for the given document type and parses it.
	 * 
	 * @param definition	The instance of the WSDL definition.
	 * @param message		The instance of the WSDL message.
	 * @param doctype		Name of the document type to look up.
	 * @param type			Current path so far.
	 * @param wsdc			The current context in which the operation is being executed.
	 * @return the parsed fields, or null if the document type is not a record
	 */
	public ArrayList<String> parseNSRecord(Definition definition, Message message, String doctype, String type, WSContext wsdc)
	{
		// Returns null when the document type does not name a record.
		NSRecord oneSig = null;
		NSNode onenode = ns.getNode(NSName.create(doctype));
		if(onenode instanceof NSRecord)
		{
			oneSig = (NSRecord)onenode;
			return parseNSRecord(definition, message, oneSig, type, wsdc);
		}
		return null;
	}

	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig,
			                               String type,WSContext wsdc)
	{
		// Overloads fill missing QNames with null before the full version runs.
		return parseNSRecord(definition, message, oneSig, type, null,wsdc);
	}

	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig,
			                               String type, 
			                               com.wm.util.QName qName,WSContext wsdc)
	{
		return parseNSRecord(definition, message, oneSig, type, qName, null,wsdc);
	}

	public ArrayList<String> parseNSRecord(Definition definition, 
			                               Message message, 
			                               NSRecord oneSig, 
			                               String type, 
			                               com.wm.util.QName qName,
			                               com.wm.util.QName elementQName,WSContext wsdc)
	{
		// Adds one part per field to message and returns the part names, or null when none were
		// added; on an exception the list is emptied and returned. Wrapping, for doc/literal
		// outside DOCBODY and for rpc FAULT or HEADER, yields a single parameters part instead.
		ArrayList<String> parts = new ArrayList<String>();
		String recordname = oneSig.getName();
		boolean parsedOnce = false;
		boolean createWrapper = false;
		if (wsdc.getBinderStyleAndUse().equalsIgnoreCase("doclit") && !type.equals("DOCBODY"))
		{
			createWrapper = true;
		}
		else if ((wsdc.getBinderStyleAndUse().equalsIgnoreCase("rpclit") || wsdc.getBinderStyleAndUse().equalsIgnoreCase("rpcenc"))
				&& (type.equals("FAULT") || type.equals("HEADER")))
		{
			createWrapper = true;
		}
	
		String arrayTypePrefix = null;
		arrayTypePrefix = "ArrayOf";
		try
		{

			NSField[] fields = oneSig.getFields();
			if (fields != null)
			{

				// The generator's WSD for the message namespace lets resolveType reuse the part
				// types it chose.
				WSD oldWSD = wsdc.getOldWSD(message.getQName()
						.getNamespaceURI());

				com.wm.lang.wsdl.Message oldMsg = null;
				if (oldWSD != null)
				{
					oldMsg = oldWSD.getMessage(com.wm.util.QName.create(message
							.getQName().getNamespaceURI(), message.getQName()
							.getLocalPart()));
				}

				for (int i = 0; i < fields.length; i++)
				{

					String prefix = null;
					String uri = null;
					String fieldname = fields[i].getName();

					//ignore @xmlns:
					if (fieldname.startsWith("@xmlns:"))
					{
						continue;
					}
					// Consumer body records skip these fixed control field names.
					if(getWSDType()==TYPE_CONSUMER)
					{
						if(type.equals("BODY"))
						{
							if (fieldname.equals("auth")||fieldname.equals("timeout")||fieldname.equals("_port")|| fieldname.equals("_url")||fieldname.equals("SOAP-FAULT"))
							{
								continue;
							}
						}
					}

					parsedOnce = true;

					Part part = definition.createPart();

					int indx = fieldname.indexOf(":");
					if (indx > -1)
					{
						prefix = fieldname.substring(0, indx);
						fieldname = fieldname.substring(indx + 1);
					}

					// Field types index fieldtypenames; see its comment.
					String typename = fieldtypenames[fields[i].getType()];

					// Without a prefix in the field name, the prefix comes from the parent
					// record's name and its URI from the definition; failing that, the URI of the
					// message QName and its context prefix are used, e.g. {urn:m}Req gives urn:m.
					if (prefix == null) //look at the parent, parentUri == childUri
					{
						String temp = fields[i].getParentRecord().getName();
						if (temp != null)
						{
							indx = temp.indexOf(":");
							if (indx > -1)
							{
								prefix = temp.substring(0, indx);
								uri = definition.getNamespace(prefix);
							}
						}
						if (prefix == null) //otherwise use the message namespace
						{
							temp = message.getQName().toString();
							indx = temp.indexOf("}");
							if (indx > -1)
							{
								uri = temp.substring(1, indx);
								prefix = wsdc.getPrefix(uri);
							}
						}
					}

					// A field's own XML namespace wins; when it prints as null, the record's
					// namespace, the given qName or the record's universal name are tried in turn.
					// The target namespace is the last fallback for any remaining null.
					Name nsName = fields[i].getXmlNamespace();

					//field namespace
					if (nsName != null)
					{
						uri = nsName.toString();

						//parent namespace
						if (uri == null)
						{
							nsName = oneSig.getXmlNamespace();

							if (nsName != null)
								uri = nsName.toString();

							//useQName
							if (uri == null)
							{
								if (qName != null)
									uri = qName.getNamespace();
								else
								{
									com.wm.util.QName universal = oneSig
											.getUniversalName();
									if (universal != null)
										uri = universal.getNamespace();
								}
							}
						}
					}

					//if all else fails use targetNS
					if (uri == null)
						uri = _targetNamespace;

					//if no parameter wrapping...
					
					if (createWrapper == false)
					{

						// Names that are not valid NCNames are encoded before becoming part names.
						if (NCName.validate(fieldname) == false)
							fieldname = NCName.encode(fieldname);

						part.setName(fieldname);

						// Object fields: scalars use the wrapper-type cases, arrays get ArrayOf
						// names in the target namespace, and raw-array literal descriptors use the
						// record name instead. Plain provider document bodies always get an
						// element named after the field.
						if (typename.equals("object"))
						{

							QName objQname = null;
							switch (fields[i].getDimensions())
							{

							case NSField.DIM_SCALAR: // single object

								switch (fields[i].getJavaWrapperType())
								{

								case 3: // referenceType
									if (prefix == null)
										prefix = wsdc.getPrefix(uri);
									objQname = new QName(uri, fieldname, prefix);
									break;

								case 10: // byte []
									if (prefix == null)
										prefix = wsdc.getPrefix(uri);
									objQname = new QName(uri,
											"ArrayOfbyte",prefix);
									break;

								default:
									typename = objecttypes[fields[i].getJavaWrapperType()];
									objQname = new QName(
											"http://www.w3.org/2001/XMLSchema",typename);
									break;
								}
								break;

							case NSField.DIM_ARRAY: // Object[]

								if (prefix == null)
									prefix = wsdc.getPrefix(uri);

								switch (fields[i].getJavaWrapperType())
								{

								case 3: // ReferenceType
									objQname = new QName(_targetNamespace,
											arrayTypePrefix + fieldname, prefix);
									break;

								case 10: // byte[][]
									objQname = new QName(_targetNamespace,
											arrayTypePrefix + "byte", prefix);
									break;

								default:
									typename = objecttypes[fields[i].getJavaWrapperType()];

									if (_rawArray &&
										hasEncodedBinding() == false )
									{
										objQname = new QName(uri, recordname, 
												prefix);
									}
									else
									{
										objQname = new QName(_targetNamespace,
												arrayTypePrefix + typename,
												prefix);
									}
									break;
								}
								break;

							default:
								break;

							}

							if (getWSDType()==TYPE_PROVIDER
									&& type.equals("DOCBODY")) //document style
							{
								objQname = new QName(uri, fieldname, prefix);
								part.setElementName(objQname);
							}
							else
							part.setTypeName(objQname);

						}
						else if (typename.equals("recref"))
						{

							// Record references: a provider document body gets an element using
							// the field's own prefix when it has one; otherwise the type is the
							// referenced record's node name, replaced by the old WSD's type when
							// resolveType finds one.
							NSRecord recref = ((NSRecordRef) fields[i])
									.getNSRecord();
							NSName recRefName = recref.getNSName ();

							QName qn = null;
							String recName = fields[i].getName();

							String newPrefix = null; 
							if (prefix == null)
								prefix = wsdc.getPrefix(uri);
							else
							{
								// extract namespace name if it is specified
								int colonIdx = recName.indexOf(":");
								if (colonIdx > -1)
								{
									newPrefix = recName.substring(0, colonIdx);
									recName = recName.substring(colonIdx + 1);
								}
							}

							if (getWSDType()==TYPE_PROVIDER//document style
									&& type.equals("DOCBODY") )
							{
								//use prefix if it's specified, otherwise use prefix associated with NS Name
								if (newPrefix!=null)
								{
									qn = new QName(uri, recName, newPrefix);
								}
								else
								{
									newPrefix = wsdc.getPrefix(uri);
									if (newPrefix == null)
										newPrefix = "";
									qn = new QName(uri, recName, newPrefix);
								}
								part.setElementName(qn);
							}
							else
							{
								// resolve type qname from old wsd
								String typeLocalName = recRefName.getNodeName ().toString();
								String typeURI = uri;
								String typePrefix = prefix;
								QName resolvedQname = resolveType(oldMsg, part);
								if (resolvedQname != null)
								{
									typeLocalName = resolvedQname.getLocalPart();
									typeURI = resolvedQname.getNamespaceURI();
									if(typeURI != null)
									{
										typePrefix = wsdc.getPrefix(uri);
									}
								}
								
								qn = new QName(typeURI, typeLocalName, typePrefix);
								
								
								
								part.setTypeName(qn);
							}

							// update the NSContext
							if (prefix!=null && (definition
								.getNamespace(prefix) == null))
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri, prefix);
							}

						}
						else if (typename.equals("record"))
						{
							// Inline records: a prefix in the record name replaces the field
							// prefix; the local name is the part name unless the old WSD resolves
							// another, and provider document bodies get an element, others a type.
							NSRecord rec = (NSRecord)fields [i];
							String recName = rec.getName();
							
							QName qn = null;
							
							//look up the prefix for the namespace
							if (prefix==null)
								prefix = wsdc.getPrefix(uri);
							else
							{
								// extract namespace name if it is specified
								int colonIdx = recName.indexOf(":");
								if (colonIdx > -1)
								{
									prefix = recName.substring(0, colonIdx);
									recName = recName.substring(colonIdx + 1);
								}
							}
							
							// resolve type qname from old wsd
							String typeLocalName = part.getName();
							QName resolvedQname = resolveType(oldMsg, part);
							if (resolvedQname != null)
							{
								typeLocalName = resolvedQname.getLocalPart();
							}
							
							qn = new QName(uri, typeLocalName, prefix);

							if (getWSDType()==TYPE_PROVIDER //document style
									&& type.equals("DOCBODY"))
								part.setElementName(qn);
							else
								part.setTypeName(qn);
							
							// update the NSContext
							if (prefix != null && definition.getNamespace(prefix) == null)
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri, prefix);
							}

						}
						else if (getWSDType()==TYPE_PROVIDER && typename.equals("string")&&
								type.equals("DOCBODY")&& prefix!=null) //use prefix qualified prefix to get actual namespace name, this is for document style. 
						{
							// Prefixed string fields of a provider document body become elements;
							// arrays get an ArrayOf element name in the target namespace.
							String strName = fields[i].getName(); 
							QName qn = null;
							// extract namespace name if it is specified
							int colonIdx = strName.indexOf(":");
							if (colonIdx > -1)
							{
								prefix = strName.substring(0, colonIdx);
								strName = strName.substring(colonIdx + 1);
							}
							if ( fields[i].getDimensions() == NSField.DIM_SCALAR)
								qn = new QName(uri, strName, prefix);
							else
								qn = new QName(_targetNamespace, arrayTypePrefix + strName, prefix);
							part.setElementName(qn);

							//just double check.
							if (definition.getNamespace(prefix)==null)
							{
								definition.addNamespace(prefix, uri);
								wsdc.putPrefix(uri,prefix);
							}

						}
						else if (fields[i].getDimensions() == NSField.DIM_SCALAR)
						{
							// Scalars: string content prefers the old WSD type, falling back to a
							// type named after the field in uri; other content types fall back to
							// the XML Schema type from fieldtypenames, which fields without
							// content type get directly.
							QName qn = null;

							if (fields[i].getContentType() instanceof WmString)
							{

								qn = resolveType(oldMsg, part);

								if (qn == null)
									qn = new QName(uri, fieldname);

								part.setTypeName(qn);

							}
							else if (fields[i].getContentType() != null)
							{

								qn = resolveType(oldMsg, part);

								if (qn != null)
									part.setTypeName(qn);
								else
									part
											.setTypeName(new QName(
													"http://www.w3.org/2001/XMLSchema",
													typename));

							}
							else
								part.setTypeName(new QName(
										"http://www.w3.org/2001/XMLSchema",
										typename));
						}
						else
						{ // array or table type
							// Arrays and tables without a resolved type fall back to ArrayOf or
							// TableOf plus the field type name in the target namespace, e.g.
							// ArrayOfstring or TableOfstring.
							if (prefix == null)
								prefix = wsdc.getPrefix(uri);

							String tableTypePrefix = arrayTypePrefix;
							if (fields[i].getDimensions() == NSField.DIM_TABLE)
								tableTypePrefix = "TableOf";

							QName qn = null;

							if (fields[i].getContentType() != null)
							{

								if (fields[i].getContentType() instanceof WmString)
								{
									qn = new QName(uri, fieldname);
									part.setTypeName(qn);
								}
								else
								{
									qn = resolveType(oldMsg, part);
								}

								if (qn != null)
								{
									part.setTypeName(qn);
								}
								else
								{
									part.setTypeName(new QName(_targetNamespace,
											tableTypePrefix + typename, prefix));
								}
							}
							else
							{
								part.setTypeName(new QName(_targetNamespace,
										tableTypePrefix + typename, prefix));
							}

						}

					}

					else
					{ //wrap the message in a single "parameters" element part

						// The wrapper part is always named parameters and refers to an element
						// named after elementQName or the message; its namespace comes from
						// elementQName, else the message, and an unmapped namespace gets tns or
						// the first free tnsN.
						fieldname = "parameters";

						if (elementQName != null)
							uri = elementQName.getNamespace();

						//look at message qname
						else if (message.getQName().getNamespaceURI() != null)
							uri = message.getQName().getNamespaceURI();

						QName qn = null;

						prefix = wsdc.getPrefix(uri);

						// if definition does not specify a prefix for the uri, use "tns"
						if (prefix == null)
						{
							prefix = "tns";
							if (definition.getNamespace(prefix)!=null)
							{
								int fp=1;
								while(definition.getNamespace("tns"+fp)!=null)
									fp++;
								prefix="tns"+fp;
							}
						}
						if (elementQName != null)
							qn = new QName(uri, elementQName.getNCName(), prefix);
						else
							qn = new QName(uri, message.getQName()
									.getLocalPart(), prefix);

						part.setName(fieldname);
						part.setElementName(qn);

						// update the NSContext
						if (prefix != null && definition.getNamespace(prefix) == null)
						{
							definition.addNamespace(prefix, uri);
							wsdc.putPrefix(uri, prefix);
						}

					}

					// update the NSContext
					if (wsdc.getPrefix(uri) == null)
					{
						// Any URI still without a context prefix gets the first free BDYn, e.g.
						// BDY1, in both the definition and the context.
						int fp = 1;
						while (definition.getNamespace("BDY" + fp) != null)
							fp++;
						String pfix = "BDY" + fp;
						definition.addNamespace(pfix, uri);
						wsdc.putPrefix(uri, pfix);

					}

					if (typename.equals("object"))
						typename = objecttypes[fields[i].getJavaWrapperType()];

					message.addPart(part);
					parts.add(part.getName());

					// A wrapped message ends after its first usable field, having produced its
					// single part.
					if (createWrapper)
						break;

				}

			}

			if (parsedOnce == false && createWrapper)
			{
				// A wrapped message whose fields were all skipped, or absent, still gets its
				// parameters part, here with the target namespace as final fallback.
				String fieldname = "parameters";
				String prefix = null;
				String uri = null;

				if (elementQName != null)
					uri = elementQName.getNamespace();

				//look at message qname
				else if (message.getQName().getNamespaceURI() != null)
					uri = message.getQName().getNamespaceURI();

				//ultimate fall back
				else
					uri = _targetNamespace;

				Part part = definition.createPart();

				QName qn = null;

				if (prefix == null)
					prefix = wsdc.getPrefix(uri);

				if (prefix == null)
				{
					prefix = "tns";
					if (definition.getNamespace(prefix)!=null)
					{
						int fp=1;
						while(definition.getNamespace("tns"+fp)!=null)
							fp++;
						prefix="tns"+fp;
					}
				}

				if (elementQName != null)
					qn = new QName(uri, elementQName.getNCName(), prefix);
				else
					qn = new QName(uri, message.getQName().getLocalPart(),
							prefix);

				part.setName(fieldname);
				part.setElementName(qn);

				// update the NSContext
				if (prefix != null && definition.getNamespace(prefix) == null)
				{
					definition.addNamespace(prefix, uri);
					wsdc.putPrefix(uri, prefix);
				}

				message.addPart(part);
				parts.add(part.getName());

			}

			// An empty result is reported as null.
			if (parts.isEmpty())
				parts = null;

		}
		catch (Exception e)
		{

			if (debug)
				e.printStackTrace();
			parts.clear();

		}

		return (parts);

	}

	private QName resolveType(com.wm.lang.wsdl.Message oldMsg, Part part)
	{

		// Finds the type the generator gave a same-named part: from the old message's parts when
		// it has any, otherwise from its record part info, where each entry pairs an element QName
		// with an optional type QName and the element is used when the type is missing. Null
		// without a match.
		String typeLocalName = null;
		String typeNamespaceName = null;

		if (oldMsg != null)
		{

			if (oldMsg.getParts().length > 0)
			{

				com.wm.lang.wsdl.Part oldPart = oldMsg.getPart(part.getName());

				typeLocalName = oldPart.getType().getNCName();
				typeNamespaceName = oldPart.getType().getNamespace();

			}
			else if (oldMsg.getNSRecord() != null)
			{

				ArrayList<?> list = oldMsg.getPartInfoFromRecord();

				for (int j=0;j<list.size();j++)
				{
					com.wm.util.QName[] partQNames = (com.wm.util.QName[])list.get(j);

					com.wm.util.QName elementQName = partQNames[0];
					if (elementQName.getNCName().equals(part.getName()))
					{

						if (partQNames[1] != null)
						{
							typeNamespaceName = partQNames[1].getNamespace();
							typeLocalName = partQNames[1].getNCName();
						}
						else
						{
							typeNamespaceName = partQNames[0].getNamespace();
							typeLocalName = partQNames[0].getNCName();
						}

						break;

					}

				}

			}

			if (typeLocalName != null)
				return new QName(typeNamespaceName, typeLocalName);

		}

		return null;

	}

	public void parseExternalSchema(Definition definition, Message message,
			String elementName,WSContext wsdc)
	{

		// Adds one part for an external element given as {ns}local; an unmapped namespace gets the
		// first free nsN, e.g. ns1, in the context and the definition. A name without braces
		// leaves namespace, local name and part name null.
		String elementNamespace = null;
		String elementLocalName = null;
		String prefix = null;

		if (elementName != null)
		{

			int index = elementName.indexOf('}');

			if (index > 0)
			{

				elementLocalName = elementName.substring(index + 1);
				elementNamespace = elementName.substring(1, index);

			}

		}

		if (elementNamespace != null)
		{

			prefix = wsdc.getPrefix(elementNamespace);

			if (prefix == null)
			{

				prefix = generatePrefix("ns", wsdc);

				wsdc.putPrefix(elementNamespace, prefix);

				definition.addNamespace(prefix, elementNamespace);

			}

		}

		QName qn = new QName(elementNamespace, elementLocalName, prefix);

		Part part = definition.createPart();

		part.setElementName(qn);
		part.setName(elementLocalName);

		message.addPart(part);

	}

	public ExtensibilityElement createExtension(Class<?> clazz, QName qname,WSContext wsdc)
	{

		// Keeps only the local part of qname, moving it into the SOAP 1.1 or 1.2 binding namespace
		// chosen by the context's protocol; registry failures return null.
		ExtensibilityElement element = null;
		String soapns = "http://schemas.xmlsoap.org/wsdl/soap/";
		if (wsdc.getSOAPProtocol().equals("SOAP 1.2 Protocol"))
		{
			soapns = "http://schemas.xmlsoap.org/wsdl/soap12/";
		}

		qname = new QName(soapns, qname.getLocalPart());

		try
		{
			element = JavaxWSDLUtils.getExtensionRegistry().createExtension(clazz, qname);
		}
		catch (WSDLException we)
		{

			if (debug)
				we.printStackTrace();
			element = null;

		}

		return (element);

	}

	public static String resolveNSRecordname(com.wm.util.QName qname)
	{

		// Maps a universal name to a node name through UIDRegistry, returning null when
		// unregistered.
		NSName name = UIDRegistry.resolve(qname);

		if (name != null)
			return (name.toString());

		return (null);

	}

	public String generatePortTypeName()
	{
		// Node name plus _PortType, e.g. node svc gives svc_PortType.
		return (getNSName().getNodeName().toString() + "_PortType");
	}

	private String generatePrefix(String base,WSContext wsdc)
	{
		// Counts from 1 and returns the first base plus number not yet mapped in the context, e.g.
		// ns1, or ns2 when ns1 is taken.
		int i = 0;
		while (wsdc.getPrefix((base + ++i)) != null) {}
		return (base + i);
	}

	private String buildWSDLURL(NSName nsName)
	{

		// Uses the configured server port, defaulting to 5555, and the binding address, falling
		// back to the local host name and then localhost; the result is an http URL of host and
		// port, /ws/, the node name and ?WSDL.
		String host = "localhost";
		String port = "5555";

		try
		{
			port = Config.getProperty("5555", "watt.server.port");
			host = Config.getProperty("watt.server.bindingAddress");
			
			if(host==null || host.trim().length() == 0)
				host = Config.getLocalHost().getHostName();
		}
		catch (UnknownHostException ex)
		{
			host = "localhost";
		}

		
		if(host==null || host.trim().length() == 0)
			host = "localhost";
		
		return ("http://" + IPAddressUtil.concatHostAndPortString(host,port) + "/ws/" + nsName + "?WSDL");

	}

	
	public WSHandler[] getHandlers()
	{
		// Keeps only handlers that report themselves applicable for the current mode and returns
		// them as a new array, empty rather than null when none remain.
		WSHandler[] wsHandlerArr = null;
		if (_handlers != null)
		{
			List<WSHandler> compatibleHandlers = new ArrayList<WSHandler>();
			for (Iterator<?> _handlersIter = _handlers.iterator(); _handlersIter.hasNext();)
			{
				WSHandler handler = (WSHandler) _handlersIter.next();
				if (handler.applicableForPre82Compatbility(_compatibilityModeEnabled))
				{
					compatibleHandlers.add(handler);
				}
			}
			wsHandlerArr = compatibleHandlers.isEmpty() ? null
					: compatibleHandlers.toArray(new WSHandler[compatibleHandlers.size()]);
		}
		wsHandlerArr = (wsHandlerArr == null) ?  new WSHandler[0] : wsHandlerArr;
		return wsHandlerArr;
	}

	public  void setHandlers(WSHandler[] handlers)
	{
        // A null argument empties the current list in place; otherwise the list is replaced by one
        // holding the array's handlers in order.
        if(handlers==null)
          { 
            if(_handlers!=null) 
               _handlers.clear();
            return;
          }
		
		_handlers = new Vector<WSHandler>(handlers.length);
		for (int i = 0; i < handlers.length; i++)
		{
			_handlers.add(handlers[i]);
		}
	}

    public void addHandler(WSHandler handler)
    {
        // Creates the list on first use; duplicates are not checked.
        if(handler!=null) {
             if((_handlers == null)) {
        	  _handlers =  new Vector<WSHandler>(1);
              }
             _handlers.add(handler);
          }
    }
    
    public void removeHandler(WSHandler handler)
    {
        if(handler!=null) {
             // Removes the first handler with an equal name, not necessarily the same object;
             // unknown names change nothing.
             WSHandler handlerToBeRemoved=null;
        	 if(_handlers!= null)
             {
        		  for (Iterator<?> _handlersIter = _handlers.iterator(); _handlersIter.hasNext();)
        		  	{
        			  	WSHandler configuredHandler = (WSHandler) _handlersIter.next();
        			  	if(handler.getName().equals(configuredHandler.getName()))
        			  	{
        			  		handlerToBeRemoved = configuredHandler;
        			  		break;
        			  	}
        		  	}
        		  if (handlerToBeRemoved!=null)
        			  _handlers.remove(handlerToBeRemoved);
        	
             }else
        	 {
            	 return ;
        	 }
          }
    }

	
	
       /**
        * Read once at class load from the property named by WATT_CHECK_ACLS_INTERNALLY; when true,
        * checkAclsInternally is true for every descriptor regardless of the per-node flag.
        */
       static boolean check=Boolean.parseBoolean((Config.getProperty("watt.server.checkAclsInternally")));
       boolean gCheckAclsInternallyRequired = false;

        public boolean checkAclsInternally()
        {
           // The per-node flag only matters while the property is off.
           if(check)
               return true;
           else
               return gCheckAclsInternallyRequired ;
        }
        
        public void setCheckAclsInternally(boolean flag)
        {
           gCheckAclsInternallyRequired=flag;
        }

        public static String wsdl2isname(String labelName) {
            

			//first we need to scan the string for illegal characters  
            //and replace it with "_"  
            if (labelName==null)
                return(""); 
                                    
            
            // Illegal name characters become underscores first, each replace swapping all copies
            // of that character.
            String illegalChars = new String (NSName.ILLEGAL_CHARS);
            int q=0;
            for(int i = 0; i< illegalChars.length() ; i++ )
            {
                            labelName = labelName.replace(illegalChars.charAt(i),'_');
                            
            }
            
            // characters must be parsed from first to last 
            for(q=0;q<labelName.length();q++)
            {
                    // getNumericValue is 0 to 35 for ASCII digits and letters; other characters,
                    // except _, are replaced everywhere, as is any that is not a Java identifier
                    // part, e.g. a-b becomes a_b.
                    int test = Character.getNumericValue(labelName.charAt(q));

                    if( test> 35 || test <0 && labelName.charAt(q)!='_')
                            labelName=labelName.replace(labelName.charAt(q),'_');
                    
                    if(!Character.isJavaIdentifierPart(labelName.charAt(q)))
                            labelName=labelName.replace(labelName.charAt(q),'_');
                    
            }

            // A bad first character is replaced everywhere too, so 9a9 becomes _a_.
            if(labelName.length() > 0 && !Character.isJavaIdentifierStart(labelName.charAt(0)))
                            labelName=labelName.replace(labelName.charAt(0),'_');
            
            
            return(labelName);

        }
        
    /**
     * Zero means not yet decided; getWSDType fills it once.
     */
    private int _wsdType = 0;
    public static final int TYPE_PROVIDER = 1;
    public static final int TYPE_WSDL_FIRST = 2;
    public static final int TYPE_CONSUMER = 3;


    /**
     * Checks what kind of WSD it is: provider, WSDL-first provider or consumer
     */
    public int getWSDType()
    {
        // Decided on the first call and then kept: outbound is consumer, inbound with external
        // WSDL is WSDL-first, other inbound is provider. Later changes to inbound or the external
        // WSDL do not change it, and setFromData does not reset it.
        if (_wsdType != 0) {
            return _wsdType;
        }
        if (!isInbound()) {
            _wsdType = TYPE_CONSUMER;
        } else if (isInbound() && getExternalWSDL() != null) {
            _wsdType = TYPE_WSDL_FIRST;
        } else {
            _wsdType = TYPE_PROVIDER;
        }
        return _wsdType;
    }

    /**
     * This method checks whether the binder values have mixed use in a WSD provider
     */
    public boolean isMixedUseInWSD(Values values) {
        // Builds temporary binders from the values, which links each to this descriptor, and
        // compares their use with the first; a null first use never counts as mixed. Example:
        // literal then encoded gives true.
        if (values == null)        return false;

        Object f = null;
        Vector<WSBinder> binders = null;
        f = values.get("binderList");
        if ((f instanceof Vector) || f == null){
            binders = createBinders((Vector) f);
        } else if (f instanceof ArrayList) {
            binders = createBinders((ArrayList) f);
        } else if (f instanceof IData[]) {
            binders = createBinders((IData[]) f);
        }

        if(binders == null || binders.isEmpty()) return false;

        String bindingUse = binders.get(0).getBindingUse();
        for (int i = 1; i < binders.size(); i++)
        {
            if (bindingUse != null && !bindingUse.equals(binders.get(i).getBindingUse()))
                return true;
        }
        return false;
    }

    /**
     * This method checks whether the WSDL ports have mixed use (literal and encoded)
     *
     * @param allPorts
     * the ports of the WSDL service
     */
    public static boolean isMixedUseInWSDL(Map<?, ?> allPorts)
    {
        // Takes the first non-null use found in any binding input, output or fault of any port and
        // returns true at the first later non-null use that differs; elements without a use are
        // ignored.
        if ((allPorts == null) || (allPorts.values() == null))        return false;

        String tempUse  = null;
        List extElements        = null;
        Iterator elementIterator= null;
        ExtensibilityElement extElement = null;

        // Take use from first port and compare other ports with
        Iterator portIterator = allPorts.values().iterator();
        Port port = null;
        String firstUse = null;
        Binding binding = null;
        List bindingOperations = null;
        Iterator bindingOperationIterator = null;
        BindingOperation bindingOp        = null;
        BindingOutput bindingoutput       = null;
        BindingInput bindinginput         = null;
        BindingFault bindingFault         = null;

        Map bindingFaultsMap = null;
        Iterator faultIterator = null;

        while (portIterator.hasNext()){
            port = (Port)portIterator.next();

            binding = port.getBinding();

            bindingOperations = binding.getBindingOperations();
            bindingOperationIterator = bindingOperations.iterator();

            while (bindingOperationIterator.hasNext()) {
                bindingOp = (BindingOperation)bindingOperationIterator.next();

                bindinginput = bindingOp.getBindingInput();
                if (bindinginput != null) {
                    extElements = bindinginput.getExtensibilityElements();
                    elementIterator = extElements.iterator();
                    while (elementIterator.hasNext()) {
                        extElement = (ExtensibilityElement)elementIterator.next();
                        tempUse = getUse(extElement);

                        if (firstUse == null)                        firstUse = tempUse;

                        if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse)))
                            return true;
                    }
                }

                bindingoutput = bindingOp.getBindingOutput();
                if (bindingoutput != null) {
                    extElements = bindingoutput.getExtensibilityElements();
                    elementIterator = extElements.iterator();
                    while (elementIterator.hasNext()) {
                        extElement = (ExtensibilityElement)elementIterator.next();
                        tempUse = getUse(extElement);

                        if (firstUse == null)                        firstUse = tempUse;

                        if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse)))                        return true;
                    }
                }

                bindingFaultsMap = bindingOp.getBindingFaults();
                if (bindingFaultsMap != null) {
                    faultIterator = bindingFaultsMap.values().iterator();
                    while (faultIterator.hasNext())
                    {
                        bindingFault = (BindingFault)faultIterator.next();
                        if (bindingFault != null) {
                            extElements = bindingFault.getExtensibilityElements();
                            elementIterator = extElements.iterator();
                            while (elementIterator.hasNext()) {
                                extElement = (ExtensibilityElement)elementIterator.next();
                                tempUse = getUse(extElement);

                                if (firstUse == null)                                firstUse = tempUse;

                                if ((firstUse != null) && (tempUse != null) && (!firstUse.equals(tempUse))) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the use (literal or encoded) of the given SOAP extensibility element, or null
     *
     * @param extElement
     * the extensibility element to inspect
     */
    private static String getUse(ExtensibilityElement extElement) {
        // Covers body, header and fault of both SOAP versions; any other element gives null.
        if ((extElement instanceof SOAPBody))
            return ((SOAPBody)extElement).getUse();
        if ((extElement instanceof SOAP12Body))
            return ((SOAP12Body)extElement).getUse();
        if ((extElement instanceof SOAPHeader))
            return ((SOAPHeader)extElement).getUse();
        if ((extElement instanceof SOAP12Header))
            return ((SOAP12Header)extElement).getUse();
        if ((extElement instanceof SOAPFault))
            return ((SOAPFault)extElement).getUse();
        if ((extElement instanceof SOAP12Fault))
            return ((SOAP12Fault)extElement).getUse();
        return null;
    }

    /**
     * Validates the consistency of the Namespace document with what this class represents.
     * Finally delegates validation to the WSBinder layer.
     *
     * @throws NSException
     * if the operations, bindings or message signatures are invalid
     */
    private void validateInternal() throws NSException
    {

        boolean isLiteralUse = false;  // NOTE: set it to true if binding use is literal
        //check for the body for all wsrequest and wsresponse to see if they reference the * node and they have attributes


        WSBinder[] binders = getBinders();
        // Descriptors without binders are not checked at all.
        if (binders == null || binders.length == 0)
        {
            return;
        }
        // With compatibility mode off, operations must match across binders, the errors joined
        // with semicolons, and binders must agree on use and style, which throws directly; with it
        // on, JMS binders are rejected.
        if (isCompatibilityModeEnabled() == false)
        {
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            if (validateConsistentOperations(retObj) == false)
            {
                StringBuffer sb = new StringBuffer();
                List<String> errors = retObj.getErrors();
                for (int errorCount = 0, errorSize = errors.size();
                     errorCount < errorSize;
                     errorCount++)
                {
                    sb = sb.append(errors.get(errorCount));
                    if (errorSize - (errorCount + 1) > 0)
                    {
                        sb.append(";");
                        sb.append(" ");
                    }
                }

                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_MULTI_BINDER_OPERATIONS, sb.toString());
            }
            //  To check for conflicts if received wsd is compatible
            //  E.g. same operation doesn't exists in both jms and http bindings
            validateConsistentBinders(retObj, true);
        }
        else {
            if (hasJMSBinding() == true)
            {
                throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_JMSBINDER_USAGE, "");
            }

        }

        // Literal versus encoded is taken from the first binder only; literal use checks top-level
        // body fields, encoded use also nested records, headers and faults.
        if ("literal".equals(binders[0].getBindingUse())) {
            isLiteralUse = true;
        }

        WSOperation[] operations = getOperations();
        for (WSOperation operation : operations)
        {
            //validate the request
            WSReqMessage request = operation.getWSRequest();
            if(request!=null)
            {
                //check if the node exists or not
                String missingDocumentName = request.getMissingDocumentName(this);
                // A missing referenced document stops generation with the name it reports.
                if (missingDocumentName != null)
                {
                    // Throw - inbound service will not work if IS document does not exist
                    throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.NSOWNER_NOT_EXISTS_OR_INVALID, "", new Object[]{missingDocumentName});
                }

                boolean startBodyOrAttributePresent  = false;
                // Only requests of plain providers also check that the operation's service node
                // exists.
                if (this.getWSDType() == TYPE_PROVIDER)
                {
                    // Check for * body or attributes in body - not allowed
                    validateOperationExists(operation);

                    startBodyOrAttributePresent  = checkForStarBodyAndAttributesInTheBody(request.getWSBody(), isLiteralUse, getBodyValidators());
                    if (startBodyOrAttributePresent)     {
                        if(isLiteralUse)        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }        else {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_INPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }
                    }
                }

                // Encoded use also checks every request header record, nested records included.
                if (!isLiteralUse)
                {
                    // Check for * body or attributes in input headers
                    WSHeader[] headers = request.getWSHeaders();

                    for (WSHeader header : headers)            {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(header.getNSRecordToMergeWSDL(), false, getHeaderValidators());
                        if (startBodyOrAttributePresent)      {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_REQUEST_HEADER_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), header.getName()});
                        }
                    }
                }


            }//end of the request handling

            //validate the response
            WSRespMessage response = operation.getWSResponse();

            if(response!=null)
            {
                //check if the node exists or not
                String missingDocumentName = response.getMissingDocumentName(this);
                if (missingDocumentName != null)
                {
                    // Throw - inbound service will not work if IS document does not exist
                    throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.NSOWNER_NOT_EXISTS_OR_INVALID, "", new Object[]{missingDocumentName});
                }


                boolean startBodyOrAttributePresent  = false;
                // Responses repeat the request body check for plain providers, then headers and
                // faults for encoded use.
                if (this.getWSDType() == TYPE_PROVIDER)
                {
                    // Check for * body or attributes in body - not allowed
                    startBodyOrAttributePresent  = checkForStarBodyAndAttributesInTheBody(response.getWSBody(), isLiteralUse, getBodyValidators());
                    if (startBodyOrAttributePresent)     {
                        if(isLiteralUse)        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_SIGNATURE_FOR_LITERAL_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }        else {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_OUTPUT_SIGNATURE_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName()});
                        }
                    }
                }

                if (!isLiteralUse) {
                    // Check for * body or attributes in output headers
                    WSHeader[] headers = response.getWSHeaders();

                    for (WSHeader header : headers)
                    {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(header.getNSRecordToMergeWSDL(), false, getHeaderValidators());
                        if (startBodyOrAttributePresent)
                        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_RESPONSE_HEADER_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), header.getName()});
                        }
                    }

                    // Check for * body or attributes in faults if use=encoded
                    WSFault[] faults = response.getFaults();
                    for (WSFault fault : faults)
                    {
                        startBodyOrAttributePresent  = checkForStarBodyAndAttributes(fault.getNSRecordToMergeWSDL(), false, getFaultValidators());
                        if (startBodyOrAttributePresent)
                        {
                            throw new NSException(NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.INVALID_FAULT_FOR_ENCODED_SVC_EXCEPTION, "", new Object[] {operation.getOperationName(), fault.getName()});
                        }
                    }
                }
            }

        }

        //At the very end, validate all the WSBinders
        for (WSBinder profile : binders) {
            // Binders validate themselves last, after all operation checks passed.
            profile.validate();
        }
    }

    private FieldValidator[] getBodyValidators() {
        // Fresh validator arrays on each call; headers differ from bodies only by the constructor
        // flag, and faults reuse the body validators.
        return new FieldValidator[]{new NoAttributes(false)};
    }

    private FieldValidator[] getHeaderValidators() {
        return new FieldValidator[]{new NoAttributes(true)};
    }

    private FieldValidator[] getFaultValidators() {
        return getBodyValidators();
    }

    public String validateAndReturnWSDL() throws NSException {
        return writeWSDL();
    }

    private void validateOperationExists(WSOperation operation)  throws NSException
    {
        // The operation's service must resolve to a node, or an unknown-reference NSException
        // names both.
        NSName dt = operation.getServiceName();
        NSNode n = ns.getNode (dt);

        if (n == null) {
            throw new NSException (NSWebsvcExceptionBundle.class, NSWebsvcExceptionBundle.UNKNOWN_REFERENCE_EXCEPTION, "", new Object[] {dt, operation.getOperationName()});
        }
    }

    private boolean checkForStarBodyAndAttributesInTheBody(WSBody body, boolean isLiteralUse, FieldValidator[] validators) throws NSException
    {
        // Missing bodies and bodies from external schemas pass; literal use limits the check to
        // top-level fields.
        if ((body == null) || (body.get_nsOwnerType() == WSElement.TYPE_EXTERNAL_SCHEMA))
        {
            return false;
        }

        NSRecord record = body.getNSRecord();
        if (isLiteralUse)        {
            return checkForStarBodyAndAttributes(record, true, validators);
        }

        return checkForStarBodyAndAttributes(record, false, validators);
    }

    private boolean checkForStarBodyAndAttributes(NSRecord record, boolean topLevelOnly, FieldValidator[] validators) {
        // Each check starts with a new visited list at depth 0.
        return recursiveCheckForStarBodyAndAttributes(record, topLevelOnly, new ArrayList<NSField>(), validators, 0);
    }

    /**
     * Check for *body and anonymous fields inside the @param record, and INTERNALLY recursively check
     * @param topLevelOnly - If true, don't check nested records. Only see if the @param record has *
     * @param visitedRecords - records visited so far
     * @param depth - how deep we are below the top-level record (0 for the top level)
     */
    private boolean recursiveCheckForStarBodyAndAttributes(NSRecord record, boolean topLevelOnly, List<NSField> visitedRecords, FieldValidator[] validators, int depth)
    {
        // Record references are replaced by their target before the walk.
        if (record == null) {
            return false;
        }

        // if the primary record is a record reference (type 4), then we need to get the actual record
        if (record.getType() == NSField.FIELD_RECORDREF){
            record = ((NSRecordRef)record).getNSRecord();
            if (record == null) {
                return false;
            }
        }

        // The visited list is shared across the whole walk, so a record seen before counts as
        // clean and cycles end. Record fields are descended at depth + 1 unless topLevelOnly;
        // every other field must pass each validator at the current depth.
        if (visitedRecords.contains(record) == true){
            return false;
        }

        visitedRecords.add(record);

        NSField[] fields = record.getFields();
        if (fields == null || fields.length <= 0){
            return false;
        }
        for (NSField field : fields)
        {
            if (field == null || field.getName() == null)
                continue;

            // types 2 and 4 are record and record reference fields
            if (field.getType() == NSField.FIELD_RECORDREF || field.getType() == NSField.FIELD_RECORD)
            {
                // nested records are skipped when only the top level is checked
                if (topLevelOnly) {
                    continue;
                } else {
                    // Handle nested records recursively
                    boolean startBodyOrAttributePresent  =  recursiveCheckForStarBodyAndAttributes((NSRecord)field, false, visitedRecords, validators, depth+1);
                    if (startBodyOrAttributePresent) {
                        return startBodyOrAttributePresent;
                    }
                }
            } else {
                for (FieldValidator validator : validators) {
                    if (! validator.isValid(field, depth)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static boolean isUniqueSchemaDomian()
    {
        // True unless the schemaDomain property is Default in any letter case; unset counts as
        // Unique.
        String schemaDomainType = Config.getProperty("Unique", "watt.server.wsd.schemaDomain");// default is Unique
        return !schemaDomainType.equalsIgnoreCase("Default");
    }

    public boolean isVersionSameOrAbove(Version checkVersion) {
        // Relies on the enum being declared oldest first.
        return getVersion().ordinal() >= checkVersion.ordinal();
    }

    public String[] getPolicyIds()
    {
        // Distinct ids in first-seen order from attachments with a non-zero message type; null
        // without a list, an empty array when none qualify.
        String[] policyIds = null;

        List<WSPolicyAttachment> policyAttachmentList = getPolicyAttachmentList();
        if (policyAttachmentList != null)
        {
            Set<String> policyIdSet = new LinkedHashSet<String>();

            for (WSPolicyAttachment policyAttachment : policyAttachmentList)
            {
                if (policyAttachment.getBindingOperationMessageType() != 0)
                {
                    policyIdSet.add(policyAttachment.getPolicyId());
                }
            }

            policyIds = policyIdSet.toArray(new String[0]);
        }

        return policyIds;
    }

    public void setPolicyIds(String[] policyIds)
    {
        // Replaces the whole list with one MESSAGE_TYPE_ALL attachment per id; null sets the list
        // to null, dropping every earlier attachment.
        List<WSPolicyAttachment> policyAttachmentList = null;
        if (policyIds != null)
        {
            policyAttachmentList = new LinkedList<WSPolicyAttachment>();
            for (String policyId: policyIds)
            {
                WSPolicyAttachment policyAttachment = new WSPolicyAttachment(policyId);
                policyAttachment.setBindingOperationMessageType(WSPolicyAttachment.MESSAGE_TYPE_ALL);
                policyAttachmentList.add(policyAttachment);
            }
        }
        setPolicyAttachmentList(policyAttachmentList);
    }

    /**
     * If we have more than 1 WSBinder objects (indicating more than 1 port in the
     * WSDL), then we need to ensure that all the portTypes within the WSD are same,
     * so that we have 1 portType in WSDL.
     */
    public void changePortTypeNames()
    {

        // Applies only to plain providers with compatibility mode off and at least two binders,
        // which then all share generatePortTypeName().
        if (isCompatibilityModeEnabled() == false &&
             getWSDType() == TYPE_PROVIDER && _binders.size() > 1)
        {

            String portTypeName = generatePortTypeName();
            for (WSBinder oneBinder: _binders)
            {
                oneBinder.setPortTypeName(portTypeName);
            }
        }

    }

    /**
     * Get the version on which this object is created on
     */
    public String getCreatedOnVersion() {
        String retval = "?";
        // Each version constant has a case here; a new constant without one yields a question
        // mark.
        switch (_version) {
            case _7_1_X:
                retval = "7.1";
                break;
            case _8_0:
                retval = "8.0";
                break;
            case _8_2:
                retval = "8.2";
                break;
            case _9_0:
                retval = "9.0";
                break;
            case _9_5:
                retval = "9.5";
                break;
            case _9_6:
                retval = "9.6";
                break;
            case _9_7:
                retval = "9.7";
                break;
            case _9_8:
                retval = "9.8";
                break;

        }
        return retval;
    }

    @Override
    public String getOriginURI()
    {
        return _originURI;
    }

    @Override
    public void setOriginURI (String originURI)
    {
        _originURI = originURI;
    }

    @Override
    public boolean isModifiable()
    {
        // Null counts as modifiable; any other stored text, such as false, does not.
        return _modifiable == null || _modifiable.equals("true");
    }

    @Override
    public void setModifiable(boolean modifiable)
    {
        _modifiable = Boolean.toString(modifiable);
    }

    /**
     * This looks inside the @param WSDLSource externalWSDLSources and writes it to the import file on the @param filePath diskpath
     */
    public static void storeWSDLSources(NSWSDescriptor wsd, WSDLSource[] wsdlSources, File filePath) throws Exception {

        // Writes each source's bytes to its file from getImportFile, replacing an existing file;
        // sources whose file falls outside filePath are skipped, and a null or empty array does
        // nothing.
        if (wsdlSources == null || wsdlSources.length == 0)        return;

        for (WSDLSource source : wsdlSources)
        {
            File file = getImportFile(wsd, filePath, source);

            if (file != null)
            {
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                byte[] bytes = source.getSource();
                FileUtil fileUtil = new FileUtil();
                fileUtil.writeFile(file, bytes);
            }
        }
    }

    /**
     * This looks inside the @param WSDLSource externalWSDLSources[wsdlSources] and reads it from the import file on the
     * @param filePath diskpath
     */
    public static void loadWSDLSources(NSWSDescriptor wsd, WSDLSource[] wsdlSources, File filePath) throws Exception {

        // Fills each source's bytes from its file when that file exists; other sources keep their
        // bytes.
        if (wsdlSources == null || wsdlSources.length == 0) return;

        for (WSDLSource source : wsdlSources)
        {

            File file = getImportFile(wsd, filePath, source);
            if (file != null && file.exists())
            {
                FileUtil fileUtil = new FileUtil();
                byte[] bytes = fileUtil.readFile(file);
                source.setSource(bytes);
            }
        }
    }

    private static File getImportFile(NSWSDescriptor wsd, File filePath, WSDLSource source) throws Exception {
        // The file name is the text after the last = of the location, e.g. a?wsdl=b.xsd gives
        // b.xsd; without one, a digest of the external WSDL URL is used, so all such sources share
        // a file. Names resolving outside filePath, like ../b.xsd, give null.
        String locationURI = source.getLocationURI(); //this is a relative path inside the WSDL
        String fileName = null;
        File file = null;

        // If there is a locationURI we get the file name from it
        if (locationURI != null && locationURI.lastIndexOf('=') != -1) {
            fileName = locationURI.substring(locationURI.lastIndexOf('=') + 1, locationURI.length());
        } else {
            fileName = WSDUtil.getMessageDigest(null, wsd.getExternalWSDLURL());
        }

        if (fileName != null) {
            file = new File(filePath, fileName); //fileName is the name of the imported file, located in filePath
            if (!isInsideFolder(filePath, file)) {
                file = null;
            }
        }
        return file;
    }

    private static boolean isInsideFolder(File folder, File file) throws IOException {
        // Compares canonical paths; appending the separator keeps a sibling folder sharing the
        // prefix, e.g. ns2 beside ns, from counting as inside. A null folder means the current
        // directory.
        String base = (folder == null ? new File("") : folder).getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /**
     * Helper method to reflect over the IData object and set externalWSDLSources string value as null
     *
     * @param values
     * the values holding externalWSDLSources
     */
    public static Values setWSDLSourceStringAsNull(Values values)
    {
        // Clears the source bytes in place for both the WSDLSource[] and IData[] forms and puts
        // the same array back; the returned Values is the argument itself.
        Values out = values;
        Object wsdlSourceImportObj = out.get("externalWSDLSources");
        if (wsdlSourceImportObj != null) {
            if (wsdlSourceImportObj instanceof WSDLSource[]) {
                WSDLSource[] wsdlSources = (WSDLSource[])wsdlSourceImportObj;
                for (WSDLSource source : wsdlSources) {
                    source.setSource(null);
                }
            }
            if (wsdlSourceImportObj instanceof IData[]) {
                IData[] iDataArr = (IData[])wsdlSourceImportObj;
                IDataCursor cur = null;
                for (IData data : iDataArr) {
                    cur = data.getCursor();
                    IDataUtil.put(cur, "source", null);
                    cur.destroy();
                }
            }
            out.put("externalWSDLSources", wsdlSourceImportObj);
        }
        return out;
    }

    public void setExternalServiceName(QName qName) {
        _externalServiceName = qName;
    }

    public QName getExternalServiceName() {
        return _externalServiceName;
    }

    public boolean isFilterLoginCredentials() {
        return _filterLoginCredentials;
    }

    public void setFilterLoginCredentials(boolean filterLoginCredentials) {
        this._filterLoginCredentials = filterLoginCredentials;
    }

    public void setOutboundCallbackServiceName(String outboundCallbackServiceName) {
        this._outboundCallbackServiceName = outboundCallbackServiceName;
    }

    public String getOutboundCallbackServiceName() {
        return _outboundCallbackServiceName;
    }

    public QName getServiceName()
    {
        // Compatibility mode names the service after the node, otherwise after the derived
        // WSDServiceName, both in the target namespace; the mode-change checks warn about exactly
        // this rename.
        if (isCompatibilityModeEnabled()) {
            return new QName(getTargetNamespace(), getNSName().getNodeName().toString());
        } else {
            // Get derived name
            WSDServiceName wsdsn = new WSDServiceName(this, false);
            return new QName(this.getTargetNamespace(), wsdsn.getNCName());
        }
    }

    public void setWarnings(Values[] warnings) {
        // Set by processWSDLGenerationResult only when generation reports warnings, so older
        // warnings remain otherwise.
        this.warnings = warnings;
    }

    public Values[] getWarnings() {
        return warnings;
    }
}
