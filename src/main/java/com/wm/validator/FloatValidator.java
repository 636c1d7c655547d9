/*
 * Parses locale-formatted strings into Float values through NumberUtils with the JVM default
 * locale, with parseValue shared by the check, conversion and validate paths. Null or number-free
 * input raises a gParseException of type NO_NUMBER, which validate accepts as an empty value.
 */
package com.wm.validator;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class FloatValidator extends AbstractValidator{


    public FloatValidator(){

    }

    private float parseValue(String aString) throws gParseException {
    		if (aString == null) {
    			throw new gParseException (gParseException.NO_NUMBER,aString, 0);
    		}
			Number n = null;
			try {
    			n = NumberUtils.parse(aString, Locale.getDefault(),TYPE_FLOAT,false);
				if (n == null) {
    				throw new gParseException (gParseException.NO_NUMBER,aString, 0);
				}
			} catch (gParseException p) {
				// The rethrown exception keeps the type and offset but names the caller's string.
				throw new gParseException (p.getErrorType(), aString, p.getErrorOffset());
			}

    		return n.floatValue();
    }

    /**
     * Unlike DoubleValidator, any parse failure, NO_NUMBER included, returns false here; only null
     * and empty strings are exempt.
     */
    public boolean checkMaxValue(String aString){

    	if ((aString == null) || (aString.length() == 0)) {
    		// Null or empty strings can't be bigger than max value.
            return true;
        }

    	try {
    		parseValue(aString);
            return true;
    	} catch (ParseException pe) {
            return false;
        }

    }

	/**
	 * A failed parse yields null rather than an exception.
	 */
	public Object makeActualValidType(String aString) throws ParseException {
	    float x;
	    try {
	    	x = parseValue(aString);
	    	return new Float(x);
	    } catch (gParseException pe) {
			    return null;
	    }
	}

    public ValidationResults validate(Validatable aValidatable){
    		Object resultsValue = aValidatable.getValueToValidate();

    		return validate(resultsValue);

    }

    /**
     * Null is not a String, so it fails with the wrong-class error; an empty string is caught
     * before parsing and passes as null.
     */
    public ValidationResults validate(Object aValue){
	    if (aValue instanceof String) {
	      String s = (String) aValue;

	      if (s.length() == 0) {
	          // An empty string means a null value.
	          return new ValidationResults(true, null);
	      }
	      float b;
	      boolean passedValidation = false;

	      try {
	          b = parseValue(s);
	          passedValidation = true;

	          return new ValidationResults(passedValidation, new Float(b));
	      } catch (gParseException pe) {
	    	 // A string with no number passes with a null value and an explicit no-error code;
	    	 // other parse errors fail with the original value.
	    	 if (pe.getErrorType() == gParseException.NO_NUMBER) {
	    	        return new ValidationResults(true, null, AbstractValidator.VALIDATION_ERROR_NONE);
	    	 	}
	        return new ValidationResults(false, aValue, AbstractValidator.VALIDATION_ERROR_DATA_NOT_A_NUMBER);
	      }

	    } else {
	      boolean passedValidation = false;

	      return new ValidationResults(passedValidation, aValue, AbstractValidator.VALIDATION_ERROR_VALUE_CLASS_WRONG);
	    }


    }
    public boolean isNumeric(){
      return true;
    }
}
