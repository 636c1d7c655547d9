package com.wm.lang.schema;

import com.wm.lang.xml.ElementNodeBase;
import com.wm.lang.xml.TextNode;
import com.wm.util.QName;

import java.util.Stack;

/**
 * Workspace of node (XML element) validation. The validator fills the
 * fields of the element being checked before calling its declaration.
 */
public class NodeWorkspace extends ValidationWorkspace
{
    /** Parse stack of the content model (Model.validate). */
    Stack stack = new Stack();

    /** Input position where the last content model parse stopped. */
    int ip;

    /** Names of the child elements of the current element, ending with "$", or null. */
    QName[] childNames;

    /** Names of the attributes visited (verbose mode only). */
    QName[] attrNames;

    /** Text children of the current element, or null if it has none. */
    TextNode[] tNodes;

    /**
     * Overwritten for each element, including its children, so it holds the element only while
     * that element's own declaration is checked.
     */
    ElementNodeBase currentNode;

    /** Set when the current element is nil, so its content is not checked. */
    boolean ignoreNilValue;

    public NodeWorkspace()
    {
        // The node validation type.
        _workspaceType = 2;
    }

    /**
     * The element being validated; prefixes in its content resolve against it.
     */
    public ElementNodeBase getCurrentNode()
    {
        return currentNode;
    }
}
