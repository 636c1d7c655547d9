package com.wm.xsd.component;

/**
 * <tt>XSChoice</tt> is a schema component that corresponds to an
 * xs:choice element.
 *
 * @see XSModelGroup
 */
public class XSChoice extends XSModelGroup
{
    /**
     * Package-private, so instances come from XSComponentFactory.
     */
    XSChoice()
    {
        super();
    }
}
