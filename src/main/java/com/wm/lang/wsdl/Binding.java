/*
 * Models a WSDL binding. It holds a qualified name, the Folder used as its port type, a Vector of
 * OperationBindingInfo and a Hashtable of ExtendedElement looked up by QName. create turns the
 * given arrays into those collections, and the getters copy them out into new arrays. getProtocol
 * and getSOAPProtocolVersion both read the protocol from which of the SOAP_BINDING_1_1,
 * SOAP_BINDING_1_2, HTTP_BINDING or MIME_BINDING keys the extension table holds.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

public final class Binding extends WSDComponent  
{
    /**
     * Callers identify a binding by this name, since getName returns null and hasQName returns
     * true.
     */
    QName              _bindingName;
    Folder             _type;
    /**
     * May be null; getOperationInfos and addOperation both check for that, and the first
     * addOperation creates it.
     */
    Vector             _boperations;
    /**
     * Read by QName in getExtendedElement and by the protocol keys in getProtocol and
     * getSOAPProtocolVersion; may be null.
     */
    Hashtable          _extElements;

    private   Binding()
    {        
        super();
    }

    private   Binding  (QName bindingName, Folder type,
                       Vector opers, Hashtable extElements)
    {
        _bindingName = bindingName;
        _type = type;
        _boperations = opers;
        _extElements = extElements;
    }
    
    
    /**
     * The inherited toVector and toHashtable helpers convert both arrays before the private
     * constructor stores them, while the port-type Folder is stored as given.
     */
    static public Binding create (QName bindingName, Folder type,
                       OperationBindingInfo oa[], ExtendedElement ea[])
    {            
        Vector opers = toVector (oa);
        Hashtable extElements = toHashtable (ea);
        
        return new Binding (bindingName, type, opers, extElements);
    }

    public Folder getPortType ()    
    {
        return _type;
    }


    /**
     * get wsdl:operation of wsdl:binding
     */
    public OperationBindingInfo[] getOperationInfos()
    {
        // Copies into a new array sized to the Vector, so callers cannot add to or remove from the
        // binding through it; with no Vector the result is an empty array, not null.
        if (_boperations != null)
        {
            int len = _boperations.size();
            OperationBindingInfo[] oa = new OperationBindingInfo [len];
            _boperations.copyInto (oa);
            return oa;
        }
        
        return new OperationBindingInfo[0];
    }


    /**
     * Scans in Vector order and returns the first entry whose getName equals ncName, so among
     * duplicate names only the first is found; a null ncName never matches.
     */
    public OperationBindingInfo getOperationInfo(String ncName)
    {
        OperationBindingInfo[] oa = getOperationInfos();
        if (oa != null) 
        {
            OperationBindingInfo o = null;
            String temp = null;
            
            for (int i = 0; i < oa.length; i++) 
            {
                o = oa[i];
                if (o != null) { temp = o.getName(); }
                
                if (temp != null && temp.equals(ncName)) { return o; }
            
            }
            
        }
        
        return null;
    }


    public ExtendedElement[] getExtendElements()
    {
        // Unlike getOperationInfos, this returns null rather than an empty array when there is no
        // table.
        if(_extElements == null) 
            return null;        
        
        // The array is sized from the table before hashCopyInto fills it.
        ExtendedElement[]  eea = new ExtendedElement[_extElements.size()];
        this.hashCopyInto (_extElements, eea);
        
        return eea;
    }


    public ExtendedElement getExtendedElement(QName qName)
    {
        return (_extElements != null) ? (ExtendedElement) _extElements.get (qName) : null;
    }


    public QName getQName() 
    {
        return _bindingName;
    }
    
    public String getName    ()
    { 
        return null; 
    }
    
    public boolean hasQName  ()
    { 
        return true; 
    }
    
        
    
    /**
     * Add a wsdl:operation to this wsdl:binding
     *         
     */
    public void addOperation (OperationBindingInfo o)
    {
        // The first call creates the Vector, so a binding built with no operations can still take
        // them.
        if (_boperations != null)
        {
            _boperations.addElement (o);
        }
        else
        {
            _boperations = new Vector();
            _boperations.addElement (o);
        }
    }

    
    
    /**
     * Get binder protocol
     *         
     */    
    public int getProtocol()
    {
                
        // With no table, or with none of the four keys, the result is 5000.
        if(_extElements == null)
            return 5000;
        
        
        // The keys are tested in this order, so a table holding both a SOAP key and HTTP_BINDING
        // yields 2, the first match.
        if(_extElements.containsKey(SOAP_BINDING_1_1)) 
                return 2;      
        else if(_extElements.containsKey(SOAP_BINDING_1_2)) 
                return 2;
        else if(_extElements.containsKey(HTTP_BINDING)) 
                return 1;      
        else if(_extElements.containsKey(MIME_BINDING)) 
                return 3;      
        
        return 5000;
    }
    
    /**
     * Remove a wsdl:operation from this wsdl:binding
     *         
     */    

    public boolean removeOperation(OperationBindingInfo o)
    {
        // To be implemented
        return false;
    }
    
    /**
     * Get component type
     *         
     */    
    public int getComponentType()
    {
        return 3;
    }
    
    /**
     * Get SOAP Protocol Version
     */
    public String getSOAPProtocolVersion()
    {
        if (_extElements == null){
            return null;
        }

        // SOAP_BINDING_1_1 is checked first, so when both SOAP keys are present the 1.1 namespace
        // string is returned.
        if(_extElements.containsKey(SOAP_BINDING_1_1)) {
            return "http://schemas.xmlsoap.org/wsdl/soap/";
        }

        if(_extElements.containsKey(SOAP_BINDING_1_2)) {
            return "http://schemas.xmlsoap.org/wsdl/soap12/";
        }

        return null;

    }
}
