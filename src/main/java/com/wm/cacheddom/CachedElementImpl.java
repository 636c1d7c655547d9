/*
 * Reads an element's attributes by position after its record: item(i) of the attribute map reads
 * id nodeId + 1 + i, and getFirstAttribute reads nodeId + 1. Name, prefix and namespace come from
 * the record's packed name. Named lookups walk the list from getFirstAttribute through getNext.
 * Namespace lookups check this element's own xmlns attributes before falling back to the inherited
 * methods. Every mutator throws.
 */
package com.wm.cacheddom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

/**
 * <p>
 * Overview</br>
 * Read-only element of a cached document. Its attributes are the nodes that follow its record.
 * </p>
 */
public class CachedElementImpl extends CachedParentImpl implements Element {

	CachedElementImpl() {
	}

	@Override
	public short getNodeType() {
		return ELEMENT_NODE;
	}

	@Override
	public String getNamespaceURI() {
		return uri();
	}

	@Override
	public String getPrefix() {
		return qnamePrefix();
	}

	@Override
	public String getLocalName() {
		return qnameLocal();
	}

	public String getTagName() {
		return qname();
	}

	int getAttributeCount() {
		// For an element, R_COUNT is its attribute count, written by the coder when the element is
		// encoded.
		return prop(R_COUNT);
	}

	/**
	 * Returns the first attribute; the others follow through AttrImpl.getNext().
	 */
	public AttrImpl getFirstAttribute() {
		// Without this check, id nodeId + 1 would be read even when the element has no attributes,
		// and that record belongs to some other node.
		return getAttributeCount() == 0 ? null : (AttrImpl) node(nodeId + 1);
	}

	@Override
	public boolean hasAttributes() {
		return getAttributeCount() > 0;
	}

	@Override
	public NamedNodeMap getAttributes() {
		// The count is read once, when the map is made. Each item call then fetches its node by
		// id.
		final int count = getAttributeCount();
		return new NamedNodeMap() {
			public Node getNamedItem(String name) {
				return getAttributeNode(name);
			}

			public Node setNamedItem(Node arg) throws DOMException {
				throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
			}

			public Node removeNamedItem(String name) throws DOMException {
				throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
			}

			public Node item(int index) {
				// An index out of range gives null. With 2 attributes, item(1) is id nodeId + 2
				// and item(2) is null.
				return index >= 0 && index < count ? node(nodeId + 1 + index) : null;
			}

			public int getLength() {
				return count;
			}

			public Node getNamedItemNS(String namespaceURI, String localName) throws DOMException {
				return getAttributeNodeNS(namespaceURI, localName);
			}

			public Node setNamedItemNS(Node arg) throws DOMException {
				throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
			}

			public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
				throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
			}
		};
	}

	public String getAttribute(String name) {
		Attr a = getAttributeNode(name);
		// A missing attribute gives an empty string, not null.
		return a == null ? "" : a.getValue();
	}

	public Attr getAttributeNode(String name) {
		for (AttrImpl a = getFirstAttribute(); a != null; a = a.getNext()) {
			// Matches the qualified name exactly, prefix included, so "xmlns:a" finds a namespace
			// declaration.
			if (a.getName().equals(name))
				return a;
		}
		return null;
	}

	public String getAttributeNS(String namespaceURI, String localName) throws DOMException {
		Attr a = getAttributeNodeNS(namespaceURI, localName);
		return a == null ? "" : a.getValue();
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) throws DOMException {
		// An empty namespace URI is treated as none, matching how the coder stores unprefixed
		// attributes with no URI.
		if (namespaceURI != null && namespaceURI.length() == 0)
			namespaceURI = null;
		for (AttrImpl a = getFirstAttribute(); a != null; a = a.getNext()) {
			// Both the local name and the namespace must match. A null localName throws
			// NullPointerException here.
			if (localName.equals(a.getLocalName()) && equal(namespaceURI, a.getNamespaceURI()))
				return a;
		}
		return null;
	}

	public boolean hasAttribute(String name) {
		return getAttributeNode(name) != null;
	}

	public boolean hasAttributeNS(String namespaceURI, String localName) throws DOMException {
		return getAttributeNodeNS(namespaceURI, localName) != null;
	}

	public NodeList getElementsByTagName(String name) {
		return getElements(null, name, false);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) throws DOMException {
		return getElements(namespaceURI, localName, true);
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	@Override
	public String lookupNamespaceURI(String prefix) {
		// The default namespace is declared by the attribute "xmlns", and a prefix p by "xmlns:p".
		// An empty value undeclares it and yields null.
		String attr = prefix == null ? "xmlns" : "xmlns:" + prefix;
		Attr a = getAttributeNode(attr);
		if (a != null)
			return a.getValue().length() == 0 ? null : a.getValue();
		// Falls back to the inherited lookup when this element declares nothing for the prefix.
		return super.lookupNamespaceURI(prefix);
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		if (namespaceURI == null)
			return null;
		for (AttrImpl a = getFirstAttribute(); a != null; a = a.getNext()) {
			if (a.getName().startsWith("xmlns:") && namespaceURI.equals(a.getValue()))
				return a.getName().substring(6);
		}
		return super.lookupPrefix(namespaceURI);
	}

	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		// True when the URI equals what lookupNamespaceURI(null) gives, so null matches when that
		// lookup also gives null.
		return equal(namespaceURI, lookupNamespaceURI(null));
	}

	public void setAttribute(String name, String value) throws DOMException {
		// Every mutator, the ID setters included, throws NO_MODIFICATION_ALLOWED_ERR.
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void removeAttribute(String name) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}
}
