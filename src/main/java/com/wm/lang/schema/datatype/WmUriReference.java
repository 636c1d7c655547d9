/*
 * Represents a URI-reference string type with length, minLength, maxLength, enumeration and
 * pattern facets, where -1 marks an unset length facet. setFacets parses the facets, cross-checks
 * them and checks each enumeration value against them, then commits all fields together only if no
 * error was collected. validate collapses whitespace and then applies the inherited, enumeration,
 * length and pattern checks, recording DT-Uri error codes in the ValidationWorkspace. The
 * serialization methods write the length facets as strings and read missing ones back with
 * defaults.
 */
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
 * The URI reference data type.
 **/
public class WmUriReference extends Datatype implements Errors, ValuesCodable {
  /**
   * -1 means the facet is unset; the same holds for _minLength and _maxLength.
   */
  int _length = -1;
  int _minLength = -1;
  int _maxLength = -1;
  String[] _enum;
  /**
   * Static, so one lazily built metadata record is shared by every instance.
   */
  private static NSRecord _nsRecord = null;


   public WmUriReference () 
   {
     
   }

  public int getLength() {
    return _length;
  }

  public int getMinLength() {
    return _minLength;
  }

  public int getMaxLength() {
    return _maxLength;
  }

  public String[] getEnumeration() {
    return _enum;
  }

  /**
   * These setters store values directly, without the range and consistency checks that setFacets
   * performs.
   */
  public void setLength(int length) {
    _length = length;
  }

  public void setMinLength(int minLength) {
    _minLength = minLength;
  }

  public void setMaxLength(int maxLength) {
    _maxLength = maxLength;
  }

  public void setEnumeration(String[] sa) {
    _enum = sa;
  }

  public NSRecord getFacetsMetadata() {
    if (_nsRecord == null) {
      _nsRecord = new NSRecord(null);
      NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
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

  public IData getFacets() {
    // Unset (-1) length facets become null here instead of "-1"; the map is merged with the
    // superclass facets before being returned.
    Object[][] o = {
	{"enumeration", _enum},
	{"length", (_length > -1 ? Integer.toString(_length) : null)},
	{"minLength", (_minLength > -1 ? Integer.toString(_minLength) : null)},
	{"maxLength", (_maxLength > -1 ? Integer.toString(_maxLength) : null)}
    };
    IData val = super.getFacets();
    IDataUtil.merge(IDataFactory.create(o),val);
    return val;
  }

  public void setFacets(IData facets, Locale locale) throws NSException {
    List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
    super.setFacets(facets, locale);

    IDataCursor ic = facets.getCursor();
    boolean foundLength = false;
    int length = -1;
    String data = IDataUtil.getString(ic, "length");
    // "-1" is accepted as unset, and anything below -1 or not an integer is an error; maxLength
    // follows the same rule.
    try {
      if (data != null) {
        length = Integer.parseInt(data);
        if (length > -1)
          foundLength = true;
        else if (length < -1) 
          addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_LENGTH);
    }
    boolean foundMinLength = false;
    int minLength = -1;
    data = IDataUtil.getString(ic, "minLength");
    try {
      // Unlike length and maxLength, any negative minLength, including "-1", is an error.
      if (data != null) {
        minLength = Integer.parseInt(data);
        if (minLength > -1)
          foundMinLength = true;
        else if (minLength < 0) 
          addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_MIN_LENGTH);
    }
    boolean foundMaxLength = false;
    int maxLength = -1;
    data = IDataUtil.getString(ic, "maxLength");
    try {
      if (data != null) {
        maxLength = Integer.parseInt(data);
        if (maxLength > -1)
          foundMaxLength = true;
        else if (maxLength < -1) 
          addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
      }
    } catch (NumberFormatException e) {
      addError(errors, DatatypeMessageBundle.INVALID_MAX_LENGTH);
    }
    // A fixed length cannot be combined with minLength or maxLength.
    if (foundLength && (foundMinLength || foundMaxLength))
      addError(errors, DatatypeMessageBundle.NOT_BOTH_FIX_AND_VAR);
    // Example: maxLength 3 with minLength 5 is an error. With minLength unset (-1), a found
    // maxLength of 0 or more never triggers this.
    if (foundMaxLength && maxLength < minLength)
      addError(errors, DatatypeMessageBundle.MAXLENGTH_LESS_THAN_MIN);

    String[] enumeration = (String[]) IDataUtil.get(ic, "enumeration");
    String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
    Pattern[] patterns = null;
    if (strPatterns != null) {
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; i++) {
        if (strPatterns[i].length() > 0) {
          try {
            synchronized(_compiler) {
              patterns[i] = _compiler.compile(strPatterns[i]);
            }
          } catch (MalformedPatternException mpe) {
            addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
          }
        }
      }
    }
    // When length is set, each value must match it exactly; otherwise minLength and maxLength
    // apply, and an unset minLength of -1 never rejects a value.
    if (enumeration != null) { // check each enumeration value against the length facets and patterns
      int len = enumeration.length;
      for (int i = 0; i < len; i++) {
        String s = enumeration[i];
        int enumlength = s.length();
        if (length > -1) {
          if (enumlength != length)
            addError(errors, DatatypeMessageBundle.ENUM_NOT_EQUAL_LENGTH, s);
        } else {
          if (enumlength < minLength)
            addError(errors, DatatypeMessageBundle.ENUM_SHORTER_THAN_LENGTH, s);
          if (maxLength > -1 && enumlength > maxLength)
            addError(errors, DatatypeMessageBundle.ENUM_LONGER_THAN_LENGTH, s);
        } 
        // The pattern array may be null, or hold null slots for empty patterns, when it reaches
        // checkEnumPattern.
        if (!checkEnumPattern(s, patterns))
          addError(errors, DatatypeMessageBundle.ENUM_NOT_MATCH_PATTERN, s);
      }
    }
    ic.destroy();
    // All facets are committed together only when no error was collected; otherwise the exception
    // leaves the old values in place.
    if (errors.isEmpty()) { 
      _length = length;
      _minLength = minLength;
      _maxLength = maxLength;
      _enum = enumeration;
      _strPatterns = strPatterns;
      _patterns = patterns;
    } else
      throwNSException(errors, locale);
  }

  public boolean validate(String s, Object context) {
    
    // collapse whitespace before validating
    s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
    boolean valid = super.validate(s, context);
    if (!valid)
      return false;
    
    ValidationWorkspace workspace = (ValidationWorkspace)context;
    if (workspace == null)
      return false; 

    // When an enumeration is set, it alone decides the result by exact string match, and the
    // length and pattern checks are skipped. For example, with ["a","b"], "a" passes and "c"
    // records DT-Uri001.
    if (_enum != null) {
      for (int i = 0; i < _enum.length; i++) {
        if (s.equals(_enum[i]))
          return valid;
      }
      valid = false;
      workspace.addError("DT-Uri001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
      return valid;
    }

    int length = -1;
    // A null s gets length -1, which fails any set length or minLength.
    if (s != null)
      length = s.length();
    if (_length > -1) {
      if (_length != length) {
        valid = false;
        workspace.addError("DT-Uri004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NOT_EQUAL_LENGTH, ""));
      }
    } else {
      if (_minLength > -1 && length < _minLength) {
        valid = false;
        workspace.addError("DT-Uri002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.SHORTER_THAN_LENGTH, ""));
      }
      // The workspace can end validation between the minimum and maximum checks.
      if(workspace.isCompleted())
        return valid;
      if (_maxLength > -1 && length > _maxLength) {
        valid = false;
        workspace.addError("DT-Uri003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LONGER_THAN_LENGTH, ""));
      }
    }
    if(workspace.isCompleted())
      return valid;

    if (!checkPattern(s, workspace)) {
      // Don't return immediately, so that later checks can still add errors
      // while the workspace is not completed.
      valid = false;
    }

    return valid;
  }

  public void setValues(Values val) {
    super.setValues(val);
    _enum = (String[]) val.get("enumeration");
    _length = val.getInt("length", -1);
    // A missing minLength reads back as 0 rather than -1; setFromData does the same.
    _minLength = val.getInt("minLength", 0);
    _maxLength = val.getInt("maxLength", -1);
  }
  public Values getValues() {
    // Every facet is written as a string, so unset ones appear as "-1"; getAsData and getView do
    // the same, unlike getFacets, which writes null.
    Object[][] o = { 
	{ "enumeration", _enum }, 
	{ "length", Integer.toString(_length) },
	{ "minLength", Integer.toString(_minLength) },
	{ "maxLength", Integer.toString(_maxLength) }
    };
    return super.getValues().copyFrom(new Values(o));
  }
  public void setFromData(IData val) {
    super.setFromData(val);
    IDataCursor ic = val.getCursor();
    _enum = (String[]) IDataUtil.get(ic, "enumeration");
    _length = IDataUtil.getInt(ic, "length", -1);
    _minLength = IDataUtil.getInt(ic, "minLength", 0);
    _maxLength = IDataUtil.getInt(ic, "maxLength", -1);
    ic.destroy();
  }
  public IData getAsData() {
    Object[][] o = {
	{"enumeration", _enum},
	{"length", Integer.toString(_length)},
	{"minLength", Integer.toString(_minLength)},
	{"maxLength", Integer.toString(_maxLength)}
    };
    IData val = super.getAsData();
    IDataUtil.merge(IDataFactory.create(o),val);
    return val;
  }
  public Values getView() {
    Object[][] o = {
	{"enumeration", _enum},
	{"length", Integer.toString(_length)},
	{"minLength", Integer.toString(_minLength)},
	{"maxLength", Integer.toString(_maxLength)}
    };

    return super.getView().copyFrom(new Values(o));
  }

  /**
   * Plain string equality; a null on either side, including both, gives false.
   */
  public boolean equals(String a, String b) {
    if (a != null && b != null)
      return a.equals(b);
    else
      return false;
  }
}
