package com.wm.util.dom;

import java.util.StringTokenizer;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Compares two Dom nodes.
 *
 */
public class DomComparator
{

	/**
	 * Completion and error status codes.
	 *
	 */
	public enum Failure
	{
		UNDEFINED, // did not complete
		NONE, // no failure detected

		// XML Failures
		LOCAL_NAME_MISMATCH, // local names mismatch
		NAMESPACE_MISMATCH, // namespace mismatch
		NODE1_MISSING_CHILD, // node1 is missing a child node
		NODE2_MISSING_CHILD, // node2 is missing a child node
		NODE1_MISSING_ATTRIBUTE, // node1 is missing an attribute
		NODE2_MISSING_ATTRIBUTE, // node2 is missing an attribute
		ATTRIBUTE_VALUE_MISMATCH, // attribute has different values
		NODE_VALUE_MISMATCH, // node value of leaf nodes mismatch
		TYPE_MISMATCH, // mismatched node types
		PREFIX_MISMATCH, // mismatched prefix
		ATTRIBUTE_PREFIX_MISMATCH // mismatched attribute prefix
	}

	// xml nodes being compared
	private Node _node1, _node2;
	/**
	 * Per-level child indices of the current comparison path. Fixed at 100 entries, so trees
	 * deeper than 100 levels overflow the arrays.
	 */
	private int[] _path1, _path2;
	private int _depth;

	// reason for a failure to compare
	private Failure reason;

	// attribute that caused a failure to compare
	private String attribute;
	//
	// control flags
	//
	/** include comments? */
	private boolean inccom = false;
	/** exclude attributes? */
	private boolean excat = false;
	/** include pi's? */
	private boolean incpi = false;
	/** exclude text? */
	private boolean exctext = false;
	/** include ns declarations? */
	private boolean incnsd = false;
	/** include wss as potential text? */
	private boolean incws = false;
	/** include document dtd? */
	private boolean incdt = false;
	/** include prefixes? */
	private boolean incpx = false;

	/**
	 * Constructor.
	 *
	 * @param	node1	first DOM node in the comparison
	 * @param	node2	second DOM node in the comparison
	 *
	 */
	public DomComparator(Node node1, Node node2)
	{
		_node1 = node1;
		_node2 = node2;
	}

	/**
	 * Perform the comparison.
	 *
	 * @return	true if the nodes are equal
	 */
	public boolean compare()
	{
		// Paths, depth and failure state are reset here, so one comparator can be run again after
		// its flags change.
		_path1 = new int[100];
		_path2 = new int[100];
		_depth = -1;
		attribute = null;
		reason = Failure.NONE;
		return nodeComp(_node1, _node2);
	}

	/**
	 * Sets whether to include comments in the comparison.
	 *
	 * @param	inccom	include comments?
	 *
	 */
	public void setIncludeComments(boolean inccom)
	{
		this.inccom = inccom;
	}

	/**
	 * Returns whether comments are included in the comparison.
	 *
	 * @return	true if comments are included in the comparison
	 */
	public boolean isIncludeComments()
	{
		return inccom;
	}

	/**
	 * Sets whether to exclude attributes from the comparison.
	 *
	 * @param	excat	exclude attributes?
	 *
	 */
	public void setExcludeAttributes(boolean excat)
	{
		this.excat = excat;
	}

	/**
	 * Returns whether attributes are excluded from the comparison.
	 *
	 * @return	true if attributes are excluded from the comparison
	 */
	public boolean isExcludeAttributes()
	{
		return excat;
	}

	/**
	 * Sets whether to exclude text from the comparison.
	 *
	 * @param	exctext	exclude text?
	 *
	 */
	public void setExcludeText(boolean exctext)
	{
		this.exctext = exctext;
	}

	/**
	 * Returns whether text is excluded from the comparison.
	 *
	 * @return	true if text is excluded from the comparison
	 */
	public boolean isExcludeText()
	{
		return exctext;
	}

	/**
	 * Sets whether to include processing instructions in the comparison.
	 *
	 * @param	incpi	include processing instructions?
	 *
	 */
	public void setIncludePIs(boolean incpi)
	{
		this.incpi = incpi;
	}

	/**
	 * Returns whether processing instructions are included in the comparison.
	 *
	 * @return	true if processing instructions are included in the comparison
	 */
	public boolean isIncludePIs()
	{
		return incpi;
	}

	/**
	 * Sets whether to include namespace declarations in the comparison.
	 * Note that this can be set to false, while the include attribute flag
	 * is set to true. This will include the non-namespace like attributes
	 * in the comparison.
	 *
	 * @param	incnsd	include namespace declarations?
	 *
	 */
	public void setIncludeNSDs(boolean incnsd)
	{
		this.incnsd = incnsd;
	}

	/**
	 * Returns whether namespace declarations are included in the comparison.
	 *
	 * @return	true if namespace declarations are included in the comparison
	 */
	public boolean isIncludeNSDs()
	{
		return incnsd;
	}

	/**
	 * Sets whether to include whitespace strings into text nodes.
	 *
	 * @param	incws	include wss as potential text?
	 *
	 */
	public void setIncludeWS(boolean incws)
	{
		this.incws = incws;
	}

	/**
	 * Returns whether whitespace strings are included as potential text nodes.
	 *
	 * @return	true if whitespace strings are included as potential text nodes.
	 */
	public boolean isIncludeWS()
	{
		return incws;
	}

	/**
	 * Sets whether to include the dtd in the comparison.
	 *
	 * @param	incdt	include dtd?
	 *
	 */
	public void setIncludeDTD(boolean incdt)
	{
		this.incdt = incdt;
	}

	/**
	 * Returns whether the dtd is included in the comparison.
	 *
	 * @return	true if the dtd is included in the comparison
	 */
	public boolean isIncludeDTD()
	{
		return incdt;
	}

	/**
	 * Sets whether to include prefixes in the comparison.
	 *
	 * @param	incpx	include prefixes?
	 *
	 */
	public void setIncludePrefixes(boolean incpx)
	{
		this.incpx = incpx;
	}

	/**
	 * Returns whether the prefixes are included in the comparison.
	 *
	 * @return	true if the prefixes are included in the comparison
	 */
	public boolean isIncludePrefixes()
	{
		return incpx;
	}

	/**
	 * Returns the first node used in the comparison.
	 *
	 * @return	The first node used in the comparison.
	 *
	 */
	public Node getNode1()
	{
		return _node1;
	}

	/**
	 * Returns the second node used in the comparison.
	 *
	 * @return	The second node used in the comparison.
	 *
	 */
	public Node getNode2()
	{
		return _node2;
	}

	/**
	 * Returns an array describing the path to the node that failed comparison.
	 * When there is a node mismatch, the array contains the indices of
	 * the children, one per level below the root node. If a node is missing,
	 * the array has -1 as the last entry.
	 *
	 * @return	array describing the path to the node that failed comparison
	 */
	public int[] getFailurePath1()
	{
		// _depth stays at the depth where the mismatch happened, because the failing return skips
		// the decrement. After a full match it is back to -1 and null is returned.
		if (_depth < 0)
		{
			return null;
		}
		int[] result = new int[_depth + 1];
		for (int i = 0; i <= _depth; i++)
		{
			result[i] = _path1[i];
		}
		return result;
	}

	/**
	 * Returns an array describing the path to the node that failed comparison.
	 * When there is a node mismatch, the array contains the indices of
	 * the children, one per level below the root node. If a node is missing,
	 * the array has -1 as the last entry.
	 *
	 * @return	array describing the path to the node that failed comparison
	 */
	public int[] getFailurePath2()
	{
		if (_depth < 0)
		{
			return null;
		}
		int[] result = new int[_depth + 1];
		for (int i = 0; i <= _depth; i++)
		{
			result[i] = _path2[i];
		}
		return result;
	}

	/**
	 * Returns a string describing the path to the node that failed comparison.
	 *
	 * @return	A string describing the path to the node that failed comparison.
	 */
	public String getFailurePath1String()
	{
		// get the array of children comprising the path
		int[] path = getFailurePath1();
		String p = _node1.getNodeName();
		// build the string
		// string is of the form: root;(0)name1[value1];(3)name2[value2] ... where the
		// number in the parenthesis is the 0-based index of the child visited
		//
		Node prev = _node1;
		// Calling this before compare() throws NullPointerException. A null path yields just the
		// root name.
		for (int i = 0; path != null && i < path.length; i++)
		{
			int ix = path[i];
			Node nxt = null;

			if (ix >= 0)
			{
				nxt = prev.getChildNodes().item(ix);
				p += (";(" + ix + ")" + nxt.getNodeName()) + "[" + nxt.getNodeValue() + "]";
				prev = nxt;
			}
			else
			{
				p += ";(null)";
			}
		}

		// return the string
		return p;
	}

	/**
	 * Returns a string describing the path to the node that failed comparison.
	 *
	 * @return	A string describing the path to the node that failed comparison.
	 */
	public String getFailurePath2String()
	{
		// get the array of children comprising the path
		int[] path = getFailurePath2();
		String p = _node2.getNodeName();
		// build the string
		// string is of the form: root;(0)name1[value1];(3)name2[value2] ... where the
		// number in the parenthesis is the 0-based index of the child visited
		//
		Node prev = _node2;
		for (int i = 0; path != null && i < path.length; i++)
		{
			int ix = path[i];
			Node nxt = null;

			if (ix >= 0)
			{
				nxt = prev.getChildNodes().item(ix);
				p += (";(" + ix + ")" + nxt.getNodeName()) + "[" + nxt.getNodeValue() + "]";
				prev = nxt;
			}
			else
			{
				p += ";(null)";
			}
		}

		// return the string
		return p;
	}

	/**
	 * Returns the node found missing that resulted in a comparison failure.
	 *
	 * @return	node that is missing from one of the compared nodes
	 */
	public Node getFailureNode1()
	{
		int[] path = getFailurePath1();
		if (path == null)
		{
			return null;
		}

		Node result = _node1;

		// A -1 entry marks the missing child, so the walk stops at the parent that lacks it.
		for (int i = 0; i <= _depth; i++)
		{
			int index = path[i];
			if (index < 0)
			{
				break;
			}

			result = result.getChildNodes().item(index);
		}

		return result;
	}

	/**
	 * Returns the node found missing that resulted in a comparison failure.
	 *
	 * @return	node that is missing from one of the compared nodes
	 */
	public Node getFailureNode2()
	{
		int[] path = getFailurePath2();
		if (path == null)
		{
			return null;
		}

		Node result = _node2;

		for (int i = 0; i <= _depth; i++)
		{
			int index = path[i];
			if (index < 0)
			{
				break;
			}

			result = result.getChildNodes().item(index);
		}

		return result;
	}

	/**
	 * Returns a descriptive message of the failure reason, if any.
	 *
	 * @return	String describing the failure reason
	 */
	public String getFailureString()
	{
		// reason is null until compare() has run, so calling this first throws
		// NullPointerException.
		String result = reason.toString();
		// Do we need to add more info?
		if (reason == Failure.NODE1_MISSING_ATTRIBUTE || reason == Failure.NODE2_MISSING_ATTRIBUTE || reason == Failure.ATTRIBUTE_VALUE_MISMATCH)
		{
			result += " for attribute " + this.attribute;
		}
		return result;
	}

	/**
	 * Returns failure code of the completed test.
	 *
	 * @return	status code of the completed test
	 */
	public Failure getFailure()
	{
		return reason;
	}

	/**
	 * Returns an attribute that resulted in a comparison failure.
	 *
	 * @return	the attribute that resulted in a comparison failure
	 */
	public String getFailingAttribute()
	{
		return attribute;
	}

	/**
	 * Internal helper method that performs the actual comparison of the nodes.
	 *
	 * @param	node1	first node in the comparison
	 * @param	node2	second node in the comparison
	 *
	 * @return	true if the nodes are equal
	 */
	private boolean nodeComp(Node node1, Node node2)
	{
		// check for the correct type
		short t1 = node1.getNodeType();
		short t2 = node2.getNodeType();
		// The type check comes first, so nodes of different kinds never reach the name or value
		// checks.
		if (t1 != t2)
		{
			reason = Failure.TYPE_MISMATCH;
			return false;
		}

		else if (t1 == Node.ELEMENT_NODE || t1 == Node.DOCUMENT_NODE)
		{
			// Document nodes skip the namespace and local-name checks and go straight to prefixes,
			// attributes and children.
			if (t1 == Node.ELEMENT_NODE)
			{
				// for elements we want them to look similar in all their parts
				// uri->ln->prefix->attributes
				String ns1 = node1.getNamespaceURI();
				String ns2 = node2.getNamespaceURI();
				if (ns1 != null)
				{
					if (!ns1.equals(ns2))
					{
						reason = Failure.NAMESPACE_MISMATCH;
						return false;
					}
				}
				else if (ns2 != null)
				{
					reason = Failure.NAMESPACE_MISMATCH;
					return false;
				}

				String ln1 = node1.getLocalName();
				String ln2 = node2.getLocalName();
				if (ln1 != null)
				{
					if (!ln1.equals(ln2))
					{
						reason = Failure.LOCAL_NAME_MISMATCH;
						return false;
					}
				}
				else if (ln2 != null)
				{
					reason = Failure.LOCAL_NAME_MISMATCH;
					return false;
				}
			}

			//
			// check the prefix if we are including prefixes in the comparison
			// If the prefix is null, we need to check the other for null also.
			//
			if (incpx)
			{
				String px1 = node1.getPrefix();
				String px2 = node2.getPrefix();
				if (px1 != null)
				{
					if (!px1.equals(px2))
					{
						reason = Failure.PREFIX_MISMATCH;
						return false;
					}
				}
				else if (px2 != null)
				{
					reason = Failure.PREFIX_MISMATCH;
					return false;
				}
			}

			// make sure attributes match, either way, unless we're
			// excluding attributes and not including namespace declarations.
			if (!(excat && !incnsd) && t1 == Node.ELEMENT_NODE)
			{
				// non-null attribute maps will exist for elements
				NamedNodeMap map1 = node1.getAttributes();
				NamedNodeMap map2 = node2.getAttributes();
				if (!compAttrs(map1, node2))
				{
					// make sure we have a failure message
					if (reason == Failure.UNDEFINED)
					{
						reason = Failure.NODE2_MISSING_ATTRIBUTE;
					}
					return false;
				}
				if (!compAttrs(map2, node1))
				{
					if (reason == Failure.UNDEFINED)
					{
						reason = Failure.NODE1_MISSING_ATTRIBUTE;
					}
					return false;
				}
			}

			//
			// DTDs
			//
			// if this is the document node we need to compare the internal
			// DTDs if we've been told to do so.
			if (incdt)
			{
				if (t1 == Node.DOCUMENT_NODE)
				{
					Document d1 = (Document) node1;
					Document d2 = (Document) node2;
					DocumentType dt1 = d1.getDoctype();
					DocumentType dt2 = d2.getDoctype();
					//
					// now that we've got the DTD, check for the internal
					// subset. If that is there, then we check for equality.
					if (dt1 != null)
					{
						if (dt2 == null)
						{
							return false;
						}
						String in1 = dt1.getInternalSubset();
						String in2 = dt2.getInternalSubset();
						if (in1 != null)
						{
							if (!in1.equals(in2))
							{
								return false;
							}
						}
						else if (in2 != null)
						{
							return false;
						}
					}
					else if (dt2 != null)
					{
						return false;
					}
				}
			}

			// now that we've tested attributes, we need to test children. the
			// nextNode method will return the next valid child node
			//
			// We want to iterate through a maximum of all child nodes, and we do
			// so by keeping track of the maximum number.
			//
			NodeList list1 = node1.getChildNodes();
			int len1 = list1.getLength();
			//
			NodeList list2 = node2.getChildNodes();
			int len2 = list2.getLength();
			//
			int len = (len2 > len1) ? len2 : len1;
			//
			// start the iteration
			int ix1 = 0;
			int ix2 = 0;
			// Each level writes its chosen child indices at _depth. A -1 left there marks the side
			// that ran out of children.
			_depth++;
			for (int i = 0; i < len; i++)
			{
				//
				Node n1 = null;
				_path1[_depth] = -1;
				int if1 = nextNode(list1, ix1);
				if (if1 >= 0)
				{
					n1 = list1.item(if1);
					ix1 = if1 + 1;
					_path1[_depth] = if1;
				}

				//
				Node n2 = null;
				_path2[_depth] = -1;
				int if2 = nextNode(list2, ix2);
				if (if2 >= 0)
				{
					n2 = list2.item(if2);
					ix2 = if2 + 1;
					_path2[_depth] = if2;
				}

				//
				// if both are null, then we're done and matched
				if (n1 == null & n2 == null)
				{
					_depth--;
					return true;
				}

				if (n1 == null)
				{
					reason = Failure.NODE1_MISSING_CHILD;
					return false;
				}
				if (n2 == null)
				{
					reason = Failure.NODE2_MISSING_CHILD;
					return false;
				}
				// check for equality
				if (!nodeComp(n1, n2))
				{
					return false;
				}
			}
			// return equality
			_depth--;
			return true;
		}
		else if (t1 == Node.PROCESSING_INSTRUCTION_NODE || t1 == Node.COMMENT_NODE || t1 == Node.CDATA_SECTION_NODE || t1 == Node.TEXT_NODE)
		{
			// only need to check node value here. note these shouldn't have
			// children, but it doesn't hurt
			String v1, v2;
			v1 = node1.getNodeValue();
			v2 = node2.getNodeValue();
			// A null node value on node1 throws NullPointerException.
			boolean result = v1.equals(v2);
			if (!result)
			{
				reason = Failure.NODE_VALUE_MISMATCH;
			}
			return result;
		}
		else
		{
			// Other node types, such as entity references and document types, count as equal and
			// are only logged.
			System.out.println("skipping node type: " + t1 + node1.getNodeName());
			return true;
		}
	}

	/**
	 * Searches a node list, starting at the given index, and returns the index
	 * of the next valid node. Valid is defined as one that should be included
	 * in the comparison depending on the comparator's settings.
	 *
	 * @param	list	group of nodes to search
	 * @param	start	offset to start searching from
	 *
	 * @return	index of the next valid node
	 */
	private int nextNode(NodeList list, int start)
	{
		int ix = start;
		int len = list.getLength();
		int foundAt = -1;
		while (ix < len)
		{
			Node n1 = list.item(ix);
			short typ1 = n1.getNodeType();
			// These are generally elements. In certain combinations
			// it may also be that skipping all is OK. Example,
			// elements only, no attributes. No comments, etc.
			if (typ1 == Node.TEXT_NODE || typ1 == Node.CDATA_SECTION_NODE)
			{
				// skip if we're not including text
				if (exctext)
				{
					ix++;
					continue;
				}

				// skip if we're not including purely whitespace strings
				if (!incws)
				{
					// skip if we have a whitespace string
					StringTokenizer st = new StringTokenizer(n1.getNodeValue());
					if (!st.hasMoreElements())
					{
						ix++;
						continue;
					}
				}
				foundAt = ix;
				break;
			}
			else if (typ1 == Node.COMMENT_NODE)
			{
				// skip if we're not including comments
				if (!inccom)
				{
					ix++;
					continue;
				}
				foundAt = ix;
				break;
			}
			else if (typ1 == Node.PROCESSING_INSTRUCTION_NODE)
			{
				// skip if we're not including pi's
				if (!incpi)
				{
					ix++;
					continue;
				}
				foundAt = ix;
				break;
			}
			else if (typ1 == Node.ELEMENT_NODE)
			{
				foundAt = ix;
				break;
			}
			else
			{
				ix++;
				continue;
			}
		}

		return foundAt;
	}

	/**
	 * Compares two attribute maps, checking for the existence of each attribute
	 * from the first map in the second map. Note that the second map is
	 * specified by its node. Attributes can have many special rules.
	 *
	 * @param	map1	first attribute map
	 * @param	node2	second node that has the other attribute map
	 *
	 * @return	true if attributes match
	 */
	private boolean compAttrs(NamedNodeMap map1, Node node2)
	{
		for (int ia = 0; ia < map1.getLength(); ia++)
		{
			// Reset on each attribute. A false return that sets no reason leaves UNDEFINED so the
			// caller can fill in which side is missing.
			reason = Failure.UNDEFINED;
			Attr a1 = (Attr) map1.item(ia);
			Attr a2 = null;
			//
			String nsuri = a1.getNamespaceURI();
			String name = (a1.getLocalName() != null) ? a1.getLocalName() : a1.getName();
			String prefix = a1.getPrefix();
			// Decide if we should include this attribute
			// A namespace declaration if there is a prefix of xmlns or
			// prefix=="null" and the name is xmlns.
			boolean declare = ("xmlns".equals(prefix)) ? true : (prefix == null) ? ((name.equals("xmlns")) ? true : false) : false;

			//
			// skip this attribute
			if (declare ? !incnsd : excat)
				continue;

			//
			String av1 = a1.getValue();
			String av2 = null;
			if (nsuri != null)
			{
				// Namespaced attributes are looked up by URI and local name, so differing prefixes
				// still match unless incpx is set.
				a2 = ((Element) node2).getAttributeNodeNS(nsuri, name);
				if (a2 == null)
				{
					attribute = a1.getNodeName();
					return false;
				}
				av2 = a2.getValue();
				//
				// if we're including prefixes, then make sure
				// they match up. null prefixes may exist if someone defines
				// attributes with a default namespace.
				if (incpx)
				{
					String px2 = a2.getPrefix();
					if (prefix != null)
					{
						if (!prefix.equals(px2))
						{
							attribute = a1.getNodeName();
							reason = Failure.ATTRIBUTE_PREFIX_MISMATCH;
							return false;
						}
					}
					else if (px2 != null)
					{
						attribute = a1.getNodeName();
						return false;
					}
				}
			}
			else
			{
				// un-prefix
				a2 = ((Element) node2).getAttributeNode(name);
				if (a2 == null)
				{
					attribute = a1.getNodeName();
					return false;
				}
				av2 = a2.getValue();
			}
			if (!av1.equals(av2))
			{
				attribute = a1.getNodeName();
				reason = Failure.ATTRIBUTE_VALUE_MISMATCH;
				return false;
			}
		}
		reason = Failure.NONE;
		return true;
	}
}
