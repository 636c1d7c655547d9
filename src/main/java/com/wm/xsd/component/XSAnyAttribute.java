/*
 * Models an attribute wildcard as an unnamed local attribute declaration; it is a leaf whose edge
 * array is always empty, so the walk stops here.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * An attribute wildcard (xsd:anyAttribute).
 */
public class XSAnyAttribute extends XSAttribute
{
    XSAnyAttribute(XSWildcard wildcard)
    {
        super(SCOPE_LOCAL, null);
    }

    public boolean isTerminal()
    {
        return true;
    }

    public XSNode[] edges()
    {
        return new XSNode[0];
    }
}
