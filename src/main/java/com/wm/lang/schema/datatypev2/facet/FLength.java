package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the length schema facet: it bounds
 * the size of a value (its characters, octets or list items).
 */
public class FLength extends IntegerFacet
{
    public FLength()
    {
    }

    @Override
    int measure(String lexicalRep, CanonicalValue cValue)
    {
        // the number of characters, octets or list items, as the value counts them
        return cValue.size();
    }

    @Override
    boolean check(int measured, int facetValue)
    {
        // Exact match: with a facet of 3, a three-item list passes, and two or four items fail.
        return measured == facetValue;
    }
}
