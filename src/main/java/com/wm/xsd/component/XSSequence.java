package com.wm.xsd.component;

/**
 * A sequence model group.
 */
public class XSSequence extends XSModelGroup
{
    /**
     * The constructor is package-private, so only this package creates sequences.
     */
    XSSequence()
    {
        super();
    }
}
