/*
 * Parses locale-formatted strings into Double values via NumberUtils with the JVM default locale.
 * parseValue is the single parse path; a null or number-free string is signalled as a
 * gParseException of type NO_NUMBER, and the other methods treat that type as an empty value
 * rather than an error.
 */
package com.wm.validator;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class DoubleValidator extends AbstractValidator{
        

    public DoubleValidator(){
    
    }

    public double parseValue(String aString) throws gParseException {
		if (aString == null) {
			throw new gParseException(gParseException.NO_NUMBER, aString, 0);
		}

		Number n = null;
		try {
			n = NumberUtils.parse(aString, Locale.getDefault(),null,null,TYPE_DOUBLE, false);
			if (n == null) {
				throw new gParseException(gParseException.NO_NUMBER, aString, 0);
			}
		} catch (gParseException gPE) {
			// Rethrowing copies the error type and offset but substitutes the caller's string as
			// the failing text.
			throw new gParseException(gPE.getErrorType(), aString, gPE.getErrorOffset());
		}

		return n.doubleValue();
    }

    /**
     * Only errors other than NO_NUMBER count as exceeding the maximum; null, empty and number-free
     * strings return true.
     */
    public boolean checkMaxValue(String aString){
    	if ((aString == null) || (aString.length() == 0)) {
			// Null or empty strings can't be bigger than max value.
			return true;
		}
		try {
			parseValue(aString);
			return true;
		} catch (gParseException pe) {
			// error type 8 (no number found) still fits the max value
			return ((pe.getErrorType() == gParseException.NO_NUMBER) ? true : false);
		}
    }

    /**
     * Any parse failure returns null instead of throwing, so a null result cannot tell a missing
     * number from a bad one.
     */
    public Object makeActualValidType(String aString) throws ParseException {
    	Double d;
		try {
			d = new Double(parseValue(aString));
			return d;
		} catch (gParseException pe) {
			return null;
		}
    }

    public ValidationResults validate(Validatable aValidatable){
  		Object resultsValue = aValidatable.getValueToValidate();
  		return validate(resultsValue);
    }
    
    /**
     * Null passes with a null value here, unlike FloatValidator and IntegerValidator, which send
     * null to the wrong-class branch.
     */
    public ValidationResults validate(Object aValue){
		if (aValue == null) {
			return new ValidationResults(true, null);
		} else if (aValue instanceof String) {
			String s = (String) aValue;

			double b;

			try {
				b = parseValue(s);
				return new ValidationResults(true, new Double(b));
			} catch (gParseException pe) {
				if (pe.getErrorType() == gParseException.NO_NUMBER) {
					// no number found: treated as a valid null value
					return new ValidationResults(true, null);
				} else {
					return new ValidationResults(false, aValue, AbstractValidator.VALIDATION_ERROR_DATA_NOT_A_NUMBER);
				}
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
