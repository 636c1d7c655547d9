/*
 * Validates a base64 literal with a regex and a multiple-of-four length test, keeps the literal as
 * given, and derives a decoded byte count from it.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * This class validates that the canonical form of a value meets the requirements
 * of the datatype Base64Binary
 * 
 */

public class VBase64Binary extends CanonicalValue
{
	String _value = null;
	
	public VBase64Binary() {	}
	
	public void setCanonicalValue(String lexRep) throws NSException
	{
	    if (lexRep != null)
	    {
	        String s = DTUtil.squeeze(lexRep);
	        // The regex sees the raw literal and the length test sees its squeezed form. Failing
	        // either raises the pattern-mismatch error, and a null literal keeps any earlier
	        // value.
	        boolean noMatch = !checkPattern(lexRep) || (s.length() % 4 != 0);
	        if (noMatch)
	            throw new NSException(DatatypeMessageBundle.class,
	                    DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");
	        _value = lexRep;
	    }
	}
	
	public boolean equals(CanonicalValue cValue)
	{
	    return (cValue != null) && (_value != null && _value.equals(cValue.toString()));
	}
		
	public int size()
	{
	    if (_value != null)
	    {
	        String s = _value.replace('=',' ');
	        s = DTUtil.squeeze(s);
	        // Each '=' becomes a blank before squeezing, and integer division gives bytes: a
	        // squeezed length of 8 gives (8*3)/4 = 6.
	        return (s.length() * 3) / 4;
	    }
	    else
	        return -1;
	}
	
	
	public String toString()
	{
		// return cannonical value
	    return _value;
	}
	
	public boolean checkPattern(String s) throws NSException
	{
		return _pattern != null && _pattern.match(s);
	}
	/**
	 * Base64 characters and whitespace, then at most two '=' signs, each with optional whitespace.
	 */
	final static String strPatterns[] = 
    new String[] {"[0-9a-zA-Z+/\\s]*(\\s)?=?(\\s)?=?(\\s)?"};
	final static PlugableRegex _pattern = PlugableRegex.create(0,	strPatterns);
	public int getType()
	{
		return TYPE_BASE64BINARY;
	}
	
}
