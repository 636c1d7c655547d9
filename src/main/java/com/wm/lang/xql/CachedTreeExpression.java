package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.CachedORNReference;
import com.wm.lang.widl.GenerateCachedORNQueryString;
import com.wm.lang.widl.ORNReference;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.LocalizedRuntimeException;
import com.wm.util.Values;
import com.wm.xml.CharDefs;

/**
 * A CachedTreeExpression is something which can be evaluated against an element tree.  The 
 * expression generally contains an expression of some kind, the evaluation of which produces 
 * either a string or a list of strings (which in many ways is equivalent to a Values object).  
 * The format of the string is not defined; the creator of the CachedTreeExpression is free to
 * establish any format which is desired.
 *
 * @see TreeExpression
 */
public abstract class CachedTreeExpression
{
	// 
	// some string representations of known types
	// 
	public static final String TYPE_CONSTANT = "CONSTANT";
	/**
	 * TYPE_ORN and TYPE_WQL share the value "WQL", so the factories and getType() cannot tell them
	 * apart; both map to the ORN reference classes.
	 */
	public static final String TYPE_ORN = "WQL";
	/**
	 * The "WQL" type string is matched case-insensitively by every create() and
	 * generateQueryString() overload below.
	 */
	public static final String TYPE_WQL = "WQL";
	public static final String TYPE_VARNAME = "VARNAME";
	public static final String TYPE_XQL = "XQL";
	
	// 
	// some return values from Typecaster subclasses as to know which getX() 
	// method should be called in order to maximize type-safety
	// 
	public static final int RESULT_UNKNOWN = -1;
	/**
	 * These codes are returned by Typecaster.getResultType(); the cast classes in this package
	 * forward the code of the next typecaster in their chain.
	 */
	public static final int RESULT_STRING = 0;
	public static final int RESULT_VALUES = 1;
	public static final int RESULT_ELEMENT = 2;
	public static final int RESULT_COUNT = 3;
	
	//
	// exception messages
	//
	public static final String MSG_TYPE_UNAVAILABLE = "Requested type not available";
	/**
	 * Thrown when an expression is evaluated against a tree object of a type it cannot read, for
	 * example a var-name lookup on anything other than a Values.
	 */
	public static final String MSG_TREE_UNSUPPORTED = "Tree type not supported";
	public static final String MSG_EMPTY_EXPRESSION = "Expression is empty";

	/**
	 * Creates a TreeExpression of the indicated type.
	 * @param typeName the type of the expression (as exhibited by getType)
	 * @exception	WattExpressionException if the typeName is unknown 
	 */
	public static TreeExpression create(String typeName, String expression, ExpressionDefaults defaults) throws WattException
	{
		TreeExpression expr;

		// Type names are compared ignoring case, so "xql" and "XQL" both select the XQL branch; a
		// null typeName throws NullPointerException before any check is made.
		if (typeName.equalsIgnoreCase(TYPE_CONSTANT)) 
		{
			expr = new ConstantExpression(expression);
		}
		else 
		if (typeName.equalsIgnoreCase(TYPE_WQL)) 
		{
			expr = new ORNReference(expression);
		}
		else 
		if (typeName.equalsIgnoreCase(TYPE_VARNAME)) 
		{
			expr = new VarNameExpression(expression);
		}
		else
		if (typeName.equalsIgnoreCase(TYPE_XQL))
		{
			// Only the XQL branch reads defaults, so a null defaults object goes unnoticed for the
			// other types.
			expr = new XqlQuery(expression, defaults.getNamespaceHash());
		}
		else 
		{
			// The unknown type name is passed as the message argument so the localized error can
			// show it.
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", typeName);
		}

		return expr;
	}
	
	/**
	 * Creates a CachedTreeExpression of the indicated type.
	 * @param typeName the type of the expression (as exhibited by getType)
	 * @exception	WattExpressionException if the typeName is unknown 
	 */
	public static CachedTreeExpression create(String typeName, String expression, Values nsDecls) throws WattException
	{
		CachedTreeExpression expr;

		// Unlike the first overload, this one builds the cached variants and takes namespace
		// declarations directly as a Values.
		if (typeName.equalsIgnoreCase(TYPE_CONSTANT)) 
		{
			expr = new CachedConstantExpression(expression);
		}
		else 
		if (typeName.equalsIgnoreCase(TYPE_WQL)) 
		{
			expr = new CachedORNReference(expression);
		}
		else 
		if (typeName.equalsIgnoreCase(TYPE_VARNAME)) 
		{
			expr = new CachedVarNameExpression(expression);
		}
		else
		if (typeName.equalsIgnoreCase(TYPE_XQL))
		{
			expr = new CachedXqlQuery(expression, nsDecls);
		}
		else 
		{
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", typeName);
		}

		return expr;
	}
	
	/**
	 * Creates a CachedTreeExpression of the indicated type.
	 * @param typeName the type of the expression (as exhibited by getType)
	 * @exception	WattExpressionException if the typeName is unknown 
	 */
	public static CachedTreeExpression create(String typeName, Object node, ExpressionDefaults defaults) 
		throws WattException, WMDocumentException
	{
		CachedTreeExpression expr;

		// Only WQL and XQL can be built from a node; CONSTANT and VARNAME fall through to the
		// unrecognized-type exception.
		if (typeName.equalsIgnoreCase(TYPE_WQL)) 
		{
			// The node must be a CachedNodeImpl for WQL; any other object fails with
			// ClassCastException rather than a WattException.
			expr = new CachedORNReference((CachedNodeImpl)node);
		}
		else
		if (typeName.equalsIgnoreCase(TYPE_XQL))
		{
			expr = new CachedXqlQuery(node, defaults.getNamespaceHash());
		}
		else 
		{
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", typeName);
		}

		return expr;
	}
	
	/**
	 * Creates a CachedTreeExpression of the indicated type.
	 * @param typeName the type of the expression (as exhibited by getType)
	 * @exception	WattExpressionException if the typeName is unknown 
	 */
	public static CachedTreeExpression create(String typeName, Object node, Values nsDecls) 
		throws WattException, WMDocumentException
	{
		CachedTreeExpression expr;

		// Same as the previous overload, except that XQL namespaces come from nsDecls instead of
		// ExpressionDefaults.
		if (typeName.equalsIgnoreCase(TYPE_WQL)) 
		{
			expr = new CachedORNReference((CachedNodeImpl)node);
		}
		else
		if (typeName.equalsIgnoreCase(TYPE_XQL))
		{
			expr = new CachedXqlQuery(node, nsDecls);
		}
		else 
		{
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNRECOGNIZED_TYPE, "", typeName);
		}

		return expr;
	}
	
	/**
	 * Generates an indentation string for the specified depth.
	 */
	public static String tab(int tabDepth)   
	{
		return VariableUtils.tab(tabDepth);
	}
		
	/**
	 * Generates a WQL or XQL query for the specified node. 
	 * @param queryType One of "WQL" or "XQL".
	 * @param doc The cached node or Document for which to generate the query.
	 * @param nodeId the id of the node to query against.
	 * @param attribute If generating a query for an attribute node, the name of the attribute.  Otherwise pass null.
	 * @param textQuery if true generates a query for a text node, if false generates an element node query.
	 * @return a query for the indicated node
	 */
	public static String generateQueryString(String queryType, Object doc, int nodeId, String attribute, boolean textQuery, Values nsDecls) throws WattException
	{
		String query;
		// Both arguments are checked before the type dispatch, so a null doc is reported even when
		// queryType is also null or unsupported.
		if (doc == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");	// null node parameter
		if (queryType == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");	// null string parameter

		if (queryType.equalsIgnoreCase(TYPE_WQL)) {
			// The WQL generator needs a cached DOM node; nsDecls is ignored on this path.
			GenerateCachedORNQueryString gr = new GenerateCachedORNQueryString((CachedNodeImpl)doc, nodeId, attribute, textQuery);
			query = gr.getQuery();
		} else if (queryType.equalsIgnoreCase(TYPE_XQL)) {
			// The XQL generator accepts doc as a plain Object and also receives the namespace
			// declarations.
			GenerateXQLQueryString gr = new GenerateXQLQueryString(doc, nodeId, attribute, textQuery, nsDecls);
			query = gr.getQuery();
		} else
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", queryType);	// invalid query-type parameter
		return query;
	}

	/**
	 * Generates an XQL query for the specified node. 
	 * @param queryType Must be "XQL".
	 * @param doc The cached node or Document for which to generate the query.
	 * @param oVal the node to query against.
	 * @param attribute If generating a query for an attribute node, the name of the attribute.  Otherwise pass null.
	 * @param textQuery if true generates a query for a text node, if false generates an element node query.
	 * @return a query for the indicated node
	 */
	public static String generateQueryString(String queryType, Object doc, Object oVal, String attribute, boolean textQuery, Values nsDecls) throws WattException
	{
		if (doc == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_NODE_PARA, "");	// null node parameter
		if (queryType == null)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_NULL_STRING_PARA, "");	// null string parameter

		String query;
		// This overload picks the node by object rather than by id, and only XQL supports that;
		// "WQL" is rejected as an unsupported type.
		if (queryType.equalsIgnoreCase(TYPE_XQL)) {
			GenerateXQLQueryString gr = new GenerateXQLQueryString(doc, oVal, attribute, textQuery, nsDecls);
			query = gr.getQuery();
		} else
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNSUPPORTED_TYPE, "", queryType);	// invalid query-type parameter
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
		if (this instanceof CachedConstantExpression) 
		{
			return TYPE_CONSTANT;
		}
		if (this instanceof CachedORNReference) 
		{
			return TYPE_WQL;
		}
		if (this instanceof CachedVarNameExpression) 
		{
			return TYPE_VARNAME;
		}
		if (this instanceof CachedXqlQuery)
		{
			return TYPE_XQL;
		}
		throw new LocalizedRuntimeException(XqlExceptionBundle.class, XqlExceptionBundle.TE_UNKNOWN_TYPE, "");
	}
	
	/**
	 * Returns the actual string representation of the expression.
	 * @return the actual string representation of the expression.
	 */
	public abstract String getExpression();

	/**
	 * Appends the XML-escaped expression to the buffer.
	 * @return always false
	 */
	public boolean appendXmlExpression(StringBuffer sb, int tabLevel)
	{
		// The expression is XML-escaped as character content; no element wrapper or indentation is
		// written, so tabLevel is unused here.
		sb.append(CharDefs.getXmlContent(getExpression()));
		return false;
	}

	/**
	 * Sets the namespace used to qualify named nodes.
	 */
	public void setNamespace(String namespace) {}	

	public String getNamespace()
	{
		// The base class ignores namespaces: setNamespace does nothing and this always returns
		// null.
		return null;
	}

	/**
	 * Returns an expression which is the same as this but with all variable references
	 * filled in from the indicated variables.
	 * @param variables the variables to substitute
	 * @return this expression, but with variable references filled in.
	 * @exception WattException if error
	 */
	public CachedTreeExpression getSubstitution(Values variables) 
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
		return "<TreeExpression: type='" + getType() + "', expression='" + getExpression() + "'>";
	}

	public String getString(Object tree) throws WattException, WMDocumentException
	{
		// Every getter in the base class rejects the call; subclasses override only the result
		// types they can produce.
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[] getStringArray(Object tree) throws WattException, WMDocumentException
	{
		// Unlike its neighbours, this uses the plain message constant rather than the localized
		// bundle key.
		throw new WattEvaluationException(MSG_TYPE_UNAVAILABLE);
	}
	public String[][] getStringTable(Object tree) throws WattException, WMDocumentException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String getStringWithIdentities(Object tree) throws WattException, WMDocumentException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[] getStringArrayWithIdentities(Object tree) throws WattException, WMDocumentException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public String[][] getStringTableWithIdentities(Object tree) throws WattException, WMDocumentException
	{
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
	public CachedNodeImpl getNode(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public CachedNodeImpl[] getNodeArray(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public CachedNodeImpl[][] getNodeTable(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public CachedNodeImpl getNodeWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public CachedNodeImpl[] getNodeArrayWithIdentities(Object tree) throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	public CachedNodeImpl[][] getNodeTableWithIdentities(Object tree) throws WattException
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
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
	
	/**
	 * Returns the identity data associated with the nodes in this expression. 
	 */
	public Object getIdentities() throws WattException
	{
		throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
	}
}
