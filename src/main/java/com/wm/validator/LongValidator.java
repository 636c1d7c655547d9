/*
 * Turns text into long values for the validator framework. parseValue parses with the validator's
 * loc, and validate, checkMaxValue and makeActualValidType each rely on it. Input that yields no
 * number is treated as empty and accepted by validate and checkMaxValue, whereas
 * makeActualValidType lets that error escape to its caller.
 */
package com.wm.validator;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.ParseException;

/**
 * Class to validate a long
 */
public class LongValidator extends AbstractValidator
{	
	
	
	//Parse string into a long value
	private long parseValue(String aString) throws gParseException
	{
		// A null parse result is reported as NO_NUMBER, which is the error the callers below read
		// as empty input.
		Number n = NumberUtils.parse(aString, this.loc, ValidatorFactory.TYPE_LONG, true);
		if (n == null)
			throw new gParseException(gParseException.NO_NUMBER, aString, 0);
		else
			return n.longValue();
	}

	/** 
	 * Checks whether the value parses as a long; an empty string counts as valid
	 */
	public boolean checkMaxValue(String aString)
	{
		try {
			parseValue(aString);
			return true;
		}
		catch (gParseException pe) {
			if (pe.getErrorType() == gParseException.NO_NUMBER) //empty string
				return true;
			else
				return false;
		}
	}
	
	
		
	
	/**
	 * Creates the correct type -- long
	 */	
	public Object makeActualValidType(String aString) throws ParseException	
	{
		long x = parseValue(aString);
		return Long.valueOf(x);
	}

	
	public ValidationResults validate(Validatable aValidatable)
	{
	    Object resultsValue = aValidatable.getValueToValidate();
		return validate(resultsValue);
	}

	public ValidationResults validate(Object aValue)
	{		
		if (aValue instanceof String) {
		
			String s = (String)aValue;
		
			try {
				long b = parseValue(s);
				return new ValidationResults(true, Long.valueOf(b));
		 	}
			catch (gParseException pe) {
				// Empty input passes with a null value, while any other parse error fails and
				// keeps the original text as the result value.
				if (pe.getErrorType() == gParseException.NO_NUMBER)
					return new ValidationResults(true, null, AbstractValidator.VALIDATION_ERROR_NONE);
				else
					return new ValidationResults(false, aValue, AbstractValidator.VALIDATION_ERROR_DATA_NOT_A_NUMBER);	
			}
		}
		else {
			// Null also lands here, since instanceof is false for null.
			return new ValidationResults(false, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
		}
	}
	
	
	public boolean isNumeric()
	{
	  return true;
	}


}
