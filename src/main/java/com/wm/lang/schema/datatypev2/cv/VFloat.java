/*
 * Holds one float parsed from its lexical form and compares it with other canonical values by
 * reading their strings back as floats. setCanonicalValue must run first; until then the value is
 * 0.0f. strToFloat is the one parser for both sides, and toString writes infinities as
 * INFINITE_NUM and NEG_INF_NUM so the text parses again.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;

public class VFloat extends CanonicalValue
{
    private float _cValue;
    
    public VFloat()
    {
    }
    
    public void setCanonicalValue(String lexRep)
                   throws NSException
    {
        try {
        	// Accepts "INF", "-INF" and "NaN", plus anything Float.valueOf accepts. A null input
        	// leads to NullPointerException, not NSException.
        	_cValue = strToFloat(lexRep);
		}
		catch(NumberFormatException pex) {
			// A text Float.valueOf rejects, such as "abc", becomes an NSException with the
			// INVALID_VALUE key and an empty argument, and _cValue keeps its previous value.
			throw new NSException (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
		}
    }

    public boolean equals(CanonicalValue cValue)
    {
    	boolean bRet = false;
		if ((cValue != null) && (cValue.toString() != null))
		{
	    	try {
				// The other value is reparsed from its string, so "1", "1.0" and "1e0" all equal a
				// value set from "1"; a string that does not parse gives false.
				float fValue = strToFloat(cValue.toString());
				// Uses primitive comparison, so NaN never equals anything, itself included. An
				// unset value is 0.0f.
				bRet = (fValue == _cValue);
			}
	    	catch(NumberFormatException nfe) {
	    	    // fall through 
	    	}
		}
		return bRet;
    }

    public boolean greaterThan(CanonicalValue cValue)
    {
    	boolean bRet = false;
		if ((cValue != null) && (cValue.toString() != null))
		{
	    	try
	    	{
				float fValue = strToFloat(cValue.toString());
				// A NaN on either side makes each of the ordering comparisons false.
				bRet = (_cValue > fValue);
			}
	    	catch (NumberFormatException nfe) {
	    	    // fall through
	    	}
		}
		return bRet;
    }

    public boolean lessThan(CanonicalValue cValue)
    {
    	boolean bRet = false;
    	
		if ((cValue != null) && (cValue.toString() != null))
		{
	    	try {
				float fValue = strToFloat(cValue.toString());
				bRet = (_cValue < fValue);
			}
	    	catch(NumberFormatException nfe) {
	    	    // fall through
	    	}
		}
		return bRet;
    }

    public boolean greaterThanOrEqualTo(CanonicalValue cValue)
    {
    	boolean bRet = false;
    	
		if ((cValue != null) && (cValue.toString() != null))
		{
	    	try {
				float fValue = strToFloat(cValue.toString());
				bRet = (_cValue >= fValue);
			}
	    	catch(NumberFormatException nfe) {
	    	    // fall through
	    	}
		}
		return bRet;		
    }

    public boolean lessThanOrEqualTo(CanonicalValue cValue)
    {
    	boolean bRet = false;
    	
		if ((cValue != null) && (cValue.toString() != null))
		{
	    	try {
				float fValue = strToFloat(cValue.toString());
				bRet = (_cValue <= fValue);
			}
	    	catch(NumberFormatException nfe) {
	    	    // fall through
	    	}
		}
		return bRet;
    }

    /**
     * Only the two infinities are remapped from Java's spelling, so strToFloat can read them back;
     * NaN passes through as Float.toString writes it.
     */
    public String toString()
    {
        String cValStr = Float.toString(_cValue);
        if (cValStr.equals(JAVA_INFINITE_NUM))
        {
            return INFINITE_NUM;    
        }
        if (cValStr.equals(JAVA_NEG_INF_NUM))
        {
            return NEG_INF_NUM;
        }
        return cValStr;
    }
    
    public float strToFloat(String numStr) throws NumberFormatException
    {
        // Exact-case checks run before Float.valueOf, which would reject "INF".
        if (numStr.equals(INFINITE_NUM))
        {
            return Float.POSITIVE_INFINITY;
        }
        if (numStr.equals(NEG_INF_NUM))
        {
            return Float.NEGATIVE_INFINITY;
        }
        if (numStr.equals(NOT_A_NUM))
        {
            return Float.NaN;
        }
        
        // Float.valueOf also trims surrounding whitespace, takes forms such as "1.5f", "Infinity"
        // or hex floats, and rounds to the nearest float, so "0.1" and "0.10000000149" give the
        // same value.
        return Float.valueOf(numStr).floatValue();      
    }
    /**
     * Reports TYPE_FLOAT so callers can tell this value kind from the others.
     */
    public int getType()
    {
    	return TYPE_FLOAT;
    }
    
}
