/*
 * Implements the constant true() function. It takes no arguments and yields Boolean.TRUE at
 * position 0, whatever the context.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class CachedParsedFunction_true
    extends CachedParsedFunction
{
    CachedParsedFunction_true(com.wm.util.List parameters, int context)
	throws WattExpressionException
    {
	if (parameters != null)
	    reportInvalidParamCount("true");
    }

    int getResultType()
    {
	return TypedValue.TYPE_BOOLEAN;
    }

    boolean isRelative() { return true; }

    void addToResults(CachedQueryContext qc, ReferenceNode context,
	ResultSet results) throws WattEvaluationException
    {
	// This appends to the caller's set, unlike getResults, which hands out the shared constant
	// set.
	results.addValue(booleanObject, 0);
    }

    boolean getBoolean(CachedQueryContext qc, ReferenceNode context)
	throws WattEvaluationException
    {
	return true;
    }

    ResultSet getResults(CachedQueryContext qc,
	ReferenceNode context)
    {
	return constantResult;
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<true/>\n";
    }

    String toXqlString()
    {
	return "true()";
    }

    /**
     * One result set is shared by every instance and returned directly by getResults, so adding to
     * it would change the result of every true() in every query. It is filled once, in the static
     * block below.
     */
    static ResultSet constantResult = new ResultSet(2);

    static Boolean booleanObject = Boolean.TRUE;

    static
    {
	constantResult.addValue(booleanObject, 0);
    }
}
