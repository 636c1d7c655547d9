package com.wm.xsd.graph;

/**
 * A graph node with edges to the nodes it contains, in document order.
 */
public interface XSNonTerminal extends XSNode
{
    /**
     * The child nodes, or null if there are none.
     */
    public XSNode[] edges();
}
