/*
 * Matches lexical text against one or more regular expressions compiled together by
 * PlugableRegex.create with mode 0. Patterns arrive through the array overload of setFacetValue,
 * through setValues or through setFromData. Each of these keeps the raw strings and compiles them
 * again. getValues and getAsData write the patterns back under the key pattern.
 */
package com.wm.lang.schema.datatypev2.facet;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.lang.schema.datatypev2.PlugableRegex;
import com.wm.lang.schema.datatypev2.cv.CanonicalValue;
import com.wm.util.Values;

/**
 * A facet representing the pattern schema facet.
 */
public class FPattern extends Facet {
    PlugableRegex _pattern = null;
    String[] _strPatterns = null;

    /**
     * The single-string overload stores nothing, so patterns must be supplied as an array.
     */
    @Override
    public void setFacetValue (String strPattern, int pType)
    {
    }

    public void setFacetValue (String[] strPatterns, int pType)
    {
        _pattern = PlugableRegex.create(0, strPatterns);
        _strPatterns = strPatterns;
    }

    @Override
    public boolean validate (String     lexicalRep,
                             CanonicalValue cValue)
    {
        // Only the lexical form is checked, and with no compiled pattern every value passes.
        if (_pattern != null) {
            return _pattern.match(lexicalRep);
        }
        return true;
    }

    @Override
    public void setValues (Values value) {
        _strPatterns = value.getStringArray("pattern");
        _pattern = PlugableRegex.create(0, _strPatterns);
    }

    private Object[][] getAsObjectArray() {
        Object[][] ary = {
                        {"pattern", _pattern!=null? _pattern.getStrPatterns() :null}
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

        _strPatterns = (String[]) IDataUtil.get(ic, "pattern");
        ic.destroy();

        _pattern = PlugableRegex.create(0, _strPatterns);
    }

    @Override
    public IData getAsData() {
        return IDataFactory.create(getAsObjectArray());
    }

    @Override
    public boolean isFixed() {
        // This facet is never fixed, and setFixed ignores its argument.
        return false;
    }

    @Override
    public void setFixed(boolean fixed) {
    }

    public String[] getStringPatterns() {
        return _strPatterns;
    }
}
