package com.wm.xsd.component;

import com.wm.util.QName;

/**
 * A type definition (simple or complex), or a reference to one.
 */
public abstract class XSTypeDefinition extends XSNamedComponent
{
    /**
     * The constructor is package-private, so only this package defines type classes.
     */
    XSTypeDefinition(QName name)
    {
        super(name);
    }

    /**
     * True for a reference to a type defined elsewhere.
     */
    public abstract boolean isReference();
}
