/*
 * Holds a parsed document's shared state: the partition table, the name and URI tables, the ID map
 * and a weak cache of node objects by id. getNode turns a record id into a node by reading the
 * record's type through its Locator and choosing a class. A text node whose segments lie outside
 * its own partition becomes a SpannedCachedTextImpl. The coder asks for name and URI indexes while
 * parsing and stores them in records. User data for every node is kept here in one map. The
 * document's own Document methods hand namespace queries to the document element and refuse every
 * change.
 */
package com.wm.cacheddom;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

/**
 * <p>
 * Overview</br>
 * A read-only DOM document whose nodes are kept encoded in partitions, so that documents larger
 * than the heap can be held: the PartitionTable keeps a few partitions on the heap and hands the
 * others to an XMLStore. CachedDocumentCoderImpl builds it.
 * </br></br>
 * Implementation</br>
 * The document is node 1. Names and namespace URIs are kept once, in tables, and records refer
 * to them by index. Node objects are made on demand; while one is in use, asking for the same id
 * gives the same object, so nodes can be compared with ==.
 * </p>
 */
public class CachedDocumentImpl extends CachedParentImpl implements Document {

	public static boolean traceCreate = false;

	/**
	 * getNode returns this object itself for this id, without a cache lookup.
	 */
	static final int DOCUMENT_ID = 1;
	/**
	 * One DOMImplementation instance shared by all cached documents.
	 */
	static final CachedDomImplementationImpl implementation = new CachedDomImplementationImpl();

	PartitionTable ptable;
	/**
	 * Name of each index. Records store the index, so each distinct name is held once per
	 * document.
	 */
	ArrayList<String> names = new ArrayList<String>();
	/**
	 * Reverse of names, used by nameIndex to find an existing index.
	 */
	HashMap<String, Integer> nameIndex = new HashMap<String, Integer>();
	ArrayList<String> uris = new ArrayList<String>();
	HashMap<String, Integer> uriIndex = new HashMap<String, Integer>();
	/**
	 * Held weakly so node objects nobody uses can be collected. A cleared entry is replaced on the
	 * next getNode for that id.
	 */
	HashMap<Integer, WeakReference<CachedNodeImpl>> nodes = new HashMap<Integer, WeakReference<CachedNodeImpl>>();
	/** size of nodes above which collected entries are pruned; twice the live entries after each prune */
	int pruneSize = 10000;
	/** local names of attributes declared as ID in the DTD */
	HashSet<String> idAttributes = new HashSet<String>();
	/** element id of each ID value */
	HashMap<String, Integer> ids = new HashMap<String, Integer>();
	/**
	 * Created on the first setUserData.
	 */
	HashMap<String, Object> userData;
	String documentURI;
	String xmlEncoding;
	/**
	 * Stays "1.0" unless the XML declaration gives a version.
	 */
	String xmlVersion = "1.0";
	boolean xmlStandalone;

	public CachedDocumentImpl(XMLStore store, int partitionBytes) {
		// The document is its own owner and carries its id before the partition table is built.
		docOwner = this;
		nodeId = DOCUMENT_ID;
		// Fills index 0 of both tables: the document's name, and null for no namespace, which
		// uriIndex maps to 0 without a lookup.
		names.add("#document");
		uris.add(null);
		ptable = new PartitionTable(this, store, partitionBytes);
		ptable.init();
	}

	public PartitionTable getPartitionTable() {
		return ptable;
	}

	/**
	 * Gives the document's partitions back to the store.
	 */
	public void release() {
		ptable.release();
	}

	int nameIndex(String name) {
		// The first call for a name appends it. On a fresh document nameIndex("a") gives 1, a
		// second nameIndex("a") gives 1 again, and nameIndex("b") gives 2.
		Integer i = nameIndex.get(name);
		if (i == null) {
			i = names.size();
			names.add(name);
			nameIndex.put(name, i);
		}
		return i;
	}

	int uriIndex(String uri) {
		// null never enters the tables. The coder packs uriIndex * 16777216 + nameIndex into one
		// int, so URI index 2 with name index 5 gives 33554437, and an element with no namespace
		// keeps just its name index.
		if (uri == null)
			return 0;
		Integer i = uriIndex.get(uri);
		if (i == null) {
			i = uris.size();
			uris.add(uri);
			uriIndex.put(uri, i);
		}
		return i;
	}

	boolean isIdAttribute(String localName) {
		return idAttributes.contains(localName);
	}

	/**
	 * Returns the node with the given id.
	 */
	public CachedNodeImpl getNode(int id) {
		// The document is answered directly and never put in the cache.
		if (id == DOCUMENT_ID)
			return this;
		WeakReference<CachedNodeImpl> ref = nodes.get(id);
		CachedNodeImpl n = ref == null ? null : ref.get();
		if (n != null)
			return n;
		Locator l = ptable.getLocator(id);
		// Only the low 16 bits of the type word hold the node type.
		int type = l.get(R_TYPE) & 0xFFFF;
		switch (type) {
			case ELEMENT_NODE:
				n = new CachedElementImpl();
				break;
			case ATTRIBUTE_NODE:
				n = new AttrImpl();
				break;
			case TEXT_NODE:
				int count = l.get(R_COUNT);
				// Text counts as spanned when it has more than one segment, or one segment in
				// another partition than its record. For example, count 1 with a first segment
				// index equal to the record's own partition index gives a plain
				// CachedCharacterDataImpl.
				if (count > 1 || (count == 1 && l.get(R_SEGS) != l.partition.tableIndex)) {
					SpannedCachedTextImpl s = new SpannedCachedTextImpl(this);
					s.count = count;
					s.refs = new int[count * 2];
					// Copies the partition-index/offset pairs that follow the record, two ints per
					// segment.
					for (int i = 0; i < s.refs.length; i++)
						s.refs[i] = l.get(R_SEGS + i);
					// For text records, R_NAME holds the text length, not a name index.
					s.len = l.get(R_NAME);
					n = s;
				} else
					n = new CachedCharacterDataImpl();
				break;
			default:
				// Comments, CDATA sections and processing instructions share one class, which
				// reads its type from the record.
				n = new CachedCharacterDataImpl();
		}
		n.setDoc(this);
		n.nodeId = id;
		n.ourBuffer = l.partition;
		// When the cache grows past pruneSize, dead entries are dropped and the threshold is
		// reset, with a floor of 10000. 3000 live entries give a threshold of 10000, and 8000 live
		// entries give 16000.
		if (nodes.size() > pruneSize) {
			nodes.values().removeIf(r -> r.get() == null);
			pruneSize = Math.max(10000, 2 * nodes.size());
		}
		nodes.put(id, new WeakReference<CachedNodeImpl>(n));
		return n;
	}

	Object setUserData(CachedNodeImpl node, String key, Object data) {
		if (userData == null)
			userData = new HashMap<String, Object>();
		// Keys join node id and key, so key "color" on node 42 is stored as "42/color". The value
		// stays here when the node object is collected and made again.
		String k = node.nodeId + "/" + key;
		// Null data removes the key. Either way the previous value, or null, is returned.
		return data == null ? userData.remove(k) : userData.put(k, data);
	}

	Object getUserData(CachedNodeImpl node, String key) {
		return userData == null ? null : userData.get(node.nodeId + "/" + key);
	}

	// ------------------------------------------------------------------ Node

	@Override
	public short getNodeType() {
		return DOCUMENT_NODE;
	}

	@Override
	public String getNodeName() {
		return "#document";
	}

	@Override
	public Node getParentNode() {
		// The document has no parent, no siblings and no owner document, so these return null.
		return null;
	}

	@Override
	public Node getNextSibling() {
		return null;
	}

	@Override
	public Node getPreviousSibling() {
		return null;
	}

	@Override
	public Document getOwnerDocument() {
		return null;
	}

	@Override
	public String getTextContent() {
		return null;
	}

	@Override
	public String lookupNamespaceURI(String prefix) {
		// Namespace queries are answered by the first element child. A document without one yields
		// null, or false for isDefaultNamespace.
		Element root = getDocumentElement();
		return root == null ? null : root.lookupNamespaceURI(prefix);
	}

	@Override
	public String lookupPrefix(String namespaceURI) {
		Element root = getDocumentElement();
		return root == null ? null : root.lookupPrefix(namespaceURI);
	}

	@Override
	public boolean isDefaultNamespace(String namespaceURI) {
		Element root = getDocumentElement();
		return root != null && root.isDefaultNamespace(namespaceURI);
	}

	// ------------------------------------------------------------------ Document

	public DocumentType getDoctype() {
		return null;
	}

	public DOMImplementation getImplementation() {
		return implementation;
	}

	public Element getDocumentElement() {
		// Walks the top-level children and returns the first element, skipping any comments or
		// processing instructions before it.
		for (CachedNodeImpl n = getFirstChild(); n != null; n = (CachedNodeImpl) n.getNextSibling()) {
			if (n.getNodeType() == ELEMENT_NODE)
				return (Element) n;
		}
		return null;
	}

	public NodeList getElementsByTagName(String tagname) {
		// The third argument tells the two lookups apart: false here, true for
		// getElementsByTagNameNS.
		return getElements(null, tagname, false);
	}

	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return getElements(namespaceURI, localName, true);
	}

	public Element getElementById(String elementId) {
		// Looks up the map filled while parsing. The first element carrying an ID value wins, and
		// only attributes declared as ID by an ATTLIST read before the element are counted.
		Integer id = ids.get(elementId);
		return id == null ? null : (Element) getNode(id);
	}

	public Element createElement(String tagName) throws DOMException {
		// Every factory and tree-changing method here throws NO_MODIFICATION_ALLOWED_ERR. The
		// content comes from CachedDocumentCoderImpl writing records, not from these methods.
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public DocumentFragment createDocumentFragment() {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Text createTextNode(String data) {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Comment createComment(String data) {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public CDATASection createCDATASection(String data) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Attr createAttribute(String name) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public EntityReference createEntityReference(String name) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node adoptNode(Node source) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public String getInputEncoding() {
		// Both encoding getters report the encoding named in the XML declaration, or null when the
		// declaration has none.
		return xmlEncoding;
	}

	public String getXmlEncoding() {
		return xmlEncoding;
	}

	public boolean getXmlStandalone() {
		return xmlStandalone;
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public String getXmlVersion() {
		return xmlVersion;
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
		throw new DOMException(DOMException.NO_MODIFICATION_ALLOWED_ERR, READ_ONLY_IMPL);
	}

	public boolean getStrictErrorChecking() {
		// Strict checking is reported as on, and setting it has no effect.
		return true;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
	}

	public String getDocumentURI() {
		return documentURI;
	}

	public void setDocumentURI(String documentURI) {
		// Unlike the other Document setters in this class, this one takes effect. The parser sets
		// it to the system id.
		this.documentURI = documentURI;
	}

	public DOMConfiguration getDomConfig() {
		// No DOMConfiguration is offered, and normalizeDocument leaves the read-only tree as it
		// is.
		return null;
	}

	public void normalizeDocument() {
	}
}
