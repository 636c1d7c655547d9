package com.wm.cacheddom;

import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.EntityTable;
import com.wm.util.Name;

import java.util.ArrayList;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * <p>
 * Overview</br>
 * Base class of the read-only nodes of a cached document. A node object is only a handle: it
 * holds the node id, and everything else is read from the node's encoded record in the
 * partitions of the document's PartitionTable, which may have to be fetched back from the
 * XMLStore.
 * </br></br>
 * Implementation</br>
 * A record is a row of ints: the event (node type), the ids of the parent, next and previous
 * sibling and first and last child (0 for none), the name (namespace and qualified-name index),
 * a count, and for text the pairs of partition index and offset of its text segments. The
 * attributes of an element are the nodes that follow it; count holds their number.
 * </p>
 */
public abstract class CachedNodeImpl implements Node {

	/**
	 * Set to true for extra diagnostic output; nothing in this class reads it.
	 */
	public static boolean debug = false;

	public static final String READ_ONLY_IMPL = "cached document nodes are read-only";
	public static final String MISSING_IMPL = "not implemented for cached document nodes";
	/**
	 * These are the spaces walk() indents with. Indents deeper than its 100 chars are capped at
	 * 100.
	 */
	static final String PAD = "                                                                                                    ";

	// record layout
	static final int R_TYPE = 0;
	static final int R_PARENT = 1;
	static final int R_NEXT = 2;
	static final int R_PREV = 3;
	static final int R_FIRST = 4;
	static final int R_LAST = 5;
	/**
	 * The high 8 bits index the document's uris and the low 24 bits index its names.
	 */
	static final int R_NAME = 6;
	static final int R_COUNT = 7;
	/**
	 * Segment pair i is at R_SEGS + 2i (partition index) and R_SEGS + 2i + 1 (offset in that
	 * partition's buffer).
	 */
	static final int R_SEGS = 8;

	CachedDocumentImpl docOwner;
	int nodeId;
	/** the partition that holds this node's record, as of the last lookup */
	CachedPartitionImpl ourBuffer;

	CachedNodeImpl() {
	}

	void setDoc(CachedDocumentImpl doc) {
		docOwner = doc;
	}

	/**
	 * Returns the id of this node, unique in its document and ascending in document order.
	 */
	public int getPrivateId() {
		return nodeId;
	}

	public CachedNodeImpl getReferenceNode() {
		return this;
	}

	/**
	 * The record is looked up again on every call because its partition may have to be fetched
	 * back. ourBuffer is refreshed each time.
	 */
	Locator locate() {
		Locator l = docOwner.ptable.getLocator(nodeId);
		ourBuffer = l.partition;
		return l;
	}

	int prop(int offset) {
		// Each call does its own lookup, so reading several props of one record is cheaper through
		// a single Locator.
		return locate().get(offset);
	}

	CachedNodeImpl node(int id) {
		// Id 0 means no node.
		return id == 0 ? null : docOwner.getNode(id);
	}

	static int getCodedLength(char[] buffer, int offset) {
		// The header is two chars, high half first. Chars 0x0001 and 0x0002 give 65536 + 2 =
		// 65538.
		return (buffer[offset] << 16) | buffer[offset + 1];
	}

	/**
	 * Returns the qualified name of an element, attribute or processing instruction.
	 */
	String qname() {
		// For a name prop 0x0300002A, the names index is 42 and the uris index is 3.
		return docOwner.names.get(prop(R_NAME) & 0xFFFFFF);
	}

	String uri() {
		return docOwner.uris.get(prop(R_NAME) >>> 24);
	}

	/** The prefix of qname(), or null when it has none. */
	String qnamePrefix() {
		String q = qname();
		int colon = q.indexOf(':');
		// "item" gives null and "x:item" gives "x".
		return colon < 0 ? null : q.substring(0, colon);
	}

	/** qname() without its prefix. */
	String qnameLocal() {
		String q = qname();
		// indexOf gives -1 when there is no colon, so +1 keeps the whole name. "x:item" gives
		// "item".
		return q.substring(q.indexOf(':') + 1);
	}

	/**
	 * Reads the text of a character data node or the value of an attribute from its segments.
	 */
	String readText() {
		Locator l = locate();
		int count = l.get(R_COUNT);
		CachedPartitionImpl own = l.partition;
		// This is the fast path for a single segment in the node's own partition. It reads
		// straight from that buffer, with no copy of the pairs and no lock.
		if (count == 1 && l.get(R_SEGS) == own.tableIndex) {
			int offset = l.get(R_SEGS + 1);
			return new String(own.buffer, offset + 2, getCodedLength(own.buffer, offset));
		}
		// All pairs are copied out before any fetch, so no later read goes through the Locator.
		int[] segs = new int[count * 2];
		for (int i = 0; i < segs.length; i++)
			segs[i] = l.get(R_SEGS + i);
		StringBuilder sb = new StringBuilder();
		// The own partition stays locked while other partitions are fetched. The finally releases
		// the lock even when a fetch throws.
		own.addLock();
		try {
			for (int i = 0; i < segs.length; i += 2) {
				// A segment may lie in another partition, such as a text-only one, which is
				// fetched by its table index.
				CachedPartitionImpl p = segs[i] == own.tableIndex ? own : docOwner.ptable.fetchBuffer(segs[i]);
				int offset = segs[i + 1];
				sb.append(p.buffer, offset + 2, getCodedLength(p.buffer, offset));
			}
		} finally {
			own.removeLock();
		}
		return sb.toString();
	}

	// ------------------------------------------------------------------ wm extensions

	public Name getLocalNameWm() {
		String local = getLocalName();
		return local == null ? null : Name.create(local);
	}

	public Name getNamespacePrefix() {
		String prefix = getPrefix();
		return prefix == null ? null : Name.create(prefix);
	}

	public Name getNamespaceUri() {
		String uri = getNamespaceURI();
		return uri == null ? null : Name.create(uri);
	}

	/**
	 * The text that XQL compares: the text content of the node (CachedParentImpl gives the text
	 * of its children as Node.getTextAsData does).
	 */
	public String getXqlTextContent() {
		String text = getTextContent();
		// Never null: a node without text content gives the empty string.
		return text == null ? "" : text;
	}

	/**
	 * Returns the text of the node and its descendants, as Node.getTextAsData does.
	 */
	public String getTextAsData() throws WMDocumentException {
		return getXqlTextContent();
	}

	/**
	 * Returns the text of the direct text children only.
	 */
	public String getTextOfChildren() throws WMDocumentException {
		StringBuilder sb = new StringBuilder();
		for (Node n = getFirstChild(); n != null; n = n.getNextSibling()) {
			// Only direct text and CDATA children count. Elements are not descended into, unlike
			// getTextAsData.
			if (n.getNodeType() == TEXT_NODE || n.getNodeType() == CDATA_SECTION_NODE)
				sb.append(n.getNodeValue());
		}
		return sb.toString();
	}

	/**
	 * Appends the markup of this node, generated from the cached tree.
	 */
	public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
		switch (getNodeType()) {
			case TEXT_NODE:
				sb.append(EntityTable.getXmlString(getNodeValue(), false));
				break;
			case CDATA_SECTION_NODE:
				// CDATA content is written as stored, without escaping.
				sb.append("<![CDATA[").append(getNodeValue()).append("]]>");
				break;
			case COMMENT_NODE:
				sb.append("<!--").append(getNodeValue()).append("-->");
				break;
			case PROCESSING_INSTRUCTION_NODE:
				sb.append("<?").append(getNodeName());
				String data = getNodeValue();
				// The data follows the target after one space and is left out when empty.
				if (data != null && data.length() > 0)
					sb.append(' ').append(data);
				sb.append("?>");
				break;
			case ATTRIBUTE_NODE:
				sb.append(getNodeName()).append("=\"").append(EntityTable.getXmlString(getNodeValue(), true)).append('"');
				break;
			case ELEMENT_NODE: {
				sb.append('<').append(getNodeName());
				NamedNodeMap attrs = getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					sb.append(' ');
					((CachedNodeImpl) attrs.item(i)).appendGeneratedMarkup(sb);
				}
				Node child = getFirstChild();
				// An element without children is written as an empty-element tag.
				if (child == null) {
					sb.append("/>");
					break;
				}
				sb.append('>');
				for (; child != null; child = child.getNextSibling())
					((CachedNodeImpl) child).appendGeneratedMarkup(sb);
				sb.append("</").append(getNodeName()).append('>');
				break;
			}
			default:
				// For the document and any other type, only the children are written, with no
				// markup of their own.
				for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
					((CachedNodeImpl) child).appendGeneratedMarkup(sb);
		}
	}

	/**
	 * The source text is not kept, so the original markup is the generated one.
	 */
	public void appendOriginalMarkup(StringBuffer sb) throws WMDocumentException {
		appendGeneratedMarkup(sb);
	}

	/**
	 * Prints the subtree, indented by n, for debugging.
	 */
	public void walk(int n) {
		System.out.println(PAD.substring(0, Math.min(n, PAD.length())) + getNodeName()
			+ (getNodeValue() == null ? "" : ": " + getNodeValue()));
		for (Node child = getFirstChild(); child != null; child = child.getNextSibling())
			((CachedNodeImpl) child).walk(n + 2);
	}

	public String toString() {
		return getNodeName() + "#" + nodeId;
	}

	// ------------------------------------------------------------------ org.w3c.dom.Node

	public short getNodeType() {
		// The high 16 bits hold the extra char from encodeEvent. For example, 0x00410001 gives
		// type 1.
		return (short) (prop(R_TYPE) & 0xFFFF);
	}

	public String getNodeName() {
		return qname();
	}

	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String nodeValue) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node getParentNode() {
		return node(prop(R_PARENT));
	}

	public NodeList getChildNodes() {
		// The list is a snapshot of the children at call time. item() gives null for an index out
		// of range.
		final ArrayList<Node> children = new ArrayList<Node>();
		for (Node n = getFirstChild(); n != null; n = n.getNextSibling())
			children.add(n);
		return new NodeList() {
			public Node item(int index) {
				return index >= 0 && index < children.size() ? children.get(index) : null;
			}

			public int getLength() {
				return children.size();
			}
		};
	}

	public Node getFirstChild() {
		return null;
	}

	public Node getLastChild() {
		return null;
	}

	public Node getPreviousSibling() {
		return node(prop(R_PREV));
	}

	public Node getNextSibling() {
		return node(prop(R_NEXT));
	}

	public NamedNodeMap getAttributes() {
		return null;
	}

	public org.w3c.dom.Document getOwnerDocument() {
		return docOwner;
	}

	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node removeChild(Node oldChild) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node appendChild(Node newChild) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public boolean hasChildNodes() {
		return false;
	}

	public Node cloneNode(boolean deep) {
		throw new DOMException(DOMException.NOT_SUPPORTED_ERR, MISSING_IMPL);
	}

	/**
	 * The tree is read-only, so there is nothing to do.
	 */
	public void normalize() {
	}

	public boolean isSupported(String feature, String version) {
		return docOwner.getImplementation().hasFeature(feature, version);
	}

	public String getNamespaceURI() {
		return null;
	}

	public String getPrefix() {
		return null;
	}

	public void setPrefix(String prefix) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public String getLocalName() {
		return null;
	}

	public boolean hasAttributes() {
		return false;
	}

	public String getBaseURI() {
		return docOwner.getDocumentURI();
	}

	/**
	 * Compares by node id, which follows document order.
	 */
	public short compareDocumentPosition(Node other) throws DOMException {
		// Ancestors are tested before ids because an ancestor also has the lower id but must be
		// reported as containing.
		if (other == this)
			return 0;
		if (!(other instanceof CachedNodeImpl) || ((CachedNodeImpl) other).docOwner != docOwner)
			return DOCUMENT_POSITION_DISCONNECTED | DOCUMENT_POSITION_IMPLEMENTATION_SPECIFIC;
		CachedNodeImpl o = (CachedNodeImpl) other;
		for (Node p = o.getParentNode(); p != null; p = p.getParentNode()) {
			if (p == this)
				return DOCUMENT_POSITION_CONTAINED_BY | DOCUMENT_POSITION_FOLLOWING;
		}
		for (Node p = getParentNode(); p != null; p = p.getParentNode()) {
			if (p == other)
				return DOCUMENT_POSITION_CONTAINS | DOCUMENT_POSITION_PRECEDING;
		}
		// When neither node contains the other, the higher id follows, since ids ascend in
		// document order.
		return o.nodeId > nodeId ? DOCUMENT_POSITION_FOLLOWING : DOCUMENT_POSITION_PRECEDING;
	}

	public String getTextContent() throws DOMException {
		return getNodeValue();
	}

	public void setTextContent(String textContent) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public boolean isSameNode(Node other) {
		return other == this;
	}

	public String lookupPrefix(String namespaceURI) {
		// Namespace lookups go up to the parent. A node with no parent gives null or false.
		Node parent = getParentNode();
		return parent == null ? null : parent.lookupPrefix(namespaceURI);
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		Node parent = getParentNode();
		return parent != null && parent.isDefaultNamespace(namespaceURI);
	}

	public String lookupNamespaceURI(String prefix) {
		Node parent = getParentNode();
		return parent == null ? null : parent.lookupNamespaceURI(prefix);
	}

	public boolean isEqualNode(Node arg) {
		// Attributes may be in any order, but children are compared in order, and both child lists
		// must end together.
		if (arg == null || arg.getNodeType() != getNodeType())
			return false;
		if (!equal(getNodeName(), arg.getNodeName()) || !equal(getNamespaceURI(), arg.getNamespaceURI())
				|| !equal(getNodeValue(), arg.getNodeValue()))
			return false;
		if (!equalAttributes(getAttributes(), arg.getAttributes()))
			return false;
		Node a = getFirstChild();
		Node b = arg.getFirstChild();
		while (a != null && b != null) {
			if (!a.isEqualNode(b))
				return false;
			a = a.getNextSibling();
			b = b.getNextSibling();
		}
		return a == null && b == null;
	}

	static boolean equal(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	private static boolean equalAttributes(NamedNodeMap ma, NamedNodeMap mb) {
		// A null map counts as empty, so a node without attributes equals an element that has
		// none.
		int na = ma == null ? 0 : ma.getLength();
		int nb = mb == null ? 0 : mb.getLength();
		if (na != nb)
			return false;
		// Order is ignored: each attribute of ma is searched for among all of mb, which costs na *
		// nb comparisons.
		for (int i = 0; i < na; i++) {
			boolean found = false;
			for (int j = 0; j < nb && !found; j++)
				found = ma.item(i).isEqualNode(mb.item(j));
			if (!found)
				return false;
		}
		return true;
	}

	public Object getFeature(String feature, String version) {
		return null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		return docOwner.setUserData(this, key, data);
	}

	public Object getUserData(String key) {
		return docOwner.getUserData(this, key);
	}
}
