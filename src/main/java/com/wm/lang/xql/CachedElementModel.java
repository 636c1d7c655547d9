/*
 * Answers the query engine's questions about a cached DOM tree: which children or attributes of a
 * node pass a name test, what a node's text, name parts and type are, and which element has a
 * given ID. Each match is added to a ResultSet along with a private id as its position, and
 * attributes are added with their owner element's id rather than their own. getRelation wraps node
 * and attribute operands before the spec's casters. Region requests throw, and isHtml always
 * answers false.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
	Implementation of CachedObjectModel for the cached DOM.  The "objects" are CachedNodeImpl
	nodes and their AttrImpl attributes; a node's private id is its position in document order.
	This is the cached twin of ElementModel.
*/
public class CachedElementModel implements CachedObjectModel
{
	/**
	 * One shared instance serves every tree, since the model keeps no per-tree state.
	 */
	static CachedElementModel model = new CachedElementModel();

	/**
	 * The tree argument is ignored, and every tree gets the shared model.
	 */
	static CachedObjectModel getObjectModel(CachedNodeImpl tree) { return model; }

	/**	Return a Relation, given a CachedRelationSpec: node (5) and attribute (6) operands are
		turned into their text before the spec's own casters apply.
	*/
	public Relation getRelation(CachedRelationSpec r)
	{
		// The casters below are set on the relation that getClone returns, never on
		// r.sourceRelation itself.
		Relation rel = r.sourceRelation.getClone();
		// For example, a left operand of TYPE_NODE puts r.leftCaster behind a
		// CastCachedElementNodeToString. Any type other than node or attribute uses r.leftCaster
		// unchanged.
		if(r.leftType == TypedValue.TYPE_NODE)
			rel.setLCaster(new CastCachedElementNodeToString(r.leftCaster));
		else if(r.leftType == TypedValue.TYPE_ATTRIBUTE)
			rel.setLCaster(new CastCachedElementAttributeToString(r.leftCaster));
		else
			rel.setLCaster(r.leftCaster);
		// The right operand is chosen on its own, so a node can be compared with an attribute or
		// with a plain value.
		if(r.rightType == TypedValue.TYPE_NODE)
			rel.setRCaster(new CastCachedElementNodeToString(r.rightCaster));
		else if(r.rightType == TypedValue.TYPE_ATTRIBUTE)
			rel.setRCaster(new CastCachedElementAttributeToString(r.rightCaster));
		else
			rel.setRCaster(r.rightCaster);
		return rel;
	}

	/**	Node positions are the nodes' private ids, so no preparation is needed. */
	public void needNodePositions() throws WattEvaluationException
	{
	}

	public void addAttributes(Object node, ResultSet results)
	{
		// In DOM, getAttributes returns null for nodes other than elements, so such nodes add
		// nothing.
		NamedNodeMap attrs = ((Node)node).getAttributes();
		if (attrs == null)
			return;
		// Every attribute of the node is added under this one position, the owner's private id.
		int position = ((CachedNodeImpl)node).getPrivateId();
		for (int i = 0, n = attrs.getLength(); i < n; i++)
			results.addValue(attrs.item(i), position);
	}

	/**	Adds the attributes matching the specification; see ElementModel for the meaning of the
		prefix and name types.
	*/
	public void addAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
	{
		NamedNodeMap attrs = ((Node)node).getAttributes();
		if (attrs == null)
			return;
		int position = ((CachedNodeImpl)node).getPrivateId();
		for (int i = 0, n = attrs.getLength(); i < n; i++) {
			// Each attribute in the map must be a CachedNodeImpl, or this cast fails.
			CachedNodeImpl attr = (CachedNodeImpl)attrs.item(i);
			if (matches(attr, iPrefixType, prefixOrUri, iNameType, name, false))
				results.addValue(attr, position);
		}
	}

	/**
	 * Name test shared by the attribute and element methods. For elements an empty URI in the
	 * query also selects unqualified elements, as in ElementModel.
	 */
	static boolean matches(CachedNodeImpl n, int iPrefixType, Name prefixOrUri, int iNameType, Name name, boolean element)
	{
		// The name test comes first. Unless the name type is TYPE_NULL_OR_ASTERISK, the local name
		// must be the identical Name object, because names are compared with == as Name.create
		// returns them.
		if (!(iNameType == TYPE_NULL_OR_ASTERISK || name == n.getLocalNameWm()))
			return false;
		switch (iPrefixType)
		{
			// TYPE_NAME compares namespace URIs. A node without a URI matches only when it is an
			// element and the query's URI is the Name created from the empty string; an attribute
			// without a URI never matches here.
			case TYPE_NAME:
				Name nUri = n.getNamespaceUri();
				if (nUri != null)
					return nUri == prefixOrUri;
				return element && prefixOrUri == Name.create("");
			case TYPE_ASTERISK:
				return true;
			// TYPE_NULL selects only nodes that have no namespace URI.
			case TYPE_NULL:
				return n.getNamespaceUri() == null;
			// Any other prefix type compares the node's prefix, not its URI. A node with no prefix
			// never matches.
			default:
				Name nPrefix = n.getNamespacePrefix();
				return nPrefix != null && nPrefix == prefixOrUri;
		}
	}

	public void addChildren(Object node, ResultSet results) throws WMDocumentException
	{
		// Every child is added whatever its type, each under its own private id.
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling())
			results.addValue(cn, ((CachedNodeImpl)cn).getPrivateId());
	}

	public void addElementChildren(Object node, ResultSet results) throws WMDocumentException
	{
		addChildrenOfType(node, Node.ELEMENT_NODE, results);
	}

	public void addElementChildren(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
		throws WMDocumentException
	{
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling()) {
			if (cn.getNodeType() == Node.ELEMENT_NODE
				&& matches((CachedNodeImpl)cn, iPrefixType, prefixOrUri, iNameType, name, true))
				results.addValue(cn, ((CachedNodeImpl)cn).getPrivateId());
		}
	}

	public void addTextChildren(Object node, ResultSet results) throws WMDocumentException
	{
		addChildrenOfType(node, Node.TEXT_NODE, results);
	}

	/**	Comments are added as their text, as ElementModel does. */
	public void addCommentChildren(Object node, ResultSet results) throws WMDocumentException
	{
		// Comment children go in as the strings from getCommentText, not as nodes, but still under
		// the comment's private id.
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling())
			if (cn.getNodeType() == Node.COMMENT_NODE)
				results.addValue(getCommentText(cn), ((CachedNodeImpl)cn).getPrivateId());
	}

	public void addPIChildren(Object node, ResultSet results) throws WMDocumentException
	{
		addChildrenOfType(node, Node.PROCESSING_INSTRUCTION_NODE, results);
	}

	void addChildrenOfType(Object node, short type, ResultSet results)
	{
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling())
			if (cn.getNodeType() == type)
				results.addValue(cn, ((CachedNodeImpl)cn).getPrivateId());
	}

	boolean hasChildOfType(Object node, short type)
	{
		// Stops at the first child of the type, so the has-checks scan only up to that child.
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling())
			if (cn.getNodeType() == type)
				return true;
		return false;
	}

	/**	The cached DOM keeps no regions. */
	public void addRegionNode(Object parent, Object startNode, boolean startInclusive,
		Object endNode, boolean endInclusive, ResultSet results) throws WMDocumentException
	{
		// Both region methods throw rather than return nothing, so a region query on a cached tree
		// fails instead of matching no nodes.
		throw new WMDocumentException("Regions are not supported on the cached DOM");
	}

	public String getAttributeName(Object attribute)
	{
		return ((AttrImpl)attribute).getName();
	}

	public String getAttributeNamePrefix(Object attribute)
	{
		Name prefix = ((CachedNodeImpl)attribute).getNamespacePrefix();
		return prefix == null ? null : prefix.toString();
	}

	public String getAttributeNameBase(Object attribute)
	{
		Name name = ((CachedNodeImpl)attribute).getLocalNameWm();
		return name == null ? null : name.toString();
	}

	public String getAttributeNamespaceUri(Object attribute)
	{
		Name uri = ((CachedNodeImpl)attribute).getNamespaceUri();
		return uri == null ? null : uri.toString();
	}

	public String getAttributeRawText(Object attribute)
	{
		// Raw text and text are the same value for cached attributes.
		return ((AttrImpl)attribute).getValue();
	}

	public String getAttributeText(Object attribute)
	{
		return ((AttrImpl)attribute).getValue();
	}

	public Object getAttributeValue(Object attribute)
	{
		// Only this attribute getter accepts null; the others call straight through the cast
		// object.
		return attribute == null ? null : ((AttrImpl)attribute).getValue();
	}

	public String getNodeName(Object node)
	{
		// Gives the name base, without the prefix that getNodeNamePrefix returns.
		return getNodeNameBase(node);
	}

	public String getNodeNamePrefix(Object node)
	{
		if (node == null)
			return null;
		Name prefix = ((CachedNodeImpl)node).getNamespacePrefix();
		return prefix == null ? null : prefix.toString();
	}

	public String getNodeNameBase(Object node)
	{
		if (node == null)
			return null;
		Name name = ((CachedNodeImpl)node).getLocalNameWm();
		return name == null ? null : name.toString();
	}

	public String getNodeNamespaceUri(Object node)
	{
		if (node == null)
			return null;
		Name uri = ((CachedNodeImpl)node).getNamespaceUri();
		return uri == null ? null : uri.toString();
	}

	public String getNodeRawText(Object node) throws WMDocumentException
	{
		// the text content as it stands; a document has none, so its root element's
		Node n = node instanceof Document ? ((Document)node).getDocumentElement() : (Node)node;
		// A document with no document element gives the empty string rather than null.
		return n == null ? "" : n.getTextContent();
	}

	public String getNodeSource(Object node) throws WMDocumentException
	{
		// The markup is rebuilt into a new buffer on each call by appendOriginalMarkup.
		StringBuffer sb = new StringBuffer();
		((CachedNodeImpl)node).appendOriginalMarkup(sb);
		return sb.toString();
	}

	public String getNodeText(Object node) throws WMDocumentException
	{
		// The same text as getNodeValue, except that a null node gives null here instead of
		// failing.
		return node == null ? null : ((CachedNodeImpl)node).getTextAsData();
	}

	public String getCommentText(Object node) throws WMDocumentException
	{
		return ((Node)node).getNodeValue();
	}

	public Integer getNodeTypeInteger(Object node)
	{
		// Node types outside the six listed, such as CDATA sections and entity references, map to
		// the unknown constants.
		switch (((Node)node).getNodeType())
		{
			case Node.DOCUMENT_NODE: return TYPE_INT_DOCUMENT;
			case Node.ELEMENT_NODE: return TYPE_INT_ELEMENT;
			case Node.ATTRIBUTE_NODE: return TYPE_INT_ATTRIBUTE;
			case Node.PROCESSING_INSTRUCTION_NODE: return TYPE_INT_PI;
			case Node.TEXT_NODE: return TYPE_INT_TEXT;
			case Node.COMMENT_NODE: return TYPE_INT_COMMENT;
			default: return TYPE_INT_UNKNOWN;
		}
	}

	public String getNodeTypeString(Object node)
	{
		switch (((Node)node).getNodeType())
		{
			case Node.DOCUMENT_NODE: return TYPE_STR_DOCUMENT;
			case Node.ELEMENT_NODE: return TYPE_STR_ELEMENT;
			case Node.ATTRIBUTE_NODE: return TYPE_STR_ATTRIBUTE;
			case Node.PROCESSING_INSTRUCTION_NODE: return TYPE_STR_PI;
			case Node.TEXT_NODE: return TYPE_STR_TEXT;
			case Node.COMMENT_NODE: return TYPE_STR_COMMENT;
			default: return TYPE_STR_UNKNOWN;
		}
	}

	public Object getNodeValue(Object node) throws WMDocumentException
	{
		return ((CachedNodeImpl)node).getTextAsData();
	}

	public boolean hasAttributes(Object node) throws WMDocumentException
	{
		NamedNodeMap attrs = ((Node)node).getAttributes();
		// A map that exists but is empty counts as having no attributes.
		return attrs != null && attrs.getLength() > 0;
	}

	public boolean hasAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name)
		throws WMDocumentException
	{
		NamedNodeMap attrs = ((Node)node).getAttributes();
		if (attrs == null)
			return false;
		for (int i = 0, n = attrs.getLength(); i < n; i++)
			if (matches((CachedNodeImpl)attrs.item(i), iPrefixType, prefixOrUri, iNameType, name, false))
				return true;
		return false;
	}

	public boolean hasCommentChildren(Object node) throws WMDocumentException
	{
		return hasChildOfType(node, Node.COMMENT_NODE);
	}

	public boolean hasPIChildren(Object node) throws WMDocumentException
	{
		return hasChildOfType(node, Node.PROCESSING_INSTRUCTION_NODE);
	}

	public boolean hasChildren(Object node) throws WMDocumentException
	{
		// Any child type counts here, unlike the typed checks such as hasElementChildren.
		return ((Node)node).getFirstChild() != null;
	}

	public boolean hasElementChildren(Object node) throws WMDocumentException
	{
		return hasChildOfType(node, Node.ELEMENT_NODE);
	}

	public boolean hasElementChildren(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name)
		throws WMDocumentException
	{
		// Applies the element form of matches, so an empty-URI query also finds unqualified child
		// elements.
		for (Node cn = ((Node)node).getFirstChild(); cn != null; cn = cn.getNextSibling())
			if (cn.getNodeType() == Node.ELEMENT_NODE
				&& matches((CachedNodeImpl)cn, iPrefixType, prefixOrUri, iNameType, name, true))
				return true;
		return false;
	}

	public boolean hasTextChildren(Object node) throws WMDocumentException
	{
		return hasChildOfType(node, Node.TEXT_NODE);
	}

	/**	The cached DOM keeps no regions. */
	public boolean containsRegion(Object parent, Object startNode, boolean startInclusive,
		Object endNode, boolean endInclusive) throws WMDocumentException
	{
		throw new WMDocumentException("Regions are not supported on the cached DOM");
	}

	/**	The cached DOM holds parsed XML only. */
	public boolean isHtml(Object node) throws WMDocumentException
	{
		return false;
	}

	/**	Returns the element whose ID attribute has the value, or null. */
	public CachedNodeImpl getNodeById(CachedQueryContext context, String id)
		throws WattEvaluationException, WMDocumentException
	{
		// The lookup starts from the context's root node. A document root is used as it is, and
		// any other node goes through its owner document; with no owner document the result is
		// null. Which attributes count as IDs is decided by the DOM's getElementById.
		Node root = (Node)context.getRootNode();
		org.w3c.dom.Document doc = (root.getNodeType() == Node.DOCUMENT_NODE)
			? (org.w3c.dom.Document)root : root.getOwnerDocument();
		return doc == null ? null : (CachedNodeImpl)doc.getElementById(id);
	}
}
