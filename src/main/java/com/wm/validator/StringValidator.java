/*
 * Validates values as strings by converting them from ASCII to native encoding through
 * encodingUtils, and a successful result carries the converted text rather than the input. A
 * conversion IOException fails with an illegal character sequence error, and non-string or null
 * values fail with a wrong-class error.
 */
package com.wm.validator;

import com.softwareag.g11n.util.encodingUtils;

import java.io.IOException;

/**
 * Class to validate a String
 */
public class StringValidator extends AbstractValidator
{
  
  /* Converts an ascii string into a native-encoded string */
	public static String ascii2native(String input) throws IOException
	{
		return encodingUtils.ascii2native(input);
	}
	
  
	public ValidationResults validate(Validatable aValidatable)
	{
	    Object resultsValue = aValidatable.getValueToValidate();
		return validate(resultsValue);
	}

	public ValidationResults validate(Object aValue)
	{
	  String aString;
	  
		if (aValue instanceof String) {
		
		    try {
			   String aValueString = (String)aValue;
			   aString = ascii2native(aValueString); // Make sure the value is converted from ascii to native
		  
			   return new ValidationResults(true, aString, AbstractValidator.VALIDATION_ERROR_NONE);
			}
			catch (IOException ioe) {
				return new ValidationResults(false, aValue, AbstractValidator.VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE );
			}
		}
		else {
			return new ValidationResults(false, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
		}
	}
	
	/**
	 * Routes a String through the same Object overload, so it gets identical conversion and error
	 * handling.
	 */
	public ValidationResults validateString(String aValidatableString)
	{
	    Object resultsValue = aValidatableString;
		return validate(resultsValue);
	}
	
}
