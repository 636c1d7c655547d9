package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * XSTypeReference is the wrapper for a reference to a named type definition.
 */
public class XSTypeReference extends XSTypeDefinition
{
    /**
     * Cons'tor
     *
     * @cons XSTypeReference
     * @arg QName typeName
     */
    XSTypeReference (QName typeName)
    {
        // The type's QName is the referenced name; a reference carries no content of its own.
        super (typeName);
    }

    /**
     * This method returns true to indicate that the object in question is
     * a reference type.
     *
     * @method public boolean isReference
     * @return boolean
     */
    public boolean isReference ()
    {
        return true;
    }

    /**
     * This method returns true to indicate that the object in question 
     * has no children to traverse.
     *
     * @method public boolean isTerminal
     * @return boolean
     */
    public boolean isTerminal ()
    {
        // Terminal, so a walker should stop here instead of asking for edges.
        return true;
    }

    /**
     * A reference has no edges to traverse; this method always throws
     * UnsupportedOperationException.
     *
     * @method public XSNode[] edges
     * @return XSNode[]
     */
    public XSNode[] edges ()
    {
        // Callers must test isTerminal first, because edges cannot be listed here.
        throw new UnsupportedOperationException ();
    }
}
