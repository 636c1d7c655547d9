package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

import java.util.Enumeration;

/**
	Builds an XQL query string that locates a node in a document.
*/
public class GenerateXQLQueryString {

	/*package*/ String query;

	/**
		Given a Node document, return the xql query string for a specified node in the document.
		@param doc the document as a Node
		@param nodeId the node id
		@param attribute if non-null, get an attribute query instead
		@param textQuery if true, calculate the text query as opposed to just returning the element
		@param nsDecls the namespace declarations in the document
		@exception WMDocumentException If an error occurs
	*/
	public GenerateXQLQueryString(Object doc, int nodeId, String attribute, boolean textQuery, Values nsDecls)
		throws WMDocumentException {
		// Only a Node document is accepted on this path; any other type is rejected inside setup.
		setupXQLQueryString(doc,nodeId,attribute,textQuery,nsDecls);		
	}

	/**
		Given an IData document, find the xql query string for a specified node in the document.
		@param doc the document as an IData
		@param node the node to find
		@param textQuery if true, calculate the text query as opposed to just returning the element
		@exception WMDocumentException If an error occurs
	*/

	private void setupXQLQueryString(IData doc, Object node, boolean textQuery)
		throws WMDocumentException {
		
		if (doc == null) {
			// The exception is created but not thrown, so a null doc does not stop processing
			// here.
			new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.NODE_PARA_NULL, "");
		}

		if (node == null) {
			new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.NODE_PARA_NULL, "");
		}

		// The path is collected from the node up to the root, and the query is then built by
		// reading that list from the end.
		IData ancestors = getIDataPath(doc,node);
		
		query = buildQueryFromList(ancestors);

		if (textQuery) {
			// The text step is appended to whatever path was built, even an empty one.
			query = query + "/text()";
		}
	}

	/**
		Given an IData document, return the xql query string for a specified node in the document.
		@param doc the document as an IData
		@param node the node to find
		@param attribute expected to be null
		@param textQuery if true, calculate the text query as opposed to just returning the element
		@param nsDecls expected to be null
		@exception WMDocumentException If an error occurs
	*/
	public GenerateXQLQueryString(Object doc, Object node, String attribute, 
		boolean textQuery, Values nsDecls)
		throws WMDocumentException {
		if (attribute != null) {
			new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.NODE_PARA_NULL, "");
		}
		if (nsDecls != null) {
			new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.NODE_PARA_NULL, "");
		}
		// Unlike the checks above, this one is thrown: only an IData document is accepted on this
		// path.
		if (!(doc instanceof IData)) {
			throw new WMDocumentException(XqlExceptionBundle.class,
										  XqlExceptionBundle.XQ_NODE_TREE, "", node.toString());
		}
		setupXQLQueryString ((IData)doc,node,textQuery);
	}

	/**
		Given a document, return the xpath XQL query string for a specified node in that document.
		@param doc the document
		@param nodeId	The node id
		@param attribute	The attribute name, or null   
		@param textQuery true if the query selects text (as opposed to an element or attribute)
		@param nsDecls The namespace declarations in the document, if any
		@exception WMDocumentException If an error occurs
	*/
	private void setupXQLQueryString(Object doc, int nodeId, String attribute, boolean textQuery,
										 Values nsDecls) throws WMDocumentException {

		Node node = null;
		if (doc == null)
			new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.NODE_PARA_NULL, "");
		
		List path = new List();
		
		if (doc instanceof Node) {
			node = (Node)doc;
		} else {
			Object[] oArray = new Object[1];
			oArray[0] = doc.getClass().getName();
			throw new WMDocumentException(XqlExceptionBundle.class,
				XqlExceptionBundle.OBJ_TYPE_UNSUPPORTED, "", oArray);
		}
		// The query stays null when no node in the tree has the given position.
		if (getNodePath(node, nodeId, path) != null) {
			query = getAbsoluteObjectRef(node, path, attribute, textQuery, nsDecls);
		}
		else
			query = null;
	}

	/**
		Get the query.
		@return the query as a String
	*/

	public String getQuery() {
		return query;
	}

	/**	Find the descendant of a node at the given position and collect
		the path to it.  The quick search is tried first, then a full search.
		@param	node	The node to search from
		@param	nodeId	The position of the object to find
		@param	path	This is an in/out parameter.  On entry, it is assumed to be empty.
		On exit, it contains the found node followed by its ancestors, in reverse
		document order; the last element is the child of the given node
		@return	The found node, or null if none
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		Node result = quicklyGetNodePath( node, nodeId, path );
		if (result == null)
		{
			// The quick search may have added entries before it failed, so the path is cleared
			// before the full search.
			path.reset();
			result = slowlyGetNodePath( node, nodeId, path );
		}
		return result;
	}

	/**	Find the descendant of a node at the given position, descending only
		into the child whose position range can contain it.
		@param	node	The node to search from
		@param	nodeId	The position of the object to find
		@param	path	This is an in/out parameter.  On entry, it is assumed to be empty.
		On exit, it contains the found node followed by its ancestors, in reverse
		document order; the last element is the child of the given node
		@return	The found node, or null if none
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	private static Node quicklyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		if (node == null) return null;
		// A match at the starting node adds nothing to the path, so finding the root itself gives
		// an empty path.
		if (node.getPosition() == nodeId)
			return node;

		Node child = node.getFirstChildWm();
		if (child == null) return null;

		//Now to optimize the tree walking, we can assume the child nodes are always ordered
		//based on their pos number.  we can assume that all of their branches are similarly
		//ordered.  So, we skip down the children until we find the last child to have a
		//smaller pos number.  Then, if it ends up not the one, we'll search all of the kids
		//again.

		Node lookAhead = node.getNextSiblingOfChild(child);

		//because we know that they're ordered by the pos number, we can stop searching
		//when the potential child's pos > nodeId

		while (lookAhead != null && nodeId >= lookAhead.getPosition()) {
			// Example: for child positions 2, 5 and 9 and nodeId 7, the walk stops at the child at
			// 5, since 9 is past 7.
			child = lookAhead;
			lookAhead = node.getNextSiblingOfChild(lookAhead);
		}

		// This recurses through getNodePath, so every level falls back to a full search of its own
		// subtree if the quick descent fails.
		Node theNode = getNodePath(child, nodeId, path);
		if (theNode != null) {
			// The child is added after the deeper levels, which leaves the path ordered from
			// deepest ancestor to shallowest.
			path.addElement(child);
			return theNode;
		}
		return null;
	}


	/**	Find the descendant of a node at the given position by searching
		every child.
		@param	node	The node to search from
		@param	nodeId	The position of the object to find
		@param	path	This is an in/out parameter.  On entry, it is assumed to be empty.
		On exit, it contains the found node followed by its ancestors, in reverse
		document order; the last element is the child of the given node
		@return	The found node, or null if none
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	private static Node slowlyGetNodePath(Node node, int nodeId, List path) throws WMDocumentException
	{
		if (node == null) return null;

		if (node.getPosition() == nodeId)
			return node;

		Node child = node.getFirstChildWm();
		while (child != null)
		{
			Node theNode = slowlyGetNodePath(child, nodeId, path);
			if (theNode != null)
			{
				path.addElement(child);
				return theNode;
			}
			child = node.getNextSiblingOfChild(child);
		}
		return null;
	}

	/**	Get an absolute object XQL reference given a node and the
		ancestor path list.
		@param	doc	The root node of the document
		@param	v	the Ancestral path, as a List
		@param	attr	The attribute name, or null
		@param	textQuery	true means text selected by query is included
		@param	nsDecls	The namespace declarations in the document, or null
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	private String getAbsoluteObjectRef(Node doc, List v, String attr, boolean textQuery, Values nsDecls)
		throws WMDocumentException
	{
		if(v == null)
			return null;
		Node o = null;
		StringBuffer name = new StringBuffer();
		int iSize = v.size();
		// The path is stored deepest-first, so it is read from the end to build the steps from the
		// root down.
		for(int i = iSize; i > 0; i--)
		{
			o = (Node)v.elementAt(i-1);
			// Nodes with no local name, such as text, add no step to the query.
			if(o.getLocalNameWm() != null) {
				String tmpName = makePrefix( o, nsDecls );
				if (tmpName.length() > 0) tmpName = tmpName.concat(":");
				// Example: a second "item" element in namespace prefix "p" adds "p:item[1]/",
				// because indexes count from 0.
				name.append(tmpName + o.getLocalNameWm() + "[" + getIndex(doc, o) + "]/");
			}
		}
		String query;
		// An empty path means the node was the root itself, so the query is just "/".
		if(v.size() == 0)
			query = "/";
		else if(o.isXML())
			query = "/" + name.toString();
		else
			query = "/" + name.toString().toLowerCase();
		if(attr != null)
		{
			if(textQuery)
				query = query + "@" + attr + "/text()";
			else
				query = query + "@" + attr;
		}
		else
		{
			if(textQuery)
			{
				query = query + "text()";
			}
			else
			{
				// This drops the trailing "/" left by the step loop; for a root query of "/" it
				// gives an empty string.
				query = query.substring(0, query.length() - 1);
			}
		}
		return query;
	}

	/**
		Given a node, determine what its prefix is going to be
		if it has one.
		@param	o	The node to find the prefix for
		@param	nsDecls	The namespace declarations in the document, if any
		*/

	private static String makePrefix( Node o, Values nsDecls) {

		Name prefix = null;

		// A declared prefix for the node's URI comes first; when several are declared, which one
		// wins depends on the order of the keys.
		if ( nsDecls != null && o.getNamespaceUri() != null ) {
			String uri = o.getNamespaceUri().toString();
			for (Enumeration e = nsDecls.keys(); e.hasMoreElements() ; ) {
				String newPrefix = (String)e.nextElement();
				String newUri = nsDecls.get(newPrefix).toString();
				if ( newUri.equals( uri ) ){
					return newPrefix;
				}
			}
		}

		prefix = o.getNamespacePrefix();
		return prefix == null ? "" : prefix.toString();
	}

	/**
		Get an absolute XQL reference given a node.
		@param	doc	The root node of the document
		@param	node	The node to get the reference for
		@param	attr	The attribute name, or null
		@param	textQuery	true means text selected by query is included
		@param	nsDecls	The namespace declarations in the document, if any
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	private String getAbsoluteObjectRef(Node doc, Node node,
		String attr, boolean textQuery, Values nsDecls)
		throws WMDocumentException
	{
		List path = new List();
		if (getNodePath(doc, node.getPosition(), path) != null)
			return getAbsoluteObjectRef(doc, path, attr, textQuery, nsDecls);
		else
			return null;
	}

	/**
		Return the ordinal number of a child of the given parent
		node among elements of the same name.
		@param	doc		Root node of the document
		@param	node	The node to get the index of
		@exception WMDocumentException If an error occurs in the underlying data structure
	*/

	private int getIndex(Node doc, Node node) throws WMDocumentException
	{
		int iCtr = 0;

		Node parent = null;
		List path = new List();

		getNodePath(doc, node.getPosition(), path);
		// Entry 0 of the path is the node itself, so entry 1 is its parent; with a shorter path
		// the node is a direct child of doc.
		if ( path.size() > 1 ) parent = (Node) path.elementAt(1);
		else parent = doc;

		if (parent == null)		// no index
			return iCtr;
		Node sibling = parent.getFirstChildWm();
		// Only siblings before the node are counted, so the first element with that name gets
		// index 0.
		while (sibling != node && sibling != null)
		{
			// count preceding elements (type 1) with the same name and namespace
			if (sibling.getNodeType() == Node.ELEMENT_NODE &&
					node.getLocalNameWm().equals(sibling.getLocalNameWm()) &&
						( ( node.getNamespaceUri() == null
							&& sibling.getNamespaceUri() == null )
						|| (node.getNamespaceUri() != null
							&& sibling.getNamespaceUri() != null
							&& node.getNamespaceUri().equals(sibling.getNamespaceUri()) )))
			{
				iCtr++;
			}
			sibling = parent.getNextSiblingOfChild(sibling);
		}

		return iCtr;
	}

	private static IData getIDataPath(IData doc, Object node) {
		/*
		* The path is kept as an IData of key/value pairs: each entry
		* holds the parent's key and the value leading to the node.
		**/
		
		IData ancestors = IDataFactory.create();
		// A null document gives an empty path, and the query built from it is an empty string.
		if (doc == null)
			return ancestors;

		slowlyGetIDataPath(doc, node, ancestors);
		return ancestors;	
	}

	private static Object slowlyGetIDataPath(Object tree, Object nodeId, IData path) {
		//Get an IData path to a node

		if (tree == null) return null;
		
		// Nodes are matched by identity, not by equality, so an equal but separate object is not
		// found.
		if (tree == nodeId)
			return tree;

		if (tree instanceof IData) {

			IData node = (IData)tree;
			IDataCursor child = node.getCursor();
		
			while (child.next()) {
				
				Object value = child.getValue();	
				Object theNode = null;
				// A matching element of a document array is recorded under the array's key, with
				// the whole array as its value.
				if (value instanceof IData[]) {
					IData[] ida = ((IData[]) value);
				
					for( int i = 0;i<ida.length;i++) {
						theNode = slowlyGetIDataPath(ida[i],nodeId,path);
						if (theNode != null) {
							//insert the child key-ed value 
							IDataCursor id = path.getCursor();
							// Entries are appended as the recursion unwinds, so the deepest key
							// comes first and the top-level key comes last.
							id.last();
							id.insertAfter(child.getKey(), value);
							id.destroy();
							// The cursor is released before the early return, since the normal
							// release after the loop is skipped on this path.
							child.destroy();
							return theNode;
						}
					}
				} else {
					theNode = slowlyGetIDataPath(value,nodeId,path);
					if (theNode != null) {
						//insert the child key-ed value 
						IDataCursor id = path.getCursor();
						id.last();
						id.insertAfter(child.getKey(), value);
						id.destroy();
						child.destroy();
						return theNode;
					}
				}
			}
			//didn't find node down this path, so destroy the cursor
			child.destroy();
			 
		}
		return null;
	}

	private static boolean holdsValue(IData data, Object value) {
		if (data == null) return false;
		IDataCursor c = data.getCursor();
		boolean found = false;
		while (!found && c.next()) found = c.getValue() == value;
		c.destroy();
		return found;
	}

	public static String buildQueryFromList(IData ancestors) {
		String query="";
		/*
		* The deepest entries were added first, so read the list
		* from the end back towards the beginning.
		**/
		IDataCursor id = ancestors.getCursor();

		Object parent=null;
		// The outermost level is read first; with no parent yet, its step gets a fixed index of 0.
		if (id.last()) {
			do {
				String childName = id.getKey();
				Object childValue = id.getValue();
				if (parent instanceof IData[]) {
					IData[] dataArray = (IData[])parent;

					// index of the array element that holds the child value
					int j;
					for (j=0;
						 j<dataArray.length && !holdsValue(dataArray[j],
							 childValue); j++) {}
					// A step inside an array selects the element by index, then the child's key
					// is indexed within that element below.
					query = query + "/*[" + j + "]";
					parent = j < dataArray.length ? dataArray[j] : null;
				}
				if (parent instanceof IData) {
					/* search the parent until we find
					 * the current child value
					 */
				
					IDataCursor cursor = ((IData)parent).getCursor(); 
					int k=0;
					while (cursor.next() && cursor.getValue() !=
						   childValue) k++;

					/*
					 * find the index of the same-named
					 * node on this level
					 **/
					int sibling = -1;

					String sName = childName;
					if (cursor.first()) {

						// The count begins at -1 and counts every same-named key up to and
						// including the child, so the first match gets index 0.
						do {
							String tmpKey = cursor.getKey();
							if (sName.equals(tmpKey)) {
								sibling++;
							}
						} while (cursor.getValue() != childValue && cursor.next());
					}						
					query = query + "/" + childName + "[" + sibling + "]";
					cursor.destroy();
				} else {
					query = query + "/" + childName + "[" + "0]";
				}						
				// Each value becomes the parent for the next, deeper entry read.
				parent = childValue;
				
			} while (id.previous());
		}

		id.destroy();

		return query;
	}
}
