/*
 * A simple datatype that checks decimal text against optional enumeration, minimum, maximum and
 * pattern facets. setFacets parses and cross-checks a facet record, then either commits every
 * value or throws with all collected errors. validate runs the committed facets against one value
 * in a fixed order: the superclass, parsing, enumeration, the four bounds, then patterns. The four
 * _found flags decide which bound fields count, and _initialized decides whether bounds are
 * written out. getValues, getAsData and getView write the same key set, and setValues and
 * setFromData read it back.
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
 * Simple datatype for double values with enumeration, range and
 * pattern facets.
 */
public class WmDouble extends Datatype implements Errors, ValuesCodable
{
    /** enumeration facet */
    double[] _enumeration;

    /** maxInclusive facet */
    double _maxInclusive;

    /** maxExclusive facet */
    double _maxExclusive;

    /** minInclusive facet */
    double _minInclusive;

    /** minExclusive facet */
    double _minExclusive;

    /** False until setFacets() is called; restored by setValues() and setFromData() */
    boolean _initialized = false;

    /**
     * Set when the committed facets include minInclusive; validate and the output methods ignore
     * _minInclusive while this is false.
     */
    boolean _foundMinI = false;

    /**
     * Set when the committed facets include minExclusive, which setFacets accepts only when
     * minInclusive is absent.
     */
    boolean _foundMinE = false;

    /**
     * Set when the committed facets include maxInclusive; it takes precedence over maxExclusive in
     * the enumeration range check.
     */
    boolean _foundMaxI = false;

    /**
     * Set when the committed facets include maxExclusive, which setFacets accepts only when
     * maxInclusive is absent.
     */
    boolean _foundMaxE = false;

    /**
     * Facet metadata is static, so getFacetsMetadata builds it once and every instance shares it.
     */
    private static NSRecord _nsRecord = null;
    
    /**
     * Get the enumeration facet.
     * @return enumeration
     */
    public double[] getEnumeration()
    {
        return _enumeration;
    }

    /**
     * Get the maxInclusive facet.
     * @return maxInclusive
     */
    public double getMaxInclusive()
    {
        return _maxInclusive;
    }

    /**
     * Get the maxExclusive facet.
     * @return maxExclusive
     */
    public double getMaxExclusive()
    {
        return _maxExclusive;
    }

    /**
     * Get the minInclusive facet.
     * @return minInclusive
     */
    public double getMinInclusive()
    {
        return _minInclusive;
    }

    /**
     * Get the minExclusive facet.
     * @return minExclusive
     */
    public double getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * Set the enumeration facet.
     * @param enumeration
     */
    public void setEnumeration(double[] enumeration)
    {
        // The caller's array is stored as given, and validate reads it directly.
        _enumeration = enumeration;
    }

    /**
     * Set the maxInclusive facet.
     * @param maxInclusive
     */
    public void setMaxInclusive(double maxInclusive)
    {
        // The bound setters do not touch the _found flags, so a bound set here is used by validate
        // only if its flag is already true.
        _maxInclusive = maxInclusive;
    }

    /**
     * Set the maxExclusive facet.
     * @param maxExclusive
     */
    public void setMaxExclusive(double maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    /**
     * Set the minInclusive facet.
     * @param minInclusive
     */
    public void setMinInclusive(double minInclusive)
    {
        _minInclusive = minInclusive;
    }

    /**
     * Set the minExclusive facet.
     * @param minExclusive
     */
    public void setMinExclusive(double minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Get the <tt>NSRecord</tt> object describing the facets for
     * this datatype.
     *
     * @return       An instance of <tt>NSRecord</tt> .
     */
    public NSRecord getFacetsMetadata()
    {
        // The metadata is built on the first call and returned as the same object afterwards;
        // every field is declared as a string because setFacets parses the bounds and enumeration
        // from text.
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);
            NSField   nsf;
            
            // field type 1 = string; dimension 0 = scalar, 1 = array
            nsf = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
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
     * Return the facets for this datatype.
     *
     * @return       An <tt>IData</tt> object containing the facets and
     *               their values.
     */
    public IData getFacets()
    {
        // A bound is written only when _initialized and its _found flag are both true, otherwise
        // its value is null; for example, minInclusive 0 with its flag set is written as "0.0".
        Object[][] o =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"minInclusive", _initialized && _foundMinI ? Double.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Double.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Double.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Double.toString(_maxExclusive) : null}
        };
        // These facets are merged into the superclass's facet record, and that combined record is
        // returned.
        IData data = super.getFacets();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }

    /**
     * Set the facets for this datatype.
     *
     * @param        facets An IData object containing the facets
     *               required by the implementation.
     * @param        locale A Locale object.
     */
    public void setFacets(IData facets, Locale locale) throws NSException
    {
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
        // The superclass handles its own facets first; if it throws, nothing in this class has
        // been changed.
        super.setFacets(facets, locale);
        IDataCursor ic = facets.getCursor();
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        _initialized = true;
        // The previous flags are saved so that the error branch at the end can put them back and
        // leave validation behaving as before.
        boolean oldMinI = _foundMinI, oldMinE = _foundMinE, oldMaxI = _foundMaxI, oldMaxE = _foundMaxE;
        _foundMinI = _foundMinE = _foundMaxI = _foundMaxE = false;
        // These are placeholders; a bound is only read later when its _found flag is set.
        double minInclusive = Double.MIN_VALUE;
        double minExclusive = Double.MIN_VALUE;

        // Validation for min... :
        // * Only one min or zero could exist
        // * the min should be parse-able and meet the requirement of base type
        if (minI != null)
        {
            // The flag is set before parsing, so an unparsable minInclusive still counts as
            // present for the range and enumeration checks below.
            _foundMinI = true;
            try {
                minInclusive = Double.valueOf(minI).doubleValue();
            }
            catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            // Both kinds of minimum together are an error; only minInclusive is recorded in that
            // case.
            if (minE != null)
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
        }
        else {
            try {
                if (minE != null) {
                    // When minInclusive is absent, minExclusive is used, and its flag is also set
                    // before parsing.
                    _foundMinE = true;
                    minExclusive = Double.valueOf(minE).doubleValue();
                }
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }

        // Validation for max... :
        // * Only one max or zero could exist
        // * the max should be parse-able and meet the requirement of base type
        double maxInclusive = Double.MAX_VALUE, maxExclusive = Double.MAX_VALUE;
        if (maxI != null)
        {
            // The maximum is handled like the minimum: inclusive wins and setting both is an
            // error.
            _foundMaxI = true;
            try {
                maxInclusive = Double.valueOf(maxI).doubleValue();
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            if (maxE != null)
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
        }
        else
            try {
                if (maxE != null) {
                    _foundMaxE = true;
                    maxExclusive = Double.valueOf(maxE).doubleValue();
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }

        // Validation of min and max range
        if (_foundMaxI)
        {
            // Bounds are compared only when both were given. For example, maxInclusive 5 with
            // minInclusive 10 is reported, while equal bounds pass.
            if (_foundMinI && maxInclusive < minInclusive)
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
            if (_foundMinE && maxInclusive < minExclusive)
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
        }
        if (_foundMaxE)
        {
            if (_foundMinI && maxExclusive < minInclusive)
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
            if (_foundMinE && maxExclusive < minExclusive)
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
        }

        // Validation of Pattern
        String[] strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        Pattern[] patterns = null;
        // Each non-empty pattern is compiled in place; an empty string leaves a null entry at its
        // index, so patterns stays index-aligned with strPatterns.
        if (strPatterns != null) {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++)
            {
                if (strPatterns[i].length() > 0)
                    try {
                      // Calls to compile on the shared _compiler are serialized by locking it.
                      synchronized (_compiler) {
                          patterns[i] = _compiler.compile(strPatterns[i]);
                      }
                    } catch (MalformedPatternException mpe) {
                        // A bad pattern adds an error and compilation continues, so every
                        // malformed pattern is reported in one exception.
                        addError(errors, DatatypeMessageBundle.INVALID_REGEX,
                            strPatterns[i]);
                    }
            }
        }

        // Validation of Enumeration
        double[] enumeration = null;
        String[] strEnum = (String[]) IDataUtil.get(ic, "enumeration");
        // The cursor is not needed after this read, so it is released before the enumeration loop.
        ic.destroy();
        if (strEnum != null) {
            enumeration = new double[strEnum.length];
            double enumerationItem;
            String strEnumItem;
            for (int i = 0; i < strEnum.length; i++)
            {
                // If the item cannot be parsed it keeps this placeholder, and the range and
                // pattern checks below still run on it.
                enumerationItem = Double.MIN_VALUE;
                
                // Check if the enumeration items conform to base type
                strEnumItem = strEnum[i];
                try {
                    enumerationItem = Double.valueOf(strEnumItem).doubleValue();
                } catch (NumberFormatException e) {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE,
                        strEnumItem);
                }

                // Check if the enumeration items consist with the range facet value
                if (_foundMaxI)
                {
                    if (_foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem > maxInclusive)
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                strEnumItem);
                    }
                    else if (_foundMinE) {
                        if (enumerationItem <= minExclusive || enumerationItem > maxInclusive)
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                strEnumItem);
                    }
                    else if (enumerationItem > maxInclusive)
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                            strEnumItem);
                }
                else if (_foundMaxE) {
                    if (_foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem >= maxExclusive)
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                strEnumItem);
                    }
                    else if (_foundMinE) {
                        if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive)
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                                strEnumItem);
                    }
                    else if (enumerationItem >= maxExclusive)
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                            strEnumItem);
                }
                else if (_foundMinI && enumerationItem < minInclusive
                        || _foundMinE && enumerationItem <= minExclusive)
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE,
                        strEnumItem);

                // Check if the enumeration items consist with pattern facet
                if (!checkEnumPattern(strEnumItem, patterns))
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN,
                        strEnumItem);
                // The parsed value is stored even after an error, but the array is only committed
                // when no error was collected.
                enumeration[i] = enumerationItem;
            }
        }
        
        // Fields are assigned only when no error was collected, so a rejected facet set leaves the
        // previous range, enumeration and patterns in place. The _found flags are restored to their
        // previous values on error; _initialized, however, was already set.
        if (errors.isEmpty()) {
            if (_foundMinI)
                _minInclusive = minInclusive;
            if (_foundMinE)
                _minExclusive = minExclusive;
            if (_foundMaxI)
                _maxInclusive = maxInclusive;
            if (_foundMaxE)
                _maxExclusive = maxExclusive;
            _enumeration = enumeration;
            _strPatterns = strPatterns;
            _patterns = patterns;
        }
        else {
            _foundMinI = oldMinI;
            _foundMinE = oldMinE;
            _foundMaxI = oldMaxI;
            _foundMaxE = oldMaxE;
            // Every collected error is raised together in one NSException, localized with the
            // given locale.
            throwNSException(errors, locale);
        }
    }

    /**
     * Validate a String value against this datatype definition.
     * @param str the String to validate
     * @param validationConfig a ValidationWorkspace object that
     * collects the errors.
     * @return true if the String is valid, false otherwise
     */
    public boolean validate(String str, Object validationConfig) {
        // Whitespace is collapsed first, so the parse and the pattern check both see the
        // normalized text.
        str = handleWhiteSpace(str, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = true;
        double value;
        ValidationWorkspace workspace = null;
        // Superclass checks run first, and any failure there ends validation before this class
        // adds errors.
        valid = super.validate(str, validationConfig);

        // if super.validate has already reported an error then there
        // is no need in doing any more validation
        if (!valid) {
            return false;
        }

        // Get the workspace
        workspace = (ValidationWorkspace) validationConfig;
        // A missing workspace gives false with no error recorded, because there is nowhere to
        // record it.
        if (workspace == null) {
            return false;
        }
            
        // Check if the value can be parsed to a double
        try
        {
            // Text that does not parse as a double is reported as DT-Double004 and nothing else is
            // checked.
            value = Double.valueOf(str).doubleValue();
        }
        catch (NumberFormatException nfe)
        {
            valid = false;
            workspace.addError("DT-Double004", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return valid;
        }
        // An enumeration, when present, decides the result alone: the range and pattern facets are
        // skipped. Matching compares values, so "1", "1.0" and "1e0" all match an entry of 1.0.
        if (_enumeration != null)
        {
            for (int i = 0; i < _enumeration.length; i++)
            {
                if (value == _enumeration[i])
                    return valid;
            }
            // No entry matched, so DT-Double001 is reported.
            valid = false;
            workspace.addError("DT-Double001", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return valid;
        }

        // Check if value is in range
        if (_foundMinI && value < _minInclusive)
        {
            workspace.addError("DT-Double002", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        // The workspace is asked after each check whether to stop; if it does not stop, later
        // checks can add further errors for the same value.
        if (workspace.isCompleted()) {
            return valid;
        }

        // The exclusive minimum shares DT-Double002 but also rejects a value equal to the bound.
        if (_foundMinE && value <= _minExclusive)
        {
            workspace.addError("DT-Double002", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            valid = false;
        }
        if (workspace.isCompleted()) {
            return valid;
        }

        // Both maximum checks use DT-Double003; the exclusive one also rejects equality.
        if (_foundMaxI && value > _maxInclusive)
        {
            workspace.addError("DT-Double003", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) {
            return valid;
        }
        if (_foundMaxE && value >= _maxExclusive)
        {
            workspace.addError("DT-Double003", new LocalizedMessage(
                DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            valid = false;
        }
        if (workspace.isCompleted()) {
            return valid;
        }

        // Check if value consist with pattern(s).
        if (!checkPattern(str, workspace))
            valid = false;
        return valid;
    }
    
    /**
     * Sets values 
     * @param val The Values object
     */
    public void setValues(Values val) {
        String s = null;
        // Superclass state is restored first, then this class's keys.
        super.setValues(val);

        // An absent enumeration leaves the current array in place; unparsable entries are dropped
        // by convertTodoubleArray.
        String[] sa = (String[]) val.get("enumeration");
        if (sa != null) {
            _enumeration = convertTodoubleArray(sa);
        }
        // The flags are read back from the strings "true" and "false" that getValues writes.
        _foundMinI = val.getBoolean("foundMinI");
        _foundMinE = val.getBoolean("foundMinE");
        _foundMaxI = val.getBoolean("foundMaxI");
        _foundMaxE = val.getBoolean("foundMaxE");
        _initialized = val.getBoolean("initialized");
        // Each bound is replaced only when present and parsable; otherwise the current field value
        // is kept unchanged, with no error.
        try {
            s = val.getString("minInclusive");
            if (s != null) {
                _minInclusive = Double.valueOf(s).doubleValue();
            }
        }
        catch (NumberFormatException e) {
        }
        try {
            s = val.getString("minExclusive");
            if (s != null) {
                _minExclusive = Double.valueOf(s).doubleValue();
            }
        }
        catch (NumberFormatException e) {
        }
        try {
            s = val.getString("maxInclusive");
            if (s != null) {
                _maxInclusive = Double.valueOf(s).doubleValue();
            }
        }
        catch (NumberFormatException e) {
        }
        try {
            s = val.getString("maxExclusive");
            if (s != null) {
                _maxExclusive = Double.valueOf(s).doubleValue();
            }
        }
        catch (NumberFormatException e) {
        }
    }

    /**
     * Returns the state of this object as Values
     * @return The Values object
     */
    public Values getValues() {
        Object[][] o =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Double.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Double.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Double.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Double.toString(_maxExclusive) : null}
        };
        return super.getValues().copyFrom(new Values(o));
    }

    /**
     * Initialize this object from the <tt>IData</tt> object.
     *
     * @param        idata An IData object.
     */
    public void setFromData(IData idata) {
        String[] sa = null;
        // Unlike setValues, this method always overwrites: a missing enumeration becomes null, and
        // a missing or unparsable bound falls back to a default.
        super.setFromData(idata);
        IDataCursor idhc = idata.getCursor();
        // first moves the cursor to the key, and the unkeyed getString calls below read the value
        // at the current cursor position, so each first must come right before its read.
        if (idhc.first("enumeration")) {
            sa = (String[]) idhc.getValue();
        }
        _enumeration = convertTodoubleArray(sa);

        _foundMinI = IDataUtil.getBoolean(idhc, "foundMinI");
        _foundMinE = IDataUtil.getBoolean(idhc, "foundMinE");
        _foundMaxI = IDataUtil.getBoolean(idhc, "foundMaxI");
        _foundMaxE = IDataUtil.getBoolean(idhc, "foundMaxE");
        _initialized = IDataUtil.getBoolean(idhc, "initialized");
        try {
            if (idhc.first("minInclusive")) {
                _minInclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                // Absent minimums default to Double.MIN_VALUE and absent maximums to
                // Double.MAX_VALUE; these defaults are only used if the matching flag is true.
                _minInclusive = Double.MIN_VALUE;
            }
        } catch (NumberFormatException e) {
            _minInclusive = Double.MIN_VALUE;
        }
        try {
            if (idhc.first("minExclusive")) {
                _minExclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _minExclusive = Double.MIN_VALUE;
            }
        } catch (NumberFormatException e) {
            _minExclusive = Double.MIN_VALUE;
        }
        try {
            if (idhc.first("maxInclusive")) {
                _maxInclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _maxInclusive = Double.MAX_VALUE;
            }
        } catch (NumberFormatException e) {
            _maxInclusive = Double.MAX_VALUE;
        }
        try {
            if (idhc.first("maxExclusive")) {
                _maxExclusive = Double.valueOf(IDataUtil.getString(idhc)).doubleValue();
            } else {
                _maxExclusive = Double.MAX_VALUE;
            }
        } catch (NumberFormatException e) {
            _maxExclusive = Double.MAX_VALUE;
        }
        // All values have been read, so the cursor is released last.
        idhc.destroy();
    }

    /**
     * Get an <tt>IData</tt> representation of this object.
     *
     * @return       An instance of <tt>IData</tt> .
     */
    public IData getAsData() {
        // This writes the same keys and the same conditional bound strings as getValues, so
        // setFromData can rebuild the state from the result.
        Object[][] o =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Double.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Double.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Double.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Double.toString(_maxExclusive) : null}
        };
        // This class's entries are merged into the superclass's data, and that record is returned.
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), data);
        return data;
    }
    
    /**
     * Get a <tt>Values</tt> representation of this object.
     *
     * @return       An instance of <tt>Values</tt>.
     */
    public Values getView() {
        Object[][] o =
        {
            {"enumeration", convertToStringArray(_enumeration)},
            {"foundMinI", String.valueOf(_foundMinI)},
            {"foundMinE", String.valueOf(_foundMinE)},
            {"foundMaxI", String.valueOf(_foundMaxI)},
            {"foundMaxE", String.valueOf(_foundMaxE)},
            {"initialized", String.valueOf(_initialized)},
            {"minInclusive", _initialized && _foundMinI ? Double.toString(_minInclusive) : null},
            {"minExclusive", _initialized && _foundMinE ? Double.toString(_minExclusive) : null},
            {"maxInclusive", _initialized && _foundMaxI ? Double.toString(_maxInclusive) : null},
            {"maxExclusive", _initialized && _foundMaxE ? Double.toString(_maxExclusive) : null}
        };
        // This is the same key set again, copied onto the superclass's view.
        return super.getView().copyFrom(new Values(o));
    }

    /**
     * Null maps to null and each value is written with Double.toString, so 5 becomes "5.0";
     * setFacets and convertTodoubleArray parse that form back.
     */
    String[] convertToStringArray(double[] doubleArray) {
        String[] stringArray;
        if (doubleArray == null) {
            return null;
        }
        stringArray = new String[doubleArray.length];
        for (int index = 0; index < stringArray.length; index++) {
            stringArray[index] = Double.toString(doubleArray[index]);
        }
        return stringArray;
    }

    double[] convertTodoubleArray(String[] stringArray) {
        double[] doubleArray;
        List<Double> list;

        if (stringArray == null) {
            return null;
        }
        list = new ArrayList<Double>();

        // unparsable entries are skipped
        for (String str : stringArray) {
            try {
                // The string is parsed with the Double constructor, which throws
                // NumberFormatException for text that is not a number.
                list.add(new Double(str));
            } catch (NumberFormatException e) { }
        }
        // The result has only the parsed entries, so {"1", "x", "3"} becomes {1.0, 3.0} and later
        // indices shift down.
        doubleArray = new double[list.size()];

        for (int index = 0; index < doubleArray.length; index++) {
            doubleArray[index] = list.get(index).doubleValue();
        }
        return doubleArray;
    }

    /**
     * check equality of the datatype
     * @param valueA the first value used for comparison
     * @param valueB the second value used for comparison
     * @return true if <code>valueA</code> equals <code>valueB</code>; false otherwise.
     */
    public boolean equals(String valueA, String valueB) {
        // A null on either side gives false, even when both are null.
        if (valueA == null || valueB == null) {
            return false;
        }
        // Unparsable text throws NumberFormatException to the caller. Double.equals compares bit
        // patterns, so "1" equals "1.00", "NaN" equals "NaN", and "0.0" differs from "-0.0".
        Double doubleA = Double.valueOf(valueA), doubleB = Double.valueOf(valueB);
        return doubleA.equals(doubleB);
    }
}
