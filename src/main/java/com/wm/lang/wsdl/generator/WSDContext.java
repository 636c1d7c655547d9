package com.wm.lang.wsdl.generator;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.wsdl.Message;
import com.wm.lang.wsdl.WSDLKeys;
import com.wm.lang.wsdl.WSDWorkspace;
import com.wm.util.Name;
import com.wm.util.QName;
import com.wm.util.Strings;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <code>WSDContext</code> is the context data.
 *
 */
class WSDContext extends WSDWorkspace implements WSDLKeys
{
    
    // ///////////////////////////////////////////////////////////////
    // Instance fields 
    // ///////////////////////////////////////////////////////////////

    /**
     * used to turn on/off prints for debugging
     */
    private static final boolean debug = false;

    /**
     * Indentation level
     */
    final static int PADDING = 1;

    /**
     * Generated prefixes look like "wsdns1", "wsdns2", and so on.
     */
    final static String PREFIX_FOR_GENERATED_NAMESPACE_PREFIX = "wsdns";

    private Hashtable _namespaceDecls; // maps from namespace URI (Name) -> prefix (Name)
    
    private Name _targetNS;
    
    private int _nextPrefix = 1; // for autogenerating namespace prefixes
    
    /** stores generated WSDL source code */
    StringBuffer _wsdSrc; 

    /**
     * stores urls of the form
     *      {   
     *      targetNamespace,
     *      url, 
     *      }, with targetNamespace null if its an include
     */
    Vector _xsdURLs;

    /**
     * used to note server namespace is being imported in WSDD
     */
    boolean _importDefault; 

    /** name of WSD folder */
    String _defName = "default";
    
    /**
     * the messages as rebuilt during XSD generation
     */
    Message[] _msgs; 
    
    /**
     * used to keep track of duplicates that have been resolved during code
     * generation along with an record of how the name was changed.
     */
    HashMap<QName, QName> _duplicatesResolved;

    // Next number for each type field
    int _nextIndex = 1; // numbering begins at 1 always

    /**
     * The WSDescriptor from wich we are generating.
     */
    NSWSDescriptor _wsDescriptor = null;
    // ///////////////////////////////////////////////////////////////
    // Constructors 
    // ///////////////////////////////////////////////////////////////

    // Constructor 
    WSDContext() 
    {  
        _namespaceDecls = new Hashtable(11);
        _wsdSrc         = new StringBuffer();       
        _xsdURLs        = new Vector();
        _importDefault  = false;
    }

 // ///////////////////////////////////////////////////////////////
    // Instance methods 
    // ///////////////////////////////////////////////////////////////

    String getName() { return _defName; }
  
    void setName(String name) { _defName = name; }
 
    void setWSDSrc(StringBuffer sb) {_wsdSrc = sb; }

    String createNamespacePrefix(Name uri)
    {
        return createNamespacePrefix(uri, null);
    }

    String createNamespacePrefix(Name uri, Name preferredPrefix)
    {
        // The prefix already bound to a URI is reused, so every call for the same URI returns the
        // same prefix.
        Name prefix = (Name)_namespaceDecls.get(uri);
        if (prefix == null) {
            // If preferred prefix is not null then check if the preferred
            // prefix has not already been used.
            if ((preferredPrefix != null)   &&
                (! isValueInHash(_namespaceDecls, preferredPrefix))) {
                prefix = preferredPrefix;
            } else {
                // create a unique new prefix
                prefix = Name.create(PREFIX_FOR_GENERATED_NAMESPACE_PREFIX + 
                                     Integer.toString(_nextPrefix++));
            }
            _namespaceDecls.put(uri, prefix);
        }
        return prefix.toString();
    }
    
    /**
     * Check if particular value is present in the hashtable.
     */
    private static boolean isValueInHash(Hashtable ht, Object value)
    {
        Enumeration e = ht.elements();
        while (e.hasMoreElements())
        {
            Object object = e.nextElement();
            if (value.equals(object)) {
                return true;
            }
        }
        return false;
    }

    void addNamespaceDeclaration(Name uri, Name prefix)
    {
        // This overwrites any existing binding for the URI without checking for prefix clashes.
        _namespaceDecls.put(uri, prefix);
    }

    String getNamespacePrefix(Name uri)
    {
        Name prefix = (Name)_namespaceDecls.get(uri);
        return prefix != null ? prefix.toString() : null;
    }
    
    Name getTargetNS() 
    {
        return _targetNS;
    }

    void setTargetNS(Name ns) 
    {
        _targetNS = ns;
    }

    Vector[] getXSDUrls()
    {
        // Each entry is cast to Vector; other element types throw ClassCastException.
        if(_xsdURLs != null)
        {
            Vector[] urls = new Vector[_xsdURLs.size()];
            for (int i = 0; i < urls.length; i++)
            {
                urls[i] = (Vector)(_xsdURLs.elementAt(i));
            }           
            return urls;
        }
        else
        {
            return new Vector[0];
        }       
    }
  
    Hashtable getNSDecls() { return _namespaceDecls; }

    
    IData packageWSD()
    {
        return packageWSD(false);
    }
    
    IData packageWSD(boolean duplicatesInPipeline)
    {
        IData data = packageResults();
        IDataCursor idc = data.getCursor();
        String fileName = Strings.cat(getName(), ".wsdl"); 
        IDataUtil.put( idc, "url", fileName );
        String src = _wsdSrc.toString();
        
        IDataUtil.put(idc, "source", src);
        // The resolved-duplicates map is added only on request and may be null if types were never
        // generated.
        if (duplicatesInPipeline)
            IDataUtil.put(idc, "DUPLICATES_RESOLVED", _duplicatesResolved);
        idc.destroy();
        return data;
    }
    
    Name getTypeNameUri()
    {
        if (_msgs != null && _msgs.length > 0) {
            // When the first message has no type URI, the second is used if there is one; with
            // neither, the types go to the WSD's target namespace.
            String nameURI = _msgs[0].getTypeNameURI();
            if (nameURI == null && _msgs.length > 1)
                nameURI = _msgs[1].getTypeNameURI();
            if (nameURI != null)
            return
                Name.create(nameURI);
        }
        return getTargetNS();
    } 

    NSWSDescriptor getWSDescriptor()
    {
        return _wsDescriptor;
    }
    
    void setWSDescriptor(NSWSDescriptor wsDescriptor)
    {
        _wsDescriptor = wsDescriptor;
    }

}
