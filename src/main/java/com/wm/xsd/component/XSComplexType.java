package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * <tt>XSComplexType</tt> is a schema component that corresponds to a complex
 * type in an xml schema.
 */
public class XSComplexType extends XSTypeDefinition
{
    private QName _baseTypeName;

    private XSContentType _contentType;

    private boolean _enhanced;

    private boolean _isSoapArrayType;

    /**
     * Package-private, so instances come from XSComponentFactory. The base type name and the
     * content type both start null.
     */
    XSComplexType(QName name)
    {
        super(name);
    }

    /**
     * Indicates that this complex type is not a reference to a global complex type
     * @return false
     * @see XSTypeDefinition#isReference
     */
    public boolean isReference()
    {
        return false;
    }

    /**
     * Indicates whehter this complex type has had the <tt>enhanced</tt> flag
     * set on it.
     * @return true if this complex type has had the <tt>enhanced</tt> flag
     *         set on it.
     */
    public boolean isEnhanced()
    {
        return _enhanced;
    }

    /**
     * Sets the enhanced flag on this complex type.
     * @param b flag indicating whether this complex type is considered to be an
     *        enhanced type
     */
    public void setEnhanced(boolean b)
    {
        _enhanced = b;
    }

    /**
     * Returns the qualified name of the base type of this complex type.
     * @return the qualified name of the base type of this complex type
     */
    public QName getBaseTypeName()
    {
        return _baseTypeName;
    }

    /**
     * Returns the <tt>XSContentType</tt> of this complex type.  The content
     * type corresponds to an xml schema element and describes the content that is allowed
     * for that element of this type.  It also describes which attributes are allowed
     * for that element of this type.
     * @return the <tt>XSContentType</tt> of this complex type, or null if this complex type
     *         has no content type schema component.  Currently, there are two <tt>XSContentType</tt>s,
     *         simple content and complex content.
     * @see XSContentType
     */
    public XSContentType getContentType()
    {
        return _contentType;
    }

    /**
     * Sets the base type name of this complex type.
     * @param baseTypeName the qualified name of the base type of this complex type
     *
     */
    public void setBaseTypeName(QName baseTypeName)
    {
        _baseTypeName = baseTypeName;
    }

    /**
     * Sets the content type of this complex type to be the specified content type.
     * @param contentType the <tt>XSContentType</tt> of this complex type
     */
    public void setContentType(XSContentType contentType)
    {
        _contentType = contentType;
    }

    /**
     * Indicates that this complex type is a SOAP array type.
     * @return true if this complex type is a SOAP Array type, false otherwise
     */
    public boolean isSoapArrayType()
    {
        return _isSoapArrayType;
    }

    /**
     * Sets the flag indicating whether this complex type is used as a SOAP array type.
     * @param use flag indicating that this complex type is, in fact, a SOAP array type
     */
    public void setIsSoapArrayType(boolean use)
    {
        _isSoapArrayType = use;
    }

    /**
     * Overrides the default implementation to return an edge to the <tt>XSContentType</tt>.
     * @see XSTerminal#edges
     */
    public XSNode[] edges()
    {
        // This array always holds exactly one element, and that element is null when no content
        // type has been set.
        XSNode[] edges = new XSNode[1];
        edges[0] = _contentType;
        return edges;
    }
}
