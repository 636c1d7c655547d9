package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the minInclusive schema facet: a lower bound that a value may equal.
 * The value is kept and encoded as for minExclusive.
 */
public class FMinInclusive extends FMinExclusive
{
    public FMinInclusive()
    {
    }

    @Override
    public boolean validate(String lexicalRep, CanonicalValue cValue)
    {
        // The bound is on the left, so equal values pass; an unset bound rejects every value.
        return (_cValue != null) && _cValue.lessThanOrEqualTo(cValue);
    }
}
