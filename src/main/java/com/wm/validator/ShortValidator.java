/*
 * Follows the same flow as the long validator but for short values, and parseValue uses the JVM
 * default locale rather than a per-validator one. Its NO_NUMBER error marks empty input. validate
 * accepts empty input with a null value, rejects other parse errors as not a number, and rejects
 * non-string values. isNumeric reports true, which ValidatorFactory's numeric check reads through
 * its registered instance.
 */
package com.wm.validator;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

/**
 * Class to validate a short
 */
public class ShortValidator extends AbstractValidator
{
	
		
	//Parse string into a short value
	private short parseValue(String aString) throws gParseException
	{
		// The locale is read from Locale.getDefault() on every call, so changing the JVM default
		// changes how later values are parsed.
		Number n = NumberUtils.parse(aString, Locale.getDefault(), ValidatorFactory.TYPE_SHORT, true);
		if (n == null)
		   throw new gParseException(gParseException.NO_NUMBER, aString, 0);
		else	
		   return n.shortValue();
	}

	/** 
	 * Checks whether the value parses as a short; an empty string counts as valid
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
	 * Creates the correct type -- short
	 */	
	public Object makeActualValidType(String aString) throws ParseException	
	{
		// Unlike validate, empty input is not accepted here, because the NO_NUMBER error
		// propagates to the caller.
		short x = parseValue(aString);
		return Short.valueOf(x);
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
				short b = parseValue(s);
				return new ValidationResults(true, Short.valueOf(b));
		 	}
			catch (gParseException pe) {
				if (pe.getErrorType() == gParseException.NO_NUMBER)
					return new ValidationResults(true, null, AbstractValidator.VALIDATION_ERROR_NONE);
				else
				return new ValidationResults(false, aValue, AbstractValidator.VALIDATION_ERROR_DATA_NOT_A_NUMBER);	
			}
		}
		else {
			return new ValidationResults(false, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
		}
	}

	public boolean isNumeric()
	{
	  return true;
	}
	

}
