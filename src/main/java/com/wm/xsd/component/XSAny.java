/*
 * Models an element wildcard as an unnamed local element declaration that the graph walk treats as
 * a leaf with no edges.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * An element wildcard (xsd:any).
 */
public class XSAny extends XSElement
{
    XSAny(XSWildcard wildcard)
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
