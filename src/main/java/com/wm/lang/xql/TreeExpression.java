package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.ORNReference;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Node;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.LocalizedRuntimeException;
import com.wm.util.Values;

/**
 * A TreeExpression is something which can be evaluated against an element tree (a
 * com.wm.lang.xml node tree, or an IData).  The expression generally contains an expression of
 * some kind, the evaluation of which produces either a string or a list of strings.  The format
 * of the string is not defined; the creator of the TreeExpression is free to establish any format
 * which is desired.  This is the plain-DOM twin of CachedTreeExpression.
 *
 * @see CachedTreeExpression
 */
public abstract class TreeExpression
{
	/**
	 * create matches these names ignoring case; getType returns them exactly as written.
	 */
	public static final String TYPE_CONSTANT = "CONSTANT";
	public static final String TYPE_WQL = "WQL";
	public static final String TYPE_VARNAME = "VARNAME";
	public static final String TYPE_XQL = "XQL";

	/**
	 * Plain-text messages; getStringArray and getStringTableWithIdentities throw with this text
	 * unlocalized.
	 */
	public static final String MSG_TYPE_UNAVAILABLE = "Requested type not available";
	public static final String MSG_TREE_UNSUPPORTED = "Tree type not supported";
	public static final String MSG_EMPTY_EXPRESSION = "Expression is empty";

	/**
	 * Creates a TreeExpression of the indicated type.
	 * @param typeName the type of the expression (as exhibited by getType), matched ignoring case
	 * @param nsDecls the namespace declarations (prefix/URI pairs) an XQL query uses
	 * @exception	WattExpressionException if the typeName is unknown
	 */
	public static TreeExpression create(String typeName, String expression, Values nsDecls) throws WattException
	{
		TreeExpression expr;

		// typeName is dereferenced, so a null typeName throws NullPointerException instead of the
		// bundle error.
		if (typeName.equalsIgnoreCase(TYPE_CONSTANT))
			expr = new ConstantExpression(expression);
		else if (typeName.equalsIgnoreCase(TYPE_WQL))
			expr = new ORNReference(expression);
		else if (typeName.equalsIgnoreCase(TYPE_VARNAME))
			expr = new VarNameExpression(expression);
		else if (typeName.equalsIgnoreCase(TYPE_XQL))
			expr = new XqlQuery(expression, nsDecls);
		else
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", typeName);
		// Every branch assigns a new object or throws, so the result is never null.
		return expr;
	}

	/**
	 * Generates a WQL or XQL query for the specified node.
	 * @param queryType One of "WQL" or "XQL".
	 * @param doc The Document (or IData for XQL) for which to generate the query.
	 * @param nodeId the id of the node to query against.
	 * @param attribute If generating a query for an attribute node, the name of the attribute.  Otherwise pass null.
	 * @param textQuery if true generates a query for a text node, if false generates an element node query.
	 * @return a query for the indicated node
	 */
	public static String generateQueryString(String queryType, Object doc, int nodeId, String attribute, boolean textQuery, Values nsDecls) throws WattException
	{
		// The doc check comes first, so a null doc is reported even when queryType is also null.
		if (doc == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");
		if (queryType == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");

		String query;
		// Query types match ignoring case, like create.
		if (queryType.equalsIgnoreCase(TYPE_WQL)) {
			List path = new List();
			// This branch casts doc to Node, so an IData doc throws ClassCastException here.
			Node docNode = (Node)doc;
			// A null from getNodePath yields a null query rather than an exception.
			query = (ORNReference.getNodePath(docNode, nodeId, path) != null)
				? ORNReference.getAbsoluteObjectRef(docNode, path, attribute, textQuery) : null;
		} else if (queryType.equalsIgnoreCase(TYPE_XQL)) {
			GenerateXQLQueryString gr = new GenerateXQLQueryString(doc, nodeId, attribute, textQuery, nsDecls);
			query = gr.getQuery();
		} else
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", queryType);
		// May be null on the WQL path; callers must check before use.
		return query;
	}

	/**
	 * Generates an XQL query for the specified node object.
	 * @param queryType Must be "XQL".
	 * @param doc The Document (or IData for XQL) for which to generate the query.
	 * @param oVal the node (or IData value) to query against.
	 */
	public static String generateQueryString(String queryType, Object doc, Object oVal, String attribute, boolean textQuery, Values nsDecls) throws WattException
	{
		if (doc == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");
		if (queryType == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");

		String query;
		// This overload accepts only XQL; asking for WQL throws the unsupported-type error.
		if (queryType.equalsIgnoreCase(TYPE_XQL)) {
			// Unlike the node-id overload, the target is passed as the node or value object
			// itself.
			GenerateXQLQueryString gr = new GenerateXQLQueryString(doc, oVal, attribute, textQuery, nsDecls);
			query = gr.getQuery();
		} else
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", queryType);
		return query;
	}

	/**
	 * Returns the type of this expression, such as WQL.
	 * @return one of the predefined TYPE_X types
	 */
	public String getType()
	{
		// Checks go from most specific to least; a subclass outside these four makes getType(),
		// and therefore toString(), throw.
		if (this instanceof ConstantExpression) 
		{
			return TYPE_CONSTANT;
		}
		// ORNReference sits in another package but still maps to WQL here.
		if (this instanceof ORNReference) 
		{
			return TYPE_WQL;
		}
		if (this instanceof VarNameExpression) 
		{
			return TYPE_VARNAME;
		}
		if (this instanceof XqlQuery)
		{
			return TYPE_XQL;
		}
		// Unchecked, so toString and any logging that calls it can throw as well.
		throw new LocalizedRuntimeException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNKNOWN_TYPE, "");
	}
	
	/**
	 * Returns the actual string representation of the expression.
	 * @return the actual string representation of the expression.
	 */
	public abstract String getExpression();

	/**
	 * Returns an expression which is the same as this but with all variable references
	 * filled in from the indicated variables.
	 * @param variables the variables to substitute
	 * @return this expression, but with variable references filled in.
	 * @exception WattException if error
	 */
	public TreeExpression getSubstitution(Values variables) 
		throws WattException 
	{
		// Expressions without variable references return themselves, so callers may get back the
		// same instance.
		return this;
	}

	/**
	 * Prints a user-friendly description of this expression, for debugging purposes only.
	 */
	public String toString()
	{
		// Calls getType, so this throws for an expression type outside the four known ones.
		return "<TreeExpression: type='" + getType() + "', expression='" + getExpression() + "'>";
	}

	public String getString(Object tree) throws WattException
	{
		// Every getter in the base class rejects the call; subclasses override only the result
		// types they can produce.
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[] getStringArray(Object tree) throws WattException
	{
		// Unlike its neighbours, this uses the plain message constant rather than the localized
		// bundle key.
		throw new WattEvaluationException(MSG_TYPE_UNAVAILABLE);
	}
	public String[][] getStringTable(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String getStringWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[] getStringArrayWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[][] getStringTableWithIdentities(Object tree) throws WattException
	{
		// Like getStringArray, this throws the unlocalized text instead of the bundle key.
		throw new WattEvaluationException(MSG_TYPE_UNAVAILABLE);
	}
	public Values getValues(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Values[] getValuesArray(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Values[][] getValuesTable(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node getNode(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node[] getNodeArray(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node[][] getNodeTable(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node getNodeWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node[] getNodeArrayWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Node[][] getNodeTableWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public IData getIData(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public IData[] getIDataArray(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public IData getIDataWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public IData[] getIDataArrayWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Object getObject(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Object getObjectWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Object[] getObjectArray(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public Object[] getObjectArrayWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	
	/**
	 * Returns the "best" result for the query, together with identity data
	 * available from getIdentities().
	 * 
	 * The getBestResultType() method should be used to discover the type of 
	 * data returned by this method. 
	 */
	public Object getBestResultsWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	
	/**
	 * Returns the type of data returned by getBestResultsWithIdentities().
	 */
	public String getBestResultType() throws WattException
	{
		// In the base class this and getBestResultsWithIdentities both throw, so subclasses that
		// support one must override both.
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	
	/**
	 * Returns the identity data associated with the nodes in this expression. 
	 */
	public Object getIdentities() throws WattException
	{
		// Throws in the base class even when no query has been evaluated.
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
}
