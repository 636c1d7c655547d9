package com.wm.lang.widl;

import com.wm.cacheddom.AttrImpl;
import com.wm.cacheddom.CachedElementImpl;
import com.wm.cacheddom.CachedNodeImpl;
import com.wm.cacheddom.CachedParentImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.CachedTreeExpression;
import com.wm.lang.xql.VariableUtils;
import com.wm.util.List;
import com.wm.util.Name;
import com.wm.util.Values;

/**
 * An Object Reference Notation expression that is evaluated over cached DOM
 * trees (CachedNodeImpl).
 */
public class CachedORNReference extends CachedTreeExpression {
	String                expression;
	CachedORNObjectRef    cachedRef;
	CachedORNObjectRef    cachedTypeRef;
	boolean               hasVariables;
	Object				  identities;
	String				  bestResultType;

    /**
     * Create an ORNReference from an expression.
     *
     * @exception WattException The expression is null or empty.
     */
	public CachedORNReference(String expression) throws WattException {
		if(expression == null)
			throw new WattExpressionException("Expression is empty");
		// The expression is trimmed before the empty check, so whitespace-only input is rejected.
		// The stored expression is the trimmed form.
		expression = expression.trim();
		if(expression.length() == 0)
			throw new WattExpressionException("Expression is empty");
		// Variables are detected once, at construction time. This decides whether parsed
		// references may be cached.
		this.hasVariables = VariableUtils.hasVariables(expression);
		this.expression = expression;
	}

    /**
     * Create an ORNReference from an expression contained within a node.
     *
     * @exception WattException The expression is null or empty.
     */
	public CachedORNReference(CachedNodeImpl node) throws WattException, WMDocumentException {
		// The text of the node is used as the expression, with the same emptiness rules as the
		// string constructor.
		this(node.getTextAsData());
	}

	/**
	 * Get the expression used to create this object.
	 *
	 * @return The original expression that was used to create this object.
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * Get a substituted expression.  This routine will take the internal
	 * expression belonging to this object (as taken from the original expression
	 * passed to the constructor) and substitute it to create a new expression.
	 * If the original expression has no variables in it, or the substitution leaves
     * it unchanged, this routine will just return this object.  Otherwise a new
     * expression object will be created based on the substitution of the original
     * expression.
     *
     * @param variables The variables which will be used to perform the substitutions.
     * @return A substituted CachedTreeExpression object.
	 */
	public CachedTreeExpression getSubstitution(Values variables) throws WattException {
     	if(!hasVariables)
     		return this;
     	String expansion = VariableUtils.substitute(expression, variables);
     	// This is an identity comparison, not equals(). Only the very same String instance counts
     	// as unchanged; an equal but distinct string still builds a new CachedORNReference.
     	return expansion == expression ? this : new CachedORNReference(expansion);
	}

	/**
	 * Get a string representing this object, including the type and the original expression.
	 *
	 * @return A string representing this object.
	 */
	public String toString() {
		return "<ORNReference: " + expression + ">";
	}

	/**
	 * Get a single string from the tree.
	 *
	 * @param tree The tree (as a CachedNodeImpl) from which to extract a string.
	 * @return The string from the tree.
	 * @see #getNode
	 * @see #getStringArray
	 * @see #getStringTable
	 * @see #getNodeArray
	 * @see #getNodeTable
	 */
	public String getString(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl             node       = (CachedNodeImpl) tree;
		CachedORNObjectRef         oref      = getObjectRef(expression, CachedORNObjectRef.PROPERTY, true);
		return getProperty(oref, node, expression, node);
	}

	/**
	 * Get a single string from the tree with unique identities for the string objects populated.
	 *
	 * @param tree The tree from which to extract a string.
	 * @return The string from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public String getStringWithIdentities(Object tree) throws WattException, WMDocumentException {
		// Identities are reset first, so a failed or empty lookup leaves null instead of values
		// from an earlier call.
		this.identities = null;
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl             node       = (CachedNodeImpl) tree;
		String                    saveExpression = expression;
		CachedORNObjectRef         oref      = getObjectRef(expression, CachedORNObjectRef.PROPERTY, true);
		String                    o         = getProperty(oref, node, expression, node);

		if (o != null) {
			// the node position of a string is computed by applying only the OBJECTS portion of the expression
			node = (CachedNodeImpl) tree;
			// The position comes from the object part alone (type 0), because a string has no node
			// of its own.
			CachedORNObjectRef ref = getObjectRef(saveExpression, CachedORNObjectRef.OBJECT, true);
			CachedNodeImpl result = getObject(ref, node);
			if (result != null) {
				String pos = new String( Integer.toString(result.getPrivateId()) );
				this.identities = pos;
			}
		}
		return o;
	}

	/**
	 * Get a single dimensioned array of strings from the tree.
	 *
	 * @param tree The tree from which to extract a single dimensioned array of strings.
	 * @return The array of strings from the tree.
	 * @see #getNode
	 * @see #getString
	 * @see #getStringTable
	 * @see #getNodeArray
	 * @see #getNodeTable
	 */
	public String[] getStringArray(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl                 node       = (CachedNodeImpl) tree;
		String                         ref        = expression;
		CachedORNObjectRef             oref       = getObjectRef(ref, CachedORNObjectRef.PROPERTY, true);

		// A single-step reference names only a property, so it is read from the tree root itself.
		if(oref.size() == 1) {
			return getPropertyArray(oref, node, node);
		} else {
			CachedNodeImpl[] o = getObjectArray(oref, node);

			if(o == null)
				return null;

			// A property array is read from the first matched node only, and the other matches are
			// ignored.
			if(oref.isPropArray()) {
				return getPropertyArray(oref, o[0], node);
			} else {
				String[] sol = new String[o.length];
				String[] temp = null;
				for(int i = 0; i < sol.length; i++) {
					if(o[i] != null) {
						temp = getPropertyArray(oref, o[i], node);
						// Only the first element of each per-node array is kept, giving one string
						// per matched node.
						if(temp != null && temp.length > 0) // It may return an array of null
							sol[i] = temp[0];
						else
							sol[i] = null;
					} else {
						sol[i] = null;
					}
				}
				return sol;
			}
		}
	}

	/**
	 * Get a single dimensioned array of strings from the tree.
	 *
	 * @param tree The tree from which to extract a single dimensioned array of strings.
	 * @return The array of strings from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public String[] getStringArrayWithIdentities(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl                 node       = (CachedNodeImpl) tree;
		// When the single-step or property-array branch returns, identities stays null.
		this.identities = null;
		String                     ref        = expression;
		CachedORNObjectRef             oref      = getObjectRef(ref, CachedORNObjectRef.PROPERTY, true);

		if(oref.size() == 1) {
			return getPropertyArray(oref, node, node);
		} else {
			CachedNodeImpl[] o = getObjectArray(oref, node);

			if(o == null)
				return null;

			if(oref.isPropArray()) {
				return getPropertyArray(oref, o[0], node);
			} else {
				String[] sol = new String[o.length];
				String[] temp = null;
				for(int i = 0; i < sol.length; i++) {
					if(o[i] != null) {
						temp = getPropertyArray(oref, o[i], node);
						if(temp != null && temp.length > 0) // It may return an array of null
							sol[i] = temp[0];
						else
							sol[i] = null;
					} else {
						sol[i] = null;
					}
				}

				// the node positions of a single dimension are taken from the node array
				String[] pos = new String[o.length];
				for(int i = 0; i < o.length; i++) {
					if (o[i] != null)
						pos[i] = new String( Integer.toString(o[i].getPrivateId()) );
				}
				this.identities = pos;
				return sol;
			}
		}
	}

	/**
	 * Get a two dimensional array of strings from the tree.
	 *
	 * @param tree The tree from which to extract a two dimensional array of strings.
	 * @return The table of strings from the tree.
	 * @see #getNode
	 * @see #getString
	 * @see #getStringArray
	 * @see #getNodeArray
	 * @see #getNodeTable
	 */
	public String[][] getStringTable(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl                 node       = (CachedNodeImpl) tree;
		String                         ref        = expression;
		CachedORNObjectRef             oref       = getObjectRef(ref, CachedORNObjectRef.PROPERTY, true);
		CachedNodeImpl[][]             o;

		if(oref.size() == 1) {
			// A single-step reference is treated as a 1x1 table holding the root, so the loops
			// below apply to it unchanged.
			o = new CachedNodeImpl[1][1];;
			o[0][0] = node;
		} else {
			o = getObjectTable(oref, node);
		}

		if(o == null)
			return null;

		String[][] sol = null;
		String[] temp = null;
		if(oref.isPropArray()) {
			// With a property array, each column of the first row becomes one row of the result,
			// so its rows may differ in length.
			sol = new String[o[0].length][];
			for(int i = 0; i < o[0].length; i++)
				sol[i] = getPropertyArray(oref, o[0][i], node);
		} else {
			// The width is taken from the first row, and every row is assumed to be at least that
			// long.
			sol = new String[o.length][o[0].length];
			for(int i = 0; i < o.length; i++) {
				for(int j = 0; j < o[0].length; j++) {
					if(o[i][j] != null) {
						temp = getPropertyArray(oref, o[i][j], node);
						if(temp != null && temp.length > 0) // It may return an array of null
							sol[i][j] = temp[0];
						else
							sol[i][j] = null;
					} else {
						sol[i][j] = null;
					}
				}
			}
		}
		return sol;
	}

	/**
	 * Get a two dimensional array of strings with unique identities for each string from the tree.
	 *
	 * @param tree The tree from which to extract a two dimensional array of strings.
	 * @return The table of strings from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public String[][] getStringTableWithIdentities(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl                 node       = (CachedNodeImpl) tree;
		this.identities = null;
		String                         ref        = expression;
		CachedORNObjectRef             oref       = getObjectRef(ref, CachedORNObjectRef.PROPERTY, true);
		CachedNodeImpl[][]             o;

		if(oref.size() == 1) {
			o = new CachedNodeImpl[1][1];;
			o[0][0] = node;
		} else {
			o = getObjectTable(oref, node);
		}

		if(o == null)
			return null;

		String[][] sol = null;
		String[] temp = null;
		if(oref.isPropArray()) {
			sol = new String[o[0].length][];
			for(int i = 0; i < o[0].length; i++)
				sol[i] = getPropertyArray(oref, o[0][i], node);

			// compute the node positions
			String[][] pos = new String[o.length][o[0].length];
			// Only row 0 is filled here, matching the row-0 source of the property-array values.
			for (int i = 0; i < o[0].length; i++) {
				if (o[0][i] != null)
					pos[0][i] = new String( Integer.toString(o[0][i].getPrivateId()) );
			}

			this.identities = pos;
		} else {
			sol = new String[o.length][o[0].length];
			for(int i = 0; i < o.length; i++) {
				for(int j = 0; j < o[0].length; j++) {
					if(o[i][j] != null) {
						temp = getPropertyArray(oref, o[i][j], node);
						if(temp != null && temp.length > 0) // It may return an array of null
							sol[i][j] = temp[0];
						else
							sol[i][j] = null;
					} else {
						sol[i][j] = null;
					}
				}
			}

			// compute the node positions
			String[][] pos = new String[o.length][o[0].length];
			for (int i = 0; i < o.length; i++) {
				for (int j = 0; j < o[0].length; j++) {
					if (o[i][j] != null)
						pos[i][j] = Integer.toString(o[i][j].getPrivateId());
				}
			}
			this.identities = pos;
		}
		return sol;
	}

	/**
	 * Get the last unique identities created for any extraction call with identities.
	 *
	 * @return The private ids of the matched nodes as a String, String[] or String[][], or null.
	 */
	public Object getIdentities() {
		// Identities are per-instance state overwritten by each identities call, so one instance
		// shared between concurrent evaluations can mix results.
		return this.identities;
	}


	/**
	 * Get the best fitting result and its unique identities from the tree.  The expression is
	 * first evaluated for nodes; if that yields nothing, it is evaluated for strings.  The
	 * dimensions of the match decide whether a single value, an array or a table is returned.
	 *
	 * @param tree The tree from which to extract the result.
	 * @return The extracted result (either a String, String[], String[][], CachedNodeImpl, CachedNodeImpl[], or CachedNodeImpl[][]).
	 */
	public Object getBestResultsWithIdentities(Object tree) throws WattException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl                 node       = (CachedNodeImpl) tree;
		this.identities = null;
		int							   resType = CachedORNObjectRef.OBJECT;
		cachedRef = null;
		CachedORNObjectRef             oref       = getObjectRef(expression, resType, true);
		// Nodes are tried first (type 0). Strings (type 1) are tried only when the node lookup
		// yields no table.
		Object[][]                     o          = getObjectTable(oref, node);
		// If nothing was found, try again with the string type
		if(o == null) {
			resType = CachedORNObjectRef.PROPERTY;
			// The cached reference was built with type 0. Clearing it forces a rebuild with type
			// 1; without this, the retry would reuse the object-typed reference.
			cachedRef = null;
			oref       = getObjectRef(expression, resType, true);
			o          = getObjectTable(oref, node);
		}
		// If no result exists, just return null
		if(o == null) {
			this.bestResultType = null;
			return null;
		// If we have a string, we have these choices:
		} else if(resType == CachedORNObjectRef.PROPERTY) {
			// The table shape picks the result kind. More than one row gives a table, exactly 1x1
			// gives a single value, and one row with several cells gives an array. For example, a
			// 1x3 table gives String[] or Object[]. The chosen method evaluates the expression
			// again and sets identities.
			if(o.length > 1) {
				this.bestResultType = "String[][]";
				return getStringTableWithIdentities(tree);
			} else if(o.length == 1 && o[0].length == 1) {
				this.bestResultType = "String";
				return getStringWithIdentities(tree);
			} else if(o[0].length > 1) {
				this.bestResultType = "String[]";
				return getStringArrayWithIdentities(tree);
			} else {
				// Cannot be here, means bug
				throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
			}
		}
		// Else if we have an object, we have these choices:
		else {
			if(o.length > 1) {
				this.bestResultType = "Object[][]";
				return getNodeTableWithIdentities(tree);
			} else if(o.length == 1 && o[0].length == 1) {
				this.bestResultType = "Object";
				return getNodeWithIdentities(tree);
			} else if(o[0].length > 1) {
				this.bestResultType = "Object[]";
				return getNodeArrayWithIdentities(tree);
			} else {
				// Cannot be here, means bug
				throw new WattEvaluationException("getBestResultWithIdentities unknown result size");
			}
		}
	}

	/**
	 * Get the type of the results from the last getBestResultsWithIdentities call.
	 * Possible values are:
	 * <table>
	 * <tr><td><code>String</code></td><td>String result</td></tr>
	 * <tr><td><code>String[]</code></td><td>Single dimensional string array result</td></tr>
	 * <tr><td><code>String[][]</code></td><td>Two dimensional string array result</td></tr>
	 * <tr><td><code>Object</code></td><td>Node result</td></tr>
	 * <tr><td><code>Object[]</code></td><td>Single dimensional node array result</td></tr>
	 * <tr><td><code>Object[][]</code></td><td>Two dimensional node array result</td></tr>
	 * <tr><td><code>null</code></td><td>No results</td></tr>
	 * </table>
	 *@return the type of the results or null if there were none.
	 */
	public String getBestResultType() {
		return this.bestResultType;
	}

	/**
	 * Get a single node from the tree.
	 *
	 * @param tree The tree from which to extract a node.
	 * @return The node from the tree.
	 * @see #getString
	 * @see #getStringArray
	 * @see #getStringTable
	 * @see #getNodeArray
	 * @see #getNodeTable
	 */
	public CachedNodeImpl getNode(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl node = (CachedNodeImpl) tree;
		CachedORNObjectRef oref = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl n = getObject(oref, node);
		if (n != null) {
			return this.getObject(oref, node);
		}
		return null;
	}

	/**
	 * Get a single node from the tree with unique identity populated.
	 *
	 * @param tree The tree from which to extract a node.
	 * @return The node from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public CachedNodeImpl getNodeWithIdentities(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl		               node       = (CachedNodeImpl) tree;
		this.identities = null;
		CachedORNObjectRef		           oref       = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl                 o          = getObject(oref, node);
		if (o != null) {
			String pos = new String( Integer.toString(o.getPrivateId()) );
			this.identities = pos;
		}
		return o;
	}

	/**
	 * Get a single dimensioned array of nodes from the tree.
	 *
	 * @param tree The tree from which to extract a node array.
	 * @return A single dimensioned array of nodes from the tree.
	 * @see #getNode
	 * @see #getString
	 * @see #getStringArray
	 * @see #getStringTable
	 * @see #getNodeTable
	 */
	public CachedNodeImpl[] getNodeArray(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl node = (CachedNodeImpl) tree;
		CachedORNObjectRef oref = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl[] o = getObjectArray(oref, node);
		if(o == null)
			return null;

		// The copy gives callers an array they can modify without touching the evaluator's table.
		CachedNodeImpl[] e = new CachedNodeImpl[o.length];

		for(int i = 0; i < o.length; i++)
			e[i] = o[i];
		return e;
	}

	/**
	 * Get a single dimensioned array of nodes with unique identities for each object from the tree.
	 *
	 * @param tree The tree from which to extract a node array.
	 * @return A single dimensioned array of nodes from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public CachedNodeImpl[] getNodeArrayWithIdentities(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl node = (CachedNodeImpl) tree;
		this.identities = null;
		CachedORNObjectRef oref = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl[] o = getObjectArray(oref, node);
		if(o == null)
			return null;

		CachedNodeImpl[] e = new CachedNodeImpl[o.length];

		for(int i = 0; i < o.length; i++)
			e[i] = o[i];

		String[] pos = new String[o.length];
		for (int i=0; i<o.length; i++) {
			if (o[i] !=null)
				pos[i] =  new String( Integer.toString(o[i].getPrivateId()));
		}
		this.identities = pos;

		return e;
	}

	/**
	 * Get a dimensioned array of nodes from the tree.
	 *
	 * @param tree The tree from which to extract a node matrix.
	 * @return A table of nodes from the tree.
	 * @see #getNode
	 * @see #getString
	 * @see #getStringArray
	 * @see #getStringTable
	 * @see #getNodeArray
	 */
	public CachedNodeImpl[][] getNodeTable(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl node = (CachedNodeImpl) tree;
		CachedORNObjectRef oref = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl[][] o = getObjectTable(oref, node);
		if(o == null)
			return (CachedNodeImpl[][]) null;

		// The width comes from row 0, so rows longer than row 0 would overflow the copy.
		CachedNodeImpl[][] e = new CachedNodeImpl[o.length][o[0].length];

		for(int i = 0; i < o.length; i++) {
			for(int j = 0; j < o[i].length; j++) {
				e[i][j] = o[i][j];
			}
		}

		return e;
	}

	/**
	 * Get a dimensioned array of nodes with unique identities from the tree.
	 *
	 * @param tree The tree from which to extract a node matrix.
	 * @return A table of nodes from the tree.
	 * @see #getStringWithIdentities
	 * @see #getStringArrayWithIdentities
	 * @see #getStringTableWithIdentities
	 * @see #getNodeWithIdentities
	 * @see #getNodeArrayWithIdentities
	 * @see #getNodeTableWithIdentities
	 */
	public CachedNodeImpl[][] getNodeTableWithIdentities(Object tree) throws WattException, WMDocumentException {
		if(!(tree instanceof CachedNodeImpl))
			throw new WattEvaluationException("Tree type not supported");
		CachedNodeImpl node = (CachedNodeImpl) tree;
		this.identities = null;
		CachedORNObjectRef oref = getObjectRef(expression, CachedORNObjectRef.OBJECT, true);
		CachedNodeImpl[][] o = getObjectTable(oref, node);
		if(o == null)
			return (CachedNodeImpl[][]) null;

		CachedNodeImpl[][] e = new CachedNodeImpl[o.length][o[0].length];

		for(int i = 0; i < o.length; i++) {
			for(int j = 0; j < o[i].length; j++) {
				e[i][j] = o[i][j];
			}
		}

		String[][] pos = new String[o.length][o[0].length];
		for (int i=0; i<o.length; i++) {
			for (int j=0; j<o[i].length; j++) {
				if (o[i][j] != null)
					pos[i][j] =  new String( Integer.toString(o[i][j].getPrivateId()));
			}
		}

		this.identities = pos;

		return e;
	}

	// Single node and array lookups take the first cell or row of the object table
	private CachedNodeImpl getObject(CachedORNObjectRef ref, CachedNodeImpl node) throws WattException, WMDocumentException {
		CachedNodeImpl[][] e = ref.getObjectTable(node);
		// The first cell of the first row is returned, or null when nothing matched.
		return (e == null) ? null : e[0][0];
	}

	private CachedNodeImpl[] getObjectArray(CachedORNObjectRef ref, CachedNodeImpl node) throws WattException, WMDocumentException {
		CachedNodeImpl[][] e = ref.getObjectTable(node);
		// The whole first row is returned, or null when nothing matched.
		return (e == null) ? null : e[0];
	}

	private CachedNodeImpl[][] getObjectTable(CachedORNObjectRef ref, CachedNodeImpl node) throws WattException, WMDocumentException {
		return ref.getObjectTable(node);
	}

	private String[] getPropertyArray(CachedORNObjectRef ref, CachedNodeImpl node, CachedNodeImpl doc) throws WattException, WMDocumentException {
		// Without a property type there is nothing to read, so the result is null rather than an
		// empty array.
		String type = ref.getPropType();
		if(type == null)
			return null;
		// The type reference is cached separately from the object reference. A second property
		// type on the same instance reuses the first one's parsed reference.
		CachedORNObjectRef typeRef = getObjectTypeRef(type, CachedORNObjectRef.PROPERTY, true);

		String src = getProperty(typeRef, node, type, doc);
		if(src == null)
			return null;
		return ref.getPropArray(src);
	}

/*
 * Locates the parent of the passed in node (the passed in doc when the node
 * has no parent below it) and walks its children up to the node, counting the
 * preceding siblings with the same prefix and local name.
 */
	private static int getIndex(CachedNodeImpl doc, CachedNodeImpl node) throws WMDocumentException {
		int iCtr = 0;
		CachedNodeImpl parent = null;
		List path = new List();

		// get the path from doc to node
		getNodePath(doc, node.getPrivateId(), path);

		// path[0] is the node itself and path[1] is its parent. A path of size 1 means the node is
		// a direct child of doc, so doc is the parent.
		if (path.size() > 1) {
			// get parent node
			parent = (CachedNodeImpl) path.elementAt(1);
		} else {
			// node is doc, get doc itself
			parent = doc;
		}

		CachedNodeImpl sibling;
		// Casting to CachedParentImpl requires the parent to be a parent-capable node.
		for (sibling = ((CachedParentImpl) parent).getFirstChild();
		     sibling != null && sibling != node;
		     sibling = (CachedNodeImpl) sibling.getNextSibling()) {
			if (safeEquals(sibling.getLocalName(), node.getLocalName()) && safeEquals(sibling.getPrefix(), node.getPrefix()))
				iCtr++;
		}

		return iCtr;
	}

	public static String getAttributeValueByPrefix(CachedNodeImpl node, Name prefix, Name localname) {
		AttrImpl attr = null;

		// A node that is not an element has no attributes, so the result is null.
		if (node instanceof CachedElementImpl) {
		    attr = ((CachedElementImpl)node).getFirstAttribute();
		}

		while (attr != null) {
			// Prefixes match when both are null or both are equal. A null prefix never matches a
			// non-null one.
			if ((attr.getPrefix() == null && prefix == null || attr.getPrefix() != null && prefix != null && attr.getPrefix().equals(prefix.toString())) &&
			    attr.getLocalName().equals(localname.toString())) {
				return (attr.getValue());
			}
			attr = attr.getNext();
		}

		return null;
	}


	/**
	 * Extracts a single string from the tree.
	 */
	private String getProperty(CachedORNObjectRef oref, CachedNodeImpl node, String ref, CachedNodeImpl doc) throws WattException, WMDocumentException {
		// A reference with more than one step first locates the object and then reads the property
		// from the first match. A single-step reference reads the property from the given node
		// directly.
		if(oref.size() > 1) {
			CachedNodeImpl o = getObject(oref, node);
			if(o == null)
				return null;
			String[] res = getPropertyArray(oref, o, doc);
			if(res == null || res.length == 0)
				return null;
			else
				return res[0];
		} else {
	 		String      res = null;
			boolean     match = false;
			// A trailing index such as "name[2]" is stripped before the name lookup and applied
			// afterwards through the property array. A '[' at position 0 is not treated as an
			// index.
			int len = ref.indexOf('[');
			if (len > 0) {
				match = true;
				ref = ref.substring(0, len);
			}
			Name prefixName = ParseName.getPrefix(ref);
			Name localName  = ParseName.getLocalName(ref);
			// A real attribute takes priority over the pseudo-properties below. An attribute that
			// is present but empty still wins, because only null falls through.
			res = getAttributeValueByPrefix(node, prefixName, localName);
			if(res == null) { // zero length attributes are okay
				// Pseudo-property names are matched case-insensitively, while attribute names are
				// matched as given.
				ref = ref.toUpperCase();
				if(ref.equals("SOURCE") || ref.equals("SRC")) {
					StringBuffer sb = new StringBuffer();
					node.appendOriginalMarkup(sb);
					res = sb.toString();
				} else if(ref.equals("TEXT") || ref.equals("VALUE") || ref.equals("TXT") || ref.equals("VAL")) {
					res = node.getTextContent();
				} else if(ref.equals("ETEXT") || ref.equals("ETXT")) {
					res = node.getTextOfChildren();
				} else if(ref.equals("REFERENCE") || ref.equals("REF")) {
					res = getAbsoluteObjectRef(doc, node, null, false);
				} else if (ref.equals("INDEX") || ref.equals("IDX")) {
					res = Integer.toString(getIndex(doc, node));
				} else if (ref.equals("TAGTYPE") || ref.equals("TTYPE")) {
					// A present but empty prefix yields no colon, so the tag type is just the
					// local name.
					if (node.getPrefix() != null) {
						res = node.getPrefix();
						if (res.length() > 0) {
							res = res.concat(":");
						}
					} else {
						res = "";
					}
					res = res + node.getLocalName();
				} else if (ref.equals("TITLE")) {
					// This evaluates a nested reference relative to the current node, not to doc.
					CachedORNReference query = new CachedORNReference("title[0].text");
					res = query.getString(node);
				} else if (ref.equals("URL")) {
					res = node.getOwnerDocument().getBaseURI();
				} else if (ref.equals("CSOURCE") || ref.equals("CSRC")) {
					StringBuffer sb = new StringBuffer();
					node.appendGeneratedMarkup(sb);
					res = sb.toString();
				}
			}
			if(match) {
				// When the indexed element is missing or the array is empty, the unindexed value
				// is kept.
				String[] ra = oref.getPropArray(res);
				if(ra != null && ra.length > 0)
					res = ra[0];
			}
			return res;
		}
	}

	CachedORNObjectRef getObjectRef(String ref, int type, boolean isXML) throws WattException {
		// Once a reference is cached, later calls reuse it and the ref and type arguments are not
		// consulted. A caller that needs a different type must first clear cachedRef.
		CachedORNObjectRef oref = this.cachedRef;
		if(oref == null) {
			oref = new CachedORNObjectRef(ref, type, isXML);
			// An expression with variables is never cached, because each substitution may yield a
			// different expression. Such an expression is parsed on every call.
			if(!hasVariables)
				cachedRef = oref;
		} else {
			try {
				// Callers get a clone, so per-call state on the returned reference does not leak
				// into the cached one. If cloning throws, the cached instance itself is returned.
				oref = (CachedORNObjectRef) oref.clone();
			} catch(Exception e) { }
		}
		return oref;
	}

	CachedORNObjectRef getObjectTypeRef(String ref, int type, boolean isXML) throws WattException {
		// The same rule as getObjectRef applies, but the cache is separate, so the property-type
		// reference does not overwrite the object reference.
		CachedORNObjectRef oref = this.cachedTypeRef;
		if(oref == null) {
			oref = new CachedORNObjectRef(ref, type, isXML);
			if(!hasVariables)
				cachedTypeRef = oref;
		} else {
			try {
				oref = (CachedORNObjectRef) oref.clone();
			} catch(Exception e) { }
		}
		return oref;
	}

	/*
	 * Retrieves the path from node to the node with the given id and stores it
	 * (from the found node up to the start node) in the List 'path'.
	 *
	 * Make sure to remove all elements in path before calling this method.
	 */
	public static CachedNodeImpl getNodePath(CachedNodeImpl node, int nodeId, List path) throws WMDocumentException {
		// try a quick version first
		CachedNodeImpl result = quicklyGetNodePath(node, nodeId, path);
		if (result == null) {
			// quick lookup failed, search the whole tree
			path.reset();
			result = slowlyGetNodePath(node, nodeId, path);
		}
		return result;
	}

	private static CachedNodeImpl quicklyGetNodePath(CachedNodeImpl node, int nodeId, List path) throws WMDocumentException {
		// base case
		if (node == null) {
			return null;
		}

		if (node.getPrivateId() == nodeId) {
			return node;
		}

		// traverse through all the children
		CachedNodeImpl child = ((CachedParentImpl)node).getFirstChild();
		if (child == null) {
			return null;
		}

		// look ahead to determine which sub tree to follow
		CachedNodeImpl lookAhead = (CachedNodeImpl) child.getNextSibling();
		// Siblings are taken to carry increasing private ids, so the subtree to follow is the last
		// child whose id is not above nodeId. For example, with children ids 3, 7 and 12 and a
		// target of 9, child 7 is followed. A miss returns null, and getNodePath then falls back
		// to the full search.
		while (lookAhead != null && nodeId >= lookAhead.getPrivateId()) {
			child    = lookAhead;
			lookAhead = (CachedNodeImpl) lookAhead.getNextSibling();
		}
			
		// The recursion goes through getNodePath, not through this method, so each level can fall
		// back to the slow search on its own.
		CachedNodeImpl theNode = getNodePath(child, nodeId, path);
		if (theNode != null) {
			// Elements are added after the recursive call returns, so the path runs from the
			// target node up to, but not including, the start node.
			path.addElement(child);
			return theNode;
		}
		return null;
	}

	/**
	 * This is a depth-first search over all children with no ordering assumption. It finds the
	 * node even when ids are not ordered, at the cost of visiting the whole tree.
	 */
	private static CachedNodeImpl slowlyGetNodePath(CachedNodeImpl node, int nodeId, List path) throws WMDocumentException {
		// base case
		if (node == null) {
			return null;
		}

		if (node.getPrivateId() == nodeId) {
			return node;
		}

		// traverse through all the children
		for (CachedNodeImpl child = ((CachedParentImpl)node).getFirstChild(); child != null; child = (CachedNodeImpl) child.getNextSibling()) {
			CachedNodeImpl theNode = slowlyGetNodePath(child, nodeId, path);
			if (theNode != null) {
				path.addElement(child);
				return theNode;
			}
		}

		return null;
	}

	public static String getAbsoluteObjectRef(CachedNodeImpl doc, List path, String attribute, boolean textQuery) throws WMDocumentException {
		if (path == null) {
			return null;
		}

		CachedNodeImpl o = null;
		StringBuffer query;
		StringBuffer name = new StringBuffer();
		String tmpName;

		int vSize = path.size();
		// The path is stored target-first, so it is walked backwards to build the name from the
		// top down.
		for (int i = vSize; i > 0; i--) {
			o = (CachedNodeImpl) path.elementAt(i - 1);

			// Nodes without a local name contribute no step to the reference.
			if (o.getLocalName() != null) {
				if (o.getPrefix() != null) {
					tmpName = o.getPrefix();
					if (tmpName.length() > 0) {
						tmpName = tmpName.concat(":");
					}
				} else {
					tmpName = "";
				}

				// Each step ends with a '.'. For example, a path holding a then b gives
				// "a[0].b[0]." at this point.
				name.append(tmpName + o.getLocalName() + "[" + getIndex(doc, o) + "].");
			}
		}

		// An empty path means the node is doc itself, so the reference is just "doc".
		if (path.isEmpty()) {
			query = new StringBuffer("doc");
		} else {
			query = new StringBuffer("doc." + name.toString());
		}

		if (attribute != null) {
			if (path.isEmpty()) {
				// For doc itself the attribute is appended directly. The result is "doc.href", not
				// "doc.href" after a trailing step.
				query = new StringBuffer("doc." + attribute);
			} else {
				query.append(attribute);
			}
		} else if (path.isEmpty()) {
			if (textQuery) {
				query.append(".text");
			}
		} else if (textQuery) {
			// The trailing '.' from the last step already separates the segments, so "text" is
			// added without a dot. For example, the result is "doc.a[0].b[0].text".
			query.append("text");
		} else {
			// clean the last '.'
			query.setLength(query.length() - 1);
		}

		return query.toString();
	}

	public static String getAbsoluteObjectRef(CachedNodeImpl doc, CachedNodeImpl node, String attribute, boolean textQuery) throws WMDocumentException {
		List path = new List();
		// The result is null when the node cannot be found below doc.
		if (getNodePath(doc, node.getPrivateId(), path) != null) {
			return getAbsoluteObjectRef(doc, path, attribute, textQuery);
		}

		return null;
	}

	/**
	 * Two nulls count as equal, and a null never equals a non-null string.
	 */
	private static boolean safeEquals(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null) {
				return true;
			} else {
				return false;
			}
		} else {
			return s1.equals(s2);
		}
	}

}
