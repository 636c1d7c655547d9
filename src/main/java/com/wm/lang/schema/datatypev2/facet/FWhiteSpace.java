package com.wm.lang.schema.datatypev2.facet;

import com.wm.lang.schema.datatypev2.cv.CanonicalValue;

/**
 * A facet representing the whiteSpace schema facet. Its value is the code
 * WS_PRESERVE, WS_REPLACE or WS_COLLAPSE; the datatype applies it to a value
 * before the other facets, so it rejects nothing itself.
 */
public class FWhiteSpace extends IntegerFacet
{
    public FWhiteSpace()
    {
    }

    @Override
    int measure(String lexicalRep, CanonicalValue cValue)
    {
        return 0;
    }

    @Override
    boolean check(int measured, int facetValue)
    {
        // Every value passes; both the measured quantity and the whitespace code are ignored here.
        return true;
    }
}
