package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Document;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

import java.io.IOException;

/**
	Implementation of ObjectModel for WmXML.  The "objects" are Nodes and Attributes.
*/

public class ElementModel implements ObjectModel
{

	/**
	 * One shared instance serves every tree, since the model keeps no per-tree state and every
	 * method works only from its arguments.
	 */
	static ElementModel model = new ElementModel();	// Nothing needed here, so make just one object

	/**
	 * The tree argument is ignored; every caller gets the same shared model.
	 */
	static ObjectModel getObjectModel(Node tree) { return model; }


	/**	Return a Relation, given a RelationSpec
		@param	r	The RelationSpec to return a Relation for
		@return		The Relation
	*/

	public Relation getRelation(RelationSpec r)
	{
		// The source relation is cloned so that setting casters here never changes the relation
		// held by the RelationSpec, which may be reused.
		Relation rel = r.sourceRelation.getClone();
		// type 5 is a node operand, type 6 an attribute operand
		if(r.leftType == TypedValue.TYPE_NODE) {
			// A node operand is wrapped so it is turned into a string before the spec's own left
			// caster is applied.
			rel.setLCaster(new CastElementNodeToString(r.leftCaster));
		} else if(r.leftType == TypedValue.TYPE_ATTRIBUTE) {
			rel.setLCaster(new CastElementAttributeToString(r.leftCaster));
		} else {
			// Operands of any type other than 5 or 6 keep the spec's caster unchanged, with no
			// string conversion added.
			rel.setLCaster(r.leftCaster);
		}
		// The right side follows the same rules as the left, checked on its own, so each side may
		// be wrapped differently.
		if(r.rightType == TypedValue.TYPE_NODE) {
			rel.setRCaster(new CastElementNodeToString(r.rightCaster));
		} else if(r.rightType == TypedValue.TYPE_ATTRIBUTE) {
			rel.setRCaster(new CastElementAttributeToString(r.rightCaster));
		} else {
			rel.setRCaster(r.rightCaster);
		}
		return rel;
	}

	/**
		Called when node positions are needed.  This model needs no
		preparation, so this method does nothing.
		@throws WattEvaluationException
	*/

	public void needNodePositions() throws WattEvaluationException
	{
	}


	/**	Add the attributes for the given node to the RecordSet.  This
		is a shortcut version of calling addAttributes with an
		attribute specification of *
		@param	node	The node to add attributes for
		@param	results	The result set to contain the attributes
	*/

	public void addAttributes(Object node, ResultSet results)
	{
		Node elementNode = (Node)node;
		Attribute attr = elementNode.getFirstAttribute();
		if (attr != null)
		{
			// Every attribute is recorded under its owning element's position, so attributes sort
			// with their element in document order.
			int position = elementNode.getPosition();
			while (attr!= null)
			{
				results.addValue(attr, position);
				attr = attr.getNext();
			}
		}
	}

	/**	Add the attributes which match the attribute specification for
		the given node to the ResultSet.  A name type of 6 matches every
		name; otherwise the local name must be the given name.  The prefix
		type is 0 (match the uri), 1 (any namespace), 2 (unqualified name
		only), or any other value (match the namespace prefix).
		@param	node	The node to add attributes for
		@param	iPrefixType	The prefix type
		@param	prefixOrUri	The Java Name object for the prefix or uri
		@param	iNameType	The name type
		@param	name	The Java Name for the tag name
		@param	results	The result set
	*/

	public void addAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
	{
		Node elementNode = (Node)node;
		Attribute attr = elementNode.getFirstAttribute();
		while(attr != null)
		{
			boolean nameOk = false;
			// Names are compared by reference, so this relies on Name instances being shared for
			// equal names; an equal but separate Name does not match.
			if(iNameType == TYPE_NULL_OR_ASTERISK)
				nameOk = true;
			else if(name == attr.getLocalNameWm())
				nameOk = true;

			if(nameOk)
			{
				switch(iPrefixType)
				{
					// Case 0 matches only a namespaced attribute whose URI is the very same Name;
					// an attribute with no namespace never matches here.
					case TYPE_NAME:
						Name nUri = attr.getNamespaceUri();
						if(nUri != null && nUri == prefixOrUri)
							results.addValue(attr, elementNode.getPosition());
						break;
					case TYPE_ASTERISK:
						results.addValue(attr, elementNode.getPosition());
						break;
					// Case 2 keeps only attributes with no namespace URI, whatever prefixOrUri
					// holds.
					case TYPE_NULL:
						nUri = attr.getNamespaceUri();
						if(nUri == null)
							results.addValue(attr, elementNode.getPosition());
						break;
					// Any other prefix type compares the declared prefix by reference, so an
					// attribute with no prefix never matches.
					default:
						Name nPrefix = attr.getNamespacePrefix();
						if(nPrefix != null && nPrefix == prefixOrUri)
							results.addValue(attr, elementNode.getPosition());
						break;
				}
			}
			attr = attr.getNext();
		}
	}

	/**	Add the children for the given node to the ResultSet
		@param	node	The node to add children for
		@param	results	The result set to contain the children
	*/

	public void addChildren(Object node, ResultSet results) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			// The next sibling is fetched before the current child is used, so the walk goes on
			// from the saved node.
			n = parent.getNextSiblingOfChild(cn);
			// skip false element nodes (type 1)
			if(cn.getNodeType() == Node.ELEMENT_NODE && cn.isFalseNode())
				;
			else
				results.addValue(cn, cn.getPosition());
		}
	}

	/**	Add the children for the given node to the ResultSet
		@param	node	The node to add children for
		@param	results	The result set to contain the children
		@exception WMDocumentException If the node is not in a tree
	*/

	public void addElementChildren(Object node, ResultSet results) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			// Only element nodes that are not false nodes are added; text, comments and PIs are
			// left out.
			if(cn.getNodeType() == Node.ELEMENT_NODE && !cn.isFalseNode())
			{
				results.addValue(cn, cn.getPosition());
			}
		}
	}

	/**	Add the children for the given node to the ResultSet
		@param	node	The node to add children for
		@param	iPrefixType	The prefix type
		@param	prefixOrUri	The Java Name object for the prefix or uri
		@param	iNameType	The name type
		@param	name	The Java Name for the tag name
		@param	results	The result set to contain the children
	*/

	public void addElementChildren(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name, ResultSet results)
		throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.ELEMENT_NODE)
			{
				boolean nameOk = false;
				// With the any-name type a false element is skipped, but a false element whose
				// local name is the given name still falls through and matches.
				if(iNameType == TYPE_NULL_OR_ASTERISK && !cn.isFalseNode())
					nameOk = true;
				else if(name == cn.getLocalNameWm())
					nameOk = true;

				if(nameOk)
				{
					switch(iPrefixType)
					{
						case TYPE_NAME:
							Name nUri = cn.getNamespaceUri();
							if(nUri != null && nUri == prefixOrUri)
								results.addValue(cn, cn.getPosition());
							// An element with no namespace URI still matches case 0 when the
							// requested URI is the shared empty Name, so an empty URI in the query
							// selects unqualified elements.
							if(nUri == null)
							{
								// This only works if Name.create returns the same interned
								// instance for equal strings, because the check below is by
								// reference.
								Name emptyName = Name.create("");		// if no prefixes are present, uri is empty
								if(prefixOrUri == emptyName)
									results.addValue(cn, cn.getPosition());
							}
							break;
						case TYPE_ASTERISK:
							results.addValue(cn, cn.getPosition());
							break;
						case TYPE_NULL:
							nUri = cn.getNamespaceUri();
							if(nUri == null)
								results.addValue(cn, cn.getPosition());
							break;
						default:
							Name nPrefix = cn.getNamespacePrefix();
							if(nPrefix != null && nPrefix == prefixOrUri)
								results.addValue(cn, cn.getPosition());
							break;
					}
				}
			}
		}
	}

	/**	Add the text children for the given node to the RecordSet
		@param	node	The node to add children for
		@param	results	The result set to contain the children
		@exception WMDocumentException If the node is not in a tree
	*/

	public void addTextChildren(Object node, ResultSet results) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.TEXT_NODE)
			{
				results.addValue(cn, cn.getPosition());
			}
		}
	}

	/**	Add the comment children for the given node to the RecordSet
		@param	node	The node to add children for
		@param	results	The result set to contain the children
		@exception WMDocumentException If the node is not in a tree
	*/

	public void addCommentChildren(Object node, ResultSet results) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.COMMENT_NODE)
			{
				// Comments are added as their text string rather than as the node, unlike the
				// other child kinds, which add the Node itself.
				results.addValue(getCommentText(cn), cn.getPosition());
			}
		}
	}

	/**	Add the PI children for the given node to the RecordSet
		@param	node	The node to add children for
		@param	results	The result set to contain the children
		@exception WMDocumentException If the node is not in a tree
	*/

	public void addPIChildren(Object node, ResultSet results) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.PI_NODE)
			{
				results.addValue(cn, cn.getPosition());
			}
		}
	}

	/**	Add the node which results from getRegionNode to the
		RecordSet.
		@param	containingNode	The node to search
		@param	startNode	Beginning of containing region
		@param	includeStart	Inclusive containing region indicator
		@param	endNode	End of containing region
		@param	includeEnd	Inclusive containing region indicator
		@param	results	The result set to contain found node
		@exception WMDocumentException If the node is not in a tree
	*/

	public void addRegionNode(Object containingNode, Object startNode, boolean includeStart,
								   Object endNode, boolean includeEnd, ResultSet results)
								   	throws WMDocumentException
	{
		// The region is looked up in the document that owns containingNode; start and end nodes
		// are expected to belong to that same document.
		Document doc = ((Node)containingNode).getDocument();
		Node n = doc.getRegionNode((Node)startNode, includeStart, (Node)endNode, includeEnd);
		// Nothing is added when the region holds no node, so the result set may stay empty.
		if (n != null)
		{
			results.addValue(n, n.getPosition());
		}
	}

	/**	Get the local name of the given attribute object.
		@param	attribute the Attribute to get the local name of
		@return The name as a String
	*/

	public String getAttributeName(Object attribute)
	{
		return ((Attribute)attribute).getLocalNameWm().toString();
	}

	/**	Get the namespace prefix of the given attribute object.
		@param	attribute the Attribute to get the namespace prefix of
		@return The prefix as a String
	*/

	public String getAttributeNamePrefix(Object attribute)
	{
		Name sUri = ((Attribute)attribute).getNamespacePrefix();
		// A missing prefix gives null, not an empty string.
		return sUri == null ? null : sUri.toString();
	}

	/**	Get the namespace URI of the given attribute object.
		@param	attribute the Attribute to get the namespace URI of
		@return The Uri as a String
	*/

	public String getAttributeNamespaceUri(Object attribute)
	{
		// Attributes with no namespace give null rather than an empty string.
		if(((Attribute)attribute).getNamespaceUri() == null)
			return null;
		else
			return ((Attribute)attribute).getNamespaceUri().toString();
	}

	/**	Get the local name of the given attribute object.
		@param	attribute the Attribute to get the name of
		@return The name as a String
	*/

	public String getAttributeNameBase(Object attribute)
	{
		return ((Attribute)attribute).getLocalNameWm().toString();
	}

	/**	Get the raw text of the given attribute object, without
		decoding.  This is the same as getAttributeText.
		@param attribute the Attribute to get the text of
		@return The text as a String
	*/

	public String getAttributeRawText(Object attribute)
	{
		// The value is returned as stored, with no decoding, the same as getAttributeText.
		return ((Attribute)attribute).getValue();
	}

	/**
		Get the text of the given attribute object
		@param attribute the Attribute to get the text of
		@return The text as a String
	*/

	public String getAttributeText(Object attribute)
	{
		return ((Attribute)attribute).getValue();
	}

	/**
		Get the value of the given attribute object. Always
		returns a string.
		@param attribute the Attribute to get the text of
		@return The text as a String
	*/

	public Object getAttributeValue(Object attribute)
	{
		// Unlike the other attribute getters, a null attribute gives null instead of failing on
		// the cast.
		return attribute == null ? null : ((Attribute)attribute).getValue();
	}

	/**
		Get the tag name of the given node.
		@param node the Node to get the name of
		@return The name as a String
	*/

	public String getNodeName(Object node)
	{
		// Null is returned both for a null node and for a node with no local name, such as text.
		if(node == null)
			return null;
		else if(((Node)node).getLocalNameWm() != null)
			return ((Node)node).getLocalNameWm().toString();
		else
			return null;
	}

	/**	Get the prefix part of the name of the given node.
		@param node the Name to get the prefix of
		@return The Prefix as a String
	*/

	public String getNodeNamePrefix(Object node)
	{
		if(node == null)
			return null;
		else if(((Node)node).getNamespacePrefix() != null)
			return ((Node)node).getNamespacePrefix().toString();
		else
			return null;
	}

	/**	Get the base name of the given node.
		@param node the Name to get the base of
		@return The base as a String
	*/

	public String getNodeNameBase(Object node)
	{
		if(node == null)
			return null;
		else if(((Node)node).getLocalNameWm() != null)
			return ((Node)node).getLocalNameWm().toString();
		else
			return null;
	}

	/**	Get the namespace URI of the given node.
		@param node the Name to get the URI of
		@return The URI as a String
	*/

	public String getNodeNamespaceUri(Object node)
	{
		if(node == null)
			return null;
		else if(((Node)node).getNamespaceUri() == null)
			return null;
		else
			return ((Node)node).getNamespaceUri().toString();
	}

	/**
		Get the raw text of the given node.
		@param node the Node to get the text of
		@return The text as a String
		@exception WMDocumentException If the node is not in a tree
	*/

	public String getNodeRawText(Object node) throws WMDocumentException
	{
		// For now, this is the same as Node.getText
		return ((Node)node).getText();
	}

	/**
		Get the comment text of the given node.
		@param node the Node to get the comment of
		@return The comment as a String
		@exception WMDocumentException If the node is not in a tree
	*/

	public String getCommentText(Object node) throws WMDocumentException
	{
		return ((Node)node).getComment();
	}

	/**
		Get the original markup of the given node.
		@param node the Node to get the markup of
		@return The markup as a String
		@exception WMDocumentException If the node is not in a tree
	*/

	public String getNodeSource(Object node) throws WMDocumentException
	{
		StringBuffer sb = new StringBuffer();
		((Node)node).appendOriginalMarkup(sb);
		return sb.toString();
	}

	/**
		Get the text of the given node.
		@param node the Node to get the text of
		@return The text as a String
		@exception WMDocumentException If the node is not in a tree
	*/

	public String getNodeText(Object node) throws WMDocumentException
	{
		return node == null ? null : ((Node)node).getTextAsData();
	}

	/**
		Get the type of the given node.
		@param node the Node to get the type of
		@return A boxed integer containing the Node type
	*/

	public Integer getNodeTypeInteger(Object node)
	{
		return mapNodeTypeToXQLType(((Node)node).getNodeType());
	}

	/**
		Map a node type to the XQL type.
		@param iNodeType the node type
		@return An Integer containing the XQL type
	*/

	private Integer mapNodeTypeToXQLType(int iNodeType)
	{
		// The DOM node type codes are 9 document, 1 element, 7 processing instruction, 3 text and
		// 8 comment; all others map to unknown.
		switch(iNodeType)
		{
			case Node.DOCUMENT_NODE: return TYPE_INT_DOCUMENT;
			case Node.ELEMENT_NODE: return TYPE_INT_ELEMENT;
			case Node.PI_NODE: return TYPE_INT_PI;
			case Node.TEXT_NODE: return TYPE_INT_TEXT;
			case Node.COMMENT_NODE: return TYPE_INT_COMMENT;
			default: return TYPE_INT_UNKNOWN;
		}
	}

	/**
		Map a node type to the XQL type name.
		@param iNodeType the node type
		@return The name as a String
	*/

	private String mapNodeTypeToXQLStringType(int iNodeType)
	{
		// These names must stay in step with the integer mapping above so both views agree on each
		// node type.
		switch(iNodeType)
		{
			case Node.DOCUMENT_NODE: return "document";
			case Node.ELEMENT_NODE: return "element";
			case Node.PI_NODE: return "processing_instruction";
			case Node.TEXT_NODE: return "text";
			case Node.COMMENT_NODE: return "comment";
			default: return "unknown";
		}
	}

	/**
		Get the type of the given node.
		@param node the Node to get the type of
		@return The name as a String
	*/

	public String getNodeTypeString(Object node)
	{
		return mapNodeTypeToXQLStringType(((Node)node).getNodeType());
	}

	/**
		Get the value of the given node.
		@param node the Node to get the value of
		@return The value
		@exception WMDocumentException If the node is not in a tree
	*/

	public Object getNodeValue(Object node) throws WMDocumentException
	{
		return ((Node)node).getTextAsData();
	}

	/**	See if the given node has any attributes
		@param	node	The node to check
		@return	true	if there are any attributes
	*/

	public boolean hasAttributes(Object node)
	{
		// Attributes are not filtered here, so any attribute at all makes this true.
		return ((Node)node).getFirstAttribute() != null;
	}

	/**	See if the given node has any attributes which match the
		given spec
		@param	node	The node to check
		@param	iPrefixType	The prefix type
		@param	prefixOrUri	The Java Name object for the prefix or uri
		@param	iNameType	The name type
		@param	name		The Java Name for the tag name
		@return	true	if there are any such attributes
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasAttributes(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name)
		throws WMDocumentException
	{
		Node elementNode = (Node)node;
		Attribute attr = elementNode.getFirstAttribute();
		while(attr != null)
		{
			boolean nameOk = false;
			if(iNameType == TYPE_NULL_OR_ASTERISK)
				nameOk = true;
			else if(name == attr.getLocalNameWm())
				nameOk = true;

			if(nameOk)
			{
				switch(iPrefixType)
				{
					case TYPE_NAME:
						Name nUri = attr.getNamespaceUri();
						if(nUri != null && nUri == prefixOrUri)
							return true;
						break;
					// Any namespace matches, so the first attribute whose name matches ends the
					// search.
					case TYPE_ASTERISK:
						return true;
					case TYPE_NULL:
						nUri = attr.getNamespaceUri();
						if(nUri == null)
							return true;
						break;
					default:
						Name nPrefix = attr.getNamespacePrefix();
						if(nPrefix != null && nPrefix == prefixOrUri)
							return true;
						break;
				}
			}
			attr = attr.getNext();
		}
		return false;
	}

	/**	See if the given node has any comment children
		@param	node	The node to check
		@return	true if there are any comment children
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasCommentChildren(Object node) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.COMMENT_NODE)
			{
				return true;
			}
		}
		return false;
	}

	/**	See if the given node has any PI children
		@param	node	The node to check
		@return	true if there are any PI children
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasPIChildren(Object node) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.PI_NODE)
			{
				return true;
			}
		}
		return false;
	}

	/**	See if the given node has any child nodes
		@param	node	The node to check
		@return	true	if there are any child nodes
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasChildren(Object node) throws WMDocumentException
	{
		// This relies on getFirstRealChild, not on the false-node checks used by the element-child
		// methods.
		return ((Node)node).getFirstRealChild() != null;
	}

	/**	See if the given node has any element child nodes
		which are not false nodes.
		@param	node	The node to check
		@return	true	if there are any element child nodes
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasElementChildren(Object node) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.ELEMENT_NODE && !cn.isFalseNode())
			{
				return true;
			}
		}
		return false;
	}

	/**	See if the given node has any child nodes which match the
		given spec
		@param	node	The node to check
		@param	iPrefixType	The prefix type
		@param	prefixOrUri	The Java Name object for the prefix or uri
		@param	iNameType		The name type
		@param	name			The Java Name for the tag name
		@return	true	if there are any such children
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasElementChildren(Object node, int iPrefixType, Name prefixOrUri, int iNameType, Name name)
		throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.ELEMENT_NODE)
			{
				boolean nameOk = false;
				// This follows the same matching rules as addElementChildren, except that case 0
				// has no empty-URI fallback, so the two can disagree for unqualified elements.
				if(iNameType == TYPE_NULL_OR_ASTERISK && !cn.isFalseNode())
					nameOk = true;
				else if(name == cn.getLocalNameWm())
					nameOk = true;

				if(nameOk)
				{
					switch(iPrefixType)
					{
						case TYPE_NAME:
							Name nUri = cn.getNamespaceUri();
							if(nUri != null && nUri == prefixOrUri)
								return true;
							break;
						case TYPE_ASTERISK:
							return true;
						case TYPE_NULL:
							nUri = cn.getNamespaceUri();
							if(nUri == null)
								return true;
							break;
						default:
							Name nPrefix = cn.getNamespacePrefix();
							if(nPrefix != null && nPrefix == prefixOrUri)
								return true;
							break;
					}
				}
			}
		}
		return false;
	}

	/**	See if the given node has any text children
		@param	node	The node to check
		@return	true if there are any text children
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean hasTextChildren(Object node) throws WMDocumentException
	{
		Node parent = (Node)node;
		Node n = parent.getFirstChildWm();
		Node cn;
		while(n != null)
		{
			cn = n;
			n = parent.getNextSiblingOfChild(cn);
			if(cn.getNodeType() == Node.TEXT_NODE)
			{
				return true;
			}
		}
		return false;
	}

	/**	Check for existence of a non-null region node.
		@param	containingNode	The node to search
		@param	startNode	Beginning of containing region
		@param	includeStart	Inclusive containing region indicator
		@param	endNode	End of containing region
		@param	includeEnd	Inclusive containing region indicator
		@exception WMDocumentException If the node is not in a tree
	*/

	public boolean containsRegion(Object containingNode, Object startNode, boolean includeStart,
								   Object endNode, boolean includeEnd)
								   throws WMDocumentException
	{
		Document doc = ((Node)containingNode).getDocument();
		Node n = doc.getRegionNode((Node)startNode, includeStart, (Node)endNode, includeEnd);
		return n != null;
	}

	/**
		See if the given node is an HTML node.
		@param node the Node to check
		@return true if the node is HTML
		@exception WMDocumentException If the node is not in a tree
	*/
	public boolean isHtml(Object node) throws WMDocumentException
	{
		// Any node that is not XML is treated as HTML.
		return !((Node)node).isXML();
	}
	/**
		Get the node which has the given id.
		@param	cx	The current QueryContext
		@param	value	The id value
		@return	The node which has the id, or null if none
	*/
	public Node getNodeById(QueryContext cx, String value)
		throws WattEvaluationException, WMDocumentException
	{
		try
		{
			// The query context's root reference node must be a Document; any other node type
			// makes this cast fail.
			Document doc = (Document)cx.getRootReferenceNode().getNode();
			return doc.getNodeById(value);
		}
		catch(IOException ioe)
		{
			// An IOException from the id lookup is rethrown as an evaluation error carrying only
			// its message text.
			throw new WattEvaluationException(ioe.toString());
		}
	}

}
