/*
 * Validates strings as signed byte values through one parser, parseValue, which the checking,
 * conversion and validate paths all share. The parser strips a leading or trailing minus, reads
 * the digits as hex by default or in the base a prefix selects, applies the sign and rejects
 * results outside -128 to 127. Parse failures surface as ParseException, and validate turns them
 * into a not-a-number result.
 */
package com.wm.validator;

import java.text.ParseException;
import java.util.Locale;

public class ByteValidator extends AbstractValidator{

    public ByteValidator(){
      this(Locale.getDefault());
    }

    public ByteValidator(Locale aLocale){
    }

    private byte parseValue(String aString) throws ParseException {
    try {
  	  //allow a signed byte value, with the '-' leading or trailing
       int bv = 0;
      int sign = 0;
      // A '-' only counts as a sign at the first or last position; for "-0x80" the sign is
      // stripped, 0x80 gives 128, and 128 times -1 is -128, which is in range.
      int pos = aString.indexOf('-');
      if (pos == 0) {
          sign = -1;
          aString = aString.substring(1);
      } else if (pos == aString.length()-1) {
          aString = aString.substring(0, aString.length()-1);
          sign = -1;
      } else {
          sign = 1;
      }
       Integer b;

  	  //check for base 16 hex number
  	  if (aString.indexOf('0') == 0 && aString.indexOf('x') == 1 ) {
          b = Integer.valueOf(aString.substring(2),16);
        //prefixed by '/' or '\': hex, octal or decimal number
      } else if (aString.indexOf('/') == 0 || aString.indexOf('\\') == 0) {
        if (aString.indexOf('x') == 1) {
          b = Integer.valueOf(aString.substring(2),16);
        } else if (aString.indexOf('o') == 1) {
          b = Integer.valueOf(aString.substring(2),8);
        } else {
          b = Integer.valueOf(aString.substring(1));
        }
        } else {
  	  // default to base 16
        b = Integer.valueOf(aString,16);
        }
       bv = b.intValue();

       bv *= sign;

       // Unprefixed digits are hex, so "FF" parses to 255, fails this range check and throws with
       // offset 3; a digit error throws with offset 2 instead.
       if (bv >= Byte.MIN_VALUE && bv <= Byte.MAX_VALUE) {
           return (byte)bv;
       } else  {
           throw new ParseException(aString,3);
       }
    } catch (NumberFormatException nfe) {
          throw new ParseException(aString,2);
    }
    }

    public boolean checkMaxValue(String aString){
      try {
        parseValue(aString);
        return true;
      } catch (ParseException pe) {
        return false;
      }
    }

  public Object makeActualValidType(String aString) throws ParseException {
    byte returnNumber;
      Byte theNumberRequested;
      try {
        if (aString == null || aString.length() == 0) {
            return null;
        }
        theNumberRequested = parseValue(aString);
        returnNumber = theNumberRequested.byteValue();
        return Byte.valueOf(returnNumber);
      } catch (ParseException pe) {
        throw new ParseException(aString,2);
      }
  }

  public ValidationResults validate(Validatable aValidatable){
    Object resultsValue =aValidatable.getValueToValidate();
    return validate(resultsValue);
  }

  /**
   * Only String input is parsed; a Byte object fails with the wrong-class error, while null and
   * empty strings pass with a null value.
   */
  public ValidationResults validate(Object aValue){
    if (aValue == null) {
      return new ValidationResults(true, null, VALIDATION_ERROR_NONE);
    } else if (aValue instanceof String) {
      String s = (String)aValue;

      if (s.length() == 0) {
        return new ValidationResults(true, null);
      }
      byte b;
      Byte finalObj = null;
      boolean passedValidation = false;
      try {

        b = parseValue(s);
        passedValidation = true;
        finalObj = Byte.valueOf(b);

      } catch (ParseException pe) {
        return new ValidationResults(false, aValue, VALIDATION_ERROR_DATA_NOT_A_NUMBER);
      }

      return new ValidationResults(passedValidation, finalObj);

          } else {
      return new ValidationResults(false, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
    }
  }

  public boolean isNumeric(){
    return true;
  }
 }
