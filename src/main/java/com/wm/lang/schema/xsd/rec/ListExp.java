package com.wm.lang.schema.xsd.rec;

/**
 * Represents an XML Schema <code>list</code> of the 2001 recommendation.
 */
public class ListExp extends com.wm.lang.schema.xsd.cr.ListExp {

    /**
     * Nothing is overridden; all behaviour is inherited from the cr class.
     */
    public ListExp() {
    }
}
