/*
 * Accepts a boolean literal, stores it exactly as given and reports the boolean type. No
 * comparison methods are overridden here, so the inherited ones return false.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

public class VBoolean extends CanonicalValue
{
	String _value = null;
	
	final static String W3C_CONFORMANT = "watt.core.validation.w3cConformant";
	
	public VBoolean() { }
	public void setCanonicalValue(String s)
				throws NSException
	{
	    // accepts true, false, 0 and 1; case-insensitive unless W3C conformance is enabled
	    boolean isW3CConformant = Boolean.valueOf(System.getProperty(W3C_CONFORMANT, "false")).booleanValue();
	    // The property is read on every call, so changing it affects later values. In conformant
	    // mode "TRUE" is rejected, while "0" and "1" still pass.
	    if (isW3CConformant) 
	    {
	    	if (!s.equals("true") &&
	    		!s.equals("false") &&
	    		!s.equalsIgnoreCase("0") &&
	    		!s.equalsIgnoreCase("1"))
	    	{
	            throw new NSException (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
	    	}
	    	
	    }
	    else if (
	    	!s.equalsIgnoreCase("true") &&
	    	!s.equalsIgnoreCase("false") &&
	    	!s.equalsIgnoreCase("0") &&
	    	!s.equalsIgnoreCase("1"))
	    {
	        throw new NSException (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
	    }
	    
	    // Case is not normalized: "TRUE", accepted in the default mode, is stored and returned as
	    // "TRUE".
	    _value = s;
	}
	
	
	public String toString()
	{
		// return cannonical value
	    return _value;
	}
	
	public int getType()
	{
		return TYPE_BOOLEAN;
	}
}
