package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * Expression that names a single variable; evaluating it looks the trimmed name up directly in a
 * Values tree.
 */
public class VarNameExpression extends TreeExpression
{
	String expression;


	public VarNameExpression( String expression )
	throws WattException
	{
		// Emptiness is checked before trimming, so an all-whitespace name passes here and is
		// stored as an empty string.
		if ( expression == null || expression.length() == 0 ) {
			throw new WattExpressionException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_EMPTY_EXPRESSION,
				"" );
		}
		this.expression = expression.trim();
	}


	/**
	 *	return the expression as a string
	 */
	public String getExpression()
	{
		return expression;
	}


	/**
	 * Only a Values tree can be searched; any other tree type, including null, is rejected rather
	 * than returning null.
	 */
	private Object getValue( Object tree )
	throws WattEvaluationException
	{
		if ( tree instanceof Values ) {
			return ( ( Values ) tree ).get( expression );
		} else {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TREE_UNSUPPORTED,
				"" );
		}
	}


	/**
	 *	get substitution expression with values substituted
	 */
	public TreeExpression getSubstitution( Values variables )
	throws WattException
	{
		String expansion = VariableUtils.substitute (expression, variables);
		// Returning this when nothing changed avoids building a new expression; a null
		// substitution also keeps the original.
		if (expansion == null || expansion.equals (expression)) {
			return this;
		} else {
			return new VarNameExpression (expansion);
		}
	}

	/**
	 *	derive from tree the result of this expression as a String
	 */
	public String getString( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		// A missing variable yields null, not an error; only a present value of the wrong type
		// fails.
		if ( value != null && !( value instanceof String ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( String ) value;
	}


	/**
	 *	derive from tree the result of this expression as an array of Strings
	 */
	public String[] getStringArray( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		if ( value != null && !( value instanceof String[] ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( String[] ) value;
	}


	/**
	 *	derive from tree the result of this expression as an two-dimensional array of Strings
	 */
	public String[][] getStringTable( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		if ( value != null && !( value instanceof String[][] ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( String[][] ) value;
	}


	/**
	 *	derive from tree the result of this expression as an Values
	 */
	public Values getValues( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		if ( value != null && !( value instanceof Values ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( Values ) value;
	}


	/**
	 *	derive from tree the result of this expression as an array of Values
	 */
	public Values[] getValuesArray( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		if ( value != null && !( value instanceof Values[] ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( Values[] ) value;
	}


	/**
	 *	derive from tree the result of this expression as an two-dimensional array of Values
	 */
	public Values[][] getValuesTable( Object tree )
	throws WattException
	{
		Object value = getValue( tree );
		if ( value != null && !( value instanceof Values[][] ) ) {
			throw new WattEvaluationException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TYPE_UNAVAILABLE,
				"" );
		}
		return ( Values[][] ) value;
	}
}
