/*
 * Models a WSDL extension element that can nest. Each element holds a QName, its ExtendedAttribute
 * objects in a Hashtable looked up by QName, and its child ExtendedElements in a Vector. create
 * turns the given arrays into these collections. The getters copy the collections into new arrays
 * and return null, not an empty array, when there is nothing to return.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Hashtable;
import java.util.Vector;

public final class ExtendedElement extends WSDComponent  
{
    QName              _qName;
    /**
     * Looked up by attribute QName in getExtAttr; may be null.
     */
    Hashtable          _attr;
    Vector             _children;
   
    private   ExtendedElement()
    {        
        super();
    }

    private   ExtendedElement (QName qName, Hashtable attr, Vector children)
    {
        _qName = qName;
        _attr = attr;
        _children = children;
    }
    
    
    static public ExtendedElement create (QName qName, ExtendedAttribute aa[], ExtendedElement[] children)
    {    
        Hashtable attr = toHashtable (aa);
        Vector    ch   = toVector (children);
        return new ExtendedElement (qName, attr, ch);
    }

    
    // begin WSDComponent methods
    public QName getQName() 
    {
        return _qName;
    }
    
    public String getName    ()
    {
        return null; 
    }
    
    public boolean hasQName  ()
    { 
        return true; 
    }
    // end WSDComponent methods

    public boolean isRequired() { return false; } // hard code it...
    
    public ExtendedAttribute[] getExtendAttributes()
    {
        // A missing table and an empty one both give null, so callers must check for null instead
        // of looping over an empty array.
        if (_attr == null || _attr.size() == 0)
        {
            return null;
        }
        
        ExtendedAttribute[] aa = new ExtendedAttribute [_attr.size()];
        hashCopyInto (_attr, aa);
        return aa;
    }

    
    public ExtendedAttribute getExtAttr(QName qname)
    {
        return _attr != null ? (ExtendedAttribute) _attr.get (qname) : null;
    }

    
    public ExtendedElement[] getChildren()
    {
        // Same rule as for attributes: no children gives null, never an empty array.
        if (_children == null || _children.size() == 0)
        {
            return null;
        }
        
        ExtendedElement ees[] = new ExtendedElement [_children.size()];
        _children.copyInto (ees);          
        return ees;
    }
    
    
    public ExtendedElement getChildByQName(QName qName)
    {
        // Returns the first child in Vector order whose QName matches qName, skipping null
        // entries; with no match the result is null.
        if (_children == null || _children.size() == 0) { return null; }
        
        QName qn = null;
        ExtendedElement child = null;
          
                
        for (int i = 0; i < _children.size(); i++)
        {
                    
            if (_children.elementAt(i) != null) 
            { 
                child = (ExtendedElement)_children.elementAt(i);                
                qn = child.getQName();

                if (qn == qName) { 
                    return child; 
                }
            }
        }
                            
        return null;
    }
              
    
    public int getComponentType()
    {
        return 10;
    }
    
    
}
