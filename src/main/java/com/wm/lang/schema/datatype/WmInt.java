/*
 * Defines an integer datatype whose restriction facets (enumeration, inclusive or exclusive lower
 * and upper bounds, and the inherited patterns) are parsed, cross-checked and then used to
 * validate string values. setFacets reads the facet strings from an IData and collects every
 * problem. It writes its results into the fields only when no error was found; otherwise it throws
 * one NSException carrying all of them. validate collapses whitespace, runs the superclass check
 * and parses the value, then tests the enumeration, each bound and the patterns in that order. It
 * stops early whenever the workspace reports completion. getValues, getAsData and getView write
 * the same keys that setValues and setFromData read back, and a bound string is written only when
 * _initialized and that bound's found flag are both true.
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

public class WmInt extends Datatype implements Errors, ValuesCodable
{
    /**
     * A null enumeration means there is no enumeration restriction, so validate falls through to
     * the bound and pattern checks.
     */
    int _enumeration[];
    /**
     * Each bound value counts only while its matching _found flag is true; setFacets leaves a
     * bound's old value in place when that bound is not supplied, but it clears the flag so the
     * value is ignored.
     */
    int _maxInclusive;
    int _maxExclusive;
    int _minInclusive;
    int _minExclusive;

    /**
     * setFacets sets this at the start of parsing, and setValues or setFromData restore it; the
     * serializers and getFacets emit bound strings only while it is true.
     */
    boolean _initialized = false;
    /**
     * The four found flags record which bound facets were supplied; validate and the serializers
     * consult only the bounds whose flag is set.
     */
    boolean _foundMinI = false;
    boolean _foundMinE = false;
    boolean _foundMaxI = false;
    boolean _foundMaxE = false;

    /**
     * Shared by all instances; getFacetsMetadata builds it on its first call and returns the same
     * record afterwards.
     */
    private static NSRecord _nsRecord = null;

    /**
     * Returns an array of the restriction value for enumeration.
     *
     * @return array of integer.
     */
    public int[] getEnumeration()
    {
        return _enumeration;
    }

    /**
     * Returns the restriction value for max inclusive.
     *
     * @return integer
     */
    public int getMaxInclusive()
    {
        return _maxInclusive;
    }

    /**
     * Returns the restriction value for max exclusive.
     *
     * @return integer
     */
    public int getMaxExclusive()
    {
        return _maxExclusive;
    }

    /**
     * Returns the restriction value for min inclusive.
     *
     * @return integer
     */
    public int getMinInclusive()
    {
        return _minInclusive;
    }

    /**
     * Returns the restriction value for min exclusive.
     *
     * @return integer
     */
    public int getMinExclusive()
    {
        return _minExclusive;
    }

    /**
     * Sets the restriction value of integers for enumeration.
     *
     * @param enumeration array of integer
     */
    public void setEnumeration(int enumeration[])
    {
        _enumeration = enumeration;
    }

    /**
     * Sets the restriction value for max inclusive.
     *
     * @param maxInclusive integer
     */
    public void setMaxInclusive(int maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    /**
     * Sets the restriction value for max exclusive.
     *
     * @param maxExclusive integer
     */
    public void setMaxExclusive(int maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    /**
     * Sets the restriction value for min inclusive.
     *
     * @param minInclusive integer
     */
    public void setMinInclusive(int minInclusive)
    {
        _minInclusive = minInclusive;
    }

    /**
     * Sets the restriction value for min exclusive.
     *
     * @param minExclusive integer
     */
    public void setMinExclusive(int minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Gets the NSRecord describing the facets.
     *
     * @return NSRecord
     */
    @Override
    public NSRecord getFacetsMetadata()
    {
        // The record is built only once, so later calls skip field creation entirely.
        if (_nsRecord == null)
        {
            _nsRecord = new NSRecord(null);

            // Every facet is described as a string, arrays for enumeration and pattern and scalars
            // for the bounds, because setFacets receives text and parses it to int itself.
            NSField field = new NSField(null, "enumeration", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(field);

            field = new NSField(null, "minInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(field);

            field = new NSField(null, "minExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(field);

            field = new NSField(null, "maxInclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(field);

            field = new NSField(null, "maxExclusive", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(field);

            field = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(field);
        }
        return _nsRecord;
    }

    /**
     * Gets the list of restriction values.
     *
     * @return IData list of restriction values.
     */
    @Override
    public IData getFacets()
    {
        // Bounds that were never supplied appear as null rather than as their stored int, so a
        // caller cannot mistake a field's default value for a real restriction.
        Object[][] orderedPairs =
            {
                { "enumeration", convertToStringArray(_enumeration) },
                { "minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null },
                { "minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null },
                { "maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null },
                { "maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null } };

        IData facets = super.getFacets();
        // The integer facets are merged into the IData the superclass returned, so a caller sees
        // inherited and integer facets in one object.
        IDataUtil.merge(IDataFactory.create(orderedPairs), facets);
        return facets;
    }

    @Override
    public void setFacets(IData facetsIData, Locale loc) throws NSException
    {
        // Errors are gathered rather than thrown one at a time, so a single NSException reports
        // every invalid facet at once.
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();

        // The superclass facets are applied first; an exception it throws ends the call before any
        // integer facet is parsed.
        super.setFacets(facetsIData, loc);

        IDataCursor paramIC = facetsIData.getCursor();
        String minI = IDataUtil.getString(paramIC, "minInclusive");
        String minE = IDataUtil.getString(paramIC, "minExclusive");
        String maxI = IDataUtil.getString(paramIC, "maxInclusive");
        String maxE = IDataUtil.getString(paramIC, "maxExclusive");

        // This is set before any checking, so it remains true even when the method later throws.
        _initialized = true;

        // MIN_VALUE and MAX_VALUE act only as placeholders; the range checks below use a bound
        // only when its found flag is set.
        int minInclusive = Integer.MIN_VALUE;
        int minExclusive = Integer.MIN_VALUE;
        boolean foundMinI = false;
        boolean foundMinE = false;
        // minInclusive takes precedence: when both lower bounds are given, an error is recorded
        // and minExclusive is never parsed.
        if (minI != null)
        {
            foundMinI = true;
            try
            {
                // Integer.valueOf rejects text that is not a plain decimal int, including values
                // outside the int range such as "2147483648" and strings with surrounding spaces,
                // which records INVALID_MIN_I.
                minInclusive = Integer.valueOf(minI).intValue();
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            if (minE != null)
            {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
            }
        }
        else
        {
            try
            {
                // foundMinE is set before parsing, so a malformed value still counts as supplied;
                // the recorded error then prevents the commit.
                if (minE != null)
                {
                    foundMinE = true;
                    minExclusive = Integer.valueOf(minE).intValue();
                }
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }

        int maxInclusive = Integer.MAX_VALUE;
        int maxExclusive = Integer.MAX_VALUE;
        boolean foundMaxI = false;
        boolean foundMaxE = false;
        if (maxI != null)
        {
            foundMaxI = true;
            try
            {
                maxInclusive = Integer.valueOf(maxI).intValue();
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            if (maxE != null)
            {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
            }
        }
        else
        {
            try
            {
                if (maxE != null)
                {
                    foundMaxE = true;
                    maxExclusive = Integer.valueOf(maxE).intValue();
                }
            }
            catch (NumberFormatException e)
            {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }
        }

        // Bounds are cross-checked only in pairs where both were supplied, and only a strictly
        // smaller maximum is rejected, so maxInclusive=5 with minInclusive=5 passes this check.
        if (foundMaxI)
        {
            if (foundMinI)
            {
                if (maxInclusive < minInclusive)
                {
                    addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
                }
            }
            if (foundMinE)
            {
                if (maxInclusive < minExclusive)
                {
                    addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
                }
            }
        }
        if (foundMaxE)
        {
            if (foundMinI)
            {
                if (maxExclusive < minInclusive)
                {
                    addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
                }
            }
            if (foundMinE)
            {
                if (maxExclusive < minExclusive)
                {
                    addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
                }
            }
        }

        // patterns runs in parallel with strPatterns; an empty pattern string leaves a null entry
        // at its index.
        Pattern[] patterns = null;
        String[] strPatterns = (String[]) IDataUtil.get(paramIC, "pattern");
        if (strPatterns != null)
        {
            patterns = new Pattern[strPatterns.length];
            for (int i = 0; i < strPatterns.length; i++)
            {
                if (strPatterns[i].length() > 0)
                {
                    try
                    {
                        // Compilation is serialized on the inherited _compiler object, because
                        // every call compiles through that same instance.
                        synchronized (_compiler)
                        {
                            patterns[i] = _compiler.compile(strPatterns[i]);
                        }
                    }
                    catch (MalformedPatternException mpe)
                    {
                        // A bad pattern records an error that names its text, and the loop goes on
                        // to the next pattern.
                        addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[i]);
                    }
                }
            }
        }

        int[] enumeration = null;
        String[] strEnum = (String[]) IDataUtil.get(paramIC, "enumeration");
        if (strEnum != null)
        {
            enumeration = new int[strEnum.length];
            for (int i = 0; i < strEnum.length; i++)
            {
                // When parsing fails the item stays MIN_VALUE and still goes through the range
                // checks, so a single bad item can record both a format error and a range error.
                int enumerationItem = Integer.MIN_VALUE;

                String strEnumItem = strEnum[i];
                try
                {
                    enumerationItem = Integer.valueOf(strEnumItem).intValue();
                }
                catch (NumberFormatException e)
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_CONFORM_TYPE, strEnumItem);
                }
                // The range is checked against whichever bounds are present.
                if (foundMaxI)
                {
                    // With minInclusive=1 and maxInclusive=10, the item "11" fails because it is
                    // above 10, and "0" fails because it is below 1.
                    if (foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem > maxInclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (foundMinE)
                    {
                        if (enumerationItem <= minExclusive || enumerationItem > maxInclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (enumerationItem > maxInclusive)
                    {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                    }
                }
                else if (foundMaxE)
                {
                    if (foundMinI)
                    {
                        if (enumerationItem < minInclusive || enumerationItem >= maxExclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (foundMinE)
                    {
                        // Both bounds are exclusive here: with minExclusive=0 and maxExclusive=10,
                        // "0" and "10" are rejected and "1" through "9" pass.
                        if (enumerationItem <= minExclusive || enumerationItem >= maxExclusive)
                        {
                            addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                        }
                    }
                    else if (enumerationItem >= maxExclusive)
                    {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                    }
                }
                else if ((foundMinI && enumerationItem < minInclusive) ||
                         (foundMinE && enumerationItem <= minExclusive))
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_OUT_OF_RANGE, strEnumItem);
                }

                // The raw item string, not the parsed int, is tested against the patterns compiled
                // above, so "007" is matched as written.
                if (!checkEnumPattern(strEnumItem, patterns))
                {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM_NOT_MATCH_PATTERN, strEnumItem);
                }
                // Each parsed item is stored even when it has errors, but the array is committed
                // only if the whole call is free of errors.
                enumeration[i] = enumerationItem;
            }
        }
        // The cursor is released before the commit or the throw, so both outcomes leave it
        // destroyed.
        paramIC.destroy();

        // The commit is all or nothing: any error leaves every previously committed facet
        // unchanged.
        if (errors.isEmpty())
        {
            // When a bound was not supplied its stored value is kept but its flag is cleared, so
            // validate and the serializers ignore it.
            if (foundMinI)
            {
                this._minInclusive = minInclusive;
            }
            this._foundMinI = foundMinI;
        
            if (foundMinE)
            {
                this._minExclusive = minExclusive;
            }
            this._foundMinE = foundMinE;
        
            if (foundMaxI)
            {
                this._maxInclusive = maxInclusive;
            }
            this._foundMaxI = foundMaxI;
        
            if (foundMaxE)
            {
                this._maxExclusive = maxExclusive;
            }
            this._foundMaxE = foundMaxE;

            // Assigned even when null, so supplying no enumeration removes any earlier one.
            this._enumeration = enumeration;

            // The pattern strings and their compiled forms are replaced together so the two arrays
            // stay aligned by index.
            this._strPatterns = strPatterns;
            this._patterns = patterns;
        }
        else
        {
            // Every collected message is turned into one exception, localized with the caller's
            // locale.
            throwNSException(errors, loc);
        }
    }

    /**
     * Validates a value against its primitive type and any 
     * additional constraints defined in the user-defined type.
     *
     * @param value String value to validate
     * @param ws    Optional validation workspace
     * @return true if the value is valid, otherwise false.
     */
    @Override
    public boolean validate(String value, Object ws)
    {
        // 3 selects whitespace collapsing
        value = handleWhiteSpace(value, WHITE_SPACE_COLLAPSE_INT);
        boolean success = true;

        // The superclass check runs on the collapsed value; a failure there ends validation before
        // any integer check.
        success = super.validate(value, ws);
        if (!success)
        {
            return false;
        }

        // A null workspace returns false without recording an error; an argument of another type
        // makes the cast throw ClassCastException.
        ValidationWorkspace valws = (ValidationWorkspace) ws;
        if (valws == null)
        {
            return false;
        }

        // Get the value as an appropriate integer.
        int iv;
        try
        {
            // Text that is not a plain int, such as "12.0" or an out-of-range number, records
            // DT-Int004 and returns at once.
            iv = Integer.valueOf(value).intValue();
        }
        catch (NumberFormatException e)
        {
            success = false;
            valws.addError("DT-Int004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            return success;
        }


        // Check enumeration if present
        if (_enumeration != null)
        {
            // When an enumeration is present it decides the result alone: a match returns true
            // without checking bounds or patterns, e.g. enumeration {1,2,3} with value "2"
            // succeeds.
            for (int i = 0; i < _enumeration.length; i++)
            {
                if (iv == _enumeration[i])
                {
                    // Found it, so return success
                    return success;
                }
            }
            // An empty enumeration array matches nothing, so every value fails with DT-Int001.
            success = false;
            // If we get here, then didn't find it...Fail
            valws.addError("DT-Int001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
            return success;
        }
        // Check all the bounds values (if they exist).
        if (_foundMinI)
        {
            if (iv < _minInclusive)
            {
                valws.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
                success = false;
            }
        }
        // Once the workspace reports completion, the result so far is returned and the remaining
        // checks are skipped.
        if (valws.isCompleted())
        {
            return success;
        }
        if (_foundMinE)
        {
            // The exclusive bound rejects equality, so minExclusive=0 rejects "0" and accepts "1";
            // it shares DT-Int002 with the inclusive bound.
            if (iv <= _minExclusive)
            {
                valws.addError("DT-Int002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
                success = false;
            }
        }

        if (valws.isCompleted())
        {
            return success;
        }
        if (_foundMaxI)
        {
            if (iv > _maxInclusive)
            {
                valws.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                success = false;
            }
        }
        if (valws.isCompleted())
        {
            return success;
        }
        if (_foundMaxE)
        {
            // maxExclusive=10 rejects "10" but accepts "9"; both upper bounds report DT-Int003.
            if (iv >= _maxExclusive)
            {
                valws.addError("DT-Int003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
                success = false;
            }
        }

        if (valws.isCompleted())
        {
            return success;
        }

        // Patterns are checked last, against the collapsed string rather than the parsed int.
        if (!checkPattern(value, valws))
        {
            success = false;
        }

        return success;
    }

    /*
     * Set the state of this datatype by deserializing it from the given Values.
     */
    @Override
    public void setValues(Values val)
    {
        String text = null;
        super.setValues(val);

        // The enumeration is replaced only when the key is present; otherwise the earlier array
        // stays.
        String[] enumerationStrings = (String[]) val.get("enumeration");
        if (enumerationStrings != null)
        {
            // Entries that do not parse are dropped during conversion, so the restored array can
            // be shorter than the stored one.
            this._enumeration = convertTointArray(enumerationStrings);
        }

        this._foundMinI = val.getBoolean("foundMinI");
        this._foundMinE = val.getBoolean("foundMinE");
        this._foundMaxI = val.getBoolean("foundMaxI");
        this._foundMaxE = val.getBoolean("foundMaxE");
        this._initialized = val.getBoolean("initialized");

        // An absent bound key leaves the field unchanged, while a malformed value resets it to its
        // MIN_VALUE or MAX_VALUE placeholder.
        try
        {
            text = val.getString("minInclusive");
            if (text != null)
            {
                this._minInclusive = Integer.valueOf(text).intValue();
            }
        }
        catch (NumberFormatException e)
        {
            this._minInclusive = Integer.MIN_VALUE;
        }

        try
        {
            text = val.getString("minExclusive");
            if (text != null)
            {
                this._minExclusive = Integer.valueOf(text).intValue();
            }
        }
        catch (NumberFormatException e)
        {
            this._minExclusive = Integer.MIN_VALUE;
        }

        try
        {
            text = val.getString("maxInclusive");
            if (text != null)
            {
                this._maxInclusive = Integer.valueOf(text).intValue();
            }
        }
        catch (NumberFormatException e)
        {
            this._maxInclusive = Integer.MAX_VALUE;
        }

        try
        {
            text = val.getString("maxExclusive");
            if (text != null)
            {
                this._maxExclusive = Integer.valueOf(text).intValue();
            }
        }
        catch (NumberFormatException e)
        {
            this._maxExclusive = Integer.MAX_VALUE;
        }
    }

    /*
     * Provides a set of Values representing the state of this type
     * and any parent type upon which it is based.
     */
    @Override
    public Values getValues()
    {
        // Flags are written as "true" or "false" strings, and a bound is written only when it is
        // initialized and found, matching what setValues reads back.
        Object[][] orderedPairs =
            {
                { "enumeration", convertToStringArray(_enumeration) },
                { "foundMinI", String.valueOf(_foundMinI) },
                { "foundMinE", String.valueOf(_foundMinE) },
                { "foundMaxI", String.valueOf(_foundMaxI) },
                { "foundMaxE", String.valueOf(_foundMaxE) },
                { "initialized", String.valueOf(_initialized) },
                { "minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null },
                { "minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null },
                { "maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null },
                { "maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null } };

        // The integer entries are copied onto the superclass's Values, so one object holds the
        // inherited and integer state.
        return super.getValues().copyFrom(new Values(orderedPairs));
    }

    /*
     * Like setValues, but retrieves from an IData object instead of Values.
     */
    @Override
    public void setFromData(IData data)
    {
        super.setFromData(data);

        IDataCursor cursor = data.getCursor();

        // cursor.first positions the cursor on the key, and getStringArray then reads the value at
        // that position.
        if (cursor.first("enumeration"))
        {
            this._enumeration = convertTointArray(IDataUtil.getStringArray(cursor));
        }

        this._foundMinI = IDataUtil.getBoolean(cursor, "foundMinI");
        this._foundMinE = IDataUtil.getBoolean(cursor, "foundMinE");
        this._foundMaxI = IDataUtil.getBoolean(cursor, "foundMaxI");
        this._foundMaxE = IDataUtil.getBoolean(cursor, "foundMaxE");
        this._initialized = IDataUtil.getBoolean(cursor, "initialized");

        try
        {
            // A key that is present but holds null makes Integer.valueOf throw
            // NumberFormatException, so the field resets to its placeholder; getAsData writes such
            // null entries for bounds that were not found.
            if (cursor.first("minInclusive"))
                this._minInclusive = Integer.valueOf(IDataUtil.getString(cursor)).intValue();
        }
        catch (NumberFormatException e)
        {
            this._minInclusive = Integer.MIN_VALUE;
        }

        try
        {
            if (cursor.first("minExclusive"))
                this._minExclusive = Integer.valueOf(IDataUtil.getString(cursor)).intValue();
        }
        catch (NumberFormatException e1)
        {
            this._minExclusive = Integer.MIN_VALUE;
        }

        try
        {
            if (cursor.first("maxInclusive"))
                this._maxInclusive = Integer.valueOf(IDataUtil.getString(cursor)).intValue();
        }
        catch (NumberFormatException e2)
        {
            this._maxInclusive = Integer.MAX_VALUE;
        }

        try
        {
            if (cursor.first("maxExclusive"))
                this._maxExclusive = Integer.valueOf(IDataUtil.getString(cursor)).intValue();
        }
        catch (NumberFormatException e3)
        {
            this._maxExclusive = Integer.MAX_VALUE;
        }
        // The cursor is destroyed only after all four bounds have been read through it.
        cursor.destroy();
    }

    @Override
    public IData getAsData()
    {
        // These are the keys setFromData reads, so an IData from this method can be passed back to
        // restore the same state.
        Object[][] orderedPairs =
            {
                { "enumeration", convertToStringArray(_enumeration) },
                { "foundMinI", String.valueOf(_foundMinI) },
                { "foundMinE", String.valueOf(_foundMinE) },
                { "foundMaxI", String.valueOf(_foundMaxI) },
                { "foundMaxE", String.valueOf(_foundMaxE) },
                { "initialized", String.valueOf(_initialized) },
                { "minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null },
                { "minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null },
                { "maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null },
                { "maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null } };

        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(orderedPairs), data);
        return data;
    }

    @Override
    public Values getView()
    {
        // Same keys and conditions as getValues; only the superclass source, getView, differs.
        Object[][] orderedPairs =
            {
                { "enumeration", convertToStringArray(_enumeration) },
                { "foundMinI", String.valueOf(_foundMinI) },
                { "foundMinE", String.valueOf(_foundMinE) },
                { "foundMaxI", String.valueOf(_foundMaxI) },
                { "foundMaxE", String.valueOf(_foundMaxE) },
                { "initialized", String.valueOf(_initialized) },
                { "minInclusive", _initialized && _foundMinI ? Integer.toString(_minInclusive) : null },
                { "minExclusive", _initialized && _foundMinE ? Integer.toString(_minExclusive) : null },
                { "maxInclusive", _initialized && _foundMaxI ? Integer.toString(_maxInclusive) : null },
                { "maxExclusive", _initialized && _foundMaxE ? Integer.toString(_maxExclusive) : null } };

        return super.getView().copyFrom(new Values(orderedPairs));
    }

    /**
     * null maps to null so that an absent enumeration stays absent after serialization.
     */
    String[] convertToStringArray(int[] intArray)
    {
        if (intArray == null)
        {
            return null;
        }

        String[] strArray = new String[intArray.length];
        for (int i = 0; i < strArray.length; i++)
        {
            strArray[i] = Integer.toString(intArray[i]);
        }
        return strArray;
    }

    /**
     * Unparsable entries are skipped without error, e.g. {"1","x","3"} becomes {1,3}.
     */
    int[] convertTointArray(String[] strArray)
    {
        if (strArray == null)
        {
            return null;
        }

        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < strArray.length; i++)
        {
            try
            {
                list.add(Integer.valueOf(strArray[i]));
            }
            catch (NumberFormatException e)
            {
            }
        }

        int[] intArray = new int[list.size()];
        for (int i = 0; i < intArray.length; i++)
        {
            intArray[i] = list.get(i).intValue();
        }
        return intArray;
    }

    /**
     * Returns <code>true</code> if both <code>Strings</code> parse to the same
     * value; otherwise, <code>false</code> is returned.
     */
    @Override
    public boolean equals(String value1, String value2)
    {
        // Any null argument gives false, even when both are null; text that is not an int makes
        // Integer.valueOf throw NumberFormatException to the caller, while "05" and "5" compare
        // equal.
        if (value1 == null || value2 == null)
            return false;
        Integer i1 = Integer.valueOf(value1);
        Integer i2 = Integer.valueOf(value2);
        return i1.equals(i2);
    }
}
