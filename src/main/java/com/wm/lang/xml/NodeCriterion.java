package com.wm.lang.xml;

import com.wm.util.Name;
import com.wm.util.Values;

/**
 * Criteria for selecting element nodes out of a tree of nodes by local name and namespace:
 * a possibly prefixed name such as "ns:item", where either part may be "*".
 */
public class NodeCriterion {
    static final Name NAME_ASTERISK = Name.create("*");

    XmlName name;        // the nsPrefix is NAME_ASTERISK for any namespace
    Name namespaceUri;   // the uri of nsPrefix in the given declarations, if any

    public NodeCriterion(String pattern, Values nsDecls) throws WMDocumentException {
        this.name = new XmlName(pattern);
        if (this.name.nsPrefix != null && this.name.nsPrefix != NAME_ASTERISK && nsDecls != null) {
            Object uri = nsDecls.get(this.name.nsPrefix.toString());
            if (uri != null)
                this.namespaceUri = (uri instanceof Name) ? (Name) uri : Name.create(uri.toString());
        }
    }

    /**
     * Only element nodes can match.
     */
    public boolean isSatisfiedBy(Node node) {
        if (node.getNodeType() != Node.ELEMENT_NODE || !node.isQueryReturnable())
            return false;
        if (this.name.localName != NAME_ASTERISK && this.name.localName != node.getLocalNameWm())
            return false;
        if (this.namespaceUri != null)
            return this.namespaceUri == node.getNamespaceUri();
        if (this.name.nsPrefix != NAME_ASTERISK)
            return this.name.nsPrefix == node.getNamespacePrefix();
        return true;
    }
}
