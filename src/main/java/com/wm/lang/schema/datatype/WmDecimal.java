/*
 * Holds the facets of a decimal datatype (enumeration, inclusive and exclusive bounds, precision,
 * scale and patterns) and checks string values against them. setFacets parses a facet IData into
 * locals, cross-checks them, and either commits all of them or throws one NSException listing
 * every error it found. validate collapses whitespace and runs the superclass check, then either
 * matches the value against the enumeration or runs the range, precision, scale and pattern
 * checks, writing errors to a ValidationWorkspace. The remaining methods read and write the same
 * keys as strings through Values or IData, and rewrite the legacy keys "enum", "maximum" and
 * "minimum" when loading; precision and scale use -1 for unset.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;

public class WmDecimal
    extends Datatype
    implements Errors, ValuesCodable
{
    /**
     * Null means no enumeration; when set, validate checks only membership by numeric value and
     * skips the bound, precision, scale and pattern checks.
     */
    BigDecimal[]        _enum;

    /**
     * -1 (DFLT_PRECISION) means no limit; getFacets and the serializers emit it only when it is
     * above -1.
     */
    int                 _precision;
    /**
     * -1 (DFLT_SCALE) means no limit on digits after the point, under the same emit rule as
     * precision.
     */
    int                 _scale;

    /**
     * Null means the bound is unset; setFacets reports an error when both the inclusive and the
     * exclusive bound are given on the same side.
     */
    BigDecimal          _maxInclusive,
                        _maxExclusive,
                        _minInclusive,
                        _minExclusive;

    /**
     * setFacets sets these to true as soon as the key is present, before parsing, so they stay
     * true even when the value fails to parse; nothing in this class reads or clears them.
     */
    boolean             _foundMinI = false,
                        _foundMinE = false,
                        _foundMaxI = false,
                        _foundMaxE = false;

    /**
     * Sentinel for "unset"; the checks compare against it with "> -1", so any negative value also
     * counts as unset.
     */
    private static final int
                        DFLT_SCALE  = -1,
                        DFLT_PRECISION = -1;

    /**
     * A new instance starts with no precision or scale limit, no bounds and no enumeration.
     */
    public
    WmDecimal ()
    {
        _precision = DFLT_PRECISION;
        _scale = DFLT_SCALE;
    }

    /**
     * Returns the field itself, so changes to the array's entries change this datatype.
     */
    public BigDecimal[]
    getEnumeration ()
    {
        return _enum;
    }

    public int
    getPrecision ()
    {
        return _precision;
    }

    public int
    getScale ()
    {
        return _scale;
    }

    public BigDecimal
    getMaxInclusive ()
    {
        return _maxInclusive;
    }

    public BigDecimal
    getMaxExclusive ()
    {
        return _maxExclusive;
    }

    public BigDecimal
    getMinInclusive ()
    {
        return _minInclusive;
    }

    public BigDecimal
    getMinExclusive ()
    {
        return _minExclusive;
    }

    /**
     * The setters assign directly, without the cross-checks that setFacets performs.
     */
    public void
    setEnumeration (BigDecimal [] enumeration)
    {
        _enum = enumeration;
    }

    public void
    setPrecision (int precision)
    {
        _precision = precision;
    }

    public void
    setScale (int scale)
    {
        _scale = scale;
    }

    public void
    setMaxInclusive (BigDecimal maxInclusive)
    {
        _maxInclusive = maxInclusive;
    }

    public void
    setMaxExclusive (BigDecimal maxExclusive)
    {
        _maxExclusive = maxExclusive;
    }

    public void
    setMinInclusive (BigDecimal minInclusive)
    {
        _minInclusive = minInclusive;
    }

    public void
    setMinExclusive (BigDecimal minExclusive)
    {
        _minExclusive = minExclusive;
    }

    /**
     * Built on first use and shared by every instance; it lists each facet key as a string field,
     * with enumeration and pattern as arrays.
     */
    private static NSRecord _nsRecord = null;
    public NSRecord getFacetsMetadata() {
        NSField nsf;
        if (_nsRecord == null) {
            _nsRecord = new NSRecord(null);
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
            nsf = new NSField(null, "precision", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "scale", NSField.FIELD_STRING, NSField.DIM_SCALAR);
            _nsRecord.addField(nsf);
            nsf = new NSField(null, "pattern", NSField.FIELD_STRING, NSField.DIM_ARRAY);
            _nsRecord.addField(nsf);
        }
        return _nsRecord;
    }

    /**
     * Adds the decimal facets after those of the superclass; enumeration is always inserted, as
     * null when unset, and the others only when set, e.g. scale 2 becomes the string "2".
     */
    public IData
    getFacets ()
    {
        IData val = super.getFacets();
        IDataCursor ic = val.getCursor();
        ic.insertAfter("enumeration", convertToStringArray(_enum));
        if (_minInclusive != null) 
            ic.insertAfter("minInclusive", _minInclusive.toString());
        if (_minExclusive != null)
            ic.insertAfter("minExclusive", _minExclusive.toString());
        if (_maxInclusive != null)
            ic.insertAfter("maxInclusive", _maxInclusive.toString());
        if (_maxExclusive != null) 
            ic.insertAfter("maxExclusive", _maxExclusive.toString());
        if (_precision > DFLT_PRECISION)
            ic.insertAfter("precision", Integer.toString(_precision));
        if (_scale > DFLT_SCALE)
            ic.insertAfter("scale", Integer.toString(_scale));
        ic.destroy();
        return val;
    }

    /**
     * Everything is parsed into locals and checked first, so a failing call leaves this datatype's
     * decimal facets unchanged.
     */
    public void
    setFacets (IData facets, Locale locale)
        throws NSException
    {
        int i = 0;
        BigDecimal minInclusive = null;
        BigDecimal minExclusive = null;
        BigDecimal maxInclusive = null;
        BigDecimal maxExclusive = null;
        List<LocalizedMessage> errors = new ArrayList<LocalizedMessage>();
        super.setFacets(facets, locale);

        IDataCursor ic = facets.getCursor();
        // An absent key yields -1, which the checks below treat as no limit.
        int precision = IDataUtil.getInt(ic, "precision", DFLT_PRECISION);
        int scale = IDataUtil.getInt(ic, "scale", DFLT_SCALE);
        String minI = IDataUtil.getString(ic, "minInclusive");
        String minE = IDataUtil.getString(ic, "minExclusive");
        String maxI = IDataUtil.getString(ic, "maxInclusive");
        String maxE = IDataUtil.getString(ic, "maxExclusive");
        // The inclusive bound wins: when minInclusive is given, minExclusive is not parsed at all
        // and only the conflict is reported.
        if (minI != null)
        {
            _foundMinI = true;
            try {
                minInclusive = new BigDecimal(minI);
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_I);
            }
            if (minE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MINI_AND_MINE);
            }
        }
        else
        {
            try {
                if (minE != null)
                {
                    _foundMinE = true;
                    minExclusive = new BigDecimal(minE);
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MIN_E);
            }
        }

        // Same rule on the upper side: maxInclusive suppresses parsing of maxExclusive.
        if (maxI != null)
        {
            _foundMaxI = true;
            try {
                maxInclusive = new BigDecimal(maxI);
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_I);
            }
            if (maxE != null) {
                addError(errors, DatatypeMessageBundle.NOT_BOTH_MAXI_AND_MAXE);
            }
        }
        else
        {
            try {
                if (maxE != null)
                {
                    _foundMaxE = true;
                    maxExclusive = new BigDecimal(maxE);
                }
            } catch (NumberFormatException e) {
                addError(errors, DatatypeMessageBundle.INVALID_MAX_E);
            }
        }

        // An upper bound below a lower bound is rejected, e.g. minInclusive "10" with maxExclusive
        // "5" adds MAXE_LESS_THAN_MINI; equal values pass these checks.
        if (maxInclusive != null)
        {
            if (minInclusive != null && maxInclusive.compareTo(minInclusive) < 0) {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINI);
            }
            if (minExclusive != null && maxInclusive.compareTo(minExclusive) < 0) {
                addError(errors, DatatypeMessageBundle.MAXI_LESS_THAN_MINE);
            }
        }
        if (maxExclusive != null)
        {
            if (minInclusive != null && maxExclusive.compareTo(minInclusive) < 0) {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINI);
            }
            if (minExclusive != null && maxExclusive.compareTo(minExclusive) < 0) {
                addError(errors, DatatypeMessageBundle.MAXE_LESS_THAN_MINE);
            }
        }
        // BigDecimal scale counts the digits after the point as written, so a bound of "1.50" has
        // scale 2 and is rejected under scale 1 even though 1.5 would fit.
        if (scale > -1) {
            if (minInclusive != null && minInclusive.scale() > scale) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MIN_I);
            }
            if (minExclusive != null && minExclusive.scale() > scale) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MIN_E);
            }
            if (maxInclusive != null && maxInclusive.scale() > scale) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MAX_I);
            }
            if (maxExclusive != null && maxExclusive.scale() > scale) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_SCALE_MAX_E);
            }

            // Check that facet scale is valid
            try {
                // setScale without a rounding mode throws ArithmeticException when digits would be
                // lost; BigDecimal is immutable, so the bounds keep their written form and the
                // calls only test that they fit.
                if (minInclusive != null) {
                    minInclusive.setScale(scale);
                }
                if (minExclusive != null) {
                    minExclusive.setScale(scale);
                }
                if (maxInclusive != null) {
                    maxInclusive.setScale(scale);
                }
                if (maxExclusive != null) {
                    maxExclusive.setScale(scale);
                }
            } catch (ArithmeticException e) {
                addError(errors, DatatypeMessageBundle.INVALID_SCALE);
            } catch (IllegalArgumentException e) {
                addError(errors, DatatypeMessageBundle.INVALID_SCALE);
            }
        }

        // Uses getDigitCount, which ignores trailing zeros after the point, so "12.30" counts 3
        // digits and passes precision 3.
        if (precision > -1) {
            if (maxInclusive != null && getDigitCount(maxInclusive) > precision) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_I);
            }
            if (minInclusive != null && getDigitCount(minInclusive) > precision) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_I);
            }
            if (maxExclusive != null && getDigitCount(maxExclusive) > precision) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MAX_E);
            }
            if (minExclusive != null && getDigitCount(minExclusive) > precision) {
                addError(errors, DatatypeMessageBundle.EXCEEDS_PRECISION_MIN_E);
            }

        }

        // create patterns
        String [] strPatterns = (String [])IDataUtil.get(ic, "pattern");
        Pattern [] patterns   = null;
        if (strPatterns!=null) {
            patterns = new Pattern[strPatterns.length];
            for (int k = 0; k < strPatterns.length; k++) {
                // An empty pattern string leaves a null slot in the array instead of compiling.
                if (strPatterns[k].length()>0) {
                    try {
                        // The shared _compiler is locked for each compile call.
                        synchronized (_compiler){
                            patterns[k] = _compiler.compile(strPatterns[k]);
                        }
                    } catch (MalformedPatternException mpe) {
                        addError(errors, DatatypeMessageBundle.INVALID_REGEX, strPatterns[k]);
                    }
                }
            }
        }
        // check each enumeration value against the other facets
        String[] enumStrings = (String[])IDataUtil.get(ic, "enumeration");
        // Entries are checked against the new local facets, not the stored fields, e.g. with
        // minExclusive "0" an entry of "0" is rejected; an entry that does not parse is reported
        // the same way.
        if (enumStrings != null)
        {
            int len = enumStrings.length;

            for (i = 0; i < len; i++)
            {
                String s = enumStrings[i];
                try {
                    BigDecimal bd = new BigDecimal(s);
                    if ((minInclusive != null && bd.compareTo(minInclusive) < 0) ||
                        (minExclusive != null && bd.compareTo(minExclusive) <= 0) ||
                        (maxInclusive != null && bd.compareTo(maxInclusive) > 0) ||
                        (maxExclusive != null && bd.compareTo(maxExclusive) >= 0) ||
                        (scale > -1 && bd.scale() > scale) ||
                        (precision > -1 && getDigitCount(bd) > precision) ||
                        !checkEnumPattern(s, patterns))
                    {
                        addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
                    }
                } catch (NumberFormatException e) {
                    addError(errors, DatatypeMessageBundle.INVALID_ENUM, s);
                }
            }
        }
        ic.destroy();
        // Commits every facet together, including the pattern fields kept by the superclass.
        if (errors.isEmpty())
        {
            _enum = convertToBdArray(enumStrings);
            _minInclusive = minInclusive;
            _maxInclusive = maxInclusive;
            _minExclusive = minExclusive;
            _maxExclusive = maxExclusive;
            _precision = precision;
            _scale = scale;
            _strPatterns=strPatterns;
            _patterns = patterns;
        }
        else
        {
            // Reports every collected error in one exception, using the given locale.
            throwNSException(errors, locale);
        }
    }


    public boolean
    validate (String s, Object context)
    {
        // Collapsing whitespace first lets a value such as " 1.5 " reach BigDecimal parsing as
        // "1.5".
        s = handleWhiteSpace(s, WHITE_SPACE_COLLAPSE_INT);
        boolean valid = super.validate(s, context);
        if (!valid) {
            return(false);
        }
        boolean ret = super.validate(s, context);
        if (!ret)
        {
            return(false); // no writing to workspace in this case
        }
        // Without a workspace to receive errors the value is rejected even if it would pass.
        ValidationWorkspace workspace = (ValidationWorkspace)context;
        if (workspace == null)
        {
            return(false);
        }
        // When an enumeration is set, it replaces every range, precision, scale and pattern check.
        // A match is by value, so "1.0" matches an entry of "1". A null entry left by
        // convertToBdArray would throw here.
        if (_enum != null)
        {
            int len = _enum.length;
            int i;
            BigDecimal value = null;
            try {
                value = new BigDecimal(s);
            } catch (NumberFormatException e) {
                // a value that does not parse matches no entry
            }

            for (i = 0; i < len; i++)
            {
                if (value != null && value.compareTo(_enum[i]) == 0)
                {
                    return(ret);
                }
            }
            // Reached only when no entry matched, so this branch always runs here.
            if (i == len)
            {
                workspace.addError("DT-Decimal001", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.NO_MATCH_CHOICE, ""));
                ret = false;
            }
            return(ret);
        }
        // Any parse failure records DT-Decimal002 and stops before the other checks.
        BigDecimal bd = null;
        try {
            bd = new BigDecimal(s);
        } catch (Exception e) {
            workspace.addError("DT-Decimal002", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.INVALID_VALUE, ""));
            ret = false;
            return(ret);
        }

        // The else-if chain records only the first failure, in the order min, max, precision,
        // scale, pattern, e.g. "-1.234" with minInclusive 0 and scale 2 reports only
        // LESS_THAN_MIN.
        if (_minInclusive != null && bd.compareTo(_minInclusive) < 0) {
            workspace.addError("DT-Decimal003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            ret = false;
        } else if (_minExclusive != null && bd.compareTo(_minExclusive) <= 0) {
            workspace.addError("DT-Decimal003", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.LESS_THAN_MIN, ""));
            ret = false;
        } else if (_maxInclusive != null && bd.compareTo(_maxInclusive) > 0) {
            workspace.addError("DT-Decimal004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            ret = false;
        } else if (_maxExclusive != null && bd.compareTo(_maxExclusive) >= 0) {
            workspace.addError("DT-Decimal004", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.GREATER_THAN_MAX, ""));
            ret = false;
        } else if (_precision > -1 && getDigitCount(bd) > _precision) {
            workspace.addError("Value exceeds precision ", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.VALUE_EXCEED_PRECISION, ""));
            ret = false;
        } else if (_scale > -1 && bd.scale() > _scale) {
            workspace.addError("DT-Decimal006", new LocalizedMessage(DatatypeMessageBundle.class, DatatypeMessageBundle.VALUE_EXCEED_SCALE, ""));
            ret = false;
        } else if (! checkPattern(s, workspace)) {
            ret = false;
        }

        return(ret);
    }

    /**
     * Loads the persisted form; bounds whose keys are absent keep their current values, while
     * precision and scale fall back to -1 on every call.
     */
    public void
    setValues (com.wm.util.Values val)
    {
        // Legacy keys are copied into the new keys of the same Values before the superclass reads
        // it, so the caller's object is modified.
        if (val.get("enum") != null || val.get("maximum") != null || val.get("minimum") != null)
        {
            migrate(val);
        }
        super.setValues(val);


        String[] stringArray = (String[])val.get("enumeration");

        if (stringArray != null)
        {
            // Entries that do not parse become null (see convertToBdArray).
            _enum = convertToBdArray(stringArray);
        }
        String s = val.getString("minInclusive");
        if (s != null)
        {
            // Unlike setFacets, a bound that does not parse raises NumberFormatException to the
            // caller.
            _minInclusive = new BigDecimal(s);
        }
        s = val.getString("minExclusive");
        if (s != null)
        {
            _minExclusive = new BigDecimal(s);
        }
        s = val.getString("maxInclusive");
        if (s != null)
        {
            _maxInclusive = new BigDecimal(s);
        }
        s = val.getString("maxExclusive");
        if (s != null)
        {
            _maxExclusive = new BigDecimal(s);
        }
        _precision = val.getInt("precision", DFLT_PRECISION);
        _scale = val.getInt("scale", DFLT_SCALE);
    }

    public com.wm.util.Values
    getValues ()
    {
        // Unset facets map to null entries, and copyFrom merges them over the superclass's values.
        Object[][] o =
        {
            { "enumeration", convertToStringArray(_enum) },
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null },
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null },
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null },
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null },
            { "precision", _precision > DFLT_PRECISION ? Integer.toString(_precision) : null },
            { "scale", _scale > DFLT_SCALE ? Integer.toString(_scale) : null }
        };
        return(super.getValues().copyFrom(new Values(o)));
    }

    /**
     * This applies the same legacy migration and loading rules as setValues, reading through a
     * cursor. A bound key that holds null, as getAsData writes for an unset bound, is skipped.
     */
    public void setFromData(IData data)
    {
        // The single cursor is repositioned with first(key) for each facet, and
        // IDataUtil.getString(idc) then reads the value at that position.
        IDataCursor idc = data.getCursor();

        // Legacy keys are rewritten inside the caller's IData before the superclass and the reads
        // below see it.
        if (IDataUtil.get(idc, "enum") != null || IDataUtil.get(idc, "maximum") != null || IDataUtil.get(idc, "minimum") != null)
        {
            migrate(data);
        }

        super.setFromData(data);

        if (idc.first("enumeration"))
        {
            _enum = convertToBdArray(IDataUtil.getStringArray(idc));
        }
        if (idc.first("minInclusive") && IDataUtil.getString(idc) != null)
        {
            _minInclusive = new BigDecimal(IDataUtil.getString(idc));
        }
        if (idc.first("minExclusive") && IDataUtil.getString(idc) != null)
        {
            _minExclusive = new BigDecimal(IDataUtil.getString(idc));
        }
        if (idc.first("maxInclusive") && IDataUtil.getString(idc) != null)
        {
            _maxInclusive = new BigDecimal(IDataUtil.getString(idc));
        }
        if (idc.first("maxExclusive") && IDataUtil.getString(idc) != null)
        {
            _maxExclusive = new BigDecimal(IDataUtil.getString(idc));
        }
        // As in setValues, an absent key resets precision and scale to -1.
        _precision = IDataUtil.getInt(idc, "precision", DFLT_PRECISION);
        _scale = IDataUtil.getInt(idc, "scale", DFLT_SCALE);

        idc.destroy();
    }

    /**
     * Builds the same seven key/value pairs that getValues, getAsData and getView build inline.
     */
    private Object[][] getAsObjectArray()
    {
        return new Object[][]
        {
            { "enumeration", convertToStringArray(_enum) },
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null },
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null },
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null },
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null },
            { "precision", _precision > DFLT_PRECISION ? Integer.toString(_precision) : null },
            { "scale", _scale > DFLT_SCALE ? Integer.toString(_scale) : null }
        };
    }

    public IData
    getAsData ()
    {
        Object[][] o =
        {
            { "enumeration", convertToStringArray(_enum) },
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null },
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null },
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null },
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null },
            { "precision", _precision > DFLT_PRECISION ? Integer.toString(_precision) : null },
            { "scale", _scale > DFLT_SCALE ? Integer.toString(_scale) : null }
        };
        // The decimal facets are merged into the superclass's IData, so unset bounds appear as
        // keys holding null.
        IData data = super.getAsData();
        IDataUtil.merge(IDataFactory.create(o), data);
        return(data);
    }

    public Values getView()
    {
        Object[][] o =
        {
            { "enumeration", convertToStringArray(_enum) },
            { "minInclusive", _minInclusive != null ? _minInclusive.toString() : null },
            { "minExclusive", _minExclusive != null ? _minExclusive.toString() : null },
            { "maxInclusive", _maxInclusive != null ? _maxInclusive.toString() : null },
            { "maxExclusive", _maxExclusive != null ? _maxExclusive.toString() : null },
            { "precision", _precision > DFLT_PRECISION ? Integer.toString(_precision) : null },
            { "scale", _scale > DFLT_SCALE ? Integer.toString(_scale) : null }
        };
        // Same pairs as getValues, merged over the superclass's view.
        return super.getView().copyFrom(new Values(o));
    }

    /**
     * All three copies run whenever any legacy key is present, so each new key is overwritten with
     * whatever its legacy key reads as, even when that legacy key is absent.
     */
    private static final void migrate(Values val)
    {
        String[] oldDataArray = val.getStringArray("enum");
        val.put("enumeration", oldDataArray);

        String oldData = val.getString("maximum");
        val.put("maxInclusive", oldData);

        oldData = val.getString("minimum");
        val.put("minInclusive", oldData);
    }

    /**
     * Same rewrite as the Values form, through a cursor that is destroyed at the end.
     */
    private static final void migrate(IData val)
    {
        IDataCursor idc = val.getCursor();
        String[] oldDataArray = (String[])IDataUtil.get(idc, "enum");
        IDataUtil.put(idc, "enumeration", oldDataArray);

        String oldData = IDataUtil.getString(idc, "maximum");
        IDataUtil.put(idc, "maxInclusive", oldData);

        oldData = IDataUtil.getString(idc, "minimum");
        IDataUtil.put(idc, "minInclusive", oldData);

        idc.destroy();
    }

    /**
     * Counts the digit characters of toString(), ignoring the sign and the point, and subtracts
     * the run of zeros that ends the fraction, e.g. "123.4500" gives 7 - 2 = 5, and "-0.05" gives
     * 3 because the leading zero counts.
     */
    private int getDigitCount(BigDecimal bd)
    {
        String s =  bd.toString();
        char c;
        boolean afterPoint = false;

        int digits = 0;
        int iz = 0;
        for (int i = 0, size = s.length(); i < size; i++)
        {
            c = s.charAt(i);
            if (Character.isDigit(c))
            {
                digits++;
                // A nonzero digit after the point resets the run, so only trailing zeros are
                // subtracted, e.g. "1.020" gives 4 - 1 = 3.
                if (afterPoint) {
                    if (c == '0')
                        iz++;
                    else
                        iz = 0;
                }
            }
            else
            if (c == '.')
                afterPoint = true;
        }
        return digits - iz;
    }


    /**
     * Returns null for a null array, otherwise one toString() per entry in the same order.
     */
    private String[] convertToStringArray(BigDecimal[] bdArray)
    {
        if (bdArray == null)
            return null;

        String[] stringArray = new String[bdArray.length];

        for (int index = 0; index < stringArray.length; index++)
        {
            stringArray[index] = bdArray[index].toString();
        }
        return stringArray;
    }


    /**
     * Keeps the array length so indexes line up with the input; a null input gives null.
     */
    private BigDecimal[] convertToBdArray(String[] stringArray)
    {
        if (stringArray == null)
            return null;
        BigDecimal[] bdArray = new BigDecimal[stringArray.length];

        for (int index = 0; index < stringArray.length; index++)
        {
            try {
                bdArray[index] = new BigDecimal(stringArray[index]);
            } catch (NumberFormatException e) {
                // leave the entry null
            }
        }
        return bdArray;
    }

    /**
     * Compares two BigDecimal forms of two strings
     */
    public boolean equals(String s1, String s2)
    {
        if (s1 == null || s2 == null) {
            return false;
        }
        BigDecimal b1 = new BigDecimal(s1);
        BigDecimal b2 = new BigDecimal(s2);

        return (b1.compareTo(b2) == 0);
    }
}
