/*
 * Names a global attribute as a local reference; being a leaf with an empty edge array, the walk
 * does not descend into the referenced declaration.
 */
package com.wm.xsd.component;

import com.wm.util.QName;
import com.wm.xsd.graph.XSNode;

/**
 * A reference to a global attribute declaration (ref="...").
 */
public class XSAttributeReference extends XSAttribute
{
    XSAttributeReference(QName name)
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
