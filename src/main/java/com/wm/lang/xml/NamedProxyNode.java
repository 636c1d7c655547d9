package com.wm.lang.xml;

import com.wm.util.Name;

/**
 * A proxy that shows its reference node under another name, such as a LINK entry for an anchor
 * or an alias that HtmlType.getAlsoAddAs gives a tag.
 */
class NamedProxyNode extends ProxyNode {

    Name name;

    NamedProxyNode(Name name, Node refNode) {
        super(refNode);
        this.name = name;
    }

    /**
     * Used by getClone: the clone gets the same name and points at the same reference node, so the
     * referenced subtree is shared.
     */
    private NamedProxyNode(NamedProxyNode node) {
        super(node.getDocument(), node.getReferenceNode());
        this.name = node.name;
    }

    public Name getLocalNameWm() {
        return name;
    }

    public String getNodeName() {
        // A proxy made with a null name has no node name.
        return name == null ? null : name.toString();
    }

    public Node getClone() {
        return new NamedProxyNode(this);
    }

    public String toString() {
        return getNodeTypeString() + " " + name + " - Reference node " + referenceNode.getPosition();
    }
}
