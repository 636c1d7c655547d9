package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * XSTag is the common base class of element and attribute tags.
 */
public abstract class XSTag extends XSNamedComponent implements XSConstants
{
    /**
     * Scope for the local decl.
     *
     * @field _scope
     */
    private int _scope;

    /**
     * The data type of the element / attribute.
     *
     * @field _type
     */
    private XSTypeDefinition _type;

    /**
     * The default value.
     *
     * @field _default
     */
    private Object _default;

    /**
     * Cons'tor.
     *
     * @cons XSTag
     * @arg int scope
     * @arg QName qName
     */
    XSTag (int scope,
           QName qName)
    {
        // The scope is fixed at construction; only the type and default can change afterwards.
        super (qName);
        _scope = scope;
    }

    /**
     * This method returns true if the tag is actually a
     * reference to a declaration. That is, this method
     * returns true if the tag in question has a 'ref' attribute.
     *
     * @method public boolean isReference
     * @return boolean
     */
    public abstract boolean isReference ();

    /**
     * This method returns the scope of the element / attribute;
     * 0 indicates that the element / attribute in question is global.
     *
     * @method public int getScope
     * @return int
     */
    public int getScope ()
    {
        // Global declarations have scope 0; AttributeCoder writes a bare NCName for them and a
        // composed QName otherwise.
        return _scope;
    }

    /**
     * This method returns the type of the element / attribute.
     *
     * @method public XSTypeDefinition getTypeDefinition
     * @return XSTypeDefinition
     */
    public XSTypeDefinition getTypeDefinition ()
    {
        // Null until setTypeDefinition is called.
        return _type;
    }

    /**
     * This method returns the default value of the element / attribute.
     *
     * @method public Object getDefault
     * @return Object
     */
    public Object getDefault ()
    {
        // The default is held as an untyped Object and no conversion against the type is done
        // here.
        return _default;
    }

    /**
     * This method sets the type of the element / attribute.
     *
     * @method public void setTypeDefinition
     * @arg XSTypeDefinition type
     */
    public void setTypeDefinition (XSTypeDefinition type)
    {
        _type = type;
    }

    /**
     * This method sets the default value of the element / attribute.
     *
     * @method public void setDefault
     * @arg Object defaultValue
     */
    public void setDefault (Object defaultValue)
    {
        _default = defaultValue;
    }

    /**
     * This method will be called by the graph walker to
     * traverse to the next set of nodes down in the tree.
     *
     * @method public XSNode[] edges
     * @return XSNode[]
     */
    public XSNode[] edges ()
    {
        // Always a single edge, the type definition; it is null if no type has been set yet.
        XSNode[] edges = new XSNode[1];

        edges[0] = _type;
        return edges;
    }
}
