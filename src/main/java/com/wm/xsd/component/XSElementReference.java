/*
 * Names a global element as a local reference; as a leaf with an empty edge array, the walk does
 * not descend into the referenced declaration.
 */
package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * A reference to a global element declaration (ref="...").
 */
public class XSElementReference extends XSElement
{
    XSElementReference(QName name)
    {
        super(SCOPE_LOCAL, name);
    }

    public boolean isReference()
    {
        return true;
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
