package com.wm.lang.ns;

import com.wm.lang.websvc.BinderLookupInfo;
import com.wm.lang.websvc.CompatibilityChangeStatus;
import com.wm.lang.websvc.WSBinder;
import com.wm.lang.websvc.WSDServiceName;
import com.wm.lang.websvc.WSHandler;
import com.wm.lang.websvc.WSOperation;
import com.wm.lang.websvc.WSPolicyAttachment;
import com.wm.lang.websvc.resources.NSWebsvcExceptionBundle;
import com.wm.lang.wsdl.JavaxWSDLUtils;
import com.wm.lang.wsdl.MEPType;
import com.wm.lang.wsdl.WSDLSource;
import com.wm.lang.wsdl.WSDUtil;
import com.wm.lang.xml.NamespaceDecl;
import com.wm.util.Config;
import com.wm.util.Name;
import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.wsdl.Binding;
import javax.wsdl.BindingInput;
import javax.wsdl.BindingOperation;
import javax.wsdl.BindingOutput;
import javax.wsdl.Definition;
import javax.wsdl.Fault;
import javax.wsdl.Message;
import javax.wsdl.Operation;
import javax.wsdl.Part;
import javax.wsdl.PortType;
import javax.wsdl.extensions.ExtensibilityElement;
import javax.wsdl.extensions.soap.SOAPHeader;
import javax.xml.namespace.QName;

/**
 * Web service descriptor node. Holds the WSDL-derived information for the wsd element.
 */

public class NSWSDescriptor extends NSNode
    implements Modifiable, HasOriginURI
{
      public static String   DEFAULT_SOAP_PROTOCOL = "SOAP 1.1 Protocol"; // NOI18N
      
      private boolean _inbound;
      private String _soapProtocol;
      private String _targetNamespace;
      private String _externalWSDL;
      private WSDLSource[] _externalWSDLSources;
      private String _externalWSDLURL;
      private boolean _attachmentEnabled;
      private int _mtomThreshold;
      private NamespaceDecl[] _nsdecls;
      private String _wsdlURL;
      private Map<String,WSOperation> _operations;
      private Vector<WSBinder> _binders;       
      	
 	  private List<WSPolicyAttachment>  _policyAttachmentList; 
        
      
        /**
         * validate WSDL wrt faultparts using type
         */
        public boolean  validateFaultParts(Definition defn, CompatibilityChangeStatus retObj){

            // Descriptors of WSD type 1 are not checked and always count as valid.
            if(getWSDType()==1)
               return true;
        	// The server property decides whether a part declared by type is reported as a warning
        	// or as an error. Either way the method returns false.
        	boolean addWarningNotError = Boolean.parseBoolean(Config.getProperty("false","watt.server.SOAP.warnOnPartValidation"));
        	boolean partsValidated = true;
        	
        	// With no definition supplied, one is generated. If generation fails, the exception is
        	// dropped and validation passes.
        	if(defn == null) {
        		try{
	        		defn = generateWSDLDefinition();
        		}catch (Exception e) {
        		}
        	}
        	if(defn==null) return partsValidated;
        	
        	Map bindings = (Map)defn.getAllBindings();
        	if (bindings == null) return partsValidated;
        	else if (bindings.isEmpty()) return partsValidated;
        	Iterator bindingIT = bindings.values().iterator();
        	while(bindingIT.hasNext()){        		
        		Binding binding = (Binding)bindingIT.next();
        		PortType portType = binding.getPortType();
         		// The port type and message are resolved again through the definition that
         		// contains them, because the binding's reference may point into an imported
         		// definition.
         		portType = JavaxWSDLUtils.getPortTypeFromContainingDefinition(portType.getQName(),  defn);
        		List operations = portType.getOperations();
        		if ( operations == null ) continue;
        		Iterator operationIT = operations.iterator();
        		while (operationIT.hasNext()){
        			Operation operation = (Operation) operationIT.next();
        			Map faults =(Map)  operation.getFaults ();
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
					    String msg =                         ResourceBundle.getBundle(
						        "com.wm.lang.websvc.resources.NSWebsvcExceptionBundle").getString(NSWebsvcExceptionBundle.INVALID_PART_USING_TYPE_WARNING);

    						Part part = (Part) partIT.next();
    						if(part==null) continue;
    						QName qn = part.getTypeName();
    						if (qn == null) continue;
    						// Fills the part name and type QName into the bundle message, as in
    						// "{0}" to the part name and "{1}" to the type.
    						msg = MessageFormat.format(msg,part.getName() , qn.toString() );
    						
    	    				// A status created here is local to this method, so a caller who
    	    				// passes null gets no messages back, only the boolean result.
    	    				if(retObj == null) retObj = new CompatibilityChangeStatus();
    	    				
    	    				if (addWarningNotError)
    	    				   retObj.addWarning(msg);
    	    				else
    	    					retObj.addError(msg);
    	    				
    	    				// Every part with a type name is reported. Parts that use an element
    	    				// have a null type name and are skipped above.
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
            if(getWSDType()==1)
                return true;
        	boolean partsValidated = true;
        	
        	if(defn == null) {
        		try{
	        		defn = generateWSDLDefinition();
        		}catch (Exception e) {
        		}
        	}
        	if(defn==null) return partsValidated;
        	
        	Map bindings = (Map)defn.getAllBindings();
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
         * Only soap:header elements that name both a message and a part are checked. Anything else
         * counts as valid.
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
        	// A header missing its message or part is not reported here.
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

	private void checkForJAXRPCHandlers( CompatibilityChangeStatus retObj ) {
	 
	    // Collects names of handlers whose class is neither of the two listed classes, separated
	    // by "; ". For example, handlers h1 and h2 give "h1; h2".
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

		// A status created here stays local to this method, so the warning is lost unless the
		// caller passes one in.
		if( null == retObj ) {
		    retObj = new CompatibilityChangeStatus();
		}

		String warningMessage = ResourceBundle.getBundle( NSWebsvcExceptionBundle.class.getName() )
			.getString(NSWebsvcExceptionBundle.WARNING_JAX_RPC_HANDLERS_PRESENT );
		
		warningMessage = MessageFormat.format( warningMessage , handlerNames.toString() );

		retObj.addWarning( warningMessage );			
	    }

	}

        
      private void checkForSecurityHandler(CompatibilityChangeStatus retObj){
    	WSHandler[] handlers = null;
    	boolean foundSecurityHandler = false;
    	handlers = getHandlers();
    	if(handlers!=null && handlers.length>0){
    		for(WSHandler handler: handlers){
    			// Stops at the first handler of this class, so there is at most one warning
    			// whatever the number of such handlers.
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
	 * Inbound descriptors warn about in-only and robust-in-only operations, with a different
	 * message depending on compatMode. Outbound descriptors warn about in-only operations only.
	 * retObj is used without a null check here, so callers must pass a non-null status.
	 */
	private void checkForMEP(CompatibilityChangeStatus retObj, boolean compatMode) {
		String msg;
		WSOperation[] operations = this.getOperations();
		if (operations != null) {
			String[] tmpOps = new String[operations.length];
			String[] robustOps = new String[operations.length];
			int ctrInOnly = 0;
			int ctrRobust = 0;
			// One operation can land in only one of the two arrays, since it has a single MEP
			// type. Each counter is both the fill index and the number of names collected.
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
	 * Joins names up to the first null slot, so a partly filled array sized to the full operation
	 * count works as input. For example, {"a", "b", null} gives "a, b". An empty array throws at
	 * source[0], so callers only pass arrays they have put at least one name into.
	 */
	private String combineNamesCommaDelim(String[] source) {
		
		if(source.length == 1 ) return source[0];		
		
		StringBuffer sb = new StringBuffer();
		sb.append(source[0]);
		int ctr = 0;
		// The first element is already appended, so the counter only skips it once. After that, a
		// null entry ends the list.
		for(String s:source){
			if(ctr==0)ctr++;
			else if(s==null) break;
			else
				sb.append(", ").append(s);
		}		
		
		
		return sb.toString();
	}

	private boolean checkForXOPObject() {
		WSOperation[] operations = getOperations();

		// Throws if _operations was never set, since getOperations reads its size.
		for (WSOperation operation : operations) {
			if (operation.isXOPObjectPresent()) {
				return true;
			}
		}
		return false;
	}
	
	private CompatibilityChangeStatus checkForWSPolicies(CompatibilityChangeStatus retObj) {
		String[] wsPoliciesIds = getPolicyIds();
		// A status is created only when there are policy IDs, and it is returned so the caller can
		// use a newly created one.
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
      
        private void setNamespaces(HashMap<String, String> ns){
        	if (ns == null) return;
        	// Replaces any earlier declarations. Each map key becomes the local name (the prefix)
        	// and each value becomes the URI. A null map leaves the current declarations
        	// unchanged.
        	_nsdecls = new NamespaceDecl[ns.size()];
        	Iterator<String> iter = ns.keySet().iterator();
        	int i=0;
        	String key = null;
        	while(iter.hasNext()){
        		key = (String)iter.next();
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
        	// Falls back to the SOAP 1.1 default when no protocol was set.
        	return _soapProtocol != null ? _soapProtocol : DEFAULT_SOAP_PROTOCOL;
        }
        
        public void setSOAPProtocol(String soapProtocol) {
        	// Only the two exact protocol strings are accepted. Anything else throws, and a null
        	// argument throws a NullPointerException before the check.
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
         
        public void updateNamespaceDecl(String prefix, String uri) {
        	// Changes only the first declaration whose prefix matches. An unknown prefix changes
        	// nothing, and _nsdecls must already be set.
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
        
        public String getWSDLURL() {
            return _wsdlURL;
        }
        
        public String getExternalWSDL() {
        	// The base source among the external WSDL sources takes priority. The stored text is
        	// returned only when there is no such source.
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
         	// The iterator works directly on the live Vector, so removing through it changes this
         	// descriptor's binders.
         	return _binders.listIterator();
         }
        
         
         /**
         * Adds a Binder to this wsd object
         *
         * @param binder the binder to be added
         */
        public boolean addBinder(WSBinder binder) {
        	// Binder names must be unique. A duplicate name returns false and leaves the list and
        	// the binder's WSD reference unchanged.
        	Enumeration<WSBinder> binders = _binders.elements();
            while( binders.hasMoreElements()) {
            	WSBinder existingBinder = binders.nextElement();
            	if (binder.getBinderName().equals(existingBinder.getBinderName())) {
            		return false;
            	}
            }
            // The binder is linked back to this descriptor only once it is accepted.
            binder.setWSD(this);
        	return _binders.add(binder);
        }
        
        /**
         * Remove a Binder from this wsd object
         *
         * @param binder the binder to be removed
         */
        public boolean removeBinder(WSBinder binder) {
        	return _binders.remove(binder);
        }
   
        /**
         * Adds an operation to each binder of this wsd object
         *
         * @param operation the operation to be added 
         */
        public void addOperation(WSOperation operation) {
        	// Does nothing when there are no binders, so the operation never reaches the map.
        	// Operations are registered only through a binder.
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
        	if (operation == null || _binders == null || _binders.size() < 1) return;
        	Enumeration<WSBinder> binderList = _binders.elements();
            while( binderList.hasMoreElements()) {
            	WSBinder wsb = binderList.nextElement();
            	wsb.removeOperation(operation);
            }
            // The map entry is removed even when no binder held the operation. The early return
            // above skips the map entirely when there are no binders.
            _operations.remove(operation.getOperationName());
        }
        
        /**
         * Adds an operation to the specified binder of this wsd object
         *
         * @param operation the operation to be added 
         */
        public void addOperation(WSBinder binder, WSOperation operation, String soapAction) {
        	if (binder == null || operation == null) return;
        	binder.addOperation(operation, soapAction);
        	// The map is keyed by operation name, so adding a second operation with the same name
        	// replaces the earlier map entry.
        	_operations.put(operation.getOperationName(), operation);        	
        }
      
        /**
         * Removes the operation from the specified binder of this wsd object
         *
         * @param operation the operation to be removed 
         */
        public boolean removeOperation(WSBinder binder, WSOperation operation, String soapAction) {
        	if (binder == null || operation == null) return false;
        	binder.removeOperation(operation, soapAction);    	
        	// With no explicit action, the binder's default action for this operation is used to
        	// look for any remaining reference.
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
        	if (_binders == null) return null;
        	Enumeration<WSBinder> binders = _binders.elements();
        	while( binders.hasMoreElements()) {
        		WSBinder binder = binders.nextElement();
           		WSOperation op = binder.findOperation(soapAction);
           		// With a protocol given, a binder of another protocol is skipped even if it knows
           		// the action. With a null protocol, the first binder in list order that knows the
           		// action wins.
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
        	// Lookup order: port name from the service name, then action plus protocol, then first
        	// body element. Each step runs only if the one before found nothing, so a port match
        	// wins even if the action would point elsewhere.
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
        	// Succeeds only when exactly one binder of the given protocol recognises the element.
        	// Two or more matches give null, so an ambiguous element never picks a binder.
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
        	if (_binders == null) return null;
        	WSBinder retval = null;
        	Enumeration<WSBinder> binders = _binders.elements();
        	while( binders.hasMoreElements()) {
        		WSBinder binder = binders.nextElement();
           		WSOperation op = binder.findOperation(soapAction);
                // Same selection rule as findOperation, but this returns the binder instead of the
                // operation.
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
        	// Returns a new array in map iteration order. Changing the array does not change the
        	// map.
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
}
