package com.wm.validator;

import com.softwareag.g11n.util.RangedNormalizer;
import com.softwareag.g11n.util.encodingUtils;

import java.io.IOException;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;

public class CharacterValidator extends StringValidator{

	
  /**
   * Convert a native-encoded String to an ASCII-encoded String
   * using encodingUtils.
   * @param mixedString A String in native encoding.
   * @return            An ASCII-encoded String.
   */
  public static String native2ascii(String mixedString) {
	return encodingUtils.native2ascii(mixedString);
  }

  /**
   * Convert an ASCII-encoded String to a native-encoded String
   * and normalize the result. If normalization fails, the
   * converted string is returned unnormalized.
   *
   * @param mixedString An ASCII String.
   * @return               A native-encoded String.
   */
  public static String ascii2native(String mixedString) throws IOException {
	  // Conversion runs before normalization. A normalization failure is swallowed and the
	  // converted, unnormalized string is returned.
	  mixedString = encodingUtils.ascii2native(mixedString);
	  RangedNormalizer rn = new RangedNormalizer();
	  rn.setMode(1);
	  String tmp;
	  try{
		  tmp = rn.normalize(mixedString);
	  }catch(Exception e){
		  tmp = mixedString;
	  }
	  return tmp;
  }	
	
  /**
   * Null and strings shorter than 2 count as valid. A length-2 string passes only as a UTF-16
   * pair: a high surrogate (U+D800 to U+DBFF) followed by a low surrogate (U+DC00 to U+DFFF).
   */
  private boolean validSurrogateString(String aString){
    if (aString == null) {
      return true;
    }
    if (aString.length() < 2) {
      return true;
    }
    if (aString.length() > 2) {
      return false;
    }
    int x = (int)aString.charAt(0);
    int y = (int)aString.charAt(1);

    // high surrogate followed by low surrogate
    if ((x >= Character.MIN_HIGH_SURROGATE && x < Character.MIN_LOW_SURROGATE) && (y >= Character.MIN_LOW_SURROGATE && y < 57344)) {
      return true;
    } else {
      return false;
    }
  }

  public ValidationResults validateString(String aValidatableString){

    try {
      // Escaped ASCII input is converted before the length checks, so an escape sequence that
      // yields one character is accepted.
      aValidatableString = ascii2native(aValidatableString);
    }
    catch (IOException ioe) {
      return new ValidationResults(false,aValidatableString,VALIDATION_ERROR_ILLEGAL_CHARACTER_SEQUENCE);
    }

    Character aCharacter;
    // Null or empty input is valid with a null value.
    if (aValidatableString == null || aValidatableString.length() == 0) {
      return new ValidationResults(true,null,VALIDATION_ERROR_NONE);
    }

    if (aValidatableString.length() == 1) {
     // just one character, build a string iterator and
     // get the first character from the iterator
     StringCharacterIterator sci = new StringCharacterIterator(aValidatableString);
     char first = sci.first();
     if (first != CharacterIterator.DONE) {
         aCharacter = new Character(first);
     } else {
         aCharacter = null;
     }
      return new ValidationResults(true,aCharacter);
    }
    else if (validSurrogateString(aValidatableString)){
      // A Character holds one UTF-16 unit, so for a surrogate pair the result keeps only the high
      // surrogate.
      StringCharacterIterator sci = new StringCharacterIterator(aValidatableString);
      char first = sci.first();
      if (first != CharacterIterator.DONE) {
        aCharacter = new Character(first);
      } else {
        aCharacter = null;
      }

      return new ValidationResults(true,aCharacter);
    }

    // Any other string of two or more characters fails.
    return new ValidationResults(false, aValidatableString, VALIDATION_ERROR_DATA_NOT_CORRECT_TYPE);
  }

  /**
   * Null is neither a String nor a Character, so it fails with VALIDATION_ERROR_VALUE_CLASS_WRONG.
   */
  public ValidationResults validate(Object aValue){
    if (aValue instanceof String) {
      String s = (String)aValue;
      return validateString(s);
    } else if (aValue instanceof Character) {
      return new ValidationResults(true, aValue);
    } else {
      boolean passedValidation = false;
      return new ValidationResults(passedValidation, aValue, VALIDATION_ERROR_VALUE_CLASS_WRONG);
    }
  }
}
