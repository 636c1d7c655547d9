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
		// This reads the first-child id without creating the child node.
		return prop(R_FIRST) != 0;
	}

	@Override
	public String getTextContent() {
		StringBuilder sb = new StringBuilder();
		appendText(sb);
		return sb.toString();
	}

	void appendText(StringBuilder sb) {
		// Only text, CDATA and element descendants add text. Comments and processing instructions
		// are skipped.
		for (CachedNodeImpl n = getFirstChild(); n != null; n = (CachedNodeImpl) n.getNextSibling()) {
			short type = n.getNodeType();
			if (type == TEXT_NODE || type == CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
			else if (type == ELEMENT_NODE)
				((CachedParentImpl) n).appendText(sb);
		}
	}

	/**
	 * The text that XQL compares, as Node.getTextAsData gives it: a space between the text of
	 * adjacent children unless both are text, and text trimmed where it meets a non-text sibling
	 * or either end.
	 */
	@Override
	public String getXqlTextContent() {
		StringBuilder sb = new StringBuilder();
		appendTextAsData(sb);
		return sb.toString();
	}

	// returns whether any characters were appended
	boolean appendTextAsData(StringBuilder sb) {
		// Children "a", <b>x</b> and " c " give "a x c". Adjacent text "a " and "b" give "a b",
		// with no space added between them.
		boolean gotAny = false, got = false, prevIsText = false, spaced = false;
		for (CachedNodeImpl n = getFirstChild(), next; n != null; n = next) {
			next = (CachedNodeImpl) n.getNextSibling();
			boolean isText = isText(n);
			spaced = !(prevIsText && isText);
			// a space for a child that gives nothing stays and serves the next one that does
			if (got && spaced)
				sb.append(' ');
			// Text is trimmed at the start only after a non-text sibling or as the first child,
			// and at the end only before one or as the last.
			if (isText)
				got = appendTrimmed(sb, n.getNodeValue(), !prevIsText, next == null || !isText(next));
			else
				got = n instanceof CachedParentImpl && ((CachedParentImpl) n).appendTextAsData(sb);
			gotAny |= got;
			prevIsText = isText;
		}
		// drop the space written before a last child that gave nothing
		if (gotAny && !got && spaced)
			sb.setLength(sb.length() - 1);
		return gotAny;
	}

	static boolean isText(Node n) {
		return n.getNodeType() == TEXT_NODE || n.getNodeType() == CDATA_SECTION_NODE;
	}

	// appends text less the whitespace at the ends asked for; false if that leaves nothing
	static boolean appendTrimmed(StringBuilder sb, String text, boolean trimStart, boolean trimEnd) {
		int start = 0, end = text.length();
		while (trimStart && start < end && Character.isWhitespace(text.charAt(start)))
			start++;
		while (trimEnd && end > start && Character.isWhitespace(text.charAt(end - 1)))
			end--;
		// Text with no trimming asked counts as given even when empty, so text between two text
		// siblings always returns true.
		if (start == end && (trimStart || trimEnd))
			return false;
		sb.append(text, start, end);
		return true;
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
			// With byNamespace, the local name and the namespace URI must match, with "*" matching
			// anything. Otherwise the qualified name must match.
			if (byNamespace)
				match = ("*".equals(name) || name.equals(n.getLocalName()))
					&& ("*".equals(namespaceURI) || equal(namespaceURI, n.getNamespaceURI()));
			else
				match = "*".equals(name) || name.equals(n.getNodeName());
			if (match)
				found.add(n);
			// Recursion runs for every element, matched or not, so a nested match comes after its
			// ancestor, in document order.
			collect(n, namespaceURI, name, byNamespace, found);
		}
	}
}
