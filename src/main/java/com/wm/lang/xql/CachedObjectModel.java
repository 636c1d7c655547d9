package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Name;

/**
 * CachedObjectModel presents an object model which is implemented
 * on top of an existing cached data structure. It provides
 * methods for xql to use to do the following:
 * <ul>
 * <li> examine node types </li>
 * <li> navigate to child and parent nodes </li>
 * <li> query attributes of nodes </li>
 * <li> query the value and text of nodes </li>
 * </ul>
 */
public interface CachedObjectModel {

	// node type constants (integers)
	public static final Integer TYPE_INT_ELEMENT   = Integer.valueOf(1);
	/**
	 * The integer codes follow the DOM node type numbering for the XML kinds, and 10 and 11 extend
	 * it for IData values; implementations and callers compare against these exact Integer
	 * instances, so the values must not change.
	 */
	public static final Integer TYPE_INT_ATTRIBUTE = Integer.valueOf(2);
	public static final Integer TYPE_INT_TEXT      = Integer.valueOf(3);
	public static final Integer TYPE_INT_PI        = Integer.valueOf(7);
	public static final Integer TYPE_INT_COMMENT   = Integer.valueOf(8);
	public static final Integer TYPE_INT_DOCUMENT  = Integer.valueOf(9);
	public static final Integer TYPE_INT_IDATA     = Integer.valueOf(10);
	public static final Integer TYPE_INT_IDATA_ARRAY = Integer.valueOf(11);
	/**
	 * Returned for a node the model cannot classify; it is negative so it can never collide with a
	 * real node type code.
	 */
	public static final Integer TYPE_INT_UNKNOWN   = Integer.valueOf(-1);

	// node type constants (strings)
	public static final String TYPE_STR_ELEMENT   = "element";
	/**
	 * Each string constant pairs with the integer constant of the same suffix, and
	 * getNodeTypeString must return one of these.
	 */
	public static final String TYPE_STR_ATTRIBUTE = "attribute";
	public static final String TYPE_STR_TEXT      = "text";
	public static final String TYPE_STR_PI        = "processing_instruction";
	public static final String TYPE_STR_COMMENT   = "comment";
	public static final String TYPE_STR_DOCUMENT  = "document";
	/**
	 * The IData strings are case-sensitive and include the brackets, so a comparison against
	 * "idata" or "IData" alone will not match an array node.
	 */
	public static final String TYPE_STR_IDATA     = "IData";
	public static final String TYPE_STR_IDATA_ARRAY = "IData[]";
	/**
	 * Used as the string counterpart of TYPE_INT_UNKNOWN when no other constant applies.
	 */
	public static final String TYPE_STR_UNKNOWN   = "unknown";

	// name type constants
	public static final int TYPE_NAME             = 0;
	/**
	 * TYPE_NAME through TYPE_REGEX must stay distinct, because the filtering methods receive them
	 * as plain ints.
	 */
	public static final int TYPE_ASTERISK         = 1;
	public static final int TYPE_NULL             = 2;
	public static final int TYPE_COLON            = 3;
	public static final int TYPE_PREFIX           = 4;
	public static final int TYPE_HTML             = 5;
	/**
	 * This is a distinct code from TYPE_NULL and TYPE_ASTERISK, so an implementation has to handle
	 * it explicitly rather than fold it into one of them.
	 */
	public static final int TYPE_NULL_OR_ASTERISK = 6;
	/**
	 * TYPE_REGEX sits in the same int space as the other name types and is passed through the same
	 * nameType parameter.
	 */
	public static final int TYPE_REGEX			  = 7;

	/**
	 * Return a Relation for a specified relation spec.
	 * <p>
	 * Clients using CachedObjectModel must provide this
	 * method.
	 */
	public Relation getRelation (CachedRelationSpec relationSpec);

	/**
	 * Notify the object model that the clients need to navigate
	 * between nodes. Clients using the CachedObjectModel must
	 * provide this method.
	 */
	public void needNodePositions () throws WattEvaluationException;

	/**
	 * Return all the attribute nodes of node that are direct children
	 * of node, placing them in results.
	 */
	public void addAttributes (Object node, ResultSet results);

	/**
	 * Add to results all the attribute nodes of node that are direct children
	 * of node and satisfy the input criteria, placing them in results.
	 */
	public void addAttributes (Object node, int nameType, Name name, int namespaceType, Name namespace,
			ResultSet results);

	/**
	 * Return all the children nodes of node, placing them in
	 * results. Only user data nodes should be returned (not ATTLIST nodes
	 * for example)
	 */
	public void addChildren (Object node, ResultSet results)
		throws WMDocumentException;

	/**
	 * Return all the element children nodes of node, placing them in
	 * results.
	 */
	public void addElementChildren (Object node, ResultSet results)
		throws WMDocumentException;

	/**
	 * Return all the element children nodes of node, placing them in
	 * results. The element children nodes must satisfy the input criteria.
	 */
	public void addElementChildren (Object node, int nameType, Name name, int namespaceType, Name namespace,
			ResultSet results)
		throws WMDocumentException;

	/**
	 * Return all the text children nodes of node, placing them in results.
	 */
	public void addTextChildren (Object node, ResultSet results)
		throws WMDocumentException;

	/**
	 * Return all the comment children nodes of node, placing them in results.
	 */
	public void addCommentChildren (Object node, ResultSet results)
		throws WMDocumentException;

	/**
	 * Return all the pi children nodes of node, placing them in results.
	 */
	public void addPIChildren (Object node, ResultSet results)
		throws WMDocumentException;
	
	/**
	 * Return a contiguous set of nodes which includes specified start
	 * and end nodes as given by the boolean planes.
	 * Nodes that are both after the start node and before the end
	 * node in document order will be returned.
	 * The start node, though, is not returned unless the startInclusive
	 * flag is true. If the startInclusive flag is true, the start node
	 * is returned, even if it isn't a child of parent. Similarly, the
	 * end node is returned only if the endInclusive flag is true.
	 * The order of the returned nodes is document order (i.e. you must return
	 * the results in proper sequential order instead of
	 * by levels as getChildren (recursive) does). If an end node is specified,
	 * you should return it before returning any nodes within the end node's
	 * descendants. If an end node is not specified, the regional node
	 * should return the region node's children and descendants in a
	 * continous range of document order, even if that range is not
	 * contained within the relevant children of the parent.
	 * <p>
	 * startNode and endNode are guaranteed to be actual children
	 * of parent.<p>
	 * Return an exception if there is a problem with the nodes.
	 */
	public void addRegionNode (
		Object parent,
		Object startNode,
		boolean startInclusive,
		Object endNode,
		boolean endInclusive,
		ResultSet results
		)
		throws WMDocumentException;

	/**
	 * Return the attribute's name. The full name, including namespace
	 * is returned for namespace sensitive systems.
	 */
	public String getAttributeName (Object attribute);

	/**
	 * Return the attribute's namespace prefix. Null is returned for
	 * namespace-unaware systems. An empty string is returned for namespace-
	 * aware systems with no namespace prefix.
	 */
	public String getAttributeNamePrefix (Object attribute);

	/**
	 * Return the attribute's base name, by which is meant the part of the name
	 * without the namespace prefix.
	 */
	public String getAttributeNameBase (Object attribute);

	/**
	 * Return the attribute's namespace URI.
	 * Null is returned for namespace-unaware systems. An empty string is
	 * returned for namespace-aware systems with no namespace URI.
	 */
	public String getAttributeNamespaceUri (Object attribute);

	/**
	 * Return the raw text of the attribute node.
	 */
	public String getAttributeRawText (Object attribute);

	/**
	 * Return the text of an attribute. The text of an attribute can be derived
	 * from its child text nodes.
	 */
	public String getAttributeText (Object attribute);

	/**
	 * Return the value of the attribute node.
	 */
	public Object getAttributeValue (Object attribute);

	/**
	 * Return the node's name. The full name, including namespace
	 * is returned for namespace sensitive systems.
	 */
	public String getNodeName (Object node);
	
	/**
	 * Return the node's namespace prefix. Null is returned for
	 * namespace-unaware systems. An empty string is returned for namespace-
	 * aware systems with no namespace prefix.
	 */
	public String getNodeNamePrefix (Object node);

	/**
	 * Return the node's base name, by which is meant the part of the name
	 * without the namespace prefix.
	 */
	public String getNodeNameBase (Object node);

	/**
	 * Return the node's namespace URI.
	 * Null is returned for namespace-unaware systems. An empty string is
	 * returned for namespace-aware systems with no namespace URI.
	 */
	public String getNodeNamespaceUri (Object node);
	
	/**
	 * Return the raw text of node. This is defined as the concatenated text of
	 * all descendant text nodes, without any additional formatting.
	 */
	public String getNodeRawText (Object node)
		throws WMDocumentException;
	
	/**
	 * Return the node's source character string, in whatever character encoding
	 * the model uses.  If your model is, for example, derived from an XML
	 * source, you might return a snippet of the original source here.
	 */
	
	public String getNodeSource(Object node)
		throws WMDocumentException;
		
	/**
	 * Return the text of the node.  If your model is, for example, derived
	 * from an XML source, return a proper XML snippet here
	 */
	public String getNodeText(Object node)
		throws WMDocumentException;
		
	/**
	 * Return the text comment of node.
	 */
	public String getCommentText(Object node)
		throws WMDocumentException;

	/**
	 * Return the node type as an Integer object.
	 */
	public Integer getNodeTypeInteger (Object node);

	/**
	 * Return the node type as a string, one of the TYPE_STR_ constants.
	 */
	public String getNodeTypeString (Object node);

	/**
	 * Return the value of the node. Attribute nodes and element
	 * nodes should return their values. Other nodes should return
	 * the correct Java object values for their node types.
	 */
	public Object getNodeValue (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any child attributes
	 */
	public boolean hasAttributes (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any child attributes that satisfy the input criteria.
	 */
	public boolean hasAttributes (Object node, int nameType, Name name, int namespaceType, Name namespace)
		throws WMDocumentException;

	/**
	 * Return true if node has any comment children
	 */
	public boolean hasCommentChildren (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any pi children
	 */
	public boolean hasPIChildren (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any children
	 */
	public boolean hasChildren (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any element children
	 */
	public boolean hasElementChildren (Object node)
		throws WMDocumentException;

	/**
	 * Return true if node has any element children that satisfy the input criteria.
	 */
	public boolean hasElementChildren (Object node, int nameType, Name name, int namespaceType, Name namespace)
		throws WMDocumentException;

	/**
	 * Return true if node has any text children
	 */
	public boolean hasTextChildren (Object node)
		throws WMDocumentException;

	/**
	 * Return a flag indicating whether the specified parent node contains the
	 * specified start node and end node. The boolean planes indicate whether
	 * the nodes should be included inclusively or not.
	 */
	public boolean containsRegion (
		Object parent,
		Object startNode,
		boolean startInclusive,
		Object endNode,
		boolean endInclusive
		)
		throws WMDocumentException;

	/**
	 * Return a flag which indicates whether the specified node contains
	 * children that represent HTML content.
	 */
	public boolean isHtml (Object node)
		throws WMDocumentException;

	/**
	 * Retrieve a specific element in a NodeModel through an element id.
	 */
	public CachedNodeImpl getNodeById (CachedQueryContext context, String id)
		throws WattEvaluationException, WMDocumentException;
}
