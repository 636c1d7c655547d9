/*
 * Holds a lower bound that is excluded from the allowed range, parsed into a CanonicalValue of a
 * given primitive type, together with a fixed flag. The bound comes from schema text through
 * setFacetValue, or from a Values or IData map with the keys facetFixed, primitiveType and lexRep.
 * getValues and getAsData write those same three keys through one shared array builder. validate
 * accepts a value only when the stored bound is lessThan it.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.ns.NSException;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.lang.xml.ElementNode;
import com.wm.util.Values;

/**
 * A facet representing the minExclusive schema facet.
 */
public class FMinExclusive extends Facet {
    /**
     * Null until a bound is parsed, and while it is null validate rejects every value.
     */
    CanonicalValue _cValue = null;
    boolean _isFixed = false;

    @Override
    public void setFacetValue (String facetRep,
                               int    pType) throws NSException {
        // A parse failure reaches the caller and leaves the previous bound (or null) in place.
        _cValue = CanonicalValue.createCanonicalValue(pType, facetRep);
    }

    @Override
    public void setFacetValue (String      facetRep,
                               int         pType,
                               ElementNode eNode)
        throws NSException
    {
        // QName (17) and NOTATION (18) values need the element node to resolve prefixes
        if(pType != 17 && pType != 18) {
            this.setFacetValue(facetRep, pType);
        } else {
            _cValue = CanonicalValue.createCanonicalValue(pType, facetRep, eNode);
        }
    }

    @Override
    public boolean validate (String         lexicalRep,
                             CanonicalValue cValue) {
        boolean valid = false;
        // The comparison is strict, so with a bound of 10 the value 10 is rejected and 11 is
        // accepted.
        if ( (_cValue != null) && (_cValue.lessThan(cValue))) {
            valid = true;
        }
        return valid;
    }

    @Override
    public CanonicalValue getValue() {
        return(_cValue);
    }

    @Override
    public void setFixed (boolean fix) {
        _isFixed = fix;
    }

    @Override
    public boolean isFixed() {
        return (_isFixed);
    }

    @Override
    public void setValues (Values value) {
        _isFixed = value.getBoolean("facetFixed");

        int pType       = value.getInt("primitiveType");
        String lexRep   = value.getString("lexRep");

        // A type of -1 or a missing lexRep leaves the current bound as it is rather than clearing
        // it. A parse failure is swallowed and has the same effect.
        if (pType != -1 && lexRep != null) {
            try {
                _cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
            } catch (NSException e) {
            }
        }
    }

    private Object[][] getAsObjectArray() {
        int pType       = -1;
        String lexRep   = null;
        // With no bound, primitiveType and lexRep are written as null, so reading this map back
        // sets no bound.
        if (_cValue != null) {
            pType       = _cValue.getType();
            lexRep      = _cValue.toString();
        }
        Object[][] ary = {
               {"facetFixed", _isFixed ? "true" : "false"},
               {"primitiveType", pType != -1 ? Integer.toString(pType) : null},
               {"lexRep", lexRep}
                         };
        return ary;
    }

    @Override
    public Values getValues() {
        return new Values(getAsObjectArray());
    }

    @Override
    public void setFromData (IData value) {
        IDataCursor ic = value.getCursor();

        if (ic.first("facetFixed")) {
            _isFixed = IDataUtil.getBoolean(ic);
        }
        else {
            // Unlike the bound, the fixed flag is reset to false when its key is absent.
            _isFixed = false;
        }

        int pType       = IDataUtil.getInt(ic, "primitiveType", -1);
        String lexRep   = (String) IDataUtil.get(ic, "lexRep");
        // Both values are already copied out, so the cursor is released before parsing.
        ic.destroy();

        if (pType != -1 && lexRep != null) {
            try {
                _cValue = CanonicalValue.createCanonicalValue(pType, lexRep);
            } catch (NSException e) {
            }
        }
    }

    @Override
    public IData getAsData() {
        return IDataFactory.create(getAsObjectArray());
    }
}
