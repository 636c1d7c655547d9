package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the maxExclusive schema facet: a upper bound that a value must stay below.
 * The value is kept and encoded as for minExclusive.
 */
public class FMaxExclusive extends FMinExclusive
{
    public FMaxExclusive()
    {
    }

    @Override
    public boolean validate(String lexicalRep, CanonicalValue cValue)
    {
        // The bound must be strictly greater, so an equal value fails; an unset bound rejects
        // every value.
        return (_cValue != null) && _cValue.greaterThan(cValue);
    }
}
