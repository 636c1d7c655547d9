package com.wm.cacheddom;

import java.util.ArrayList;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * <p>
 * Overview</br>
 * A cached node that can have children: an element or the document.
 * </p>
 */
public abstract class CachedParentImpl extends CachedNodeImpl {

	CachedParentImpl() {
	}

	@Override
	public CachedNodeImpl getFirstChild() {
		return node(prop(R_FIRST));
	}

	@Override
	public CachedNodeImpl getLastChild() {
		return node(prop(R_LAST));
	}

	@Override
	public boolean hasChildNodes() {
		return prop(R_FIRST) != 0;
	}

	@Override
	public String getTextContent() {
		StringBuilder sb = new StringBuilder();
		appendText(sb);
		return sb.toString();
	}

	void appendText(StringBuilder sb) {
		for (CachedNodeImpl n = getFirstChild(); n != null; n = (CachedNodeImpl) n.getNextSibling()) {
			short type = n.getNodeType();
			if (type == TEXT_NODE || type == CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
			else if (type == ELEMENT_NODE)
				((CachedParentImpl) n).appendText(sb);
		}
	}

	/**
	 * Returns the descendant elements with the given name ("*" for all) in document order.
	 */
	NodeList getElements(String namespaceURI, String name, boolean byNamespace) {
		final ArrayList<Node> found = new ArrayList<Node>();
		collect(this, namespaceURI, name, byNamespace, found);
		return new NodeList() {
			public Node item(int index) {
				return index >= 0 && index < found.size() ? found.get(index) : null;
			}

			public int getLength() {
				return found.size();
			}
		};
	}

	static void collect(CachedNodeImpl parent, String namespaceURI, String name, boolean byNamespace,
			ArrayList<Node> found) {
		for (CachedNodeImpl n = (CachedNodeImpl) parent.getFirstChild(); n != null; n = (CachedNodeImpl) n.getNextSibling()) {
			if (n.getNodeType() != ELEMENT_NODE)
				continue;
			boolean match;
			if (byNamespace)
				match = ("*".equals(name) || name.equals(n.getLocalName()))
					&& ("*".equals(namespaceURI) || equal(namespaceURI, n.getNamespaceURI()));
			else
				match = "*".equals(name) || name.equals(n.getNodeName());
			if (match)
				found.add(n);
			collect(n, namespaceURI, name, byNamespace, found);
		}
	}
}
