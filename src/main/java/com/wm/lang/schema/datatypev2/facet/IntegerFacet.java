package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.schema.datatypev2.cv.VDecimal;
import com.wm.util.Values;

/**
 * Base of the facets whose value is a non-negative integer (length,
 * minLength, maxLength, totalDigits, fractionDigits and the whiteSpace
 * code). The value is kept as a VDecimal whatever the primitive type.
 */
abstract class IntegerFacet extends Facet
{
    /**
     * Null until a facet value parses; validate rejects every value while it is null.
     */
    VDecimal _cValue = null;
    boolean _isFixed = false;

    @Override
    public void setFacetValue(String facetRep, int pType)
    {
        // pType is ignored and the value is always parsed as a decimal. An unparsable value keeps
        // the previous one.
        try {
            VDecimal value = new VDecimal();
            value.setCanonicalValue(facetRep);
            _cValue = value;
        } catch (NSException e) {
        }
    }

    /**
     * The facet value as an int, or -1 when it is unset.
     */
    int intValue()
    {
        return _cValue == null ? -1 : _cValue.getIntValue();
    }

    /**
     * Checks the measured quantity of a value against the facet value.
     */
    abstract boolean check(int measured, int facetValue);

    /**
     * The quantity this facet measures on a value.
     */
    abstract int measure(String lexicalRep, CanonicalValue cValue);

    @Override
    public boolean validate(String lexicalRep, CanonicalValue cValue)
    {
        // A missing value fails as well, rather than being skipped.
        if (_cValue == null || cValue == null) {
            return false;
        }
        // For example, maxLength 5 on a six-item list gives check(6, 5), which is false.
        return check(measure(lexicalRep, cValue), intValue());
    }

    @Override
    public CanonicalValue getValue()
    {
        return _cValue;
    }

    @Override
    public void setFixed(boolean fix)
    {
        _isFixed = fix;
    }

    @Override
    public boolean isFixed()
    {
        return _isFixed;
    }

    private Object[][] getAsObjectArray()
    {
        // Both entries are strings; setValues and setFromData read back the same two keys.
        Object[][] ary = {
            {"facetFixed", _isFixed ? "true" : "false"},
            {"lexRep", _cValue != null ? _cValue.toString() : null}
        };
        return ary;
    }

    @Override
    public Values getValues()
    {
        return new Values(getAsObjectArray());
    }

    @Override
    public IData getAsData()
    {
        return IDataFactory.create(getAsObjectArray());
    }

    @Override
    public void setValues(Values value)
    {
        // facetFixed is taken as given, while an absent lexRep keeps the current value.
        _isFixed = value.getBoolean("facetFixed");
        String lexRep = value.getString("lexRep");
        if (lexRep != null) {
            setFacetValue(lexRep, TYPE_DECIMAL);
        }
    }

    @Override
    public void setFromData(IData value)
    {
        IDataCursor ic = value.getCursor();
        // A missing facetFixed key means the facet is not fixed.
        _isFixed = ic.first("facetFixed") ? IDataUtil.getBoolean(ic) : false;
        String lexRep = IDataUtil.getString(ic, "lexRep");
        ic.destroy();
        if (lexRep != null) {
            setFacetValue(lexRep, TYPE_DECIMAL);
        }
    }
}
