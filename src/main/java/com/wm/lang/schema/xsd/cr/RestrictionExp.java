package com.wm.lang.schema.xsd.cr;

/**
 * Represents an XML Schema <code>restriction</code> of the 2000/10 draft; it
 * is translated as in the recommendation.
 */
public class RestrictionExp extends com.wm.lang.schema.xsd.rec.RestrictionExp {

    /**
     * No behaviour of its own; it translates as the rec restriction.
     */
    public RestrictionExp() {
    }
}
