/*
 * Parses locale-formatted strings into Integer values through NumberUtils with the JVM default
 * locale. A null result from the parser is mapped to a NO_NUMBER gParseException, and validate and
 * checkMaxValue treat that case as an empty, valid value.
 */
package com.wm.validator;

import com.softwareag.g11n.text.NumberUtils;
import com.softwareag.g11n.text.gParseException;

import java.text.ParseException;
import java.util.Locale;

public class IntegerValidator extends AbstractValidator{

  public IntegerValidator(){

  }


  /**
   * Unlike the Double and Float parsers, the string is handed to NumberUtils without a null check
   * of its own.
   */
  private int parseValue(String aString) throws gParseException {
	  Number n = NumberUtils.parse(aString, Locale.getDefault(), TYPE_INTEGER,true);
	  if (n == null) {
		  throw new gParseException(gParseException.NO_NUMBER, aString, 0);
	  }

	  return n.intValue();
  }

  public boolean checkMaxValue(String aString){
    try {
      parseValue(aString);
      return true;
    } catch (gParseException pe) {
      return pe.getErrorType() == gParseException.NO_NUMBER;
    }
  }
  /**
   * Here the gParseException is not caught, so conversion failures reach the caller as a
   * ParseException, NO_NUMBER included.
   */
  public Object makeActualValidType(String aString) throws ParseException {
    int x;
      x = parseValue(aString);
      return Integer.valueOf(x);
  }

  public ValidationResults validate(Validatable aValidatable){
    Object resultsValue = aValidatable.getValueToValidate();
    return validate(resultsValue);
  }

  /**
   * Null input is not a String and fails with the wrong-class error; an empty string goes on to
   * the parser.
   */
  public ValidationResults validate(Object aValue) {
 	  if (aValue instanceof String) {
 		  String s = (String) aValue;
 		  int b;
 		  boolean passedValidation = false;

        try{
 		  b = parseValue(s);
 		  passedValidation = true;
 		  return new ValidationResults(passedValidation, Integer.valueOf(b));
 	  } catch (gParseException pe) {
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
