package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the fractionDigits schema facet: it bounds
 * the fractionDigits of a decimal value.
 */
public class FFractionDigits extends IntegerFacet
{
    public FFractionDigits()
    {
    }

    @Override
    int measure(String lexicalRep, CanonicalValue cValue)
    {
        return cValue.fractionDigits();
    }

    @Override
    boolean check(int measured, int facetValue)
    {
        // A measured 2 passes a facet of 2 or 3 and fails a facet of 1.
        return measured <= facetValue;
    }
}
