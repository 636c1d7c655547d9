/*
 * Models one named part of a web service descriptor and resolves it to the NSRecord that describes
 * its content. The record can come from one of four owner modes: a document type, a service
 * signature's input, a service signature's output, or an external schema. setDocType, setNSRecord
 * and setSchema each switch the owner mode and clear the fields that belong to the other modes.
 * getNSRecord turns the owner into a renamed NSRecord and caches the record for signature owners;
 * setValues and setFromData drop that cache after restoring state. getMissingDocumentName follows
 * the same owner to report the first referenced name that the namespace cannot resolve.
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
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordRef;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSSignature;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.Namespace;
import com.wm.util.QName;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.wsdl.Definition;
import javax.wsdl.WSDLElement;
import javax.wsdl.WSDLException;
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

/**
 * Subclasses pass one of the WS_* constants to the constructor, and getElementType returns it
 * unchanged.
 */
public abstract class WSElement implements ValuesCodable, IDataPortable
{
    /*--- Private fields --------------------------------------------------*/
    private String    _name;
    private String    _docType;
    private Namespace _namespace;
    /**
     * Name of the namespace node that supplies the record; _nsOwnerType, which holds one of the
     * TYPE_* constants, says how that node is read.
     */
    private String    _nsOwnerName;
    private int       _nsOwnerType;
    private int       _elementType;
    /**
     * Only setSchema fills these two fields, and every other owner-mode setter nulls them.
     */
    private String    _schemaURL;
    private String    _schemaElement;
    private String    _action;

    /*--- wso constants ---------------------------------------------------*/
    public static final String KEY_WSO_ELEMENT_NAME = "name";
    public static final String KEY_WSO_ELEMENT_DOCTYPE = "docType";
    public static final String KEY_WSO_ELEMENT_NSOWNER = "nsOwner";
    public static final String KEY_WSO_ELEMENT_NSOWNER_TYPE = "nsOwnerType";
    public static final String KEY_WSO_ELEMENT_SCHEMA_URL = "schemaURL";
    public static final String KEY_WSO_ELEMENT_SCHEMA_ELEMENT = "schemaElement";
    public static final String KEY_WSO_ELEMENT_ADDED_BY_CLIENT = "addedByClient";
    public static final String KEY_WSO_ELEMENT_ACTION = "action";
    public static final String KEY_WSO_ELEMENT_ADDR_ACTION = "addressingAction";
    
    /**
     * Element kinds stored in _elementType.
     */
    public static final int WS_ELEMENT = 0;
    public static final int WS_BINDER = 1;
    public static final int WS_BODY = 2;
    public static final int WS_FAULT = 3;
    public static final int WS_HEADER = 4;
    public static final int WS_MSG = 5;
    public static final int WS_REQ_MSG = 6;
    public static final int WS_RESP_MSG = 7;
    
    /**
     * Owner modes stored in _nsOwnerType; getNSRecord switches on these values.
     */
    public static final int TYPE_EXTERNAL_SCHEMA = 0;
    public static final int TYPE_SERVICE_SIGNATURE_IN = 1;
    public static final int TYPE_SERVICE_SIGNATURE_OUT = 2;
    public static final int TYPE_DOCUMENT_TYPE = 3;
    
    /**
     * Only a true value lets getNSRecordToMergeWSDL return a record; the flag is saved and
     * restored with the rest of the state.
     */
    private boolean _addedByClient = false;
    
    /**
     * Name and owner start as null, and _nsOwnerType starts at 0, which is TYPE_EXTERNAL_SCHEMA.
     */
    protected WSElement( Namespace ns, int type )
    {
        this._namespace = ns;
        this._elementType = type;
    }
    
    public String getName() { return _name; }
    public Namespace getNamespace() { return _namespace; }
    public void setName( String name ) { this._name = name; }
    
    // Returns the record only for elements added by the client; used when merging a WSDL.
    public NSRecord getNSRecordToMergeWSDL()
    {
        if (!_addedByClient)
        	return null;
        return getNSRecord();
        
    }
    
    // Returns the NSRecord associated with this element
    public NSRecord getNSRecord()
    {
    	return getNSRecord(false);
    }
    
    // The boolean argument forces a rebuild of a cached signature record.
    public NSRecord getNSRecord(boolean generateNewRecord)
    {
    	
        // This empty record in the element's namespace is what comes back when no owner resolves,
        // as in external schema mode; it carries only the local name.
        NSRecord nsr = new NSRecord( _namespace );
        NSNode node = null;
        NSSignature sig = null;
        String xmlns = "";
        // A null name is treated as empty. "{urn:a}Foo" splits into xmlns "urn:a" and "Foo", and
        // substring(1, ...) assumes the leading brace. "tns:Foo" splits at the last colon into
        // "tns" and "Foo".
        String elementname = _name != null ? _name : "";
        
        int indx = elementname.lastIndexOf("}");
        if ( indx > -1 )
        {
            // remove brackets
            xmlns = elementname.substring( 1, indx );
            elementname = elementname.substring( indx + 1 );
        }
        else 
        {
            indx = elementname.lastIndexOf(":");
            if ( indx > -1 ) 
            {
                xmlns = elementname.substring(0, indx);
                elementname = elementname.substring( indx + 1 );
            }
        }
        
        // A prefix of the literal text "null" counts as no namespace.
        if ( xmlns.equals("null"))
        {
        	xmlns = "";
        }
        
        // A blank or null owner name skips the lookup, so node stays null and every case below
        // falls through to the empty record.
        if ( _nsOwnerName != null && !_nsOwnerName.trim().equals("") ) 
        {
            node = _namespace.getNode( NSName.create( _nsOwnerName ) );
        }
        
        // What kind of NSNode is this?
        switch ( _nsOwnerType )
        {
            case TYPE_SERVICE_SIGNATURE_IN :
                // The record is built on the first call or when the caller forces a rebuild. Later
                // calls return the cached record as stored, and that record already carries the
                // name set when it was built. If the owner is not a service with a signature,
                // nothing is cached and the next call tries again.
                if (generateNewRecord || _signatureNSRecord == null) {
                	
                	if (node != null && node instanceof NSService) {
                		sig = ((NSService)node).getSignature();
                	}

                	if (sig != null) 
                    {
                		// The cast holds because sig is only non-null when node is an NSService.
                		NSService temp = (NSService)node;

                        node = sig.getInput();
                        if (node != null && node instanceof NSRecordRef) 
                        {
                            // For a reference, the element takes the node name of the referenced
                            // document rather than its own name.
                            nsr = ((NSRecordRef)node).getNSRecord();
                            elementname = ((NSRecordRef)node).getTargetName().getNodeName().toString();
                        } 
                        else if (node != null)
                        {
                            nsr = ((NSRecord)node);
                            if (nsr.getName() != null)
                                elementname = nsr.getName();
                        }
                        nsr = (NSRecord)nsr.clone();
                        
                        String srvType = temp.getServiceType().getType();
         
                      
                        // Only adapter services are trimmed: an input named "insertRowsInput"
                        // yields the element name "insertRows".
                        if (srvType.equals("AdapterService") && (elementname.endsWith("Input") )) {
                        	
                        	// If the name of an adapter service signature ends with "Input",
                        	//  remove it from the request record name
                        	elementname = elementname.substring(0, elementname.lastIndexOf("Input"));
                         	
                         }
                        
                        //store the generated record
                        _signatureNSRecord  = nsr;
                        
                    }
                }
                else {//reuse the generated record
                	return _signatureNSRecord;
                }
                break;
            case TYPE_SERVICE_SIGNATURE_OUT :
                if (generateNewRecord || _signatureNSRecord == null) {
                	
                	if ( node != null && node instanceof NSService ) 
                		sig = ((NSService)node).getSignature();

                	if ( sig != null ) 
                    {
                		NSService temp = (NSService)node;

                		// The output side mirrors the input side, but this branch checks the
                		// record type before casting.
                		node = sig.getOutput();

                        if ( node != null && node instanceof NSRecordRef ) 
                        {
                            nsr = ((NSRecordRef)node).getNSRecord();
                            elementname = ((NSRecordRef)node).getTargetName().getNodeName().toString();
                        } 
                        else if ( node != null && node instanceof NSRecord )
                        {
                            nsr = (NSRecord)node;
                            if (nsr.getName() != null)
                                elementname = nsr.getName();
                        }
                        nsr = (NSRecord)nsr.clone();
                       
                        // When the output record is named after the service,
                        //  use '<servicename>Response' as the element name.
                        if ( elementname.equals(temp.getNSName().getNodeName().toString()) )
                        {
                        	
                            if ( !elementname.endsWith("Response") )
                            {
                                elementname = elementname + "Response";
                                
                            }
                            
                            
                        }
                        
                        String srvType = temp.getServiceType().getType();
                        
                        // Adapter services: replace an "Output" suffix with a single "Response" suffix
                        
                        if (srvType.equals("AdapterService")) {
                        	
                        	// For example, "selectOutput" becomes "select" and then
                        	// "selectResponse", while "selectResponse" passes through unchanged.
                        	if (elementname.endsWith("Output") ) {
                        		 
                            	 elementname = elementname.substring(0, elementname.lastIndexOf("Output"));
                             	
                             }
                        	
                        	if (!elementname.endsWith("Response") )
                        		elementname = elementname + "Response";
                        }
                        
                       //store the generated record
                        _signatureNSRecord  = nsr;
                        
                    }
                }
                else {
                	 // Reuse the record generated. 
                	 return _signatureNSRecord;
                }
                break;

            case TYPE_DOCUMENT_TYPE :
                // With no owner node, the name is resolved from the parsed namespace and local
                // name. A hit is recorded through setDocType, which also makes it the owner name,
                // so later calls find the node directly.
                if ( node == null ) 
                {
                    String dType = NSWSDescriptor.resolveNSRecordname( QName.create( xmlns, elementname ) );
                    node = _namespace.getNode( NSName.create( dType ) );
                    if (node != null) 
                    {
                        setDocType(dType);
                    }
                }

                // A reference is followed to its target record and takes the target's node name.
                if ( node != null && node instanceof NSRecordRef ) 
                {
                    elementname = ((NSRecordRef)node).getTargetName().getNodeName().toString();
                    node = (NSNode)((NSRecordRef)node).getNSRecord();
                }

                if ( node != null && node instanceof NSRecord ) 
                {
                    nsr = (NSRecord)node; 
                    nsr = (NSRecord)nsr.clone();
                    // A record's own name, when set, overrides any name picked up from a
                    // reference.
                    if (nsr.getName() != null)
                        elementname = nsr.getName();
                }
                break;
            
            case TYPE_EXTERNAL_SCHEMA:
            default:
                break;
        }
        
        // Each path that does not return the cached record ends here, so the result always carries
        // the computed element name.
        nsr.setName(elementname);
        return nsr;
    }

    public void setSchemaType(String schemaURL, String schemaElement)
    {
        // The base class rejects schema typing; setSchema is the protected path that actually
        // switches to external schema mode.
        throw new UnsupportedOperationException("WSElement.setSchemaType");
    }
    
    protected void setSchema(String schemaURL, String schemaElement)
    {
        // Both arguments must be non-null, otherwise nothing changes. Switching to external schema
        // clears the owner name and the docType.
        if (schemaURL != null && schemaElement != null)
        {
            this._nsOwnerType = TYPE_EXTERNAL_SCHEMA;
            this._schemaURL = schemaURL;
            this._schemaElement = schemaElement;
            this._nsOwnerName = null;
            this._docType = null;
        }
    }
    
    public String getSchemaURL()
    {
        return this._schemaURL;
    }

    public String getSchemaElement()
    {
        return this._schemaElement;
    }
    
    public void setNSRecord(String nsOwnerName, int nsOwnerType)
    {
        // Only signature modes are taken here, since document types go through setDocType and
        // schemas through setSchema. A null name or either of those two modes leaves the state
        // untouched.
        if ( nsOwnerName != null && nsOwnerType != TYPE_EXTERNAL_SCHEMA && nsOwnerType != TYPE_DOCUMENT_TYPE)
        {
            this._nsOwnerName = nsOwnerName;
            this._nsOwnerType = nsOwnerType;
            this._docType = null;
            this._schemaURL = null;
            this._schemaElement = null;
        }
    }
    
    public String getDocType()
    {
        // An explicit _docType wins; otherwise the owner name stands in, but only in document-type
        // mode.
        if ( _docType != null ) { return _docType; }
        if ( _nsOwnerType == TYPE_DOCUMENT_TYPE ) { return _nsOwnerName; }
        return null;
    }
    
    public void setDocType(String docType)
    {
        // The doc type also becomes the owner name, so getNSRecord looks it up without resolving a
        // QName. A null value still switches to document mode, with no owner.
        _docType = docType;
        _nsOwnerName = docType;
        _nsOwnerType = TYPE_DOCUMENT_TYPE;
        _schemaURL = null;
        _schemaElement = null;
    }
       
    /*--- ValuesCodable methods -------------------------------------------*/
    public Values getValues()
    {
        // Owner type and client flag are boxed, so they travel as Integer and Boolean objects.
        Object[][] o =
        {
            { KEY_WSO_ELEMENT_NAME, _name },
            { KEY_WSO_ELEMENT_DOCTYPE, _docType},
            { KEY_WSO_ELEMENT_NSOWNER, _nsOwnerName },
            { KEY_WSO_ELEMENT_NSOWNER_TYPE, new Integer(_nsOwnerType) },
            { KEY_WSO_ELEMENT_SCHEMA_URL, _schemaURL },
            { KEY_WSO_ELEMENT_SCHEMA_ELEMENT, _schemaElement },
            { KEY_WSO_ELEMENT_ADDED_BY_CLIENT, new Boolean(_addedByClient) },
            {KEY_WSO_ELEMENT_ACTION, _action}
        };
        return new Values( o );
    }
    
    public void setValues(Values values)
    {
        // Null input leaves every field, the cached record included, as it was.
        if ( values == null ) return;
        _name = values.getString( KEY_WSO_ELEMENT_NAME );
        _docType = values.getString( KEY_WSO_ELEMENT_DOCTYPE );
        _nsOwnerName = values.getString( KEY_WSO_ELEMENT_NSOWNER );
        _nsOwnerType = values.getInt( KEY_WSO_ELEMENT_NSOWNER_TYPE );
        _schemaURL = values.getString( KEY_WSO_ELEMENT_SCHEMA_URL );
        _schemaElement = values.getString( KEY_WSO_ELEMENT_SCHEMA_ELEMENT );
        _addedByClient = values.getBoolean(KEY_WSO_ELEMENT_ADDED_BY_CLIENT);
        _action= values.getString(KEY_WSO_ELEMENT_ACTION);
        // The cached signature record belongs to the previous owner, so it is dropped and the next
        // getNSRecord rebuilds it.
        _signatureNSRecord = null;
    }
    
    /*--- IDataPortable methods -------------------------------------------*/
    public IData getAsData()
    {
        Object[][] o =
        {
            { KEY_WSO_ELEMENT_NAME, _name },
            { KEY_WSO_ELEMENT_DOCTYPE, _docType},
            { KEY_WSO_ELEMENT_NSOWNER, _nsOwnerName },
            { KEY_WSO_ELEMENT_NSOWNER_TYPE, new Integer(_nsOwnerType) },
            { KEY_WSO_ELEMENT_SCHEMA_URL, _schemaURL },
            { KEY_WSO_ELEMENT_SCHEMA_ELEMENT, _schemaElement },
            { KEY_WSO_ELEMENT_ADDED_BY_CLIENT, new Boolean(_addedByClient) },
            { KEY_WSO_ELEMENT_ACTION, _action}
        };
        return IDataFactory.create( o );
    }
    
    public void setFromData(IData values)
    {
        if ( values == null ) { return; }
        IDataCursor ic = values.getCursor();
        _name = IDataUtil.getString( ic, KEY_WSO_ELEMENT_NAME );
        _docType = IDataUtil.getString( ic, KEY_WSO_ELEMENT_DOCTYPE );
        _nsOwnerName = IDataUtil.getString( ic, KEY_WSO_ELEMENT_NSOWNER );
        // A missing owner type defaults to TYPE_DOCUMENT_TYPE here, unlike a freshly built
        // element, which starts in external schema mode.
        _nsOwnerType = IDataUtil.getInt( ic, KEY_WSO_ELEMENT_NSOWNER_TYPE, TYPE_DOCUMENT_TYPE );
        _schemaURL = IDataUtil.getString( ic, KEY_WSO_ELEMENT_SCHEMA_URL );
        _schemaElement = IDataUtil.getString( ic, KEY_WSO_ELEMENT_SCHEMA_ELEMENT );
        _addedByClient = IDataUtil.getBoolean(ic,KEY_WSO_ELEMENT_ADDED_BY_CLIENT);
        _action = IDataUtil.getString(ic, KEY_WSO_ELEMENT_ACTION);
        _signatureNSRecord = null; 
    }


    public void toDefinition( Definition definition, WSDLElement parent, WSDLElement bindingparent, NSWSDescriptor wsd, WSContext wsdc )
    throws WSDLException, ServerException
    {
        // The base class has no WSDL form of its own and rejects the call.
        throw new UnsupportedOperationException( "WSElement.toDefinition" );
    }
    
    /*--- Protected methods -----------------------------------------------*/
    protected Object[] findExtensibilityElement( List extelements, String type )
    {
        // The type name is matched without regard to case, and each SOAP 1.1 or 1.2 element of
        // that kind is wrapped. For example, "soapbody" over [SOAPBody, SOAPOperation] yields one
        // WSSOAPBody. An unknown type name yields an empty array.
        Vector objs = new Vector();
        
        for (int e=0; e < extelements.size(); e++)
        {
            Object obj = extelements.get(e);
            if ( type.equalsIgnoreCase("SOAPAddress")   && (obj instanceof SOAPAddress   || obj instanceof SOAP12Address) )
            {
                objs.add( new WSSOAPAddress(obj) );
            }
            if ( type.equalsIgnoreCase("SOAPBinding")   && (obj instanceof SOAPBinding   || obj instanceof SOAP12Binding) )
            {
                objs.add( new WSSOAPBinding(obj) );
            }
            if ( type.equalsIgnoreCase("SOAPOperation") && (obj instanceof SOAPOperation || obj instanceof SOAP12Operation) )
            {
                objs.add( new WSSOAPOperation(obj) );
            }
            if ( type.equalsIgnoreCase("SOAPBody")      && (obj instanceof SOAPBody      || obj instanceof SOAP12Body) )
            {
                objs.add( new WSSOAPBody(obj) );
            }
            if ( type.equalsIgnoreCase("SOAPHeader")    && (obj instanceof SOAPHeader    || obj instanceof SOAP12Header) )
            {
                objs.add( new WSSOAPHeader(obj) );
            }
            if ( type.equalsIgnoreCase("SOAPFault")     && (obj instanceof SOAPFault     || obj instanceof SOAP12Fault) )
            {
                objs.add( new WSSOAPFault(obj) );
            }
        }
        return objs.toArray( new Object[] {} );
    }
    private boolean isExpanded = false;
    public boolean isExpanded() {
    	return isExpanded;
    }
    public void setExpanded(boolean isExpanded) {
    	this.isExpanded = isExpanded;
    }
    
    /**
     * Record built by getNSRecord for signature owners; only setValues and setFromData reset it.
     */
    private NSRecord _signatureNSRecord;
    
    /**
     * Returns the first owner or referenced document name that the namespace cannot resolve, or
     * null when all resolve or the owner name is blank. The checks run in order: the owner node,
     * then a service's specification, then the signature record and its nested references.
     */
    public String getMissingDocumentName()
    {
    	String retval = null;
        String nsOwnerName = get_nsOwnerName();
        Namespace namespace = getNamespace();
        
        if ( nsOwnerName != null && !nsOwnerName.trim().equals("") ) 
        {
            
        	NSName nsName = NSName.create( nsOwnerName );
        	
            NSNode node = namespace.getNode( nsName );
            
            if (node == null)
            {
            	retval = nsName.toString();
            }
            else if (node instanceof NSRecord)
            {
                retval = recursiveCheckForMissingOwnerInRecord(namespace, (NSRecord)node,new ArrayList<NSField>());
            } 
            else if (node instanceof NSService)
            {
            	NSService svc = (NSService) node;
            	NSName spec = svc.getSpecification();
            	// A missing specification is reported before the signature is examined.
            	if (spec != null && namespace.getNode(spec) == null)
            	{
            		retval = spec.toString();
            	}
            	else
            	{
            		NSSignature sig = svc.getSignature();
            		NSRecord rec = null;
            		if (sig != null)
		            {
		                // Any owner mode other than TYPE_SERVICE_SIGNATURE_IN reads the output
		                // record.
		                if (_nsOwnerType == TYPE_SERVICE_SIGNATURE_IN)
		                {
		                	rec = sig.getInput();
		                }
		                else
		                {
		                	rec = sig.getOutput();
		                }
		                
		                if (rec instanceof NSRecordRef)
		                {
		                	NSRecordRef ref = (NSRecordRef) rec;
		                	// An unresolved reference target is reported directly; a resolved one
		                	// has its fields scanned like a plain record.
		                	if (!ref.targetReallyExistsInNamespace())
		                	{
		                		retval = ref.getTargetName().toString();
		                	}
		                	else
		                	{
		                		retval = recursiveCheckForMissingOwnerInRecord(namespace, rec,new ArrayList<NSField>());
		                	}
		                }
		                else
		                {
		                	retval = recursiveCheckForMissingOwnerInRecord(namespace, rec,new ArrayList<NSField>() );
		                }
		                
		            }
            	}
            }
            
        }
        return retval;
    }
    
    /**
     * Searches depth first and returns the first unresolvable reference target. Fields already
     * entered are kept in visitedRecords, shared across the whole recursion, so a field reached a
     * second time is skipped and a self-referencing structure ends. A null record gives null.
     */
    protected String recursiveCheckForMissingOwnerInRecord(Namespace namespace, NSRecord record,List<NSField> visitedRecords)
    {
    	
    	NSName nsName = null;
    	NSNode node = null;
        String docName = null;
        
    	if (record == null)
        	return null;
    	
        NSField[] fields = record.getFields();

        if (fields != null && fields.length > 0) {

        	for(int i=0;i<fields.length;i++){
        		NSField field = fields[i];
                if (field != null && (field instanceof NSRecordRef || field instanceof NSRecord)  && !visitedRecords.contains(field) ) { 
                		visitedRecords.add(field);
                    if (field instanceof NSRecordRef) {
    	                   
    	                    NSRecordRef rref = ((NSRecordRef) field);
    	                    nsName = rref.getTargetName();
    	                    node = namespace.getNode(nsName);
                        	//check to see if we can resolve the recordRef
    	                    if (node == null) {
    	                        return nsName.toString();
    	                    }
                            // A resolved target is scanned with the same visited list, so its
                            // fields count toward the cycle check.
                            docName = recursiveCheckForMissingOwnerInRecord(namespace,(NSRecord)node,visitedRecords);
                            
                    }
                    else {
                    	docName = recursiveCheckForMissingOwnerInRecord(namespace,(NSRecord)field,visitedRecords);
                    }
                    
                    // The first missing name found stops the scan; otherwise the loop moves on to
                    // the next field.
                    if (docName != null)
                    	return docName;
                }
            }
        }
        return null;
    }
    
    
    public String get_nsOwnerName() {
		return _nsOwnerName;
	}

	public int get_nsOwnerType() {
		return _nsOwnerType;
	}
    /**
     * Returns the WS_* kind given to the constructor.
     */
    public int getElementType() { return this._elementType; }
    
    public boolean isAddedByClient() {
        return _addedByClient;
    }

    
    public void setAddedByClient(boolean addedByClient) {
          this._addedByClient = addedByClient;
        
    }
    
    public String getAction() {
    	return _action;
    }
    public void setAction(String action) {
    	_action = action;
    }
    /**
     * Only the name feeds the hash, in step with equals, which compares names alone.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((_name == null) ? 0 : _name.hashCode());
        return result;
    }
    
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Without a name, equality is identity only. Every unnamed element hashes to 31, which
        // keeps equal objects at equal hashes.
        if (_name == null)
            return this == obj;
        if (!(obj instanceof WSElement))
            return false;
        WSElement other = (WSElement) obj;
        // Any two WSElement subclasses with the same name are equal, whatever their element type
        // or owner.
        if (_name.equals(other._name))
            return true;
        return false;
    }
    
}
