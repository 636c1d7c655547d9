package com.wm.xsd.component;

/**
 * <tt>XSAll</tt> is a schema component that corresponds to an
 * xs:all element.
 *
 * @see XSModelGroup
 */
public class XSAll extends XSModelGroup
{
    /**
     * Package-private, so instances come from XSComponentFactory.
     */
    XSAll()
    {
        super();
    }
}
