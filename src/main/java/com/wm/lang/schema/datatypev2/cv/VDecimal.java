/*
 * Holds an xsd decimal as a BigDecimal. setCanonicalValue screens the characters and refuses
 * fractions for integer-derived type names before parsing. The facet methods count digits, and the
 * comparisons reparse the other value's toString text. The value can also be written to and read
 * back from Values or IData under one shared key, and toString gives plain notation.
 */
package com.wm.lang.schema.datatypev2.cv;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.DTUtil;
import com.wm.lang.schema.datatypev2.resources.DatatypeMessageBundle;
import com.wm.util.Values;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class VDecimal extends CanonicalValue
{
	BigDecimal	_value = null;

	/**
	 * Type names for which a literal containing '.' is refused even when its value is whole, so
	 * "1.0" fails for "int".
	 */
	private static List<String> nonFractionalDataTypes = Arrays.asList( new String[] {	"byte", 
																						"int", 
																						"integer", 
																						"long", 
																						"negativeInteger", 
																						"nonNegativeInteger", 
																						"nonPositiveInteger", 
																						"positiveInteger", 
																						"short", 
																						"unsignedByte", 
																						"unsignedInt", 
																						"unsignedLong", 
																						"unsignedShort" }  );
	
	/**
	 * Key for populating Values with the canonical value.
	 */
	public static final String CANONICAL_DECIMAL_VALUE = "cDecimalValue";
	
	public VDecimal()
	{
	}

	public void setCanonicalValue(String lexRep) throws NSException
	{
		// Passing "" as the type name skips the integer-type fraction check.
		setCanonicalValue(lexRep, "");
	}
	
	public void setCanonicalValue(String lexRep, String ncName) 
	throws NSException
	{
		try
		{
            // reject characters that cannot appear in a decimal literal, e.g. " "
            char[] lexRepChars =lexRep.toCharArray();	        
	        for (int i = 0; i < lexRepChars.length; i++){
	                char c = lexRepChars[i];
	                // Only digits, '.', '+' and '-' pass, so an exponent form such as "1E5" fails
	                // here even though BigDecimal would accept it.
	                boolean notLexical = c != '.' && ((c < '0') || (c > '9')) && c != '+' && c != '-';	                
	                if (notLexical)
	                	throw new NSException(DatatypeMessageBundle.class,
	                        DatatypeMessageBundle.INVALID_VALUE, "");		                
	        }
	        
	        if (ncName != null && !ncName.isEmpty() && nonFractionalDataTypes.contains(ncName) && lexRep.contains("."))
	        	throw new NSException (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
	        
			// valueSpace is arbitrary large decimal numbers
			_value = new BigDecimal(lexRep);			
		}
		catch (Exception e)
		{
			// Every failure ends as the same invalid-value error, including the NSExceptions
			// thrown above, a null literal, and BigDecimal rejecting "" or "+-1".
			throw new NSException (DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, "");
		}
	}


	public int totalDigits()
	{
		// Delegates to DTUtil with the stored BigDecimal, which is null until a value is set.
		return DTUtil.getDigitCount(_value);
	}
	
	public int fractionDigits()
	{
		if (_value != null)
		{
		    // strip trailing zeroes before getting scale, scale
		    // will return zero if value==0    
		    BigDecimal testValue = _value.stripTrailingZeros(); 
			// For example, 1.500 strips to 1.5, whose scale is 1.
			return testValue.scale();
		}
		else
			return -1;
	}
	

	/**
	 * Each comparison reparses the other value from its text. compareTo ignores scale, so 2.0 and
	 * 2.00 compare equal, and text that BigDecimal cannot parse, such as "INF", makes the result
	 * false.
	 */
	public boolean greaterThan(CanonicalValue cValue)
	{
	    boolean bRet = false;
	    
	    if ((cValue != null) && (_value != null) && (cValue.toString() != null))
	    {
		    try		{
		    	BigDecimal  deValue = new BigDecimal(cValue.toString());
		    	bRet = _value.compareTo(deValue) > 0;
		    }
		    catch(NumberFormatException nfe) {
		        // fall through
		    }
	    }
	    return bRet;
	}


	public boolean lessThan(CanonicalValue cValue)
	{
	    boolean bRet = false; 
	    if ((cValue != null) && (_value != null) && (cValue.toString() != null))
	    {
		    try {
		    	BigDecimal  deValue = new BigDecimal(cValue.toString());
		    	bRet = _value.compareTo(deValue) < 0;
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
	    if ((cValue != null) && (_value != null) && (cValue.toString() != null))
	    {
		    try	{
		    	BigDecimal  deValue = new BigDecimal(cValue.toString());
		    	bRet = _value.compareTo(deValue) >= 0;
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
	    if ((cValue != null) && (_value != null) && (cValue.toString() != null))
	    {
		    try
		    {
		    	BigDecimal  deValue = new BigDecimal(cValue.toString());
		    	bRet = _value.compareTo(deValue) <= 0;
		    }
		    catch(NumberFormatException nfe) {
		        // fall through
		    }
	    }
	    return bRet;
	}


	public boolean equals(CanonicalValue cValue)
	{
	    boolean bRet = false;
	   
	    if ((cValue != null) && (_value != null) && (cValue.toString() != null))
	    {
		    try
		    {
		    	BigDecimal  deValue = new BigDecimal(cValue.toString());
		    	bRet = _value.compareTo(deValue) == 0;
		    }
		    catch(NumberFormatException nfe) {
		        // fall through
		    }
	    }
	    return bRet;
	}
	
	
	public int getType()
	{
		return TYPE_DECIMAL;
	}


	public String toString()
	{
		if (_value == null)
			return null;
		// plain notation keeps exponential form out of XML output
		return _value.toPlainString();
	}
	
	public int getIntValue ()
	{
	    if (_value == null)
	        return -1;
	    // Drops the fraction, so 2.9 gives 2; -1 is also returned for an unset value.
	    return _value.intValue();
	}
	
	public void setValues (Values value)
	{
	    // A missing key leaves the current value, and unparseable text clears it to null.
	    String temp = value.getString(CANONICAL_DECIMAL_VALUE);
	    if (temp != null)
	    {
	        try
	        {
	            _value = new BigDecimal(temp);
	        }
	        catch (NumberFormatException e)
	        {
	            _value = null;
	        }
	    }
	}
	
	public Values getValues ()
	{
	    // Stores the plain-notation text from toString, or null when the value is unset.
	    Object[][] o = {{ CANONICAL_DECIMAL_VALUE, _value != null ? toString () : null }};
	    return new Values (o);
	}
	
    public void setFromData (IData value)
    {
        IDataCursor ic = value.getCursor();
        String temp = (String) IDataUtil.get (ic, CANONICAL_DECIMAL_VALUE);
        // The cursor is not needed once the entry is read; the stored object is cast to String.
        ic.destroy();
        if (temp != null)
        {
            try
            {
                _value = new BigDecimal(temp);
            }
            catch (NumberFormatException e)
            {
                _value = null;
            }
        }
    }
	
    public IData getAsData ()
    {
        // Writes BigDecimal.toString text under the same key that setFromData reads.
        Object[][] o = {{ CANONICAL_DECIMAL_VALUE, _value != null ? _value.toString() : null }};
        return IDataFactory.create (o);
    }
	
	public static void main (String[] args)
	{
	    VDecimal vd = new VDecimal();
	    try
	    {
		    // The blank fails the character scan and throws, so the empty-string call after it
		    // never runs.
		    vd.setCanonicalValue(" ");
		    vd.setCanonicalValue("");
	    }
	    catch (Exception e)
	    {
	        e.printStackTrace();
	    }
	}
}
