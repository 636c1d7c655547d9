package com.wm.lang.schema.xsd.cr;

/**
 * Represents an XML Schema <code>element</code> declaration of the
 * 2000/10 draft.
 */
public class ElementDeclExp extends com.wm.lang.schema.xsd.lc.ElementDeclExp {

    /**
     * No behaviour of its own; it translates as the lc declaration.
     */
    public ElementDeclExp() {
    }

}
