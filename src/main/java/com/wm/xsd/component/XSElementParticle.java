package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

/**
 * <tt>XSElementParticle</tt> represents a <a href="http://www.w3.org/TR/xmlschema-1/#e-element">particle
 * in an xml schema</a> that refers to an element declaration.
 */
public class XSElementParticle extends XSParticle
{
    XSElement _element;

    /**
     * The element may be null. In that case edges() returns a single null edge.
     */
    XSElementParticle(XSElement element)
    {
        super();
        _element = element;
    }

    /**
     * Returns the element declaration of this element particle.
     * @return the element declaration of this element particle,
     *         or null if this element particle has no element declaration.
     */
    public XSElement getElementDeclaration()
    {
        return _element;
    }

    /**
     * Overrides the default implementation. This method returns an array of one edge
     * that is the element declaration of this element particle.
     *
     * @return an array of one edge that is the element declaration of this element particle.
     * @see XSTerminal#edges
     */
    public XSNode[] edges()
    {
        XSNode[] edges = new XSNode[1];
        edges[0] = _element;
        return edges;
    }
}
