package com.wm.xsd.component;

/**
 * The namespace constraint of a wildcard (any, anyAttribute); it admits
 * any namespace, processed laxly.
 */
public class XSWildcard extends XSComponent
{
    /**
     * The constructor is package-private, so only this package creates wildcards.
     */
    XSWildcard()
    {
        super();
    }
}
