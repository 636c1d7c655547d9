package com.wm.lang.widl;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.Attribute;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.TreeExpression;
import com.wm.lang.xql.VariableUtils;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

/** 
 * An object that represents an ORN query whose final value
 * can be any attribute or property or inner child text of an element.
 */
public class ORNReference extends TreeExpression {

	/*
	 * Query
	 */
	String expression;

	/*
	 * Cached query parse data
	 */
	ORNObjectRef cachedRef;
	ORNObjectRef cachedTypeRef;

	/*
	 * True if expression contains variables
	 */
	boolean hasVariables;

	/*
	 * Object identities found
	 */
	Object identities;
	
	/*
	 * Best result type
	 */
	String bestResultType;

	/**
	 * Construct a new query
	 * @param expression  The query expression
	 * @exception WattException The expression is invalid.
	 */
	public ORNReference( String expression) throws WattException {
		if ( expression == null)
			throw new WattExpressionException( "Expression is empty");
		// Surrounding whitespace is removed before the emptiness check, so a blank expression is
		// rejected just as null is.
		expression = expression.trim();
		if ( expression.length() == 0)
			throw new WattExpressionException( "Expression is empty");
		hasVariables = VariableUtils.hasVariables( expression);
		this.expression = expression;
	}

	/**
	 * Construct a new query
	 * @param node  Node with the query expression as text
	 * @exception WattException The expression is invalid.
	 */
	public ORNReference( Node node) throws WattException, WMDocumentException {
		this(node.getTextAsData());
	}

	/**
	 * Get the current query expression
	 * @return the expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Construct a new TreeExpression from this with variable substitution.
	 * If this did not have variables, it will return this.
	 * @param variables Variable substitution data
	 * @return the substituted TreeExpression (potentially the same one)
	 * @exception WattException expression problem
	 */
	public TreeExpression getSubstitution( Values variables) throws WattException {
		if ( !hasVariables)
			return this;
		String expansion = VariableUtils.substitute( expression, variables);
		// The comparison is by identity: when substitution returns the same String instance,
		// nothing changed and this instance, with its cache, is reused.
		return expansion==expression ? this : new ORNReference(expansion);
	}

	/** 
	 * @inheritDoc
	 */
	public String toString() {
		return "<ORNReference: "+expression+">";
	}

	/**
	 * Execute a typed query that should return a single string
	 * @param tree  The document node
	 * @return The string
	 * @exception WattException Something goes wrong 
	 */
	public String getString(Object tree) throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.PROPERTY, node.isXML());
		return getProperty(oref, node, expression, node);
	}

	/** 
	 * @inheritDoc
	 */
	public String getStringWithIdentities(Object tree)
		throws WattException, WMDocumentException {
		// Identities are reset before each query, so a failed or empty query does not leave the
		// previous query's positions behind.
		identities = null;
		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		String saveExpression = expression;
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.PROPERTY, isXML);
		String o = getProperty(oref, node, expression, node);
		if (o != null) {
			node = (Node) tree;
			ORNObjectRef nodeRef = getObjectRef(saveExpression, ORNObjectRef.OBJECT, isXML);
			Node result = getObject(nodeRef, node);
			if (result != null) {
				// The identity is the position of the matched node, found with a separate object
				// (type 0) parse of the same expression. It stays null if the property was not
				// found.
				String pos = new String(Integer.toString(result.getPosition()));
				identities = pos;
			}
		}

		return o;
	}

	/** 
	 * @inheritDoc
	 */
	public String[] getStringArray(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		String ref = expression;
		ORNObjectRef oref = getObjectRef(ref, ORNObjectRef.PROPERTY, node.isXML());
		// A single-step reference names a property of the start node itself, so no object lookup
		// is needed.
		if (oref.size() == 1) {
			return getPropertyArray(oref, node, node);
		} else {
			Node[] o = getObjectArray(oref, node);
			if (o == null)
				return null;
			String[] sol;
			if (oref.isPropArray()) {
				// For a property array, only the first matched object is read; the other objects
				// are ignored.
				return getPropertyArray(oref, o[0], node);
			} else {
				sol = new String[o.length];
				String[] temp = null;
				// Each cell keeps only the first value of its property array. A missing object or
				// an empty result becomes null, so the output stays as long as the object row.
				for (int i = 0; i < sol.length; i++) {
					if (o[i] != null) {
						temp = getPropertyArray( oref, o[i], node);
						if (temp != null && temp.length > 0)
							sol[i] = temp[0];
						else
							sol[i] = null;
					} else
						sol[i] = null;
				}
				return sol;
			}
		}
	}

	/** 
	 * @inheritDoc
	 */
	public String[] getStringArrayWithIdentities(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;

		identities = null;
		String ref = expression;
		ORNObjectRef oref = getObjectRef(ref, ORNObjectRef.PROPERTY, node.isXML());
		if (oref.size() == 1) {
			return getPropertyArray(oref, node, node);
		} else {
			Node[] o = getObjectArray(oref, node);
			if (o == null)
				return null;
			String[] sol;
			if (oref.isPropArray()) {
				return getPropertyArray(oref, o[0], node);
			} else {
				sol = new String[o.length];
				String[] temp = null;
				for (int i = 0; i < sol.length; i++) {
					if (o[i] != null) {
						temp = getPropertyArray( oref, o[i], node);
						if (temp != null && temp.length > 0)
							sol[i] = temp[0];
						else
							sol[i] = null;
					} else
						sol[i] = null;
				}

				// Positions line up index for index with sol; a null object leaves a null entry.
				String[] pos = new String[o.length];
				for (int i = 0; i < o.length; i++) {
					if (o[i] != null) {
						pos[i] = new String(Integer.toString(o[i].getPosition()));
					}
				}

				identities = pos;
				return sol;
			}
		}
	}

	/** 
	 * @inheritDoc
	 */
	public String[][] getStringTable(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		String ref = expression;
		ORNObjectRef oref = getObjectRef(ref, ORNObjectRef.PROPERTY, node.isXML());
		Node[][] o;
		if (oref.size() == 1) {
			o = new Node[1][1];
			o[0][0] = node;
		} else {
			o = getObjectTable(oref, node);
		}
		if (o == null)
			return null;
		String[][] sol = null;
		String[] temp = null;
		if (oref.isPropArray()) {
			// A property array gives a table with one row per object in the first row, each
			// holding that object's full property array.
			sol = new String[o[0].length][];
			for (int i = 0; i < o[0].length; i++) {
				sol[i] = getPropertyArray( oref, o[0][i], node);
			}
		} else {
			sol = new String[o.length][o[0].length];
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[0].length; j++) {
					if (o[i][j] != null) {
						temp = getPropertyArray( oref, o[i][j], node);
						if (temp != null && temp.length > 0)
							sol[i][j] = temp[0];
						else
							sol[i][j] = null;
					} else
						sol[i][j] = null;
				}
		}
		return sol;
	}

	/** 
	 * @inheritDoc
	 */
	public String[][] getStringTableWithIdentities(Object tree)
		throws WattException, WMDocumentException {
		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		identities = null;
		String ref = expression;
		ORNObjectRef oref = getObjectRef(ref, ORNObjectRef.PROPERTY, node.isXML());
		Node[][] o;
		if (oref.size() == 1) {
			o = new Node[1][1];
			o[0][0] = node;
		} else {
			o = getObjectTable(oref, node);
		}
		if (o == null)
			return null;
		String[][] sol = null;
		String[] temp = null;
		if (oref.isPropArray()) {
			sol = new String[o[0].length][];
			for (int i = 0; i < o[0].length; i++) {
				sol[i] = getPropertyArray( oref, o[0][i], node);
			}
			// In the property array case, identities form one row, matching the objects in the
			// first row of the table.
			String[][] pos = new String[1][o[0].length];
			for (int i = 0; i < o[0].length; i++) {
				if (o[0][i] != null)
					pos[0][i] = new String(Integer.toString(o[0][i].getPosition()));
			}
			identities = pos;
		} else {
			sol = new String[o.length][o[0].length];
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[0].length; j++) {
					if (o[i][j] != null) {
						temp = getPropertyArray( oref, o[i][j], node);
						if (temp != null && temp.length > 0)
							sol[i][j] = temp[0];
						else
							sol[i][j] = null;
					} else
						sol[i][j] = null;
				}
			String[][] pos = new String[o.length][o[0].length];
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[0].length; j++) {
					if (o[i][j] != null)
						pos[i][j] = Integer.toString(o[i][j].getPosition());
				}
			identities = pos;
		}
		return sol;
	}

	/** 
	 * @inheritDoc
	 */
	public Node getNode(Object tree) throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node n = getObject(oref, node);
		if (n != null) {
			Node tmp = getObject(oref, node);
			// The lookup is run a second time here and its result is used rather than n. For
			// non-XML trees the reference node is returned instead of the matched node.
			return (tmp != null && !isXML) ? tmp.getReferenceNode() : tmp;
		}
		return null;
	}

	/** 
	 * @inheritDoc
	 */
	public Node getNodeWithIdentities(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		identities = null;
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node o = getObject(oref, node);
		if (o != null && !isXML)
			o = o.getReferenceNode();
		if (o != null) {
			String pos = new String(Integer.toString(o.getPosition()));
			identities = pos;
		}
		return o;
	}

	/** 
	 * @inheritDoc
	 */
	public Node[] getNodeArray(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node[] o = getObjectArray(oref, node);
		if (o == null)
			return null;
		Node[] e = new Node[o.length];
		if (isXML) {
			for (int i = 0; i < o.length; i++) {
				e[i] = o[i];
			}
		} else {
			for (int i = 0; i < o.length; i++)
				if (o[i] != null) {
					e[i] = o[i].getReferenceNode();
				}
		}
		return e;
	}

	/** 
	 * @inheritDoc
	 */
	public Node[] getNodeArrayWithIdentities(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		identities = null;
		boolean isXML = node.isXML();
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node[] o = getObjectArray(oref, node);
		if (o == null)
			return null;
		Node[] e = new Node[o.length];
		if (isXML) {
			for (int i = 0; i < o.length; i++) {
				e[i] = o[i];
			}
		} else {
			for (int i = 0; i < o.length; i++)
				if (o[i] != null) {
					e[i] = o[i].getReferenceNode();
				}
		}
		String[] pos = new String[o.length];
		for (int i = 0; i < o.length; i++) {
			if (o[i] != null) {
				pos[i] = new String(Integer.toString(o[i].getPosition()));
			}
		}
		identities = pos;
		return e;
	}

	/** 
	 * @inheritDoc
	 */
	public Node[][] getNodeTable(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node[][] o = getObjectTable(oref, node);
		if (o == null)
			return (Node[][]) null;
		Node[][] e = new Node[o.length][o[0].length];
		if (isXML) {
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[i].length; j++) {
					e[i][j] = o[i][j];
				}
		} else {
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[i].length; j++) {
					if (o[i][j] != null) {
						e[i][j] = o[i][j].getReferenceNode();
					}
				}
		}

		return e;
	}

	/** 
	 * @inheritDoc
	 */
	public Node[][] getNodeTableWithIdentities(Object tree)
		throws WattException, WMDocumentException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		boolean isXML = node.isXML();
		identities = null;
		ORNObjectRef oref = getObjectRef(expression, ORNObjectRef.OBJECT, isXML);
		Node[][] o = getObjectTable(oref, node);
		if (o == null)
			return (Node[][]) null;
		Node[][] e = new Node[o.length][o[0].length];
		if (isXML) {
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[i].length; j++) {
					e[i][j] = o[i][j];
				}
		} else {
			for (int i = 0; i < o.length; i++)
				for (int j = 0; j < o[i].length; j++) {
					if (o[i][j] != null) {
						e[i][j] = o[i][j].getReferenceNode();
					}
				}
		}

		String[][] pos = new String[o.length][o[0].length];
		for (int i = 0; i < o.length; i++)
			for (int j = 0; j < o[i].length; j++) {
				if (o[i][j] != null) {
					pos[i][j] = new String(Integer.toString(o[i][j].getPosition()));
				}
			}
		identities = pos;
		return e;
	}

	/** 
	 * @inheritDoc
	 */
	public Object getIdentities() {
		return identities;
	}

	/** 
	 * @inheritDoc
	 */
	public Object getBestResultsWithIdentities(Object tree) throws WattException {

		if (!(tree instanceof Node))
			throw new WattEvaluationException("Tree type not supported");
		Node node = (Node) tree;
		identities = null;
		boolean isXML = node.isXML();
		if (!isXML)
			node = node.getReferenceNode();
		int resType = ORNObjectRef.OBJECT;
		cachedRef = null;
		// The first try is an object query (type 0). A null table means nothing matched as
		// objects, so the second try is a property query (type 1).
		ORNObjectRef oref = getObjectRef(expression, resType, isXML);
		Object[][] o = getObjectTable(oref, node);
		if (o == null) {
			resType = ORNObjectRef.PROPERTY;
			if (isXML) {
				// The cache was filled by the type 0 parse; clearing it forces a fresh parse with
				// type 1. Without this the clone of the object reference would be reused.
				cachedRef = null;
				oref = getObjectRef(expression, resType, isXML);
				o = getObjectTable(oref, node);
			} else {
				cachedRef = null;
				// For non-XML trees the fallback goes through getStringTableWithIdentities, which
				// takes the original tree rather than the reference node chosen above.
				o = getStringTableWithIdentities(tree);
			}
		}

		if (o == null) {
			bestResultType = null;
			return null;
		}

		// The shape of the probe table picks the result kind: more than one row is a table,
		// exactly one cell is a single value, and one row of several cells is an array. The
		// matching method then runs the query again, so identities and bestResultType describe
		// that final run.
		if (resType == ORNObjectRef.PROPERTY) {
			if (o.length > 1) {
				bestResultType = "String[][]";
				return getStringTableWithIdentities(tree);
			} else if (o.length == 1 && o[0].length == 1) {
				bestResultType = "String";
				return getStringWithIdentities(tree);
			} else if (o[0].length > 1) {
				bestResultType = "String[]";
				return getStringArrayWithIdentities(tree);
			} else {
				throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
			}
		}
		if (o.length > 1) {
			bestResultType = "Object[][]";
			return getNodeTableWithIdentities(tree);
		} else if (o.length == 1 && o[0].length == 1) {
			bestResultType = "Object";
			return getNodeWithIdentities(tree);
		} else if (o[0].length > 1) {
			bestResultType = "Object[]";
			return getNodeArrayWithIdentities(tree);
		} else {
			throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
		}

	}

	/** 
	 * @inheritDoc
	 */
	public String getBestResultType() {
		return bestResultType;
	}

	/**
	 * Attempt to fetch the first object referred to by <code>ref</code>
	 * in <code>node</code>.
	 *
	 * @param ref  Query reference to look elements up.
	 * @param node  XMLElement/XMLAttribute to start searching in.
	 * @return The first object we found matching ref in node.
	 * @exception WattException Something went wrong
	 */
	private Node getObject(ORNObjectRef ref, Node node) throws WattException, WMDocumentException {

		Node[][] e = ref.getObjectTable(node);
		// Only the first cell of the first row is returned; when the table is null the result is
		// null.
		return e == null ? null : e[0][0];
	}

	/**
	 * Attempt to fetch the first array of objects that <code>ref</code>
	 * expresses in <code>node</code>.
	 *
	 * @param ref  Query reference to look elements up.
	 * @param node  XMLElement/XMLAttribute to start searching in.
	 * @return The first object that we found matching ref in node.
	 * @exception WattException Something went wrong
	 */
	private Node[] getObjectArray(ORNObjectRef ref, Node node)
		throws WattException, WMDocumentException {

		Node[][] e = ref.getObjectTable(node);
		return e == null ? null : e[0]; // got table?, then first row.
	}

	/**
	 * Attempt to fetch the first table of objects that <code>ref</code>
	 * expresses in <code>node</code>.
	 *
	 * @param ref  Query reference to look elements up.
	 * @param node  XMLElement/XMLAttribute to start searching in.
	 * @return The first table of objects that we found matching ref in node.
	 * @exception WattException Something went wrong
	 */
	private Node[][] getObjectTable(ORNObjectRef ref, Node node)
		throws WattException, WMDocumentException {
		return ref.getObjectTable(node);
	}

	/**
	 * Attempt to fetch an array of strings representing the resolved
	 * aggregate property reference for this expression.
	 *
	 * @param ref  Property reference to get properties of.
	 * @param node  XMLElement/XMLAttribute that <code>ref</code> refers to.
	 * @param doc  Document containing <code>node</code> (used for
	 *			getIndex and references).
	 * @return The property array described by this expression.
	 * @exception WattException Something went wrong.
	 */
	private String[] getPropertyArray( ORNObjectRef ref, Node node, Node doc) throws WattException, WMDocumentException {
		String type = ref.getPropType();
		if (type == null)
			return null;
		// The property type string is parsed as a query of its own and read as a single property.
		// That value is then split into an array by the outer reference.
		ORNObjectRef typeRef = getObjectTypeRef(type, ORNObjectRef.PROPERTY, node.isXML());
		String src = getProperty( typeRef, node, type, doc);
		if (src == null)
			return null;

		return ref.getPropArray(src);
	}

	/**
	 * Retrieve the index of this child element among the preceding
	 * siblings within its parent that have the same tag type.
	 *
	 * @param doc  XML doc to search in.
	 * @param node  Node to get the index of.
	 * @return Zero-based index of this element within its parent.
	 * @exception WMDocumentException XML organization problem
	 */
	private static int getIndex(Node doc, Node node) throws WMDocumentException {

		int iCtr = 0;
		Node sibling;
		Node parent = null;
		List path = new List();
		getNodePath(doc, node.getPosition(), path);
		// Element 1 is taken as the parent; with one element or none, the document is treated as
		// the parent.
		if (path.size() > 1)
			parent = (Node) path.elementAt(1);
		else
			parent = doc;
		for (sibling = parent.getFirstChildWm();
			sibling != null && sibling != node;
			sibling = parent.getNextSiblingOfChild(sibling)) {
			// Node type 1 is an element. Only returnable elements with the same local name and
			// prefix are counted, so the index matches positional ORN references such as tag[2].
			// Prefixes are compared by identity first, so two null prefixes count as equal.
			if (sibling.getNodeType() == Node.ELEMENT_NODE
				&& sibling.isQueryReturnable()
				&& node.getLocalNameWm() != null
				&& node.getLocalNameWm().equals(sibling.getLocalNameWm())
				&& (node.getNamespacePrefix() == sibling.getNamespacePrefix()
					|| (node.getNamespacePrefix() != null
						&& node.getNamespacePrefix().equals(
							sibling.getNamespacePrefix()))))
				iCtr++;
		}

		return iCtr;
	}

	/**
	 * Compare the prefix and the local name of each attribute of this node
	 * with the specified prefix and local name.
	 * @return the attribute value of the desired node or null if no such
	 * node exists.
	 */
	public static String getAttributeValueByPrefix(Node node, Name prefix, Name localname) {
		for (Attribute attr =
			node.getFirstAttribute();
			attr != null;
			attr = attr.getNext()) {
			if (((attr.getNamespacePrefix() == null && prefix == null)
				|| (attr.getNamespacePrefix() != null
					&& prefix != null
					&& attr.getNamespacePrefix().equals(prefix)))
				&& attr.getLocalNameWm().equals(localname))
				return attr.getValue();
		}
		
		return null;
	}

	/**
	 * Get the value of the specified property of the specified object
	 * describing how to find the object, or null if the property can't be found.
	 * @param oref ORN object reference describing how to find the object
	 * @param node the root node of the object
	 * @param ref the name of the property
	 * @param doc the document containing the node argument
	 * @return the value of the property
	 * @exception WattException problem with A path or other value
	 */
	private String getProperty( ORNObjectRef oref, Node node, String ref, Node doc)
		throws WattException, WMDocumentException {
		// A reference with more than one step first resolves to an object, then reads its
		// property. Of the property array, only the first value is returned.
		if (oref.size() > 1) {
			Node o = getObject(oref, node);
			if (o == null)
				return null;
			String[] res = getPropertyArray(oref, o, doc);
			if (res != null && res.length != 0)
				return res[0];
			else
				return null;
		} else {
			boolean match = false;
			
			// A bracket after the first character marks an indexed property such as "name[1]". The
			// lookup uses the bare name, and the element is picked out of the split value in the
			// match step below.
			int len = ref.indexOf('[');
			if (len > 0) {
				match = true;
				ref = ref.substring(0,len);
			}
			
			Name prefixName = ParseName.getPrefix(ref);
			Name localName = ParseName.getLocalName(ref);
			if (!node.isXML()) {
				// Non-XML attribute names are stored in upper case, so the lookup name is
				// converted to match them.
				localName = Name.create(localName.toString().toUpperCase());
			}
			
			String res = getAttributeValueByPrefix(node, prefixName, localName);
			
			// The built-in property names apply only when no attribute of that name exists, so a
			// real attribute named "text" or "src" takes precedence.
			if (res == null) {
				ref = ref.toUpperCase();
				if (ref.equals("SOURCE") || ref.equals("SRC")) {
					StringBuffer sb = new StringBuffer();
					node.appendOriginalMarkup(sb);
					res = sb.toString();
				} else if (
					ref.equals("TEXT")
						|| ref.equals("VALUE")
						|| ref.equals("TXT")
						|| ref.equals("VAL")) {
					res = node.getText();
				} else if (ref.equals("ETEXT") || ref.equals("ETXT")) {
					res = node.getTextOfChildren();
				} else if (
					ref.equals("REFERENCE") || ref.equals("REF")) {
					res = ORNReference.getAbsoluteObjectRef(doc, node, null, false);
				} else if (ref.equals("INDEX") || ref.equals("IDX")) {
					res = Integer.toString(getIndex(doc, node));
				} else if (
					ref.equals("TAGTYPE") || ref.equals("TTYPE")) {
					if (node.getNamespacePrefix() != null) {
						res = node.getNamespacePrefix().toString();
						if (res.length() > 0)
							res = res.concat(":");
					} else
						res = "";
					res = res + node.getLocalNameWm().toString();
				} else if (ref.equals("TITLE")) {
					// TITLE is answered by a nested query on the first title child's text under
					// this node.
					ORNReference query = new ORNReference("title[0].text");
					res = query.getString(node);
				} else if (ref.equals("URL")) {
					res = node.getDocument().getURL();
				} else if (ref.equals("CSOURCE") || ref.equals("CSRC")) {
					StringBuffer sb = new StringBuffer();
					node.appendGeneratedMarkup(sb);
					res = sb.toString();
				}
			}
			if (match) {
				String[] ra = oref.getPropArray( res);
				if (ra != null && ra.length > 0) {
					res = ra[0];
				}
			}

			return res;
		}
	}

	/**
	 * Get ORNObjectRef for property
	 * @param ref ORN expression
	 * @param type OBJECT or PROPERTY
	 * @param isXML True if the source is XML
	 * @return ORNObjectRef instance for this
	 * @exception WattException problem with a path or other value
	 */
	ORNObjectRef getObjectRef(String ref, int type, boolean isXML) throws WattException {
		// The cache holds only the first parse; later calls get a clone, so the type and isXML
		// passed then are ignored until cachedRef is cleared. Expressions with variables are never
		// cached, since each substitution yields different text.
		ORNObjectRef oref = cachedRef;
		if (oref == null) {
			oref = new ORNObjectRef(ref, type, isXML);
			if (!hasVariables)
				cachedRef = oref;
		} else {
			try {
				// Each caller gets its own clone. If clone throws, the exception is swallowed and
				// the cached instance itself is returned, shared with later calls.
				oref = (ORNObjectRef) oref.clone();
			} catch (Exception e) {
			}
		}
		return oref;
	}

	/**
	 * Get ORNObjectRef for property type
	 * @param ref ORN expression
	 * @param type OBJECT or PROPERTY
	 * @param isXML True if the source is XML
	 * @return ORNObjectRef instance for this
	 * @exception WattException problem with a path or other value
	 */
	ORNObjectRef getObjectTypeRef(String ref, int type, boolean isXML) throws WattException {
		// Same caching rule as getObjectRef, kept in a separate field because the type reference
		// is parsed from the property type string, not from the expression.
		ORNObjectRef oref = cachedTypeRef;
		if (oref == null) {
			oref = new ORNObjectRef(ref, type, isXML);
			if (!hasVariables)
				cachedTypeRef = oref;
		} else {
			try {
				oref = (ORNObjectRef) oref.clone();
			} catch (Exception e) {
			}
		}
		return oref;
	}

	/**
	 * Find a node with the specified position below node and
	 * add it and its ancestors below node to 'path', from
	 * bottom to top.
	 * @return The node found, or null.
	 * @param node The root node to search within.
	 * @param nodeId The position of the node to search for.
	 * @param path The list to add the path nodes to.
	 * @exception WMDocumentException problem with XML organization
	 */
	public static Node getNodePath(Node node, int nodeId, List path) throws WMDocumentException {
		// The quick search may append nodes before it fails, so the list is reset before the full
		// search to avoid a mixed path.
		Node result = quicklyGetNodePath(node, nodeId, path);
		if (result == null) {
			path.reset();
			result = slowlyGetNodePath(node, nodeId, path);
		}
		return result;
	}

	/**
	 * The quick way to get a node path assumes the children
	 * of each node are in order, which is often but not
	 * always true.
	 */
	private static Node quicklyGetNodePath(Node node, int nodeId, List path)
		throws WMDocumentException {

		if (node == null)
			return null;
		if (node.getPosition() == nodeId) {
			return node;
		}
		Node child = node.getFirstChildWm();
		if (child == null)
			return null;
		Node lookAhead;
		// Assumes sibling positions ascend: this advances to the last child whose position is not
		// greater than nodeId, the only subtree that could hold it. For example, with children at
		// positions 2, 5 and 9 and nodeId 7, the search descends into the child at 5.
		for (lookAhead = node.getNextSiblingOfChild(child);
			lookAhead != null && nodeId >= lookAhead.getPosition();
			lookAhead = node.getNextSiblingOfChild(lookAhead))
			child = lookAhead;
		// This recurses through getNodePath, not quicklyGetNodePath, so a failed quick search in a
		// subtree falls back to the slow search for that subtree alone.
		Node theNode = getNodePath(child, nodeId, path);
		if (theNode != null) {
			// Nodes are added after the recursive call returns, so the path runs from the deepest
			// ancestor up. path.elementAt(0) is the found node's nearest ancestor below the start,
			// or the node itself.
			path.addElement(child);
			return theNode;
		}
		return null;
	}

	/**
	 * The slow way to get a node path assumes nothing about
	 * the sorted order of the children.
	 */
	private static Node slowlyGetNodePath(Node node, int nodeId, List path)
		throws WMDocumentException {

		if (node == null)
			return null;
		if (node.getPosition() == nodeId)
			return node;

		for (Node child = node.getFirstChildWm();
			child != null;
			child = node.getNextSiblingOfChild(child)) {
			Node theNode = slowlyGetNodePath(child, nodeId, path);
			if (theNode != null) {
				path.addElement(child);
				return theNode;
			}
		}
		return null;
	}

	/**
	 * Build the absolute query for the node path v, walking it
	 * from top to bottom
	 *		(ex: "doc.tag[0].child[1]")
	 * @param doc Document to use to resolve path
	 * @param v Path
	 * @param attribute Attribute name or property name (PROP_INDEX, PROP_TAGTYPE ...)
	 * @param textQuery If true, append '.text' to resolved name
	 * @return The context reference for this node
	 * @exception WMDocumentException problem with XML
	 */
	public static String getAbsoluteObjectRef(
			Node doc,
			List v,
			String attribute,
			boolean textQuery)
			throws WMDocumentException {
		if (v == null)
			return null;
		Node o = null;
		StringBuffer name = new StringBuffer();
		int vSize = v.size();
		// The path is stored bottom to top (see getNodePath), so it is read in reverse to build
		// the query from the root down.
		for (int i = vSize; i > 0; --i) {
			o = (Node) v.elementAt(i - 1);
			if (o.getLocalNameWm() != null) {
				String tmpName;
				if (o.getNamespacePrefix() != null) {
					tmpName = o.getNamespacePrefix().toString();
					if (tmpName.length() > 0)
						tmpName = tmpName.concat(":");
				} else
					tmpName = "";
				name.append(
					tmpName
						+ o.getLocalNameWm()
						+ "["
						+ getIndex(doc, o)
						+ "].");
			}
		}
		String query;
		if (v.isEmpty()) {
			query = ("doc");
		} else {
			if (o.isXML()) {
				query = "doc" + "." + name.toString();
			} else {
				// Non-XML names are lower-cased here, while getProperty upper-cases them for
				// lookup, so both forms resolve to the same element.
				query = "doc" + "." + name.toString().toLowerCase();
			}
		}
		if (attribute != null) {
			if (v.isEmpty())
				query = "doc" + "." + attribute;
			else
				query += attribute;
		} else if (v.isEmpty()) {
			if (textQuery)
				query += ".text";
		} else {
			// With no attribute, a non-empty path already ends with '.', so "text" is appended
			// without a separator; an empty path is just "doc" and needs ".text".
			if (textQuery)
				query += "text";
			else
				query =
					query.substring(0, query.length() - 1); // trim last '.' 
		}
		return query;
	}
	
	/**
	 * Build the absolute query for node within doc.
	 * @param doc Document to search in
	 * @param node Node to build the query for
	 * @param attribute Attribute name or property name, or null
	 * @param textQuery If true, append 'text' to resolved name
	 * @return The absolute query, or null if node is not found in doc
	 * @throws WMDocumentException problem with XML
	 */
	public static String getAbsoluteObjectRef(Node doc, Node node, String attribute, boolean textQuery)
	throws WMDocumentException {
		List path = new List();
		
		if (getNodePath( doc, node.getPosition(), path) != null)
			return getAbsoluteObjectRef( doc, path, attribute, textQuery);
		else
			return null;
	}

}
