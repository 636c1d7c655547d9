package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * Expression which represents a variable name.  When evaluated against a Values tree,
 * the result is the value stored under the variable name.
 *
 * Each getter requires the value to be of the requested type (or null).
 */
public class CachedVarNameExpression extends CachedTreeExpression
{
	// trimmed variable name
	String expression; 
	
	/**
	 * Creates a new var-name expression with the given expression string, for example "_myVar" 
	 * @param expression a string containing some expression
	 */
	public CachedVarNameExpression(String expression) throws WattException
	{
		// An empty or null name is rejected before trimming, so a name of only spaces is accepted
		// and stored as the empty string.
		super();
		if (expression == null || expression.length() == 0)
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
		// The name is trimmed once here, so lookups and substitution both use the trimmed form.
		this.expression = expression.trim(); 
	}

	/**
	 * Returns the variable name of this expression.
	 * @return the actual string representation of the expression.
	 */
	public String getExpression()
	{
		return expression;
	}

	// 
	// looks up the variable in the tree, which must be a Values object
	// 
	private Object getValue(Object tree) throws WattEvaluationException
	{
		// Evaluation only works against a Values tree; any other tree, including null, throws
		// MSG_TREE_UNSUPPORTED.
		if ((tree instanceof Values) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
		}

		Values v = (Values)tree;
		// A missing variable yields null, which every typed getter passes through as a null result
		// instead of an error.
		return v.get(expression);
	}
	
	/**
	 * Returns an expression which is the same as this but with all variable references
	 * filled in from the indicated variables.
	 * @param variables the variables to substitute
	 * @return this expression, but with variable references filled in.
	 * @exception WattException if error
	 */
	public CachedTreeExpression getSubstitution(Values variables) throws WattException
	{
		// substitute
		String expansion = VariableUtils.substitute(expression, variables);
		
		// see if it was actually substituted
		if (expansion == null || expansion.equals(expression))
		{
			// if not, return myself
			return this;
		}
		else
		{
			// if so, return a new one
			return new CachedVarNameExpression(expansion);
		}
	}

	public String getString(Object tree) throws WattException
	{
		Object v = getValue(tree);
		// A null value is returned as null; a value of any other type is an error rather than
		// being converted, so an Integer under this name fails.
		if (v != null && (v instanceof String) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String)v;
	}
	
	public String[] getStringArray(Object tree) throws WattException
	{
		Object v = getValue(tree);
		if (v != null && (v instanceof String[]) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String[])v;
	}
	
	public String[][] getStringTable(Object tree) throws WattException
	{
		Object v = getValue(tree);
		// The check is on the exact array type, so a String[] stored here is rejected instead of
		// being wrapped into a table.
		if (v != null && (v instanceof String[][]) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (String[][])v;
	}
	
	public Values getValues(Object tree) throws WattException
	{
		Object v = getValue(tree);
		if (v != null && (v instanceof Values) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values)v;
	}
	
	public Values[] getValuesArray(Object tree) throws WattException
	{
		Object v = getValue(tree);
		if (v != null && (v instanceof Values[]) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values[])v;
	}
	
	public Values[][] getValuesTable(Object tree) throws WattException
	{
		Object v = getValue(tree);
		if (v != null && (v instanceof Values[][]) == false) 
		{
			throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.MSG_TYPE_UNAVAILABLE, "");
		}
		return (Values[][])v;
	}
}
