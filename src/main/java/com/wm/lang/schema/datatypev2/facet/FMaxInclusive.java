package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the maxInclusive schema facet: a upper bound that a value may equal.
 * The value is kept and encoded as for minExclusive.
 */
public class FMaxInclusive extends FMinExclusive
{
    public FMaxInclusive()
    {
    }

    @Override
    public boolean validate(String lexicalRep, CanonicalValue cValue)
    {
        // A value equal to the bound passes and a larger one fails; an unset bound rejects every
        // value.
        return (_cValue != null) && _cValue.greaterThanOrEqualTo(cValue);
    }
}
