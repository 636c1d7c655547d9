/*
 * Validates a hexBinary literal against a regex of digit pairs, keeps it as given, and reports its
 * length in bytes.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

/**
 * This class validates that the canonical form of a value meets the requirements
 * of the datatype HexBinary
 * 
 */

public class VHexBinary extends CanonicalValue
{
	String _value = null;
	
	public VHexBinary() { }
	
	public void setCanonicalValue(
			String lexRep) throws NSException
			{
	    // A null literal is neither checked nor stored, so any earlier value stays.
	    if (lexRep != null)
	    {
	        if (!checkPattern(lexRep))
	        {
	            throw new NSException(DatatypeMessageBundle.class,
	                    DatatypeMessageBundle.NOT_MATCH_PATTERN_MSG, "");
	        }
	        _value = lexRep;
	    }
			}
	
	public boolean equals(CanonicalValue cValue)
	{
	    // Case is ignored, so "0a" equals "0A".
	    return (cValue != null) && (_value != null && _value.equalsIgnoreCase(cValue.toString()));
	}
	
	public int size()
	{
		// Two hex digits make one byte: "0A1B" gives 2, and "", which matches zero pairs, gives 0.
		return _value == null ? -1 : _value.length() / 2;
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
	 * Matches zero or more pairs of hex digits of either case.
	 */
	final static String strPatterns[] = new String [] {"([0-9a-fA-F][0-9a-fA-F])*"};
	final static PlugableRegex _pattern = PlugableRegex.create(0,	strPatterns);
	public int getType()
	{
		return TYPE_HEXBINARY;
	}
}
