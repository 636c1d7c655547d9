/*
 * Turns strings into Boolean results that always pass validation: only a case-insensitive "true"
 * yields true, and null, empty or any other string yields false. Non-String values fail with a
 * wrong-type error.
 */
package com.wm.validator;

import java.util.Locale;

public class BooleanValidator extends AbstractValidator{

    public BooleanValidator(){
      this(Locale.getDefault());
    }

    public BooleanValidator(Locale aLocale){
    }

    public ValidationResults validate(Validatable aValidatable){
     Object resultsValue = aValidatable.getValueToValidate();
     return validate(resultsValue);
    }

    /**
     * Null is not an error here: it passes with false, the same result as an empty string.
     */
    public ValidationResults validate(Object aValue){
      if (aValue == null) {
        return new ValidationResults(true, Boolean.valueOf(false));
      } else if (aValue instanceof String) {
        String s = (String)aValue;
        if (s != null && s.length() != 0){
          if (s.equalsIgnoreCase("true")){
            return new ValidationResults(true, Boolean.valueOf(true));
          } else {
            return new ValidationResults(true, Boolean.valueOf(false));
          }
        } else {
          return new ValidationResults(true, Boolean.valueOf(false));
        }
      } else {
        return new ValidationResults(false,null,VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
      }
    }

    public boolean isNumeric(){
      return false;
    }


}
