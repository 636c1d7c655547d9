package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the totalDigits schema facet: it bounds
 * the totalDigits of a decimal value.
 */
public class FTotalDigits extends IntegerFacet
{
    public FTotalDigits()
    {
    }

    @Override
    int measure(String lexicalRep, CanonicalValue cValue)
    {
        return cValue.totalDigits();
    }

    @Override
    boolean check(int measured, int facetValue)
    {
        // A value may use fewer digits than the facet, never more: 5 digits fail a facet of 4.
        return measured <= facetValue;
    }
}
