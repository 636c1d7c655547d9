package com.wm.xsd.component;

/**
 * Constants of the XS* components: the scope of a declaration.
 */
public interface XSConstants
{
    /** A declaration local to a complex type. */
    public static final int SCOPE_LOCAL = 1;
}
