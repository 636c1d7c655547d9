package com.wm.lang.schema.xsd.lc;

/**
 * Represents an XML Schema <code>complexType</code> of the 1999 draft; it is
 * translated as in the later drafts.
 */
public class ComplexTypeExp extends com.wm.lang.schema.xsd.cr.ComplexTypeExp {

    /**
     * Nothing is overridden; all behaviour is inherited from the cr class.
     */
    public ComplexTypeExp() {
    }
}
