/*
 * Holds the binding data for one operation: its name, its input and output signatures, its header
 * and fault signature arrays, and its extension elements. Instances are built only through the
 * static create method, which stores the extension element array as a Vector. The operation is
 * known by its plain name, so getQName returns null and hasQName reports false. Extension elements
 * are read back as a new array or looked up one at a time by QName.
 */
package com.wm.lang.wsdl;

import com.wm.util.QName;

import java.util.Vector;

public final class OperationBindingInfo extends WSDComponent
{
    String _name;
    Signature _input;
    Signature _output;
    
    // note that this is an array! There can be many faults.
    Signature[] _fault;
    Signature[] _header;
    
    Vector _extElements;

    private OperationBindingInfo()
    {
    }

    private OperationBindingInfo(String name, 
	    						 Signature input, 
	    						 Signature output, 
	    						 Signature[] header, 
	    						 Signature[] fault, 
	    						 Vector extElements)
    {
		_name = name;
		_input = input;
		_output = output;
		_fault = fault;
		_header = header;		
		_extElements = extElements;
	}
    
    public static OperationBindingInfo create(String name, 
	    						 Signature input, 
	    						 Signature output, 
	    						 Signature[] header, 
	    						 Signature[] fault, 
	    						 ExtendedElement[] ea)
	{					
		Vector extElements = toVector(ea);
		return new OperationBindingInfo(name, 
										input, 
										output, 
										header, 
										fault, 
										extElements);
	}    
    
    public Signature getInput()
    {
	return _input;
    }

    public Signature getOutput()
    {
	return _output;
    }

    public Signature[] getFault()
    {
	return _fault;
    }

    public Signature[] getHeader()
    {
        return _header;
    }
    
    public String getName() {
	return _name;
    }
    
    public QName getQName() {

    	return null;
    }
    
    public boolean hasQName()
    {
    	return false;
    }
    /**
     * @return Returns the _extElements.
     */
    public ExtendedElement[] getExtendElements()
    {
        // Returns null rather than an empty array when no extension elements were stored.
        if (_extElements == null) return null;
        
        ExtendedElement[] eea = new ExtendedElement[_extElements.size()];

        // Copies into a new array, so callers can change the result without touching the stored
        // Vector.
        _extElements.copyInto(eea);
        
        return eea;
    }    
    
    public ExtendedElement getExtendedElement(QName qName)
    {
        if (_extElements == null) return null;
    
        ExtendedElement ee = null;
        
        for (int i=0; i<_extElements.size(); i++)
        {
            ee = (ExtendedElement)_extElements.elementAt(i);
            
            // Compares with ==, so only the same QName object matches; an equal but separate QName
            // gives null.
            if (ee.getQName()==qName)
            {
                return ee;
            }
        }
        
        return null;
    }
    
    
    /**
     * Returns the WSDComponent type
     */
    public int getComponentType()
    {
    	return 8;
    }
    
}
