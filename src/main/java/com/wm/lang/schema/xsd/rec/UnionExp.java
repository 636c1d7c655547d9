package com.wm.lang.schema.xsd.rec;

/**
 * Represents an XML Schema <code>union</code> of the 2001 recommendation.
 */
public class UnionExp extends com.wm.lang.schema.xsd.cr.UnionExp {

    /**
     * Nothing is overridden; all behaviour is inherited from the cr class.
     */
    public UnionExp() {
    }
}
