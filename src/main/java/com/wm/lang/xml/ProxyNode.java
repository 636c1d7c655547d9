/*
 * Wraps another node and forwards almost every query, markup call and child-navigation call to it,
 * so a node built outside the document's static content can be passed around as an ordinary Node.
 * Its only state is the wrapped reference, plus the document given to the Node constructor.
 * isFalseNode is the one answer it does not forward: it always reports true, and
 * Reconstituter.recurse skips any node reporting true, children included. Calls that change state,
 * such as addChild and isComplete(boolean), act on the wrapped node, so their effects are seen by
 * every holder of that node.
 */
package com.wm.lang.xml;

import com.wm.lang.xml.token.HtmlType;
import com.wm.util.Name;

/**
 * A false node is generally a node that is synthesized outside of the static content
 * of the document. Because such nodes are synthesized they cannot be reconstituted
 * into the generated markup.
 * <p>
 * ProxyNode provides a wrapper node that delegates to the underlying node used to reference
 * the false node. A ProxyNode is ephemeral and should <b>never</b> be saved beyond the transient stage
 * of processing false nodes.
 * </p>
 */
class ProxyNode extends Node {

    /**
     * Target of every forwarding method; proxies cloned from this one share the same referenced
     * node.
     */
    Node referenceNode;

    ProxyNode(Document doc, Node refNode) {
        super(doc);
        referenceNode = refNode;
    }

    /**
     * Used by getClone: the copy wraps the same referenced node rather than a copy of it, so
     * cloning yields a second proxy onto one shared node.
     */
    private ProxyNode(ProxyNode proxyNode) {
        super(proxyNode.getDocument());
        referenceNode = proxyNode.getReferenceNode();
    }

    /**
     * Takes the document from the wrapped node, so the proxy reports the same owner document as
     * the node it stands for.
     */
    ProxyNode(Node refNode) {
        this(refNode.getDocument(), refNode);
    }

    public int getPosition() {
        return referenceNode.getPosition();
    }

    public boolean isComplete() {
        return referenceNode.isComplete();
    }

    /**
     * Marks the wrapped node, not the proxy, so completeness set here is visible to all code
     * holding the referenced node.
     */
    public void isComplete(boolean isComplete) {
        referenceNode.isComplete(isComplete);
    }

    public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
        referenceNode.appendGeneratedMarkup(sb);
    }

    public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException {
        referenceNode.appendOriginalMarkup(sb);
    }

    public short getNodeType() {
        return referenceNode.getNodeType();
    }

    public String getNodeTypeString() {
        return referenceNode.getNodeTypeString();
    }

    public String getText() throws WMDocumentException {
        return referenceNode.getText();
    }

    public String getTextOfChildren() throws WMDocumentException {
        return referenceNode.getTextOfChildren();
    }

    public String getTextAsData() throws WMDocumentException {
        return referenceNode.getTextAsData();
    }

    public HtmlType getHtmlType() {
        return referenceNode.getHtmlType();
    }

    long getEndStartTagIndex() {
        return referenceNode.getEndStartTagIndex();
    }

    public long getStartSourceIndex() {
        return referenceNode.getStartSourceIndex();
    }

    public long getEndSourceIndex() {
        return referenceNode.getEndSourceIndex();
    }

    /**
     * Not forwarded: answers true even when the referenced node is a normal node, which makes
     * Reconstituter leave this subtree to the copied source text.
     */
    public boolean isFalseNode() {
        return true;
    }

    public Name getLocalNameWm() {
        return referenceNode.getLocalNameWm();
    }

    public Node getClone() {
        return new ProxyNode(this);
    }

    public Node getReferenceNode() {
        return referenceNode;
    }

    /**
     * The child is attached to the wrapped node, and getParent below returns that node's parent,
     * so the proxy itself never appears in the tree.
     */
    public void addChild(Node node) {
        referenceNode.addChild(node);
    }

    public Node getParent() {
        return referenceNode.getParent();
    }

    public Node getFirstChildWm() throws WMDocumentException {
        return referenceNode.getFirstChildWm();
    }

    public Node getLastChildWm() throws WMDocumentException {
        return referenceNode.getLastChildWm();
    }

    public Node getNextSiblingOfChild(Node child) throws WMDocumentException {
        return referenceNode.getNextSiblingOfChild(child);
    }

    public Node getPreviousSiblingOfChild(Node child) {
        return referenceNode.getPreviousSiblingOfChild(child);
    }

    public boolean appendGeneratedStartTag(StringBuffer sb) throws WMDocumentException {
        return referenceNode.appendGeneratedStartTag(sb);
    }

    void appendGeneratedEndTag(StringBuffer sb) {
        referenceNode.appendGeneratedEndTag(sb);
    }

    public void appendOriginalStartTag(StringBuffer sb) throws WMDocumentException {
        referenceNode.appendOriginalStartTag(sb);
    }

    public Attribute getFirstAttribute() {
        return referenceNode.getFirstAttribute();
    }

    public String getAttributeValue(Name namespaceUri, Name localname) {
        return referenceNode.getAttributeValue(namespaceUri, localname);
    }

    public NamespaceDecl getFirstNamespaceDecl() {
        return referenceNode.getFirstNamespaceDecl();
    }

    public NamespaceDecl getNextNamespaceDecl(NamespaceDecl prevDecl) {
        return referenceNode.getNextNamespaceDecl(prevDecl);
    }

    public Name getNamespacePrefix() {
        return referenceNode.getNamespacePrefix();
    }

    public Name getNamespaceUri() {
        return referenceNode.getNamespaceUri();
    }

    public String toString() {
        // Names the proxy by the position of the node it wraps, since the proxy has no position of
        // its own.
        return getNodeTypeString()+" - Reference node "+referenceNode.getPosition();
    }
}
