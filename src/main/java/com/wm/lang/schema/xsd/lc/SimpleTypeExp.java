package com.wm.lang.schema.xsd.lc;

/**
 * Represents an XML Schema <code>simpleType</code> of the 1999 draft; it is
 * translated as in the later drafts.
 */
public class SimpleTypeExp extends com.wm.lang.schema.xsd.cr.SimpleTypeExp {

    /**
     * Nothing is overridden; all behaviour is inherited from the cr class.
     */
    public SimpleTypeExp() {
    }
}
