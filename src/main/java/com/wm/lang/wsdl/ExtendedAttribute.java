/*
 * Holds one extension attribute of a WSDL element as a qualified name paired with a string value,
 * created only through create. Like the other components here it is identified by QName, with
 * getName returning null, and it reports component type 11.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

public final class ExtendedAttribute extends WSDComponent 
{

    QName   _attrName;
    String  _value;
    
    
    private ExtendedAttribute()
    {        
        super();
    }
    

    private ExtendedAttribute(QName name, String value)
    {
        _attrName = name;
        _value    = value;
    }
    

    public static ExtendedAttribute create(QName attrName, String value)
    {
        return new ExtendedAttribute (attrName, value);        
    }
    
    
    public QName  getQName()
    { 
        return _attrName; 
    }
    
    public String getName()
    { 
        return null; 
    }
    
    public String getValue()
    { 
        return _value; 
    }
    
    public boolean hasQName()
    { 
        return true; 
    }
    
    public int getComponentType()
    {
        return 11;
    }

    
}
