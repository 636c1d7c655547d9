/*
 * Holds the attribute declarations of a complex type's content and hands them back as an array in
 * the list's order; the content is always a non-terminal graph node.
 */
package com.wm.xsd.component;

import com.wm.xsd.graph.XSNonTerminal;

import java.util.List;

/**
 * The content of a complex type (simple or complex content) and its
 * attribute declarations.
 */
public abstract class XSContentType extends XSComponent implements XSNonTerminal
{
    protected List _attributes;

    XSContentType()
    {
        super();
    }

    /**
     * _attributes is never assigned in this class, so it must be set before declarations are added
     * or read.
     */
    public void addAttributeDeclaration(XSAttribute attribute)
    {
        _attributes.add(attribute);
    }

    public XSAttribute[] getAttributeDeclarations()
    {
        XSAttribute[] attributes = new XSAttribute[_attributes.size()];
        _attributes.toArray(attributes);
        return attributes;
    }

    public abstract boolean isComplexContent();

    public boolean isTerminal()
    {
        return false;
    }
}
