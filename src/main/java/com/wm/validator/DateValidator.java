/*
 * Validates dates: strings are decoded with ascii2native and parsed with DateUtils, Date objects
 * pass unchanged, and every other value, null included, fails with a wrong-class error.
 * validateString is a thin route into validate.
 */
package com.wm.validator;

import com.softwareag.g11n.text.DateUtils;

import java.io.IOException;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

public class DateValidator extends StringValidator {


  public ValidationResults validate(Validatable aValidatable){
    Object resultsValue = aValidatable.getValueToValidate();
    return validate(resultsValue);
  }

  public ValidationResults validate(Object aValue) {
    Date d;
    if (aValue instanceof String) {
      try {
        // An IOException from decoding yields the illegal-character error with the original value,
        // whereas the parse failures below report the decoded string.
        String aString = ascii2native((String)aValue);

        if (aString.length() == 0) {
          return new ValidationResults(true, null);
        } else {
          try {
            // Parsing uses the JVM default locale, not the locale held in the inherited loc field;
            // a null date is treated the same as a ParseException.
            d = DateUtils.getDateTimeFromString(aString,Locale.getDefault());
            if (d != null) {
              return new ValidationResults(true, d, VALIDATION_ERROR_NONE);
            }
            return new ValidationResults(false, aString, VALIDATION_ERROR_DATA_NOT_A_DATE);
          } catch (ParseException pe) {
            return new ValidationResults(false, aString, VALIDATION_ERROR_DATA_NOT_A_DATE);
          }
        }
      }catch (IOException ioe) {
        return new ValidationResults(false, aValue, VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE);
      }
    } else if (aValue instanceof Date) {
      return new ValidationResults(true, aValue, VALIDATION_ERROR_NONE);
    } else {
      boolean passedValidation = false;
      return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
    }
  }

  public ValidationResults validateString(String aValidatableString){
    Object resultsValue = aValidatableString;
    return validate(resultsValue);
  }
}
