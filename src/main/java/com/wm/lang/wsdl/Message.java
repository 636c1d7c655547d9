package com.wm.lang.wsdl;

import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.util.QName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * Represents a WSDL message component
 * <P>
 * As described by the WSDL specification, a message either defines:
 * <I>
 * a) a constituent argument of an operation; 
 * or
 * b) a logical unit of information exchanged 
 * within an operation.
 * </I>
 */
public final class Message extends WSDComponent
{
    /**
     * The qualified name this message
     */
    QName _name;
    
    /**
     * Vector of Part objects
     */
    Vector<Part> _parts;
    
    NSRecord _record = null;

    // A vector of String pairs. The first String in each pair is the
    // namespace, the second is the schema location.
    Vector _xsdUrl = null;

    boolean _useSoapArray = false;
    
    String _typeNameURI;
    
    // this flag is used if the WSDL style is HttpGet or HttpPost.
    boolean _isHttpGetPost = false;
   
    boolean _isSoapRpc;
    
    // this flag is used if the WSDL style is SoapLiteral.
    boolean _isSoapLiteral = false;
   
    ArrayList _partInfoFromRecord;
 
    HashMap<String, String> _msgProperties;
    
    // is message a body message ?
    boolean _isBodyMessage = true; 
    
    // private constructor to make sure that this class' .create() method 
    // is the only way to instantiate this object.
    private Message()
    { }
    
    /**
     * The parts vector is stored as given and a fresh, empty property map is created.
     */
    private Message(QName name, Vector parts)
    {
	this._name = name;
	this._parts = parts;
	_msgProperties = new HashMap<String, String>();
    }
    
    private Message(QName name, Vector parts, HashMap<String, String> properties)
    {
	this._name = name;
	this._parts = parts;
	this._msgProperties = properties;
    }
        
    /**
     * Every Message is built through create, because the constructors are private.
     */
    public static Message create(QName name, Part[] pa)
    {
	Vector parts = toVector(pa);
	return new Message(name, parts);   
    }
    
    public static Message create(QName name, Part[] pa, HashMap<String,String> properties)
    {
	Vector parts = toVector(pa);
	return new Message(name, parts, properties);   
    }
        
    /**
     * Returns the qualifed name this message
     */
    public QName getQName()
    {
	return this._name;
    }
    
    public void setQName(QName name)
    {
    	_name = name;
    }
    
    /**
     * Always returns null; a message is identified by its QName.
     */
    public String getName() {
        return null;
    }
    
    /**
     * Returns the Parts object
     */
    public Part[] getParts()
    {
    	if (_parts != null)
    	{
	        int len = _parts.size();
	        Part[] pa = new Part[len];
	        
	        _parts.copyInto(pa);
	        
	        return pa;
    	}
    	else return new Part[0];
    }
    
    /**
     * Returns the Part object with a given NCName
     */
    public Part getPart(String ncName)
    {
	// Works on a copy of the parts. A part with a null name never matches.
	Part[] pa = getParts();
	
	if (pa != null)
	{
	    for (int i = 0; i < pa.length; i++)
	    {
		String temp = pa[i].getName();
		
		if (temp != null && temp.equals(ncName))
		    return pa[i];
	    }
	}
	
	return null;
	
    }
    
        /**
     * Get the NSRecord
     */
    public NSRecord getNSRecord()
    {
    	return _record;
    }
    
    /**
     * Set the NSRecord
     */
    public void setNSRecord(final NSRecord record)
    {
    	_record = record;
    }

    /**
     * Returns vector of Pairs of xsd url's
     */
    public Vector getXSDUrlPairs()
    {
    	return _xsdUrl;
    }

    /**
     * Adds a namespace / location pair of xsd url's
     */
    public void addXSDUrl(String nsUrl, String locationUrl)
    {
    	// Each entry is a two-element String array holding the namespace and then the schema
    	// location.
    	if (_xsdUrl == null) _xsdUrl = new Vector(2);
    	String[] pair = new String[2];
    	pair[0] = nsUrl;
    	pair[1] = locationUrl;

    	_xsdUrl.addElement(pair);
    }

     /* (non-Javadoc)
      * @see com.wm.lang.wsdl.WSDComponent#hasQName()
      */
     public boolean hasQName()
     {
         return true;
     }
     

     public boolean isUseSoapArray()
     {
         return _useSoapArray;
     }
     
     public void setUseSoapArray(boolean use)
     {
         _useSoapArray = use;
     }
     
     public boolean useHttpGetPost()
     {
	 return _isHttpGetPost;
     }
     
     public void setUseHttpGetPost(boolean use)
     {
	 _isHttpGetPost = use;
     }

      public boolean useSoapLiteral()
      {
  	 return _isSoapLiteral;
      }
      
      public void setUseSoapLiteral(boolean lit)
      {
  	 _isSoapLiteral = lit;
      }
      
     /**
      * return true if we should use SoapRpc style - false otherwise.
      */
     public boolean useSoapRpc()
     {
	return _isSoapRpc;
     }
     
     public void setUseSoapRpc(boolean use)
     {
	_isSoapRpc = use;
     }
   
     public void setTypeNameURI(String uri)
     {
	_typeNameURI = uri;
     }
     
     public String getTypeNameURI()
     {
	 return _typeNameURI;
     }
    
     public void setPartInfoFromRecord(ArrayList list)
     {
	_partInfoFromRecord = list;
     }
     
     public ArrayList getPartInfoFromRecord()
     {
	 return _partInfoFromRecord;
     }

    /**
     * Does not remove anything; always returns false.
     */
    public boolean removePart(Part oldPart) {
        return false;
    }
    
    /**
     * Returns the WSDComponent type
      */
    public int getComponentType()
    {
        // Component type code for a message. Operation uses 5 and OperationBindingInfo uses 8.
        return 6;
    }
    
    public HashMap<String, String> getProperties()
    {
    	return _msgProperties;
    }
    
    public void setProperties(HashMap<String, String> properties)
    {
    	_msgProperties = properties;
    }
    
    public boolean isBodyMessage() {
        return _isBodyMessage;
    }
    
    public void setBodyMessage(boolean bodyMessage) {
        _isBodyMessage = bodyMessage;
    }
    
    // The part names are appended only if they don't cover every part of the message.
    public String getRecordName( final String[] parts ) {
        StringBuffer recordNameBuffer = new StringBuffer(16);
        String msgName = _name.getNCName();
        recordNameBuffer.append( msgName  );
        boolean allPartFromMsgIncluded = true;
        if (parts != null && parts.length > 0) {
            allPartFromMsgIncluded = false;
            if(_parts != null) {
                // The loop stops at the first message part missing from the given names. After the
                // loop, the flag is true only if every part was found.
                for (int i = 0; i < _parts.size(); i++) {
                    Part partFromMsg = _parts.get(i); 
                    allPartFromMsgIncluded = false;
                    for (int j = 0; j < parts.length ; j++) {
                        if(partFromMsg.getName().equals(parts[j])) {
                            allPartFromMsgIncluded = true;
                            break;
                        }
                    }
                    if(!allPartFromMsgIncluded)
                        break;
                }
            }
        }
        
        if(!allPartFromMsgIncluded && parts != null && parts.length > 0 ) {
            for( int i = 0; i < parts.length; i++ ) {
                recordNameBuffer.append('_').append(parts[i]);
            }
        }
        return NSWSDescriptor.wsdl2isname(recordNameBuffer.toString());
    }
}
