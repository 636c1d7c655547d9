package com.wm.lang.ns;
import com.wm.data.IData;
import com.wm.lang.websvc.CompatibilityChangeStatus;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSDServiceName;
import com.wm.lang.websvc.WSHandler;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSPolicyAttachment;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.Name;
import com.wm.util.Values;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;
import javax.wsdl.Definition;
import javax.xml.namespace.QName;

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
    public static final NSType TYPE = NSType.create(TYPE_KEY);

	/**
	 * This is read once, when the class loads, from the system property watt.server.WSDL.debug,
	 * and defaults to false.
	 */
	private static boolean debug = Boolean.parseBoolean(System.getProperty("watt.server.WSDL.debug", "false"));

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
	
	public static String DEFAULT_SOAP_PROTOCOL = "SOAP 1.1 Protocol";

	private boolean _inbound;
	private boolean _wsi;
	/**
	 * Set from the namespace declarations in setNamespaces as either "SOAP 1.1 Protocol" or "SOAP
	 * 1.2 Protocol".
	 */
	private String _soapProtocol; //can be soap 1.1 or 1.2
	private String _targetNamespace;
	private String _externalWSDL;
	private WSDLSource[] _externalWSDLSources;
	private String _externalWSDLURL;
	private boolean _attachmentEnabled;
	private int 	_mtomThreshold;
        // Namespaces are stored as NamespaceDecl.
	private NamespaceDecl[] _nsdecls;
	private QName _definitionName;
	private String _originURI;
	private String _modifiable;
	Boolean _compatibilityModeEnabled;
	private Boolean _cm_compliant;
	private Boolean _cm_lax;
	private Boolean _cm_preserve;
	private Boolean _optimizeForBase64Binary;
	private IData _userDefinedURIReferencePrefixPairs;
	private boolean _gen_all_types;
	private boolean _reg_doc;
	private Boolean _headersInPipelineEnabled;
	private Boolean _validateSOAPResponse;
	private boolean _validateUsingXerces;
	private Boolean _rawArray;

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
         * This must be the newest constant in Version.
         */
        public static final Version CURRENT_VERSION = Version._9_8;
        private Version _version;

	private String _schemaDomain;
	private Definition _wsdlDefinition = null;
	private Definition _cachedWSDLDefinition = null;
	private String _wsdlURL;
	private HashMap<String, String> _namespaces;
	private Map<String, WSOperation> _operations;
	private Vector<WSBinder> _binders;
	private Vector<WSHandler> _handlers;
	private QName      _externalServiceName;
	
	private String addressingNamespaceURI;

	private boolean isAddressingVersionSubmission;
	private boolean isAddressingPolicyAttachedByUser;
	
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

	protected NSWSDescriptor(Namespace ns, NSPackage pkg, NSName nsName)
	{
		super(ns, pkg, nsName, TYPE);
		 // Only nodes created by name start as modifiable. Nodes built from IData or Values leave
		 // _modifiable to the superclass constructor.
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

	public static NSWSDescriptor create(Namespace namespace, Values values)
	{
		// A null Values yields null instead of a node; the IData overload below does the same.
		return values == null ? null : new NSWSDescriptor(namespace, values);
	}
	
	public static NSWSDescriptor create(Namespace namespace, IData anIData)
	{
		return anIData == null ? null : new NSWSDescriptor(namespace, anIData);
	}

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
         * _rawArray is a Boolean with no default in the code shown, so calling this before
         * setRawArray throws NullPointerException when unboxing. The same applies to the other
         * Boolean-backed getters.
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
        
        public boolean isOptimizeForBase64Binary() {
                return _optimizeForBase64Binary;
        }
        
        public void setOptimizeForBase64Binary ( boolean  optimizeForBase64Binary ) {
                _optimizeForBase64Binary = optimizeForBase64Binary;
        }
        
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
        
        public void setCompatibilityMode ( boolean  mode ) {
                _compatibilityModeEnabled = mode;
        }

       /** Checks if CM can be turned on/off. Returns null if the mode does not change or
	 *  if the change produces neither errors nor warnings. Otherwise returns a
	 *  CompatibilityChangeStatus holding the errors and warnings of the change.
	 *  */
	public CompatibilityChangeStatus validateCompatibilityMode (boolean newMode) {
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
		// Returns null both when the mode does not change and when a change produces no messages.
		// Callers must treat null as "nothing to report".
		return (retObj.hasErrors() || retObj.hasWarnings()) ? retObj : null;
	}
        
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
         * Collects the errors and warnings that result from enabling the compatibility mode.
         */
        private boolean validateCompatibilityModeEnabled(CompatibilityChangeStatus retObj) {
        	if (isInbound()) {
                        String warningMsg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(
                        				NSWebsvcExceptionBundle.WARNING_SERVICE_NAME_CHANGED);
                        // When enabling, the warning reads from the generated WSD service name to
                        // the node name. The disabling branch uses the opposite direction.
                        String to = getNSName().getNodeName().toString();
                        WSDServiceName wsdsn = new WSDServiceName ( this, false );
                        String from = wsdsn.getNCName();
                        
                        warningMsg = MessageFormat.format(warningMsg, from, to);

    			
                        retObj.addWarning(warningMsg);
        	}
        	// don't allow for WS-Policies
                checkForWSPolicies(retObj);
                	
             // The second argument is true for enabling and false for disabling.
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
        // The return value says whether no problems were recorded. Callers shown here ignore it
        // and read retObj instead.
        return (retObj.hasErrors() || retObj.hasWarnings()) ? false : true;
        }
	
	/**
	 * Collects the errors and warnings that result from disabling the compatibility mode.
	 */
	private boolean validateCompatibilityModeDisabled  (CompatibilityChangeStatus retObj) {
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
		// Passing null here, as for header parts below, means these checks run without a specific
		// operation.
		validateFaultParts(null, retObj);
		validateHeaderParts(null, retObj);

		// Called with throwNSException false, so problems are recorded in retObj and the catch is
		// not expected to run.
		try {
                    validateConsistentBinders (retObj, false);
                } catch (NSException ns) {
                    // throwNSException is false, so problems are added to retObj instead
                }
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
            List<String> retval = new ArrayList<String>();
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            this.validateCompatibilityModeEnabled(retObj);
            // retObj was created just above and is never null, so only the warnings check decides
            // the result. Errors are left out of this list.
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
            List<String> retval = new ArrayList<String>();
            CompatibilityChangeStatus retObj = new CompatibilityChangeStatus();
            this.validateCompatibilityModeDisabled(retObj);
            // Unlike the enabled variant, errors are listed first, followed by warnings.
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
		// The loop also visits the first binder, which always matches itself, so it adds no error.
		for (WSBinder oneBinder : _binders) {
            // Each binder whose use and style differ from the first binder adds its own error.
            // When throwNSException is true, the first one ends the method.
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
            // Port type names are only flagged here; after the loop they lead to a single warning
            // or a single error.
            if (!tempPortTypeName.equals(oneBinder.getPortTypeName())) {
            	isMultiplePortTypesWithDifferentNames = true;
            }
		}
		if (isMultiplePortTypesWithDifferentNames ) {	
			// WSD type 1 only gets a warning for differing port type names. Every other type
			// treats them as invalid.
			if (getWSDType() == 1) {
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

		// The result also reflects problems already in retObj from earlier checks, not only the
		// ones found here.
		return !(retObj.hasErrors() || retObj.hasWarnings());
    }
        
        
        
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

            // Throws NullPointerException if setNamespaces has not run and _nsdecls is unset. Each
            // entry has the form prefix:uri.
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
                // The SOAP protocol follows the last SOAP 1.1 or SOAP 1.2 URI in the array. If
                // neither URI appears, the protocol is left unchanged.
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
	 * Addressing counts as engaged whenever any addressing namespace URI has been set.
	 */
	public boolean isAddressingEngaged() {
	    return (addressingNamespaceURI != null);
	}
	
	public String getWSA_WSDL_NamespaceURI() {
            // For the non-submission version a fixed WSDL namespace is returned, whatever
            // addressingNamespaceURI holds.
            if( !isAddressingVersionSubmission ) {
                    return "http://www.w3.org/2006/05/addressing/wsdl";
            }
            return addressingNamespaceURI;
	}
        
	public String getWSA_NamespaceURI() {
            return addressingNamespaceURI;
	}
        
	public String getWSAM_NamespaceURI() {
            // This follows the same rule as the WSDL namespace: a fixed metadata namespace unless
            // the submission version is in use.
            if( !isAddressingVersionSubmission ) {
                    return "http://www.w3.org/2007/05/addressing/metadata";
            }
            return addressingNamespaceURI;
	}
	/**
	 * Returns true only for the four addressing namespaces listed below; null returns false.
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
		// The same message is used for every kind of mismatch, and checking stops at the first one
		// found.
		String msg = ResourceBundle.getBundle("com.wm.lang.websvc.resources.NSWebsvcExceptionBundle")
		.getString(NSWebsvcExceptionBundle.INVALID_MULTI_BINDER_OPERATIONS);
	    WSOperation[] baseOps, ops;
	    // Outbound descriptors skip this check and always pass.
	    if (!isInbound())
	    	return true;

	    // With fewer than two binders there is nothing to compare, so the check passes without
	    // reading any operations.
	    if (_binders == null || _binders.size() < 2) {
		    return true;
	    }

	    //compare the operations of each binder to those of the first binder
	    WSBinder baseBinder = (WSBinder)_binders.firstElement();
	    baseOps = baseBinder.getOperations();
	    // Starts at 1 because binder 0 is the base every other binder is compared with.
	    int rb = 1;

	    while (rb < _binders.size()) {
		    ops = ((WSBinder) _binders.elementAt(rb++)).getOperations();
		    // Binders with no operations on either side count as matching; a null and an empty
		    // array are treated alike.
		    if ((baseOps != null && baseOps.length != 0) ||
			    (ops != null && ops.length != 0)) {
			    // Exactly one side empty is a mismatch. After this check both arrays are known to
			    // be non-null and non-empty, so the length compare below cannot fail on null.
			    if (((baseOps == null || baseOps.length == 0) &&
				(ops != null && ops.length != 0)) ||
				(baseOps != null && baseOps.length != 0 &&
					(ops == null || ops.length == 0))) {
				retObj.addError(msg);
				return false;
			    }
			    if (baseOps.length != ops.length) {
				retObj.addError(msg);
				return false;
			    }
			    for (int i = 0; i < baseOps.length; i++) {
				    // rb was already incremented when ops was read, so rb - 1 is the binder being
				    // compared. Each base operation name must resolve on it; together with the
				    // equal length this makes the operation sets match by name.
				    if (_binders.elementAt(rb - 1).getOperation(baseOps[i].getOperationName()) == null) {
					    	retObj.addError(msg);
						return false;
				    }
			    }
		    }
	    }

	    return true;
    }
}
