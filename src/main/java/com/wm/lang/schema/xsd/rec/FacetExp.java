package com.wm.lang.schema.xsd.rec;

import com.wm.lang.xml.ElementNode;

/**
 * Represents a facet of the 2001 recommendation, which may be fixed.
 */
public class FacetExp extends com.wm.lang.schema.xsd.lc.FacetExp {

    public FacetExp() {
    }

    @Override
    protected boolean isFixed(ElementNode node) {
        String fixed = node.getAttributeValue(null, FIXED);
        // Only the exact text "true" marks the facet fixed; absent means not fixed.
        return fixed != null && fixed.equals("true");
    }
}
