package com.wm.xsd.component;

import com.wm.xsd.graph.XSNode;

import java.util.ArrayList;
import java.util.List;

/**
 * <tt>XSComplexContent</tt> is a schema component that corresponds to a
 * <a href="http://www.w3.org/TR/xmlschema-1/#Complex_Content"> complex
 * content</a> in an xml schema.
 */
public class XSComplexContent extends XSContentType
{
    private boolean _mixed;

    private XSModelGroup _contentModel;

    private boolean _preserve;

    private boolean _leading;

    private boolean _named;

    /**
     * The content model may be null. Mixed, leading, preserve and named all start false.
     */
    XSComplexContent(XSModelGroup contentModel)
    {
        _contentModel = contentModel;
        _attributes = new ArrayList();
    }

    /**
     * Indicates whether this complex content is mixed.
     * @return true if this complex content is mixed, false otherwise
     */
    public boolean isMixed()
    {
        return _mixed;
    }

    /**
     * Indicates whether this complex content has had mixed attribute defined
     * @return true if this complex content has mixed attribute, false otherwise
     */
    public boolean isLeading()
    {
        return _leading;
    }

    /**
     * Indicates whether this complex content has had preserveContent attribute defined
     * @return true if this complex content has peserve attribute, false otherwise
     */
    public boolean isPreserve()
    {
        return _preserve;
    }

    /**
     * Indicates whether this complex content has had named attribute defined
     * @return true if this complex content has named attribute, false otherwise
     */
    public boolean isNamed()
    {
        return _named;
    }

    /**
     * Returns the model group that governs the content of this complex content.
     * @return the model group that governs the content of this complex content
     */
    public XSModelGroup getContentModel()
    {
        return _contentModel;
    }

    public void setMixed(boolean mixed)
    {
        _mixed = mixed;
    }


    public void setLeading(boolean b)
    {
        _leading = b;
    }


    public void setNamed(boolean b)
    {
        _named = b;
    }


    public void setPreserve(boolean b)
    {
        _preserve = b;
    }

    public void setContentModel(XSModelGroup contentModel)
    {
        _contentModel = contentModel;
    }

    /**
     * Overrides the default implementation. This method returns an array of one edge
     * that is a reference to the content model and any attributes for this
     * complex content.
     *
     * @return an array of one edge that is a reference to the content model
     * plus any attributes.
     * @see XSTerminal#edges
     */
    public XSNode[] edges()
    {
        // The content model always comes first, then the attributes in declaration order. A null
        // content model is still added as a null edge.
        List nodes = new ArrayList();
        nodes.add(_contentModel);
        XSAttribute[] attributeDeclarations = getAttributeDeclarations();
        for (int i = 0; i < attributeDeclarations.length; i++)
            nodes.add(attributeDeclarations[i]);
        XSNode[] edges = new XSNode[nodes.size()];
        nodes.toArray(edges);

        return edges;
    }

    public boolean isComplexContent()
    {
        return true;
    }
}
