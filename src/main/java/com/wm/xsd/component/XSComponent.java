package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * <tt>XSComponent</tt> is an abstract class that defines a schema component.
 * A schema component is the basic unit for graphs.  It has two subclasses,
 * <tt>XSNamedComponent</tt> and <tt>XSTerminal</tt>.  A <tt>XSTerminal</tt>
 * is a schema component that may not contain other schema components.
 *
 * @see XSNamedComponent
 * @see XSTerminal
 */
public abstract class XSComponent implements XSNode
{
    /**
     * Package-private, so only classes in this package can subclass it directly.
     */
    XSComponent()
    {
        super();
    }

    /**
     * Indicates whether this schema component is terminal.
     * @return true
     */
    public boolean isTerminal()
    {
        // Terminal unless overridden, as XSNamedComponent and XSSchema do.
        return true;
    }
}
