/*
 * Holds the float facets of a schema datatype (an enumeration, inclusive or exclusive lower and
 * upper bounds, and regex patterns) and checks string values against them. setFacets parses the
 * facet strings from an IData and collects every problem in a list. It commits the new bounds,
 * enumeration and patterns only when that list is empty. validate then reads those fields, and
 * each _found flag decides whether its bound applies. The other methods move the same state to and
 * from Values and IData, while the base class Datatype supplies the generic facets, whitespace
 * handling and pattern checks used along the way.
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

public class WmFloat extends Datatype implements Errors, ValuesCodable {
  /**
   * Allowed values; null means no enumeration facet, and when it is set it takes precedence over
   * the bounds and patterns in validate.
   */
  float[] _enumeration;
  /**
   * Each bound is used only while its matching _found flag is true, so a value left over from an
   * earlier setFacets call is ignored once its flag is cleared.
   */
  float _maxInclusive;
  float _maxExclusive;
  float _minInclusive;
  float _minExclusive;
  /**
   * Set by setFacets and restored from serialized state; getFacets, getValues and getView report a
   * bound only when both this flag and that bound's _found flag are true.
   */
  boolean _initialized =false;
  /**
   * Mark which bounds are in force; setFacets sets at most one flag per side, because giving both
   * the inclusive and exclusive form of a side is an error.
   */
  boolean _foundMinI = false;
  boolean _foundMinE = false;
  boolean _foundMaxI = false;
  boolean _foundMaxE = false;

  /**
   * Built on first use and shared by all instances, since the facet metadata does not depend on
   * any instance's state.
   */
  private static NSRecord _nsRecord = null;

  public float[] getEnumeration() {
    return _enumeration;
  }
  public float getMaxInclusive() {
    return _maxInclusive;
  }
  public float getMaxExclusive() {
    return _maxExclusive;
  }
  public float getMinInclusive() {
    return _minInclusive;
  }
  public float getMinExclusive() {
    return _minExclusive;
  }
  public void setEnumeration(float[] sa) {
    _enumeration = sa;
  }
  public void setMaxInclusive(float d){
    _maxInclusive = d;
  }
  public void setMaxExclusive(float d){
    _maxExclusive = d;
  }
  public void setMinInclusive(float d){
    _minInclusive = d;
  }
  public void setMinExclusive(float d){
    _minExclusive = d;
  }

  /**
   * Get the facet metadata. The object return will have list of
   * NSFields describing the facets.
   */

  public NSRecord getFacetsMetadata(){
    // Every facet is described as a string field: the bounds as scalars, and enumeration and
    // pattern as arrays, matching the string form that setFacets parses.
    if(_nsRecord == null){
      _nsRecord = new NSRecord(null);

      NSField nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
      _nsRecord.addField(nsf);

      nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
      _nsRecord.addField(nsf);
    }

    return _nsRecord;
  }

  /**
   * Get the facets defined on this datatype as IData, merged with the
   * generic facets of the base class.
   */

  public IData getFacets(){
    // Absent bounds go in as null and a null _enumeration stays null, so only facets actually set
    // carry a value; e.g. after setFacets with maxInclusive "10" the entry is "10.0".
    Object o[][] = {
      {"enumeration", convertToStringArray(_enumeration)},
      {"minInclusive", (_initialized && _foundMinI) ? Float.toString(_minInclusive) : null},
      {"minExclusive", ((_initialized && _foundMinE) ? Float.toString(_minExclusive) : null)},
      {"maxInclusive", ((_initialized && _foundMaxI) ? Float.toString(_maxInclusive) : null)},
      {"maxExclusive", ((_initialized && _foundMaxE) ? Float.toString(_maxExclusive) : null)}
    };

  // get generic facets from the base classs
             IData data = super.getFacets();

    // merge the numeric facets
             IDataUtil.merge(IDataFactory.create(o), data);

    return data;
  }

  /**
   * set the facets for this datatype.
   *
   *  @param facets IData that will have facets corrsponding to this class.
   *
   *  @exception NSException if any facet is invalid, e.g. a pattern that is not
   *  compilable to a RE.
   */
  @Override
  public void setFacets(IData facets, Locale locale) throws NSException{
    // Starting values for the parsed bounds; they reach the fields only when the matching _found
    // flag is set and no error was recorded, so none of them becomes a bound on its own.
    float maxInclusive  = Float.MAX_VALUE;
    float maxExclusive  = Float.MAX_VALUE;
    float minInclusive  = Float.MIN_VALUE;
    float minExclusive  = Float.MIN_VALUE;
    float enumerationItem = Float.MIN_VALUE;
    float[] enumeration = null;
    Pattern[] patterns = null;
    // Problems are gathered instead of thrown one at a time, so that one NSException can report
    // every bad facet together.
    List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

             super.setFacets(facets, locale);

    //After successfull call to this method, atleast regular numeric facets
    // will be initialized and it will be used for future validation.
    _initialized = true;
    // Saved so that a failing call can put the previous flags back and keep the earlier
    // configuration in force.
    boolean oldMinI = _foundMinI, oldMinE = _foundMinE, oldMaxI = _foundMaxI, oldMaxE = _foundMaxE;
    _foundMinI = false;
    _foundMinE = false;
    _foundMaxI = false;
    _foundMaxE = false;

             IDataCursor ic = facets.getCursor();

             // A missing key yields null, which is what tells "facet not given" apart from a given
             // value below.
             String minI =  IDataUtil.getString(ic, "minInclusive");
             String minE = IDataUtil.getString(ic, "minExclusive");
             String maxI = IDataUtil.getString(ic, "maxInclusive");
             String maxE = IDataUtil.getString(ic, "maxExclusive");


    if(minI != null){
      // The _found flags are cleared at the start of each call and set as soon as a facet string
      // is present, before parsing succeeds; a facet omitted by this call is no longer flagged,
      // and a call that fails restores the earlier flags.
      _foundMinI = true;
      try{
        minInclusive = Float.valueOf(minI).floatValue();
      } catch (NumberFormatException e) {
        addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
      }
      // Giving both lower bounds is an error; in that case only minInclusive is flagged and
      // minExclusive is never parsed.
      if(minE != null)
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
    } else{
      try{
        if(minE != null){
          _foundMinE = true;
          minExclusive = Float.valueOf(minE).floatValue();
        }
      } catch (NumberFormatException e) {
        addError(errors, DatatypeMessageBundle.INVALID_MIN_E);

      }
    }


    if(maxI != null){
      _foundMaxI = true;
      try{
        maxInclusive = Float.valueOf(maxI).floatValue();
      } catch (NumberFormatException e) {
        addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
      }
      if(maxE != null)
        addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
    } else{
      try{
        if(maxE != null){
          _foundMaxE = true;
          maxExclusive = Float.valueOf(maxE).floatValue();
        }
      } catch (NumberFormatException e) {
        addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
      }
    }

  // check min/max consistency

    if(_foundMaxI){
       // Cross-checks use the parsed locals and reject only a strictly smaller maximum, so
       // minInclusive "5" with maxInclusive "3" yields MAXI_LESS_THAN_MINI, while 5 and 5 pass.
       if(_foundMinI){
        if(maxInclusive < minInclusive)
          addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
      }

      if(_foundMinE){
        if(maxInclusive < minExclusive)
          addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
      }
    }

    if(_foundMaxE){
       if(_foundMinI){
        if(maxExclusive < minInclusive)
          addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
      }

      // Equal exclusive bounds such as 5 and 5 also pass here, because only a strictly smaller
      // maximum is recorded as an error.
      if(_foundMinE){
        if(maxExclusive < minExclusive)
          addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
      }
    }

    String[] strPatterns = (String[])IDataUtil.get(ic, "pattern");
    if(strPatterns != null){
      // The array keeps the length and order of the strings; a slot for an empty pattern string
      // stays null.
      patterns = new Pattern[strPatterns.length];
      for(int i = 0; i < strPatterns.length; i++){
        if(strPatterns[i].length() > 0){
          try{
            // Compiling while holding the lock on _compiler keeps concurrent calls from using it
            // at the same time.
            synchronized(_compiler){
              patterns[i] = _compiler.compile(strPatterns[i]);
            }
          } catch (MalformedPatternException mpe){
            // A bad regex is recorded together with its text, and the loop goes on to the
            // remaining patterns.
            addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
          }
        }
      }
    }

  String[] strEnum = (String[])IDataUtil.get(ic, "enumeration");
    // Each entry is parsed, checked against the bounds this call found, then matched against the
    // patterns compiled above; each failure is recorded and the loop continues.
    if(strEnum != null){
      enumeration = new float[strEnum.length];
      for(int i = 0; i < strEnum.length; i++){
      String strEnumItem = strEnum[i];
      try
      {
        enumerationItem = Float.valueOf(strEnumItem).floatValue();
      }
      catch (NumberFormatException e) {
         addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE,
          strEnumItem);
      }

      //range check
      if(_foundMaxI){
        // Inclusive bounds reject only values strictly outside them, and exclusive bounds also
        // reject the bound value itself.
        if(_foundMinI){
          if((enumerationItem < minInclusive) || (enumerationItem > maxInclusive)){
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if(_foundMinE){
          if((enumerationItem <= minExclusive) || (enumerationItem > maxInclusive)){
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if(enumerationItem > maxInclusive){
          addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
        }
      } else if(_foundMaxE){
        if(_foundMinI){
          // e.g. with minInclusive 0 and maxExclusive 10, the item 0 passes and the item 10 is out
          // of range.
          if((enumerationItem < minInclusive) || (enumerationItem >= maxExclusive)){
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if(_foundMinE){
          if((enumerationItem <= minExclusive) || (enumerationItem >= maxExclusive)){
            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
          }
        } else if(enumerationItem >= maxExclusive){
          addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
        }
      } else if((_foundMinI && enumerationItem < minInclusive) || (_foundMinE && enumerationItem <= minExclusive)){
        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
      }

      // Check enum pattern.
      if(!checkEnumPattern(strEnumItem, patterns))
        addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, strEnumItem);


      // Stored at the same index as its string, so the enumeration keeps the caller's order and
      // length.
      enumeration[i] = enumerationItem;
    }
    }

  //Do not assign anything if error exists.
  if(errors.isEmpty()){

      //initialize default min/max values
      if(_foundMinI)
        _minInclusive = minInclusive;
      // Only the bounds found by this call are copied; the others keep their old field values,
      // which validate ignores because their flags are now false.
      if(_foundMinE)
        _minExclusive = minExclusive;
      if(_foundMaxI)
        _maxInclusive = maxInclusive;
      if(_foundMaxE)
        _maxExclusive = maxExclusive;
      // Enumeration and patterns are replaced outright, so a call that omits them clears the ones
      // set before.
      _enumeration = enumeration;
      _strPatterns = strPatterns;
      _patterns = patterns;

  } else {
      // The bound fields were not touched on this path, so restoring the flags brings back the
      // earlier configuration as it was.
      _foundMinI = oldMinI;
      _foundMinE = oldMinE;
      _foundMaxI = oldMaxI;
      _foundMaxE = oldMaxE;
      throwNSException(errors, locale);
    }

    ic.destroy();
  }

  /**
   * validate the string against the facets of this datatype.
   * @param value value tobe validated
   * @param workspace ValidationWorkspace that may have error document
   *
   * @return true if it is valid document, otherwise false. If the
   * workspace is null, this method will return false.
   */
  @Override
  public boolean validate(String value, Object workspace){
    // Whitespace is collapsed first, so " 2.5 " is checked as "2.5" by both the base-class facets
    // and the parse below.
    value = handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);

    boolean valid = true;
    valid = super.validate(value, workspace);
     if(valid == false)
       return valid;

    ValidationWorkspace ws = (ValidationWorkspace) workspace;

    // Reached only after super.validate passes, so a value rejected by the generic facets returns
    // false before the workspace is used.
    if(ws == null) {
      return false;
    }


    // Any parse failure, not only NumberFormatException, is reported as DT-Float004 and ends
    // validation.
    float d = 0;
    try{
      d = Float.valueOf(value).floatValue();
    } catch (Exception e) {
        valid = false;
        ws.addError("DT-Float004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE,""));
        return valid;
    }

    // A match returns at once, skipping bounds and patterns; e.g. enumeration {1.5, 2.0} accepts
    // "2" because it parses to 2.0f, and rejects "3" with DT-Float001.
    if(_enumeration != null){
      for(int i = 0; i < _enumeration.length; i++){
        if(d == _enumeration[i])
          return valid;
      }
      valid = false;
      ws.addError("DT-Float001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE,""));
      return valid;
    }

   // Each bound adds its own error, and after each check ws.isCompleted decides whether to stop;
   // otherwise later checks still run and can add more errors. Both lower bounds report
   // DT-Float002 and both upper bounds report DT-Float003.
   if(_foundMinI){
     if((d < _minInclusive)) {
        ws.addError("DT-Float002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN,""));
        valid = false;
     }
   }
   if(ws.isCompleted())
     return valid;

   if(_foundMinE){
     // A value equal to an exclusive bound fails, e.g. 0 against minExclusive 0.
     if(d <= _minExclusive)  {
        ws.addError("DT-Float002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN,""));
        valid = false;
     }
   }
   if(ws.isCompleted())
     return valid;

    if(_foundMaxI) {
      if( d > _maxInclusive) {
         ws.addError("DT-Float003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX,""));
         valid = false;
      }
    }
   if(ws.isCompleted())
     return valid;

    if(_foundMaxE) {
      if(d >= _maxExclusive)  {
            ws.addError("DT-Float003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX,""));
            valid = false;
      }
    }

    if(ws.isCompleted())
     return valid;

  // check pattern
    if(!checkPattern(value, ws))
     valid = false;

    // The pattern check runs on the collapsed string rather than the parsed number, so "2.50" and
    // "2.5" can match patterns differently.
    return valid;
  }
   /**
     * Set the data into object from Values object.
     * @param val values to set
     */
    public void setValues(Values val) {
    // Reads the keys that getValues writes; a missing bound key leaves its field unchanged, and an
    // unparsable one falls back to Float.MIN_VALUE or Float.MAX_VALUE.
    String s = null;
    super.setValues(val);
    // convertTofloatArray drops entries that are not valid floats, so the restored array may be
    // shorter; a missing key leaves the current enumeration as it is.
    String sa[] = (String[]) val.get("enumeration");
    if (sa != null) {
      this._enumeration = convertTofloatArray(sa);
    }

    _foundMinI = val.getBoolean("foundMinI");
    _foundMinE = val.getBoolean("foundMinE");
    _foundMaxI = val.getBoolean("foundMaxI");
    _foundMaxE = val.getBoolean("foundMaxE");
    _initialized = val.getBoolean("initialized");

      try{
      s = val.getString("minInclusive");
      if (s != null) {
        this._minInclusive = Float.valueOf(s).floatValue();
      }
      }catch(NumberFormatException e)
      {
        _minInclusive = Float.MIN_VALUE;
      }

      try{
      s = val.getString("minExclusive");
      if (s != null) {
        this._minExclusive = Float.valueOf(s).floatValue();
      }
      } catch (NumberFormatException e)
      {
        this._minExclusive =Float.MIN_VALUE;
      }
      try{
      s = val.getString("maxInclusive");
      if (s != null) {
        this._maxInclusive = Float.valueOf(s).floatValue();
      }
      } catch (NumberFormatException e)
      {
        this._maxInclusive =Float.MAX_VALUE;
      }
      try{
      s = val.getString("maxExclusive");
      if (s != null) {
        this._maxExclusive = Float.valueOf(s).floatValue();
      }
      } catch (NumberFormatException e)
      {
        this._maxExclusive =Float.MAX_VALUE;
      }

   }

   /**
     * Get the data from this object into Values object
     *
     */
    public Values getValues() {
      // Flags are written as "true" or "false" strings, and bounds appear only when initialized
      // and flagged; e.g. _maxInclusive 10.5 with _foundMaxI true is written as "10.5", and
      // setValues reads it back as 10.5.
      Object[][] o = {
      {"enumeration", convertToStringArray(this._enumeration)},
      {"foundMinI", String.valueOf(_foundMinI)},
      {"foundMinE", String.valueOf(_foundMinE)},
      {"foundMaxI", String.valueOf(_foundMaxI)},
      {"foundMaxE", String.valueOf(_foundMaxE)},
      {"initialized",String.valueOf(_initialized)},
      {"minInclusive", (_initialized && _foundMinI) ? Float.toString(_minInclusive) : null},
      {"minExclusive", ((_initialized && _foundMinE) ? Float.toString(_minExclusive) : null)},
      {"maxInclusive", ((_initialized && _foundMaxI) ? Float.toString(_maxInclusive) : null)},
      {"maxExclusive", ((_initialized && _foundMaxE) ? Float.toString(_maxExclusive) : null)}
     };
     // The float entries are copied onto the base-class Values, so the base-class state travels
     // with them.
     return super.getValues().copyFrom(new Values(o));
    }

  /**
   * Set the data into this object from IData object
   *
   * @param data IData to read from
   */
  @Override
  public void setFromData(IData data)
  {
    super.setFromData(data);
    IDataCursor idc = data.getCursor();

    // Reads the keys that getAsData writes, with the same fallbacks as setValues for missing or
    // unparsable bounds.
    if(idc.first("enumeration"))
      this._enumeration = convertTofloatArray(IDataUtil.getStringArray(idc));
    this._foundMinI = IDataUtil.getBoolean(idc, "foundMinI");
    this._foundMinE = IDataUtil.getBoolean(idc, "foundMinE");
    this._foundMaxI = IDataUtil.getBoolean(idc, "foundMaxI");
    this._foundMaxE = IDataUtil.getBoolean(idc, "foundMaxE");
    this._initialized = IDataUtil.getBoolean(idc, "initialized");
    String s = null;
    try{
      s = IDataUtil.getString(idc, "minInclusive");
      if (s != null) {
        this._minInclusive = Float.valueOf(s).floatValue();
      }
     }catch(NumberFormatException e)
      {
        _minInclusive = Float.MIN_VALUE;
      }

    try{
      s = IDataUtil.getString(idc, "minExclusive");
      if (s != null) {
        this._minExclusive = Float.valueOf(s).floatValue();
      }
    } catch (NumberFormatException e)
      {
        this._minExclusive =Float.MIN_VALUE;
      }
    try{
      s = IDataUtil.getString(idc, "maxInclusive");
      if (s != null) {
        this._maxInclusive = Float.valueOf(s).floatValue();
      }
    } catch (NumberFormatException e)
      {
        this._maxInclusive =Float.MAX_VALUE;
      }

    try{
      s = IDataUtil.getString(idc, "maxExclusive");
      if (s != null) {
        this._maxExclusive = Float.valueOf(s).floatValue();
      }
    } catch (NumberFormatException e)
      {
        this._maxExclusive =Float.MAX_VALUE;
      }
    idc.destroy();
  }

  /**
   * Gets the data for bean object.
   */
  @Override
  public IData getAsData()
  {
    // Unlike getValues, this writes all four bounds whatever the flags, so setFromData restores
    // the raw fields and the flags alone decide which bounds apply.
    IData data = super.getAsData();
    IDataCursor cursor = data.getCursor();
    cursor.insertAfter("enumeration", convertToStringArray(this._enumeration));
    IDataUtil.put(cursor, "foundMinI",String.valueOf(_foundMinI));
    IDataUtil.put(cursor, "foundMinE",String.valueOf(_foundMinE));
    IDataUtil.put(cursor, "foundMaxI",String.valueOf(_foundMaxI));
    IDataUtil.put(cursor, "foundMaxE",String.valueOf(_foundMaxE));
    IDataUtil.put(cursor, "initialized",String.valueOf(_initialized));
    cursor.insertAfter("maxInclusive", Float.toString(_maxInclusive));
    cursor.insertAfter("maxExclusive", Float.toString(_maxExclusive));
    cursor.insertAfter("minInclusive", Float.toString(_minInclusive));
    cursor.insertAfter("minExclusive", Float.toString(_minExclusive));
    cursor.destroy();
    return data;
  }

  /**
     * Get the data from this object into Values object
     *
     */
    public Values getView() {
      // Carries the same entries as getValues, laid over the base-class view instead of the
      // base-class Values.
      Object[][] o = {
      {"enumeration", convertToStringArray(this._enumeration)},
      {"foundMinI", String.valueOf(_foundMinI)},
      {"foundMinE", String.valueOf(_foundMinE)},
      {"foundMaxI", String.valueOf(_foundMaxI)},
      {"foundMaxE", String.valueOf(_foundMaxE)},
      {"initialized",String.valueOf(_initialized)},
      {"minInclusive", (_initialized && _foundMinI) ? Float.toString(_minInclusive) : null},
      {"minExclusive", ((_initialized && _foundMinE) ? Float.toString(_minExclusive) : null)},
      {"maxInclusive", ((_initialized && _foundMaxI) ? Float.toString(_maxInclusive) : null)},
      {"maxExclusive", ((_initialized && _foundMaxE) ? Float.toString(_maxExclusive) : null)}
      };
    return super.getView().copyFrom(new Values(o));
  }


  /**
   * Null stays null, and each value goes through Float.toString, so 2f becomes "2.0".
   */
  String[] convertToStringArray(float[] floatArray){

      if(floatArray == null)
        return null;

      String[] stringArray = new String[floatArray.length];
      for(int index = 0; index < stringArray.length; index++){
        stringArray[index] = Float.toString(floatArray[index]);
      }
      return stringArray;
  }

   /**
    * Because entries that do not parse are skipped, later positions shift: {"1.5", "x", "3"}
    * becomes {1.5, 3.0}.
    */
   float[] convertTofloatArray(String[] stringArray)
   {
      if(stringArray == null)
        return null;

      List<Float> temp = new ArrayList<Float>();

      // entries that are not valid floats are skipped
      for(int index = 0; index < stringArray.length; index++){
       try{
        temp.add(new Float(stringArray[index]));
       }catch(NumberFormatException e){}
      }

      float[] floatArray = new float[temp.size()];
      for(int index = 0; index < floatArray.length; index++){
        floatArray[index] = temp.get(index).floatValue();
      }
      return floatArray;
   }
   @Override
   public boolean equals(String obj1, String obj2) {
		// Compares numerically after parsing, so "1" and "1.0" are equal; Float.equals treats NaN
		// as equal to itself and 0.0 and -0.0 as different. A null on either side gives false, and
		// text that does not parse throws NumberFormatException from Float.valueOf.
		if (obj1 == null || obj2 == null)
			return false;

		Float d1 = Float.valueOf(obj1);
		Float d2 = Float.valueOf(obj2);

		return d1.equals(d2);
	}

}
