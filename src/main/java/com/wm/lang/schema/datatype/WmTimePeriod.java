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

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

/**
 * Datatype for time-period values. Bounds are kept both as the facet strings and as parsed
 * calendars so that validation compares calendars without re-parsing each value.
 */
public class WmTimePeriod extends Datatype
    implements Errors, ValuesCodable {

  String _duration;
  /**
   * Both the field initializer and the constructor set this value, and setFacets rejects any other
   * value, so it stays "P0Y" for every instance.
   */
  String _period = "P0Y"; // the period is fixed to "P0Y" and cannot be changed through the facets
  String[] _enum;
  String _minInclusive;
  String _minExclusive;
  String _maxInclusive;
  String _maxExclusive;

  /**
   * convert minInclusion,minExclusive,maxInclusive,maxExclusive
   * into Gregorian calendar , to avoid doing conversion repeatedly.
   */
  GregorianCalendar _lmaxInclusive;
  /**
   * These calendars must mirror the string bounds above. setFacets, setValues and setFromData each
   * refresh them from the strings.
   */
  GregorianCalendar _lmaxExclusive;
  GregorianCalendar _lminInclusive;
  GregorianCalendar _lminExclusive;

  /** 
   * the <code>NSRecord</code>
   */
  private static NSRecord _nsRecord = null;

  public WmTimePeriod() {
    _period = "P0Y";
  }

  /**
   * Get the value of <code>duration</code>.<br>
   *
   * @return value of <code>duration</code>
   */
  public String getDuration() {
    return _duration;
  }

  /**
   * Get the value of <code>enumeration</code>.<br>
   *
   * @return value of <code>enumeration</code>
   */
  public String[] getEnumeration() {
    return _enum;
  }

  /**
   * Get the value of <code>maxInclusive</code>.<br>
   *
   * @return value of <code>maxInclusive</code>
   */
  public String getMaxInclusive() {
    return _maxInclusive;
  }

  /**
   * Get the value of <code>maxExclusive</code>.<br>
   *
   * @return value of <code>maxExclusive</code>
   */
  public String getMaxExclusive() {
    return _maxExclusive;
  }

  /**
   * Get the value of <code>minInclusive</code>.<br>
   *
   * @return value of <code>minInclusive</code>
   */
  public String getMinInclusive() {
    return _minInclusive;
  }

  /**
   * Get the value of <code>minExclusive</code>.<br>
   *
   * @return value of <code>minExclusive</code>
   */
  public String getMinExclusive() {
    return _minExclusive;
  }

  /**
     * Get the value of <code>lmaxInclusive</code>.<br>
     *
     * @return value of <code>lmaxInclusive</code>
     */
  public GregorianCalendar getlMaxInclusive() {
    return _lmaxInclusive;
  }

  /**
     * Get the value of <code>lmaxExclusive</code>.<br>
     *
     * @return value of <code>lmaxExclusive</code>
     */
  public GregorianCalendar getlMaxExclusive() {
    return _lmaxExclusive;
  }

  /**
     * Get the value of <code>lminInclusive</code>.<br>
     *
     * @return value of <code>lminInclusive</code>
     */
  public GregorianCalendar getlMinInclusive() {
    return _lminInclusive;
  }

  /**
     * Get the value of <code>lminExclusive</code>.<br>
     *
     * @return value of <code>lminExclusive</code>
     */
  public GregorianCalendar getlMinExclusive() {
    return _lminExclusive;
  }

  /**
   * Set the value of <code>duration</code>.<br>
   *
   * @param duration the value to set
   */
  public void setDuration(String duration) {
    this._duration = duration;
  }

  /**
   * Set the value of <code>enumeration</code>.<br>
   *
   * @param enumeration the value to set
   */
  public void setEnumeration(String[] enumeration) {
    this._enum = enumeration;
  }

  /**
   * Set the value of <code>maxInclusive</code>.<br>
   *
   * @param maxInclusive the value to set
   */
  public void setMaxInclusive(String maxInclusive) {
    this._maxInclusive = maxInclusive;
  }

  /**
   * Set the value of <code>maxExclusive</code>.<br>
   *
   * @param maxExclusive the value to set
   */
  public void setMaxExclusive(String maxExclusive) {
    this._maxExclusive = maxExclusive;
  }

  /**
   * Set the value of <code>minInclusive</code>.<br>
   *
   * @param minInclusive the value to set
   */
  public void setMinInclusive(String minInclusive) {
    this._minInclusive = minInclusive;
  }

  /**
   * Set the value of <code>minExclusive</code>.<br>
   *
   * @param minExclusive the value to set
   */
  public void setMinExclusive(String minExclusive) {
    this._minExclusive = minExclusive;
  }

  /**
       * Set the value of <code>lmaxInclusive</code>.<br>
       *
       * @param lmaxInclusive to set
       */
  public void setlMaxInclusive(GregorianCalendar lmaxInclusive) {
    this._lmaxInclusive = lmaxInclusive;
  }

  /**
   * Set the value of <code>lmaxExclusive</code>.<br>
   *
   * @param lmaxExclusive to set
   */
  public void setlMaxExclusive(GregorianCalendar lmaxExclusive) {
    this._lmaxExclusive = lmaxExclusive;
  }

  /**
       * Set the value of <code>lminInclusive</code>.<br>
       *
       * @param lminInclusive to set
       */
  public void setlMinInclusive(GregorianCalendar lminInclusive) {
    this._lminInclusive = lminInclusive;
  }

  /**
       * Set the value of <code>lminExclusive</code>.<br>
       *
       * @param lminExclusive to set
       */
  public void setlMinExclusive(GregorianCalendar lminExclusive) {
    this._lminExclusive = lminExclusive;
  }

  /**
   * Get the metadata about the TimePeriod datatype's additional
   * facets, beyond the facets in the base class.
   *
   * @return <code>NSRecord</code>
   */
  @Override
  public NSRecord getFacetsMetadata() {
    // The record is static and built lazily on first call, so every instance shares one metadata
    // record.
    if (WmTimePeriod._nsRecord == null) {
      NSField nsf;

      // since there are only strings in the fields of this facets just add
      // generic strings:
      WmTimePeriod._nsRecord = new NSRecord(null);
      //duration
      nsf = new NSField(null, "duration", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //period
      nsf = new NSField(null, "period", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //enumeration
      nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      // Enumeration and pattern are declared with a different last argument than the single-string
      // facets, matching their String[] form in setFacets.
      WmTimePeriod._nsRecord.addField(nsf);
      //minInclusive
      nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //minExclusive
      nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //maxInclusive
      nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //maxExclusive
      nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      WmTimePeriod._nsRecord.addField(nsf);
      //pattern
      nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      WmTimePeriod._nsRecord.addField(nsf);
    }
    return WmTimePeriod._nsRecord;
  }

  /**
   * Get the facet information associated with this Datatype's state.
   *
   * @return An IData that contains the facets.
   */
  @Override
  public IData getFacets() {
    IData facets = super.getFacets();
    IDataCursor cursor = facets.getCursor();

    // enumeration is a String list in IData format.
    cursor.insertAfter("enumeration", _enum);

    //duration
    cursor.insertAfter("duration", _duration);

    //period
    cursor.insertAfter("period", _period);

    //minInclusive
    cursor.insertAfter("minInclusive", _minInclusive);

    //minExclusive
    cursor.insertAfter("minExclusive", _minExclusive);

    //maxInclusive
    cursor.insertAfter("maxInclusive", _maxInclusive);

    //maxExclusive
    cursor.insertAfter("maxExclusive", _maxExclusive);

    cursor.destroy();
    return facets;
  }

  /**
   * Set facet information in this Datatype's state.
   *
   * @param facets IData that contains this Datatype's facets.
   * @param locale Locale of the caller
   *
   * @throws NSException if a facet value is invalid or the facets conflict
   */
  @Override
  public void setFacets(IData facets, Locale locale)
      throws NSException {
    // On failure this method changes no field. Parse failures of a bound throw at once. All other
    // problems are collected in errors and thrown together at the end, and fields are assigned
    // only when errors is empty.
    GregorianCalendar maxInclusive = null;
    GregorianCalendar maxExclusive = null;
    GregorianCalendar minInclusive = null;
    GregorianCalendar minExclusive = null;
    Pattern[] patterns = null;
    boolean foundMinI = false;
    boolean foundMaxI = false;
    boolean foundMinE = false;
    boolean foundMaxE = false;
    Vector errors = new Vector();
    GregorianCalendar value = null;
    super.setFacets(facets, locale);

    IDataCursor cursor = facets.getCursor();
    String duration = IDataUtil.getString(cursor, "duration");
    String period = IDataUtil.getString(cursor, "period");
    // An absent period is accepted. Any value other than "P0Y" is reported as an error.
    if (period != null && !period.equals("P0Y")) {
      errors.addElement("period value is fixed, you can't modify it ");
    }
    String minI = IDataUtil.getString(cursor, "minInclusive");
    String minE = IDataUtil.getString(cursor, "minExclusive");
    String maxI = IDataUtil.getString(cursor, "maxInclusive");
    String maxE = IDataUtil.getString(cursor, "maxExclusive");

    // Verify facet values.
    // Check minInclusive, minExclusive,maxInclusive, and maxExclusive:
    // - valid time period
    // - minInclusive and minExclusive are mutually exclusive
    // - maxInclusive and maxExclusive are mutually exclusive
    if (minI != null) { // we have a minimum
      foundMinI = true;
      try {
        // A bound that cannot be parsed aborts immediately with the parser's message, before any
        // conflict or order check runs.
        minInclusive = convertToGClender(minI);
      }
      catch (NSException e) {
        throw new NSException(DatatypeMessageBundle.class,
            DatatypeMessageBundle.INVALID_MIN_I_WITH_SUB,
            "", e.toString());
      }
      // When both minInclusive and minExclusive are given, minExclusive is never parsed, foundMinE
      // stays false, and only the conflict error is recorded.
      if (minE != null) { // cannot have both minI and minE
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
      }
    }
    else {
      // minExclusive is read only when minInclusive is absent, so at most one of foundMinI and
      // foundMinE is true.
      try {
        if (minE != null) { // we have a minE
          foundMinE = true;
          minExclusive = convertToGClender(minE);
        }
      }
      catch (NSException e) {
        throw new NSException(DatatypeMessageBundle.class,
            DatatypeMessageBundle.INVALID_MIN_E_WITH_SUB,
            "", e.toString());
      }
    }

    if (maxI != null) {
      foundMaxI = true;
      try {
        maxInclusive = convertToGClender(maxI);
      }
      catch (NSException e) {
        throw new NSException(DatatypeMessageBundle.class,
            DatatypeMessageBundle.INVALID_MAX_I_WITH_SUB,
            "", e.toString());
      }
      // Same rule as for the minimum: with both given, maxExclusive is left unparsed and the
      // conflict is reported.
      if (maxE != null) {
        // cannot have both maxI and maxE
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
      }
    }
    else {
      try {
        if (maxE != null) { // we have a maxE
          foundMaxE = true;
          maxExclusive = convertToGClender(maxE);
        }
      }
      catch (NSException e) {
        throw new NSException(DatatypeMessageBundle.class,
            DatatypeMessageBundle.INVALID_MAX_E_WITH_SUB,
            "", e.toString());
      }
    }


    // verify order
    if (foundMaxI) { // we have a maximum
      if (foundMinI) { // ...and we have a minimum
        if ((maxInclusive != null) && (minInclusive != null)) {
          if (maxInclusive.before(minInclusive)) {
            addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
          }
        }
      }
      if (foundMinE) {
        if (maxInclusive != null && minExclusive != null) {
          if (maxInclusive.before(minExclusive)) {
            addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
          }
        }
      }
    }
    if (foundMaxE) { // we have a maximum
      // ...and we have a minimum
      if (foundMinI) {
        if (maxExclusive != null && minInclusive != null) {
          if (maxExclusive.before(minInclusive)) {
            addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
          }
        }
      }
      if (foundMinE) {
        if (maxExclusive != null && minExclusive != null) {
          if (maxExclusive.before(minExclusive)) {
            addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
          }
        }
      }
    }

    // check enumeration pattern values
    String[] enumeration = (String[])IDataUtil.get(cursor, "enumeration");

    String[] strPatterns = (String[])IDataUtil.get(cursor,
        "pattern");
    // The pattern array keeps the length of strPatterns. A slot for an empty or malformed pattern
    // is left null.
    if (strPatterns != null) {
      patterns = new Pattern[strPatterns.length];
      for (int i = 0; i < strPatterns.length; i++) {

        // empty patterns are skipped
        if (strPatterns[i].length() > 0) {
          try {
            // synchronize access to the shared compiler
            synchronized (_compiler) {
              // The compiler is shared, so compilation is serialized on it.
              patterns[i] = _compiler.compile(strPatterns[i]);
            }
          }
          catch (MalformedPatternException mpe) {
            addError(errors, DatatypeMessageBundle.INVALID_REGEX,
                strPatterns[i]);
          }
        }
      }
    }

    // Each item must parse, fall inside the bounds and match a pattern. Every failure is reported
    // per item, so one bad item does not hide others.
    if (enumeration != null) {

      // check if each "enumeration" items falls within the range specified by
      // the minimum and maximum values and matches one of "pattern" values.
      for (int i = 0; i < enumeration.length; i++) {

        String enumerationItem = enumeration[i];
        try {
          value = convertToGClender(enumerationItem);
        }
        catch (NSException e) {
          value = null;
          addError(errors, DatatypeMessageBundle.INVALID_ENUM,
              enumerationItem);
        }
        //check the enumeration item within range
        if (value == null) {
          // unparsable item, already reported above
        }
        else if (foundMaxI) {
          if (foundMinI) {
            if (value.before(minInclusive) || value.after(maxInclusive)) {
              addError(errors,
                  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                  enumerationItem);
            }
          }
          else if (foundMinE) {
            // Exclusive bounds reject equality. For example, with minExclusive P1Y and
            // maxInclusive P5Y, an item equal to P1Y is out of range, and an item equal to P5Y is
            // in range.
            if (value.before(minExclusive) || value.equals(minExclusive) ||
                value.after(maxInclusive)) {
              addError(errors,
                  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                  enumerationItem);
            }
          }
          else if (value.after(maxInclusive)) {
            addError(errors,
                DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                enumerationItem);
          }
        }
        else if (foundMaxE) {
          if (foundMinI) {
            if (value.before(minInclusive) || value.after(maxExclusive) ||
                value.equals(maxExclusive)) {
              addError(errors,
                  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                  enumerationItem);
            }
          }
          else if (foundMinE) {
            if (value.before(minExclusive) || value.equals(minExclusive) ||
                value.after(maxExclusive) || value.equals(maxExclusive)) {
              addError(errors,
                  DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                  enumerationItem);
            }
          }
          else if (value.after(maxExclusive) || value.equals(maxExclusive)) {
            addError(errors,
                DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                enumerationItem);
          }
        }
        else if (foundMinI) {
          if (value.before(minInclusive)) {
            addError(errors,
                DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                enumerationItem);
          }
        }
        else if (foundMinE) {
          if (value.before(minExclusive) || value.equals(minExclusive)) {
            addError(errors,
                DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                enumerationItem);
          }
        }

        // check the enumeration items match pattern specified if have
        if (!checkEnumPattern(enumerationItem, patterns)) {
          addError(errors,
              DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
              enumerationItem);
        }

        enumeration[i] = enumerationItem;
      }
    }

    cursor.destroy();

    // Everything is ok. let's set the provided attributes
    if (errors.isEmpty()) {
      _duration = duration;
      _minInclusive = minI;
      _minExclusive = minE;
      _maxInclusive = maxI;
      _maxExclusive = maxE;
      _lmaxInclusive = maxInclusive;
      _lmaxExclusive = maxExclusive;
      _lminInclusive = minInclusive;
      _lminExclusive = minExclusive;
      _enum = enumeration;
      _strPatterns = strPatterns;
      _patterns = patterns;

    }
    else { // errors detected
      throwNSException(errors, locale);
    }
  }

  /**
   * Validate a value against the constraints defined for the Datatype and the
   * constraints defined for the resulting Datatype from enumerations and
   * restrictions.
   *
   *
   * @param input   A string representation of a value.
   * @param context An object that can pass additional state/information to
   *                this function in order to expedite the validation process,
   *                such as a context, validation holder, schema object, etc.
   *                Supported contexts are:
   *                <ol>
   *                <li><b>ValidationWorkspace</b> a container in which to
   *                              hold temporary objects created and shared
   *                              during the validation process.
   *                </li></ol>
   * @return True if the validation succeeds, false otherwise.
   */
  @Override
  public boolean validate(String input, Object context) {
    boolean valid = true;
    // Whitespace is normalized before the base validation and before every comparison below, so
    // enumeration and pattern checks see the normalized input.
    input = handleWhiteSpace(input, WHITE_SPACE_COLLAPSE_INT);
    // Base-class failures return at once, without recording any error from this class.
    valid = super.validate(input, context);
    if (valid == false) {
      return false;
    }

    ValidationWorkspace workspace = (ValidationWorkspace)context;

    // we need a workspace for these validations as we have to accumulate
    // errors
    if (workspace == null) {
      return false;
    }

    // check the value is enumeration first
    if (_enum != null) {
      boolean found = false;
      for (int i = 0; i < _enum.length; i++) {
        if (input.equals(_enum[i])) {
          found = true;
          break;
        }
      }
      if (!found) {
        valid = false;
        workspace.addError("DT-TimePeriod002",
            new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.NO_MATCH_CHOICE,
                ""));
        return valid;
      }
      else {
        return valid;
      }
    }

    // convert the value
    GregorianCalendar value;

    try {
      //handle the value itself
      value = convertToGClender(input);
    }
    catch (Exception e) {
      valid = false;
      workspace.addError("DT-TimePeriod001",
          new LocalizedMessage(DatatypeMessageBundle.class,
              DatatypeMessageBundle.INVALID_VALUE,
              ""));
      return valid;
    }

    if (_minInclusive != null) { // we have a minimum
      // This compares against the cached calendar, which setFacets, setValues or setFromData must
      // have filled from the matching string.
      if (value.before(_lminInclusive)) {
        workspace.addError("DT-TimePeriod003",
            new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.LESS_THAN_MIN,
                ""));
        valid = false;
      }
    }
    // The workspace may signal that enough errors have been gathered. Each check below is skipped
    // once it does.
    if (workspace.isCompleted()) {
      return valid;
    }

    if (_minExclusive != null) { // we have a minimum
      // Exclusive bound: a value equal to the minimum fails, and it reports the same error code as
      // the inclusive case.
      if (value.before(_lminExclusive) || value.equals(_lminExclusive)) {
        workspace.addError("DT-TimePeriod003",
            new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.LESS_THAN_MIN,
                ""));
        valid = false;
      }
    }
    if (workspace.isCompleted()) {
      return valid;
    }

    if (_maxInclusive != null) { // we have a maximum
      if (value.after(_lmaxInclusive)) {
        workspace.addError("DT-TimePeriod004",
            new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.GREATER_THAN_MAX,
                ""));
        valid = false;
      }
    }
    if (workspace.isCompleted()) {
      return valid;
    }

    if (_maxExclusive != null) { // we have a maximum
      // Exclusive bound: a value equal to the maximum fails.
      if (value.after(_lmaxExclusive) || value.equals(_lmaxExclusive)) {
        workspace.addError("DT-TimePeriod004",
            new LocalizedMessage(DatatypeMessageBundle.class,
                DatatypeMessageBundle.GREATER_THAN_MAX,
                ""));
        valid = false;
      }
    }
    if (workspace.isCompleted()) {
      return valid;
    }

    // verify element matches at least one of its patterns
    if (!checkPattern(input, workspace)) {
      valid = false;
    }

    return valid;
  }

  /**
   * Set Values object's internal data into this object.
   *
   * @param values The <code>Values</code> object.
   */
  @Override
  public void setValues(Values values) {
    // Enumeration and duration are replaced only when present in values, so earlier settings
    // survive their absence. The four bounds are always overwritten, possibly with null.
    String duration = null;
    super.setValues(values);

    // enumeration is a String list in IData format.
    String[] enumeration = null;
    Object obj = (String[])values.get("enumeration");
    if (obj != null) {
      enumeration = (String[])obj;
      _enum = enumeration;
    }

    //duration
    duration = values.getString("duration");
    if (duration != null) {
      _duration = duration;
    }

    //minInclusive
    _minInclusive = values.getString("minInclusive");

    //minExclusive
    _minExclusive = values.getString("minExclusive");

    //maxInclusive
    _maxInclusive = values.getString("maxInclusive");

    //maxExclusive
    _maxExclusive = values.getString("maxExclusive");

    // A bound that cannot be parsed leaves its calendar null without raising an error. A calendar
    // whose string is null keeps its previous value.
    if (_minInclusive != null) {
      try {
        _lminInclusive = convertToGClender(_minInclusive);
      }
      catch (Exception e) {
        _lminInclusive = null;
      }
    }
    if (_minExclusive != null) {
      try {
        _lminExclusive = convertToGClender(_minExclusive);
      }
      catch (Exception e) {
        _lminExclusive = null;
      }
    }
    if (_maxInclusive != null) {
      try {
        _lmaxInclusive = convertToGClender(_maxInclusive);
      }
      catch (Exception e) {
        _lmaxInclusive = null;
      }
    }
    if (_maxExclusive != null) {
      try {
        _lmaxExclusive = convertToGClender(_maxExclusive);
      }
      catch (Exception e) {
        _lmaxExclusive = null;
      }
    }
  }

  /**
   * Create an <code>Values</code> object of this object.
   *
   * @return Values
   */
  @Override
  public Values getValues() {
    // Period is always written as the fixed value. The compiled bound calendars are not stored,
    // and readers rebuild them from these strings.
    Object[][] pairs = {{"enumeration", _enum}, {"duration", _duration},
        {"period", _period}, {"minInclusive", _minInclusive},
        {"minExclusive", _minExclusive}, {"maxInclusive", _maxInclusive},
        {"maxExclusive", _maxExclusive}};

    // Entries from this class are copied over the base-class values.
    return super.getValues().copyFrom(new Values(pairs));
  }

  /**
   * Set the given <code>IData</code> into this object.
   *
   * @param data The <code>IData</code>.
   */
  @Override
  public void setFromData(IData data) {
    // Same rules as setValues: enumeration and duration are kept when absent, bounds are always
    // overwritten, and unparsable bounds get a null calendar.
    String duration = null;
    super.setFromData(data);

    // enumeration is a String list in IData format.
    String[] enumeration = null;
    IDataCursor cursor = data.getCursor();

    enumeration = (String[])IDataUtil.get(cursor, "enumeration");
    if (enumeration != null) {
      _enum = enumeration;
    }

    duration = IDataUtil.getString(cursor, "duration");
    if (duration != null) {
      _duration = duration;
    }

    _minInclusive = IDataUtil.getString(cursor, "minInclusive");
    _minExclusive = IDataUtil.getString(cursor, "minExclusive");
    _maxInclusive = IDataUtil.getString(cursor, "maxInclusive");
    _maxExclusive = IDataUtil.getString(cursor, "maxExclusive");
    cursor.destroy();

    if (_minInclusive != null) {
      try {
        _lminInclusive = convertToGClender(_minInclusive);
      }
      catch (Exception e) {
        _lminInclusive = null;
      }
    }
    if (_minExclusive != null) {
      try {
        _lminExclusive = convertToGClender(_minExclusive);
      }
      catch (Exception e) {
        _lminExclusive = null;
      }
    }
    if (_maxInclusive != null) {
      try {
        _lmaxInclusive = convertToGClender(_maxInclusive);
      }
      catch (Exception e) {
        _lmaxInclusive = null;
      }
    }
    if (_maxExclusive != null) {
      try {
        _lmaxExclusive = convertToGClender(_maxExclusive);
      }
      catch (Exception e) {
        _lmaxExclusive = null;
      }
    }

  }

  /**
   * Produce an IData object of this object.
   *
   * @return An <code>IData</code> object.
   */
  @Override
  public IData getAsData() {
    Object[][] pairs = {{"enumeration", _enum}, {"duration", _duration},
        {"period", _period}, {"minInclusive", _minInclusive},
        {"minExclusive", _minExclusive}, {"maxInclusive", _maxInclusive},
        {"maxExclusive", _maxExclusive}};
    IData data = super.getAsData();
    // The pairs of this class are merged into the base-class data, so the result holds both sets
    // of keys.
    IDataUtil.merge(IDataFactory.create(pairs), data);

    return data;
  }

  /**
   * Checks whether two time values are equal.
   *
   * @param first  datatype value
   * @param second datatype value
   *
   * @return true if the two values are equal
   */
  @Override
  public boolean equals(String first, String second) {
    // Null never equals anything, including another null.
    if (first == null || second == null) {
      return false;
    }
    try {
      GregorianCalendar firstDate = convertToGClender(first);
      GregorianCalendar secondDate = convertToGClender(second);

      // Equality is on the parsed calendars, not the strings, so two differently written periods
      // that parse to the same calendar are equal.
      return firstDate.equals(secondDate);
    }
    catch (NSException e) {
      return false;
    }
  }

}
