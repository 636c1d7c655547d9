package com.wm.lang.widl;

import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xml.token.HtmlType;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.StringMatcher;
import com.wm.util.StringParser;

import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.oro.text.regex.MatchResult;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.PatternMatcherInput;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

/**
 * Separates an object reference into its elements indicated by the "." marks
 * and promotes speed by caching this information introspected from the reference
 */
public class ORNObjectRef implements Cloneable
{
	// Reference Types
	public static final int OBJECT 		= 0;
	public static final int PROPERTY 	= 1;

	// RefElement Types
	public static final int ELEMENTS	= 1;
	public static final int BYATTR		= 2;
	public static final int PARENT		= 3;
	public static final int ROOT		= 4;
	public static final int SEQUENCE	= 5;
	public static final int ORDER		= 6;

	// Placeholder names
	static Name unknownName = Name.create("?");
	static Name any = Name.create("?");
	static Name wildcard = Name.create("?");

	// Range Types
	public static final int TEXT		= 1;
	public static final int NUM			= 2;
	public static final int END			= 4;
	public static final int TEXT_REGEX	= 8;

	// RefByRange Types
	public static final int ELEMENT		= 1;
	public static final int RANGE		= 2;
	public static final int OFFSET		= 4;
	
	/**
	 * 
	 * Cache of previously parsed ObjectRefs
	 */
	static Hashtable refCache = new Hashtable(100);

	// ----- Internal Variables -----

	int type;

	RefElement current	= null;
	List root;
	List row;
	List tokens;
	String reference;
	int lastRow;
	int nullCount;
	int collected;
	int maxRowLen;
	boolean isHTML;


	/**
	 * 
	 * Object Reference
	 * @param ref
	 * @param type the Type of Reference to create
	 * @param isXML Is the reference from an XML object being parsed (vs. HTML)?
	 * @throws WattReferenceException
	 */
	ORNObjectRef (String ref, int type, boolean isXML) throws WattReferenceException
	{
		this.reference = ref;
		this.type = type;
		isHTML = !isXML;
		tokens = new List();
		parse();
	}

	/**
	 * Get a new ObjectRef, look in the cache first
	 * @param ref
	 * @param type
	 * @param isXML
	 * @return new ORNObjectRef
	 * @throws WattReferenceException
	 */
	public static ORNObjectRef create(String ref, int type, boolean isXML)
		throws WattReferenceException
	{
		// The X/H prefix keeps the XML and HTML parses of the same text apart, because element and
		// attribute names are built differently for each (HTML names are upper-cased).
		// The reference type is part of the key as well, so OBJECT and PROPERTY parses stay apart.
		String key = (isXML ? "X" : "H") + type + ref;
		ORNObjectRef oref = (ORNObjectRef)refCache.get(key);
		if (oref == null) {
			oref = new ORNObjectRef(ref, type, isXML);
			refCache.put(key, oref);
		}
		try {
			// A clone is handed out so the per-call traversal fields (root, row, lastRow,
			// nullCount, collected, maxRowLen) live on the copy and not on the cached parse. Being
			// a shallow clone, the tokens list and its RefElements are shared with the cached
			// instance.
			return (ORNObjectRef)oref.clone();
		} catch (Exception x) {
			// this shouldn't happen
			return new ORNObjectRef(ref, type, isXML);
		}
	}

	public Object clone () throws CloneNotSupportedException
	{
		return super.clone();
	}

	public int collect()
	{
		// For a PROPERTY reference the last token names the property to read, not nodes to walk,
		// so node collection stops one token earlier than for an OBJECT reference.
		if (type == OBJECT)
			return size() - 1;
		return size() - 2;
	}

	/**
	 * @return Number of NULL-seperated arrays of nodes in an Object Reference
	 */
	public int dimensions()
	{
		return nullCount;
	}

	/**
	 * @return Number of Elements in an Object Reference
	 */
	public int size()
	{
		return tokens.size();
	}

	private void parse() throws WattReferenceException
	{
		if (type != OBJECT && type != PROPERTY)
			throw new WattReferenceException("Invalid Object Reference Type");
		StringParser sp = new StringParser(reference, ".", "'/", true);
		int count = 0;
		// The count is discarded.
		sp.countTokens();
		while (sp.hasMoreTokens())
			tokens.addElement(new RefElement(sp.nextToken(), count++));
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<<ORNObjectRef: type=" + type);
		// Mirrors collect(): the trailing property token of a PROPERTY reference is left out.
		int len = (type == OBJECT) ? tokens.size() : tokens.size() - 1;
		for (int i = 0; i < len; i++) {
			sb.append(tokens.elementAt(i));
		}
		return sb.toString() + ">>";
	}

	/**
	 * Given a beginning Object or DOM node, collect all
	 * Objects in the RefByType
	 * @param store Initial Node from which to obtain references
	 * @return Array of Nodes, NULL-seperated arrays of related Nodes
	 * @throws WattReferenceException
	 */
	public Node [][] getObjectTable(Node store)
		throws WattReferenceException, WMDocumentException
	{
		// All traversal state is reset here because retrieve() accumulates into these fields
		// across its recursion.
		lastRow = 0;
		nullCount = 0;
		collected = 0;
		maxRowLen = 0;
		root = new List();
		row = null;
		retrieve(store, store, 0);
		// Null, not an empty table, means nothing matched at the collecting token.
		if (collected == 0) return (Node [][])null;
		Node table[][] = new Node[root.size()][maxRowLen];
		Node currow[];
		int rSize = root.size();
		for (int i = 0; i < rSize; i++) {
			currow = new Node[maxRowLen];
			row = (List)root.elementAt(i);
			row.copyInto(currow);
			int rowSize = row.size();
			// Rows are padded with nulls to the widest row, so callers see a rectangular table.
			// For example, rows of 3 and 1 nodes give a 2x3 table with two trailing nulls in the
			// second row.
			for (int j = rowSize; j < maxRowLen; currow[j++] = null);
			table[i] = currow;
		}
		row = null;
		root = null;
		return table;
	}

	// Recursively retrieve the objects through references.
	private void retrieve(Node doc, Node store, int index)
		throws WattReferenceException, WMDocumentException
	{
		// Begin checking references
		RefElement current = (RefElement)tokens.elementAt(index);
		if (current == null) return;

		List temp = new List();
		current.retrieve(doc, store, temp);

		// On hitting last reference, collect results left to right
		if (index == collect()) {
			// Two or more array separators since the last collection mean this branch's output
			// belongs to a row that is already closed, so its nodes are dropped.
			if (nullCount >= 2)			// Already Collected some data.
				return;
			if (row == null) {
				row = new List();
				root.addElement(row);
			}
			// Collecting resets the separator count so the next wildcard branch starts a fresh row
			// only after it closes.
			nullCount = 0;
			collected += temp.size();
			lastRow += temp.size();
			if (lastRow > maxRowLen) maxRowLen = lastRow;
			int tSize = temp.size();
			for (int i = 0; i < tSize; i++) {
				row.addElement(temp.elementAt(i));
			}
		} else {
			// Recursively add Right side references off the left side of current.
			int tSize = temp.size();
			for (int i = 0; i < tSize; i++) {
				Node target = (Node)temp.elementAt(i);
				// Skip NULL nodes
				if (target != null) {
					// Null entries in the intermediate result are not descended into, and their
					// subtrees contribute no rows.
					retrieve(doc, target, index+1);
				}
			}
		}
		// If this reference had more than one object (wildcard), separate references
		if (temp.size() > 1 || current.isArray()) {
			// Closing the row after a multi-result token starts a new row for the next sibling
			// branch. This is what makes the table two-dimensional.
			row = null;
			lastRow = 0;
			nullCount++;
		}
	}

	RefElement getLastElement()
	{
		return (RefElement)tokens.lastElement();
	}

	/**
	 * Property reference type:
	 * <PRE>OBJECT or PROPERTY
	 * @see ORNObjectRef
	 * </PRE>
	 */
	public int getRefType()
	{
		return type;
	}

	/**
	 * @return true if the PROPERTY reference can collect an array of strings.
	 */
	public boolean isPropArray()
	{
		if (type == OBJECT)
			return getLastElement().isArray();
		// For a PROPERTY reference the last token is an array only when its brackets hold more
		// than one range, e.g. [1,3].
		return getLastElement().size() > 1;
	}

	/**
	 * @return The final property being referenced
	 */
	public String getPropType()
	{
		return getLastElement().property;
	}

	/**
	 * Get the values from the given source
	 * @param source String Source (text of XML element node)
	 * @return String[] array of values for final property
	 */
	public String [] getPropArray(String source)
		throws WMDocumentException
	{
		if (source == null) return null;
		List sol = getLastElement().getPropArray(source);
		// An empty result is reported as null, the same as a null source.
		if (sol == null || sol.size() == 0)
			return null;
		String [] ret = new String[sol.size()];
		sol.copyInto(ret);
		return ret;
	}


	// ----- Object References -----

	class RefElement
	{
		int type;
		int sequence;
		int ancestor			= 0;
		boolean byName			= true;
		boolean isArray			= false;
		boolean allowRecurse	= true;
		String property			= null;
		List ranges				= new List();
		List localNames 	= new List();
		List nsPrefixes		= new List();
		RefByAttr attr;


		public RefElement(String text, int sequence)
			throws WattReferenceException
		{
			if (text == null || text.length() == 0)
				throw new WattReferenceException("Object Token is NULL (two periods?)");
			this.sequence = sequence;
			parse(text);
		}

		public int size()
		{
			if (ranges == null)
				return 0;
			return ranges.size();
		}

		public boolean isArray()
		{
			return isArray;
		}

		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("{" + nsPrefixes + ", " + localNames + "," + type + ",");
			if (type != BYATTR) {
				int rSize = ranges.size();
				for (int i = 0; i < rSize; i++) {
					sb.append(ranges.elementAt(i).toString());
				}
			} else {
				sb.append(attr.toString());
			}
			return sb.toString() + "}";
		}

		// Get the node at the offset given
		private Node getPeerByOffset(Node parent, int offset)
			throws WMDocumentException
		{
			// Counts element nodes only (node type 1) among real children, so offset 0 is the
			// first element child. When the children run out, null is returned.
			Node peer = parent.getFirstRealChild();
			int iCtr = -1;
			while (peer != null && iCtr < offset) {
                if (peer.getNodeType() == Node.ELEMENT_NODE)		// element node
                    iCtr++;
                if (iCtr == offset)
					return peer;
                peer = parent.getNextRealSiblingOfChild(peer);
			}
			return peer;
		}

		// Get the node at the offset given
		private Node getSiblingByOffset(Node parent, Node node, int offset)
			throws WMDocumentException
		{
			// Unlike getPeerByOffset, only siblings with the same local name and namespace prefix
			// as node are counted. Names are compared by reference.
			Node sibling = parent.getFirstChildWm();
			int iCtr = -1;
			while (sibling != null) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE) {	// element node
					if (node.getLocalNameWm() == sibling.getLocalNameWm() &&
							node.getNamespacePrefix() == sibling.getNamespacePrefix()) {
						iCtr++;
						if (iCtr == offset)
							return sibling;
					}
				}
				sibling = parent.getNextSiblingOfChild(sibling);
			}
			return null;
		}

		// Get the position of the node inside of the parent node given
		private int getPeerIndex(Node parent, Node node)
			throws WMDocumentException
		{
			int iCtr = 0;
			if (parent == null)						// Root of document itself
				return 0;
			Node sibling = parent.getFirstRealChild();
			// The result is the number of element siblings before node, so the first element child
			// gets 0.
			while (sibling != null && sibling != node) {
                if (sibling.getNodeType() == Node.ELEMENT_NODE)		// element node
                    iCtr++;
                sibling = parent.getNextRealSiblingOfChild(sibling);
			}
			return iCtr;
		}

		// Get the position of the node inside of the parent node given
		private int getIndex(Node parent, Node node)
			throws WMDocumentException
		{
			int iCtr = 0;
			if (parent == null)						// Root of document itself
				return 0;
			Node sibling = parent.getFirstChildWm();
			// Counts only preceding siblings with the same name and prefix as node, matching the
			// numbering used by getSiblingByOffset.
			while (sibling != null && sibling != node) {
				if (sibling.getNodeType() == Node.ELEMENT_NODE) {	// element node
					if (node.getLocalNameWm() == sibling.getLocalNameWm() &&
							node.getNamespacePrefix() == sibling.getNamespacePrefix()) {
						iCtr++;
					}
				}
				sibling = parent.getNextSiblingOfChild(sibling);
			}
			return iCtr;
		}

		// Add objects in this element of a reference
		void retrieve(Node doc, Node store, List row)
			throws WMDocumentException, WattReferenceException
		{
			switch (type) {
				case ELEMENTS:
					Name [] myLocalNames = new Name[localNames.size()];
					Name [] myNSPrefixes = new Name[nsPrefixes.size()];
					localNames.copyInto(myLocalNames);
					nsPrefixes.copyInto(myNSPrefixes);
					int rSize = ranges.size();
					for (int i = 0; i < rSize; i++) {
						RefByRange rbr = (RefByRange)ranges.elementAt(i);
						rbr.retrieve(store, row, myNSPrefixes, myLocalNames);
					}
					break;
				case BYATTR:
					int lSize = localNames.size();
					for (int x = 0; x < lSize; x++) {
						attr.retrieve(store, row, (Name)nsPrefixes.elementAt(x),
								(Name)localNames.elementAt(x));
					}
					break;
				case PARENT:							// collect parent node of curr.node
					// A zero or negative ancestor count yields nothing.
					if (ancestor <= 0) return;
					Node o = store;
					int i = 0;
					// Walks up ancestor levels. For example, ^2 from a grandchild reaches its
					// grandparent. Running off the top of the tree adds nothing rather than a
					// null.
					while (o != null && i++ < ancestor)
						if ((o = o.getParent()) == null)
							return;
					row.addElement(o);
					break;
				case ROOT:								// collect root node of curr.node
					o = doc;
					row.addElement(o);
					break;
				case SEQUENCE:							// collect sibling node of curr.node
					store = store.getReferenceNode();
					Node p = store.getParent();
					if (p == null)						// Root of document itself
						return;
					int offset = getIndex(p, store);
					// ancestor is signed here. "-2" means two same-named siblings back and "+1"
					// means one forward. A position before the first sibling yields nothing.
					offset += ancestor;
					if (offset < 0)
						return;
					Node s = getSiblingByOffset(p, store, offset);
					if (s == null) return;
					row.addElement(s);
					break;
				case ORDER:							// collect peer node of curr.node
					store = store.getReferenceNode();
					p = store.getParent();
					if (p == null)						// Root of document itself
						return;
					offset = getPeerIndex(p, store);
					// "@n" moves n element positions forward among all element siblings, whatever
					// their names.
					offset += ancestor;
					if (offset < 0)
						return;
					s = getPeerByOffset(p, offset);
					if (s == null) return;
					row.addElement(s);
					break;
			}	
		}

		// Add objects in this element of a reference
		public List getPropArray(String source)
			throws WMDocumentException
		{
			List row = new List();
			if (type == ELEMENTS) {
				int rSize = ranges.size();
				for (int i = 0; i < rSize; i++) {
					RefByRange rbr = (RefByRange)ranges.elementAt(i);
					rbr.getPropArray(source, row);
				}
			} else {
				row.addElement(source);
			}
			return row;
		}

		private void parse(String text) throws WattReferenceException
		{
			int len, open, open2;
			int firstChar = text.charAt(0);
			// A leading '~' turns off the descendant search in RefByRange for this token. The rest
			// of the token is parsed normally.
			if (firstChar == '~') {
				allowRecurse = false;
				text = text.substring(1);
				firstChar = text.charAt(0);
			}
			len = text.length();
			open = text.indexOf('[');
			open2 = text.indexOf('(');

			if (firstChar == '^') {									// Locate ancestors
				this.type = PARENT;
				ancestor = 1;
				if (len > 1) {
					try {
						// A non-numeric count after '^' falls back to one level up.
						ancestor = Integer.parseInt(text.substring(1));
					} catch (NumberFormatException nfe) {
						ancestor = 1;
					}
				}
			} else if (firstChar == '-' || firstChar == '+') {		// collect sibling node of curr.node
				type = SEQUENCE;
				try {
					ancestor = (len > 1) ? Integer.parseInt(text.substring(1)) : 1;
				} catch (NumberFormatException nfe) {
					ancestor = 1;
				}
				if (firstChar == '-') {
					// The sign is folded into ancestor so the SEQUENCE lookup simply adds it to
					// the current index.
					ancestor = 0 - ancestor;
				}
			} else if (firstChar == '@') {							// collect peer node of curr.node
				type = ORDER;
				try {
					ancestor = (len > 1) ? Integer.parseInt(text.substring(1)) : 1;
				} catch (NumberFormatException nfe) {
					ancestor = 1;
				}
			} else if (open >= 0 && (open2 < 0 || open2 > open)) {
				// Object and indexed array of same object
				type = ELEMENTS;
				property = text.substring(0, open);
				getObjectTypes(property);
				if (text.charAt(len-1) != ']')
					throw new WattReferenceException("Invalid Object Reference. " +
							"No close bracket in \"" +  text + "\"");
				// Developer supplied list of indexes. If they didn't add any we will
				// get every thing, like []
				String indexStr = text.substring(open+1, len-1);
				// Empty brackets select every match, the same as [0-end].
				if (indexStr.length() == 0)
					indexStr = "0-end";
				StringParser tokens = new StringParser(indexStr, ",", "'/", true);
				// More than one comma-separated range, or any range with an end, makes this token
				// an array, which separates rows in getObjectTable.
				if (tokens.countTokens() > 1)
					isArray = true;
				while (tokens.hasMoreTokens()) {
					RefByRange tempRange = new RefByRange(tokens.nextToken(), allowRecurse);
					ranges.addElement(tempRange);
					// Check for multiple results
					if (tempRange.end != null) isArray = true;
				}
			} else if (open2 >= 0) {
				// Collect by looking at attributes of elements
				open = open2;
				type = BYATTR;
				getObjectTypes(text.substring(0, open));
				if (text.charAt(len-1) != ')')
					throw new WattReferenceException("Invalid Object Reference. " +
							"No close parenthesis in \"" +  text + "\"");
				// Attribute=value pair inside the parentheses
				String indexStr = text.substring(open+1, len-1);
				attr = new RefByAttr(indexStr, isHTML);
			} else {
				// "doc" matched case-insensitively is the document root. Any other bare word
				// becomes an attribute search for name='word' under any element.
				if (text.equalsIgnoreCase("doc")) {
					type = ROOT;					// collect root node of curr.node
				} else {							// Let's just assume it's a property
					type = BYATTR;
					nsPrefixes.addElement(null);
					localNames.addElement(unknownName);
					property = text;
					StringBuffer sb = new StringBuffer();
					sb.append("name='");
					sb.append(text);
					sb.append('\'');
					attr = new RefByAttr(sb.toString(), isHTML);
					byName = false;
				}
			}
		}

		private void getObjectTypes(String typeString)
			throws WattReferenceException
		{
			// '|' separates alternative element names. For example, a|b matches elements named
			// either a or b.
			StringTokenizer st = new StringTokenizer(typeString, "|");
			if (isHTML) {
				while (st.hasMoreTokens()) {
					nsPrefixes.addElement(null);
					// HTML type names are upper-cased and mapped through HtmlType, and they carry
					// no namespace prefix.
					localNames.addElement(HtmlType.equivalent(st.nextToken().toUpperCase()));
				}
			} else {
				while (st.hasMoreTokens()) {
					String name = st.nextToken();
					nsPrefixes.addElement(ParseName.getPrefix(name));
					localNames.addElement(ParseName.getLocalName(name));
				}
			}
		}
		
	} //end class RefElement


	// ----- Ranges -----

	class RefByAttr
	{
		Name attrNSPrefix;
		Name attrLocalName;

		String value;
		boolean isRegex = false;
		
		RefByAttr(String text, boolean isHTML) throws WattReferenceException
		{
			if (text == null)
				throw new WattReferenceException("Null Attribute Element");
			if (text.indexOf('=') < 0)
				throw new WattReferenceException("Attribute Element lacks a value");
			parse(text, isHTML);
		}

		void retrieve(Node store, List row, Name elemNSPrefix, Name elemLocalName)
			throws WMDocumentException, WattReferenceException
		{
			collectByAttrVal(row, store, elemNSPrefix, elemLocalName);
		}

		// Add objects that have a given attribute/value pair.
		private void collectByAttrVal(List row, Node parent, Name elemNSPrefix, Name elemLocalName)
					throws WMDocumentException, WattReferenceException
		{
			if (parent == null) return;
			Node nodeList = parent.getFirstRealChild();

			if (isRegex) {
				try {
					PatternCompiler compiler = new Perl5Compiler();
					PatternMatcher matcher = new Perl5Matcher();
					// The regex is compiled on each call. Any compile or match failure is
					// swallowed, leaving row with whatever was added so far.
					Pattern pattern = compiler.compile(value);
					String attrVal = null;
					while (nodeList != null) {
						// Descendants are searched before the current child is tested. The element
						// name filter is the same as in the plain value branch.
						collectByAttrVal(row, nodeList, elemNSPrefix, elemLocalName);
						attrVal = ORNReference.getAttributeValueByPrefix(nodeList,
								attrNSPrefix, attrLocalName);
						if (attrVal != null && (elemLocalName == any || elemLocalName == null ||
								(nodeList.getLocalNameWm() == elemLocalName &&
									nodeList.getNamespacePrefix() == elemNSPrefix))) {
							String val = attrVal.toString();
							if (val != null && matcher.contains(val, pattern)) {
                                row.addElement(nodeList);
							}
						}
						nodeList = parent.getNextRealSiblingOfChild(nodeList);
					}
				} catch (Exception x) {
				}
			} else {
				String attrVal = null;
				StringMatcher sm = new StringMatcher(value);
				Attribute attribute = null;
				while (nodeList != null) {
					// A null or placeholder element name accepts any element. Otherwise both the
					// local name and the prefix must match by reference.
					if (elemLocalName == any || elemLocalName == null ||
							(nodeList.getLocalNameWm() == elemLocalName &&
								nodeList.getNamespacePrefix() == elemNSPrefix)
					) {
						attrVal = ORNReference.getAttributeValueByPrefix(nodeList,
								attrNSPrefix, attrLocalName);
						if (attrVal != null) {
							if (sm.match(attrVal)) {
								row.addElement(nodeList);
							}
						}
					}
					// The recursion continues into every child, so matches are found at any depth,
					// in document order.
					collectByAttrVal(row, nodeList, elemNSPrefix, elemLocalName);
					nodeList = parent.getNextRealSiblingOfChild(nodeList);
				}
			}
		}


		// (prefix:name=value)
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append('(');
			if (attrNSPrefix != null) {
				sb.append(attrNSPrefix);
				sb.append(':');
			}
			sb.append(attrLocalName);
			sb.append('=');
			sb.append(value);
			sb.append(')');
			return sb.toString();
		}

		// Break apart Attribute=Value pair
		private void parse(String text, boolean isHTML) throws WattReferenceException
		{
			int eIdx = text.indexOf('=');
			if (eIdx > 0) {
				String name = text.substring(0, eIdx);
				if (isHTML) {
					attrLocalName = Name.create(name.toUpperCase());
				} else {
					attrNSPrefix = ParseName.getPrefix(name);
					attrLocalName = ParseName.getLocalName(name);
				}
				// Handle quoted value
				if (text.charAt(eIdx+1) == '\'')
					value = text.substring(eIdx+2,text.length()-1);
				// Handle delimited regular expression
				else if (text.charAt(eIdx+1) == '/') {
					value = text.substring(eIdx+2,text.length()-1);
					isRegex = true;
				} else
					value = text.substring(eIdx+1);
			} else {
				throw new WattReferenceException("attribute missing ='value'");
			}
		}
	}

	/**
	 * Range by position or text matching to indicate a collection
	 * of document elements
	 */
	class RefByRange
	{
		int type;
		int increment = 1;						// Default increment of 1
		RefRange start;
		RefRange end;
		boolean recurse;


		RefByRange(String text, boolean recurse)
			throws WattReferenceException
		{
			if (text == null)
				throw new WattReferenceException("Null Index Element");
			this.recurse = recurse;
			parse(text);
		}

		public String toString()
		{
			return "[" +  start + ", " +
					end + (increment > 1 ? " +" + increment : "") + "]";
		}

		public void getPropArray(String source, List row)
			throws WMDocumentException
		{
			if (source == null) return;
			int i1 = 0, i2 = 0;

			switch (type) {
				case ELEMENT:
					if (start.type == TEXT) {
						row.addElement(start.text(source));
						return;
					} else if (start.type == TEXT_REGEX) {
						row.addElement(start.regex(source));
						return;
					} else {
						i1 = start.index(source);
						// A single numeric index yields one character, e.g. [2] on "abcd" gives
						// "c".
						i2 = i1 + 1;
					}
					break;
				case RANGE:
					i1 = start.index(source);
					// The end is inclusive, so "1-2" on "abcd" gives "bc". An end past the string
					// is clamped to its length.
					i2 = end.index(source) + 1;
					break;
				case OFFSET:	// Can't deal with offset on strings.
					return;
			}
			int len = source.length();
			if (i2 > len) i2 = len;
			// A negative index or a start beyond the string yields nothing, while a start past the
			// end index throws.
			if (i1 < 0 || i2 < 0 || i1 > len) return;
			if (i1 > i2) {
				throw new WMDocumentException("Begin index " + i1 +
						" is larger than end index " + (i2-1));
			}
			row.addElement(new String(source.substring(i1, i2)));
		}


		// Add children to collection given a name/type
		private void gatherChildren(Node parent, List collect,
					Name [] nsPrefixes, Name [] localNames, boolean recurse)
			throws WMDocumentException, WattReferenceException
		{
			if (parent.getFirstRealChild() == null) return;
			Node child = parent.getFirstRealChild();

			while (child != null) {
				// skip non-element children
				if (!child.isTextNode() && !child.isFalseNode()) {
					for (int i = 0; i < localNames.length; i++) {
						Name nsPrefix = nsPrefixes[i];
						Name localName = localNames[i];
						// The wildcard matches any local name or prefix. One child can be added
						// once for each alternative name it matches.
						if ((localName == wildcard || localName == child.getLocalNameWm())
								&& (nsPrefix == wildcard || nsPrefix == child.getNamespacePrefix())) {
							collect.addElement(child);
						}
					}
					if (recurse)
						gatherChildren(child, collect, nsPrefixes, localNames, recurse);
				}
				// The sibling walk continues after the recursion into the child.
				if (child != null)
					child = parent.getNextRealSiblingOfChild(child);
			}
		}


		// Grab all Children of XML `parent' node with given type and return in a vector.
		private List getChildrenByType(Node parent, Name nsPrefix, Name localName)
			throws WMDocumentException, WattReferenceException
		{
			List results = new List();
			if (parent == null) return results;
			Node child = parent.getFirstChildWm();
			if (child == null) return results;
			while (child != null) {
				if (child.getLocalNameWm() == localName
					&& child.getNamespacePrefix() == nsPrefix) {
					results.addElement(child);
				}
				child = parent.getNextSiblingOfChild(child);
			}
			// Null rather than an empty list signals no match, which sends the caller to the
			// broader search.
			if (results.size() > 0) return results;
			return null;
		}

		// Add objects that match specified type.
		void retrieve(Node store, List row, Name [] nsPrefixes, Name [] localNames)
				throws WMDocumentException, WattReferenceException
		{
			List collected = null;
			// The fast path applies to one exact name among direct children. Wildcards and
			// alternatives use gatherChildren.
			if (localNames.length == 1 && localNames[0] != wildcard)
				collected = getChildrenByType(store, nsPrefixes[0], localNames[0]);
			if (collected == null || collected.size() == 0) {
				collected = new List();
				
				gatherChildren(store, collected, nsPrefixes, localNames, false);
				
				// Nothing among the direct children; search nested descendants if allowed
				if (collected.size() == 0 && recurse)
					gatherChildren(store, collected, nsPrefixes, localNames, true);
			}
			if (collected == null || collected.size() == 0) return;
			retrieve(row, collected);
		}

		/**
		 * Synchronized because the RefRange text cursors (nextText) are per-instance state shared
		 * by every clone.
		 */
		synchronized void retrieve(List row, List collected)
			throws WMDocumentException
		{
			int i1, i2;
			// Resetting the cursors makes a text or regex start find every match again from the
			// first node.
			start.init();
			if (end != null)
				end.init();

			switch (type) {
				case ELEMENT:
					if (start.type == TEXT || start.type == TEXT_REGEX) {
						Object o;
						// For a TEXT or TEXT_REGEX start, element() advances nextText on each
						// call, so this loop gathers every matching node. It stops at the first
						// null.
						while ((o = start.element(collected)) != null) {
							row.addElement(o);
						}
					} else {
						row.addElement(start.element(collected));
					}
					break;
				case RANGE:
					i1 = start.index(collected);
					i2 = end.index(collected);
					// Inclusive range. Out-of-range positions add null entries rather than being
					// skipped.
					for (int i = i1; i <= i2; i++)
						row.addElement(start.element(collected,i));
					break;
				case OFFSET:
					i1 = start.index(collected);
					i2 = end.index(collected);
					// For example, "2+3" over 10 nodes adds positions 2, 5 and 8, since the end is
					// fixed at "end".
					for (int i = i1; i <= i2; i += increment) {
						if (i <= i2)				// Increments probably skipped from exceeding range
							row.addElement(start.element(collected,i));
					}
					break;
			}
		}

		// Break apart range (i.e. 1-2+1)
		private void parse(String text) throws WattReferenceException
		{
			int loc, loc2, len;
			// Is an indexed element
			if (text.charAt(0) == '(') {
				loc = text.indexOf(')');
				if (loc < 0)
					throw new WattReferenceException("() element missing close parenthesis");
				// The dash is searched only after the close parenthesis, so a negative offset
				// inside the parentheses is not read as a range.
				loc2 = text.indexOf('-', loc);
				if (loc2 > 0) {
					type = RANGE;
					start = new RefRange(text.substring(0, loc + 1));
					end = new RefRange(text.substring(loc2 + 1));
				} else {
					type = ELEMENT;
					start = new RefRange(text);
				}
			} else if (text.charAt(0) == '/') {			// Regular expression
				type = ELEMENT;
				start = new RefRange(text);
			// Search for '+' indicating an incremental by OFFSET
			} else if ((loc = text.indexOf('+')) >= 0 && text.charAt(0) != '\'') {
				type = OFFSET;
				len = text.length();
				if (loc >= len - 1)
					throw new WattReferenceException("Range increment is NULL");
				start = new RefRange(text.substring(0, loc));
				end = new RefRange("end");
				try {
					increment = Integer.valueOf(text.substring(loc+1)).intValue();
					} catch (Exception x){
						throw new WattReferenceException("Subscript '" +
								text.substring(loc+1) + "' must be an integer");
					}
				if (increment <= 0)
					throw new WattReferenceException("Range increment is less than 1");
			// Search for '-' indicating a range
			} else if ((loc = text.indexOf('-')) >= 0 && text.charAt(0) != '\'') {		// test for negative number
				type = RANGE;
				start = new RefRange(text.substring(0, loc));
				end = new RefRange(text.substring(loc + 1));
			} else {
				type = ELEMENT;
				start = new RefRange(text);
			}
		}
		
	} // end class RefByRange

	/**
	 * Range parameter
	 */
	class RefRange
	{
		int type;
		int offset = 0;
		String value;

		int nextText = 0;

		RefRange(String text) throws WattReferenceException
		{
			if (text == null)
				throw new WattReferenceException("Range Element is NULL");
			parse(text);
		}

		public void init()
		{
			nextText = 0;
		}

		public String toString()
		{
			return value + ((offset != 0) ? "(" + offset + ")" : "");
		}

		int index(String source)
		{
			switch (type) {
				case TEXT:				// Find text within given source
					return source.indexOf(value);
				case NUM:
					try {
						return (Integer.valueOf(value).intValue()) + offset;
					} catch (Exception x){}
					return offset;
				case END:
					// END is the last character index plus any offset. For example, (end-1) on
					// "abcd" gives 2.
					return source.length() - 1 + offset;
			}
			return -1;
		} 

		String text(String source)
		{
			StringMatcher sm = new StringMatcher(value, true);
			// The value is matched as a StringMatcher pattern, and the extracted tokens are
			// returned.
			return sm.getTokens(source);
		}
		
		String regex(String source)
			throws WMDocumentException
		{
			StringBuffer sb = new StringBuffer();
			try {
				PatternCompiler compiler = new Perl5Compiler();
				PatternMatcher matcher = new Perl5Matcher();
				Pattern pattern = compiler.compile(value);
				PatternMatcherInput input = new PatternMatcherInput(source);

				if (matcher.contains(input, pattern)) {
					MatchResult result = matcher.getMatch();
					int groups = result.groups();
					if (groups >= 1 && result.group(1) != null) {
						// groups() includes the whole match, so this appends every capture group
						// from 1 up. Nothing is appended unless group 1 took part in the match.
						for (int i = 1; i < groups; i++)
							sb.append(result.group(i));
					}
				}
			} catch (Exception e) {
				return null;
			}
			return sb.toString();
		}

		int index(List list)
			throws WMDocumentException
		{
			switch (type) {
				case NUM:
					try {
						return (Integer.valueOf(value).intValue()) + offset;
					} catch (Exception x){}
					return offset;
				case TEXT:
					StringMatcher sm = new StringMatcher(value);
					int lSize = list.size();
					for (int i = nextText; i < lSize; i++)
						if (sm.match(element(list, i).getText())) {
							// Moves the cursor past the match, so the next call finds the
							// following matching node. init() resets it.
							nextText = i + 1;
							return i;
						}
					break;
				case TEXT_REGEX:
					try {
						PatternCompiler compiler = new Perl5Compiler();
						PatternMatcher matcher = new Perl5Matcher();
						Pattern pattern = compiler.compile(value);

						int listSize = list.size();
						for (int i = nextText; i < listSize; i++)
							if (matcher.contains(element(list, i).getText(), pattern)) {
								nextText = i + 1;
								return i;
							}
					} catch (Exception e) {
					}
					break;
				case END:
					// END is the last list position plus any offset. For example, "(end-1)" over 5
					// nodes gives 3.
					return (list.size() -1)  + offset;
			}
			return -1;
		}

		Node element(List list)
				throws WMDocumentException
		{
			return(element(list, index(list)));
		}

		Node element(List list, int pos)
		{
			// Out-of-range positions, including the -1 "not found" from index(), give null.
			if (pos > list.size() - 1 || pos < 0) return(null);
			return (Node)list.elementAt(pos);
		}

		// '(' .*? ')' '-' \term  .*?
		private void parse(String text) throws WattReferenceException
		{
			if (text.indexOf('\'') == 0) {
				type = TEXT;
				if (text.charAt(text.length()-1) != '\'')
					throw new WattReferenceException("Text Range Element missing close in (" +
							text + ")");
				value = text.substring(1, text.length() - 1);
			} else if (text.indexOf('/') == 0) {
				type = TEXT_REGEX;
				if (text.charAt(text.length()-1) != '/')
					throw new WattReferenceException("Regex Range Element missing close in (" +
							text + ")");
				value = text.substring(1, text.length() - 1);
			} else if (text.indexOf('(') == 0) {
				int dash = text.indexOf('-');
				if (text.indexOf(')') != text.length()-1 || dash < 0)
					throw new WattReferenceException("Range Offset Invalid");
				// "(x-n)" means x shifted by n. The text before the dash is parsed as its own
				// range.
				RefRange sample = new RefRange(text.substring(1, dash));
				try {
					// The substring starts at the dash, so the offset is negative. For example,
					// "(end-2)" gives END with offset -2.
					offset = Integer.valueOf(text.substring(dash, text.length()-1)).intValue();
					} catch (Exception x){
						throw new WattReferenceException("Value '" +
								text.substring(dash, text.length()-1) + "' must be an integer");
					}
				type = sample.type;
				value = sample.value;
			} else {
				value = text;
				if (text.equalsIgnoreCase("END")) {
					type = END;
				} else {
					try {
						// Parsed only to validate. The number is read again from value by index().
						Integer.valueOf(text).intValue();
						type = NUM;
					} catch (NumberFormatException x){
						throw new WattReferenceException("Invalid range in object reference: " + text);
					}
				}
			}
		}
		
	}	//end class RefRange


}	//end class ORNObjectRef

//---END ORNObjectRef.java
