package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * An element wildcard (xsd:any).
 */
public class XSAny extends XSElement
{
    private XSWildcard _wildcard;

    XSAny(XSWildcard wildcard)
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
