package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <tt>XSSimpleContent</tt> is a schema component defined by a
 * <a href="http://www.w3.org/TR/xmlschema-1/#Simple_Content"> simple content</a>
 * in an xml schema.
 */
public class XSSimpleContent extends XSContentType
{
    private XSSimpleType _simpleType;

    private boolean _willHaveAttributes;

    /**
     * The simple type may be shared with other components, so changes to it affect every holder.
     * Attributes start empty.
     */
    XSSimpleContent(XSSimpleType simpleType)
    {
        _simpleType = simpleType;
        _attributes = new ArrayList();
        _willHaveAttributes = false;
    }

    /**
     * Returns the simpleType defined within this simple content definition, or else the
     * simple type to which the complex type using this simple content is related.  Make
     * sure to check for schema components which hold references to this simple type -
     * it may be shared.
     *
     * @return the <tt>XSSimpleType</tt> defined in this simple content.
     */
    public XSSimpleType getSimpleType()
    {
        return _simpleType;
    }

    /**
     * Overrides the default implementation. This method returns an array of edges
     * that are a reference to the simple type contained by this simple content
     * and any attributes.
     *
     * @return an array of edges that are a reference to the simple type contained by this  simple content
     * and any attributes.
     * @see XSTerminal#edges
     */
    public XSNode[] edges()
    {
        List nodes = new ArrayList();
        // The simple type always comes first, then the attributes. A null simple type still gives
        // a null first edge.
        nodes.add(_simpleType);
        XSAttribute[] attributeDeclarations = getAttributeDeclarations();
        for (int i = 0; i < attributeDeclarations.length; i++)
            nodes.add(attributeDeclarations[i]);
        XSNode[] edges = new XSNode[nodes.size()];
        nodes.toArray(edges);
        return edges;
    }

    /**
     * Indicates that this simple content is not complex content.
     * @return false
     */
    public boolean isComplexContent()
    {
        return false;
    }

    /**
     * Indipcates whether this simple content will have attributes if resolved correctly.
     * @return true if this simple content will have attributes, false otherwise
     */
    public boolean willHaveAttributes()
    {
        return _willHaveAttributes;
    }

    /**
     * Sets whether the simple content will eventually resolve to a content with attributes.
     * @param b true if the simple content will have attributes assigned to it, false otherwise
     */
    public void setWillHaveAttributes(boolean b)
    {
        _willHaveAttributes = b;
    }
}
