package com.wm.lang.schema.datatype;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.schema.ValidationWorkspace;
import com.wm.lang.schema.datatype.resources.DatatypeMessageBundle;
import com.wm.util.LocalizedMessage;
import com.wm.util.Values;
import com.wm.util.coder.ValuesCodable;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * User defined type that represents string(s) of characters. This type
 * supports enumerations, length restrictions, white space handling and
 * patterns.
 */
public class WmString extends Datatype implements ValuesCodable, Errors {

  private static final String ERR001 = "DT-STR001";
  private static final String ERR002 = "DT-STR002";
  private static final String ERR003 = "DT-STR003";
  private static final String ERR005 = "DT-STR005";

  String[] _enumeration;
  int _length;
  int _minLength = -1;
  int _maxLength = -1;
  String _whiteSpace;

  private static NSRecord _nsRecord  = null;

  public WmString() {
    _length = -1;
  }

  /**
   * The enumeration that the string must match one of the values
   */
  public String[] getEnumeration() {
    return _enumeration;
  }

  /**
   * The enumeration that the value must match one of the values
   * 
   * @param enumeration
   *          the enumeration to set
   */
  public void setEnumeration(String[] enumeration) {
    this._enumeration = enumeration;
  }

  /**
   * Minimum length of string
   * 
   */
  public int getMinLength() {
    return _minLength;
  }

  /**
   * Minimum length to verify the string
   * 
   * @param minLength
   *          the minimum length value to set
   */
  public void setMinLength(int minLength) {
    this._minLength = minLength;
  }

  /**
   * @return the maximum length value
   */
  public int getMaxLength() {
    return _maxLength;
  }

  /**
   * Maximum length to verify the string
   * 
   * @param maxLength
   *          the maximum length value to set
   */
  public void setMaxLength(int maxLength) {
    this._maxLength = maxLength;
  }

  /**
   * whiteSpace of string
   * 
   */
  public String getWhiteSpace() {
    return _whiteSpace;
  }

  /**
   * The whiteSpace metadata informs instance processors of how to handle white
   * space (blanks, tabs, new lines). Recognized values are "preserve",
   * "replace" and "collapse"; any other value leaves the string untouched.
   * 
   */
  public void setWhiteSpace(String wsType) {
    this._whiteSpace = wsType;
  }

  
  /**
   * @return the metadata describing the facets supported by this type.
   */
  @Override
  public NSRecord getFacetsMetadata() {
	NSField nsf;
	// The facet metadata is built lazily once and shared by every instance through a static field.
	// The null check is not synchronized, so two threads may both build it. whiteSpace is not
	// listed as a facet here.
	if (_nsRecord == null){
		_nsRecord = new NSRecord(null);
		nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
	    _nsRecord.addField(nsf);
	    nsf = new NSField(null, "length", NSField.FIELD_STRING, NSField.DIM_SCALAR);
	    _nsRecord.addField(nsf);
	    nsf = new NSField(null, "minLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
	    _nsRecord.addField(nsf);
	    nsf = new NSField(null, "maxLength", NSField.FIELD_STRING, NSField.DIM_SCALAR);
	    _nsRecord.addField(nsf);
	    nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
	    _nsRecord.addField(nsf);
	}

    return _nsRecord;
  }
  
  /**
   * @return the facets for this <code>Type</code>. See
   *         {@link #setFacets(IData, Locale)} for details.
   */
  @Override
  public IData getFacets() {
    // Unset lengths (-1) are written as null, so they are left out of the facets. getView differs
    // by emitting -1.
    Object[][] entries = {
        { "enumeration", _enumeration },
        { "length", (_length > -1) ? Integer.toString(_length) : null },
        { "minLength", (_minLength > -1) ? Integer.toString(_minLength) : null },
        { "maxLength", (_maxLength > -1) ? Integer.toString(_maxLength) : null },
        { "whiteSpace", _whiteSpace }
    };
    IData val = super.getFacets();
    IDataUtil.merge(IDataFactory.create(entries), val);
    return val;
  }

  /**
   * Sets the <code>Type</code>'s facets. The facets <code>IData</code>
   * may contain enumeration, length, minLength, maxLength, whiteSpace and
   * pattern.
   * 
   * @param facets
   *          The facets to set
   * @param locale
   *          The locale for which to apply the facets. Can be <code>null</code>
   *          only if there are no exceptions.
   * @throws NSException
   *           if the facets are in error.
   */
  @Override
  public void setFacets(IData facets, Locale locale) throws NSException {
    // local to this method - errors generated here
    List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

    // have any/all type error to errors
    super.setFacets(facets, locale);

    // collect all new values in locals in case an error occurs
    IDataCursor cursor = facets.getCursor();
    // Each facet is parsed into a local, and the fields are assigned only at the end when no error
    // was collected. A rejected facet set therefore leaves the type unchanged. A missing or "-1"
    // value means the facet is unset.
    int length = -1;
    boolean foundLength = false;
    String data = IDataUtil.getString(cursor, "length");
    try {
      if (data != null) {
        length = Integer.parseInt(data);
        if (length > -1) {
          foundLength = true;
        } else if (length < -1) {
          addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
        }
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
    }
    int minLength = -1;
    boolean foundMinLength = false;
    data = IDataUtil.getString(cursor, "minLength");
    try {
      if (data != null) {
        minLength = Integer.parseInt(data);
        if (minLength > -1) {
          foundMinLength = true;
        } else if (minLength < -1) {
          addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
        }       
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
    }

    
    int maxLength = -1;
    boolean foundMaxLength = false;
    data = IDataUtil.getString(cursor, "maxLength");
    try {
      if (data != null) {
        maxLength = Integer.parseInt(data);
        if (maxLength > -1) {
          foundMaxLength = true;
        } else if (maxLength < -1) {
          addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
        }
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
    }

    // both length and min/max length can't be set
    if (foundLength && (foundMinLength || foundMaxLength)) {
      addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
    }
    
    // This runs only when maxLength is set. minLength defaults to -1, so with only maxLength given
    // the check always passes. For example, minLength 5 with maxLength 3 is an error.
    if (foundMaxLength && maxLength < minLength)
    {
    	addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);
    }
    
    String whiteSpace = IDataUtil.getString(cursor, "whiteSpace");
    if (whiteSpace == null) {
      // "none" is not a recognized mode, so validate leaves the value unchanged. It still gets
      // stored, unlike a null whiteSpace.
      whiteSpace = "none";
    }

    String[] enumeration = (String[]) IDataUtil.get(cursor, "enumeration");
    String[] strPatterns = (String[]) IDataUtil.get(cursor, "pattern");
    Pattern[] patterns = null;
    cursor.destroy();

    // check if patterns are valid
    if (strPatterns != null) {
      patterns = new Pattern[strPatterns.length];
      for(int i = 0; i < strPatterns.length; i++) {
        // An empty pattern string is skipped and leaves a null slot in the patterns array. Code
        // that reads the array must tolerate null entries.
        if (strPatterns[i].length() > 0) {
          try {
            // The shared compiler is used under its own lock, so concurrent setFacets calls do not
            // compile patterns at the same time.
            synchronized (_compiler) {
              patterns[i] = _compiler.compile(strPatterns[i]);
            }
          } catch (MalformedPatternException mpe) {
            addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
          }
        }
      }
    }

    // Check Enumeration
    if (enumeration != null) {
      int len = enumeration.length;
      for (int i = 0; i < len; i++) {
        String s = enumeration[i];
        // check string length against maxLength and/or minLength
        int enumlength = s.length();
        // Each enumeration value must satisfy the new length facets. A fixed length takes priority
        // over min and max. An unset minLength of -1 never rejects a value, because a string
        // length is never below -1.
        if (length > -1) {
          if (enumlength != length) {
            addError(errors, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, s);
          }
        } else {
          if (enumlength < minLength) {
            addError(errors, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, s);
          }
          if ((maxLength > -1) && (enumlength > maxLength)) {
            addError(errors, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, s);
          }          
        }

        // check pattern matches
        if (!checkEnumPattern(s, patterns)) {
          addError(errors, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, s);
        }
      }
    }

    // Final assignment of facets to object. throw exception if locale-specific
    // error (string length, regex), remain silent otherwise
    if (errors.isEmpty()) {
      _length = length;
      _minLength = minLength;
      _maxLength = maxLength;
      _whiteSpace = whiteSpace;
      _enumeration = enumeration;
      _strPatterns = strPatterns;
      _patterns = patterns;
    } else {
      // All collected errors are raised together in one exception, so the caller sees every
      // problem at once rather than only the first.
      throwNSException(errors,locale);
    }

  }

  /**
   * Validates the string passed in as a WmString
   * 
   * @param value
   *          the string value to validate
   * @param workspace
   *          the <code>ValidationWorkspace</code> that holds the validation
   *          state.
   * @return true if the string passes the wmString definition
   */
  @Override
  public boolean validate(String value, Object workspace) {
    boolean valid = true;

    // handle whiteSpace: 2 = replace, 3 = collapse, 1 = preserve
    int wsType = -1;
    // An unrecognized whiteSpace value leaves wsType at -1, so the value is validated exactly as
    // given.
    if (_whiteSpace != null) {
      if (_whiteSpace.equals("replace")) {
        wsType = 2;
      } else if (_whiteSpace.equals("collapse")) {
        wsType = 3;
      } else if (_whiteSpace.equals("preserve")) {
        wsType = 1;
      }
    }
    
    if (wsType != -1) {
      value = handleWhiteSpace(value, wsType);
    }
        
    // Whitespace is normalized before base validation and before the enumeration, length and
    // pattern checks. All of them see the normalized value.
    valid = super.validate(value, workspace);
    if (!valid) {
      return false;
    }
    
    ValidationWorkspace wvw = (ValidationWorkspace)workspace;
    // Without a ValidationWorkspace there is nowhere to record errors, so the value is reported
    // invalid.
    if (wvw == null) {
      return false;
    }    

    // When an enumeration is set, a match returns at once and length and pattern checks are
    // skipped. A non-match fails without checking them either.
    if (_enumeration != null) {
      for(int i = 0; i < _enumeration.length; i++) {
        if (value != null && value.equals(_enumeration[i])) {
          return valid;
        }
      }
      valid = false;
      wvw.addError(ERR001, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
      return valid;
    }

    int length = -1;
    // A null value gets length -1. It fails any set fixed length or minLength of 1 or more, and
    // passes maxLength.
    if (value != null) {
      length = value.length();
    }
    if(_length > -1)
    {
      if (_length != length)
      {
        valid = false;
        wvw.addError(ERR005, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_EQUAL_LENGTH,""));
      }
    }
    else
    {
      if (_minLength > -1 && length < _minLength) {
        valid = false;
        wvw.addError(ERR002, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
      }
      // The workspace can signal that validation should stop early. In that case later checks are
      // skipped and the current result is returned.
      if (wvw.isCompleted()) {
        return valid;
      }
      if (_maxLength > -1 && length > _maxLength) {
        valid = false;
        wvw.addError(ERR003, new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
      }
    }
    if (wvw.isCompleted()) {
      return valid;
    }
    if (!checkPattern(value, wvw)) {
      valid = false;
    }
    return valid;

  }
  
  /**
   * Set the values. See {@link #getValues()} for details of the parts of the
   * <code>Values</code> object.
   * 
   * @param values
   *          the type's values.
   * @see com.wm.util.coder.ValuesCodable#setValues(com.wm.util.Values)
   */
  @Override
  public void setValues(Values values) {
    // migrate old values if necessary
    if (values.get("enum") != null ||
        values.get("max_length") != null ||
        values.get("min_length") != null ||
        values.get("pattern") != null) {
        // Migration rewrites the passed-in Values in place before the base type and this type read
        // it. Both therefore see only the new key names.
        migrate(values);
    }
    super.setValues(values);
    _enumeration = (String[]) values.get("enumeration");
    _length = values.getInt("length", -1);
    _minLength = values.getInt("minLength", -1);
    _maxLength = values.getInt("maxLength", -1);
    _whiteSpace = values.getString("whiteSpace");
  }
  
  /**
   * migrates old string types to use the new facets
   * 1. migrate a single pattern string to a pattern array
   * 2. migrate enum to enumeration
   * 3. migrate max_length to maxLength
   * 4. migrate min_length to minLength 
   * 
   * @param data migration data
   */
  private final static void migrate(IData data){
    IDataCursor cursor = data.getCursor();
    // Migration of pattern
    //
    Object unknown = IDataUtil.get(cursor, "pattern");
    if (unknown instanceof String) {
      // migrate old pattern
      String s = (String) unknown;
      if (s.length() > 0) {
        // Old single patterns match anywhere in the value, so they are wrapped in ".*" on both
        // sides, for example "abc" becomes ".*abc.*". A value that already starts with ".*" is
        // left as is, so a migrated pattern is never wrapped twice.
        if (!s.startsWith(".*")) {
          s = ".*" + s + ".*";
        }
        String[] oldDataArray = new String[1];
        oldDataArray[0] = s;
        IDataUtil.put(cursor, "pattern", oldDataArray);
      }
    }
    
    // Migrate enumerations
    String[] oldDataArray = (String[]) IDataUtil.get(cursor, "enum");
    // This copies the "enum" entry into "enumeration" only when it is present.
    if (oldDataArray != null) {
      IDataUtil.put(cursor, "enumeration", oldDataArray);
    }
    
    // Migrate the max_length to maxLength
    String oldData = IDataUtil.getString(cursor, "max_length");
    // Old lengths are read as strings and written under the new keys. The old keys are left in
    // place.
    if (oldData != null) {
      IDataUtil.put(cursor, "maxLength", oldData);
    }
 
    // Migrate the min_length to minLength
    oldData = IDataUtil.getString(cursor, "min_length");
    if (oldData != null) {
      IDataUtil.put(cursor, "minLength", oldData);
    }
    cursor.destroy();
  }    
  
  /**
   * Gets the <code>Type</code>'s <code>Values</code>. See
   * {@link #setValues(Values)} for details.
   * 
   * @return the values from this type.
   * @see com.wm.util.coder.ValuesCodable#getValues()
   */
  @Override
  public Values getValues() {
    Object[][] entries = {
        { "enumeration", _enumeration },
        { "length", (_length > -1) ? Integer.toString(_length) : null },
        { "minLength", (_minLength > -1) ? Integer.toString(_minLength) : null },
        { "maxLength", (_maxLength > -1) ? Integer.toString(_maxLength) : null },
        { "whiteSpace", _whiteSpace }
    };
    return super.getValues().copyFrom(new Values(entries));
  }

  /**
   * Sets the <code>Type</code> from the <code>spec</code>. See
   * {@link #getAsData()} for details of the parts of the <code>IData</code>.
   * 
   * @param data
   *          the type's <code>IData</code> spec.
   */
  @Override
  public void setFromData(IData data) {
      // check for old data
      IDataCursor cursor = data.getCursor();
      // The check for old keys runs before super.setFromData, so the base type reads data that has
      // already been migrated, including any pattern that was turned into an array.
      if (
        cursor.first("enum") ||
        cursor.first("max_length") ||
        cursor.first("min_length") ||
        cursor.first("pattern")
      ) {
        // migrate old data to new data
        migrate(data);
      }
      super.setFromData(data);
      _enumeration = (String[]) IDataUtil.get(cursor, "enumeration");
      _length = IDataUtil.getInt(cursor, "length", -1);
      _minLength = IDataUtil.getInt(cursor, "minLength", -1);
      _maxLength = IDataUtil.getInt(cursor, "maxLength", -1);
      _whiteSpace = IDataUtil.getString(cursor, "whiteSpace");
      cursor.destroy();
  }
  
  /**
   * Gets the <code>Type</code>'s content as <code>IData</code>. See
   * {@link #setFromData(IData)} for details of the returned <code>IData</code>.
   * 
   * @return the type as <code>IData</code>.
   */
  @Override
  public IData getAsData() {
    Object[][] entries = {
        { "enumeration", _enumeration },
        { "length", (_length > -1) ? Integer.toString(_length) : null },
        { "minLength", (_minLength > -1) ? Integer.toString(_minLength) : null },
        { "maxLength", (_maxLength > -1) ? Integer.toString(_maxLength) : null },
        { "whiteSpace", _whiteSpace }
    };
    IData val = super.getAsData();
    IDataUtil.merge(IDataFactory.create(entries), val);
    return val;
  }

  /**
   * Gets the <code>Type</code>'s view <code>Values</code>, including unset
   * lengths as -1.
   * 
   * @return the view values from this type.
   */
  @Override
  public Values getView() {
    Object[][] entries = {
        { "enumeration", this._enumeration },
        { "length", Integer.toString(this._length) },
        { "minLength", Integer.toString(this._minLength) },
        { "maxLength", Integer.toString(this._maxLength) },
        { "whiteSpace", this._whiteSpace },
    };
    
    return super.getView().copyFrom(new Values(entries));
  }

  
  /** 
   * Compares 2 strings to see if they match
   * 
   * @return true if both <code>String</code> match
   */
  @Override
  public boolean equals(String first, String second) {
    // Two null strings are not treated as equal. Any null argument gives false.
    if(first != null && second != null)
      return first.equals(second);
    return false;
  }
}
