package com.wm.xsd.graph;

/**
 * A node of the XSD component graph that the XSD coder walks.
 */
public interface XSNode
{
    /**
     * True if the node has no edges to walk (it is not an XSNonTerminal
     * with children).
     */
    public boolean isTerminal();
}
