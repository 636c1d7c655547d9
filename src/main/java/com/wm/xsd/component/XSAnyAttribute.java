package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * An attribute wildcard (xsd:anyAttribute).
 */
public class XSAnyAttribute extends XSAttribute
{
    private XSWildcard _wildcard;

    XSAnyAttribute(XSWildcard wildcard)
    {
        super(SCOPE_LOCAL, null);
        _wildcard = wildcard;
    }

    public XSWildcard getWildcard()
    {
        return _wildcard;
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
