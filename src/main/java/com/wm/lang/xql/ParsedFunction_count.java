/*
 * Implements count(expr): for each context node it evaluates the parameter and adds the size of
 * that result set as an Integer at the node's position. The constructor requires exactly one
 * parameter and rejects literal strings, integers and floats. getBoolean returns true whatever the
 * count.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

//------------------------------------------------------------------------------

class ParsedFunction_count extends ParsedFunction
{
	//--------------------------------------------------------------------------
	// Ctors
	//--------------------------------------------------------------------------

	ParsedFunction_count (List plstParameters, int inType)
		throws WattExpressionException
	{
		// Any parameter count other than one is passed to reportInvalidParamCount before the first
		// element is read.
		if (plstParameters == null || plstParameters.size() != 1)
			reportInvalidParamCount("count");

		parameter = (ParsedExpression) plstParameters.elementAt(0);
		// reject ParsedText, ParsedInteger or ParsedFloat parameters
		if (parameter instanceof ParsedText ||
			parameter instanceof ParsedInteger ||
			parameter instanceof ParsedFloat)
			throw new WattExpressionException(
				XqlExceptionBundle.class, XqlExceptionBundle.COUNT_QUERY_PARA, "");
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	ParsedExpression parameter;

	//---------------------------------------------------------------

	int getResultType ()
	{
		// 1: integer
		return TypedValue.TYPE_INTEGER;
	}

    //---------------------------------------------------------------
    
    boolean isRelative()
    {
	   // Reported as relative unconditionally, even when the parameter itself is not.
	   return true;
    }

	//---------------------------------------------------------------

	void addToResults (QueryContext cx, ReferenceNode n, ResultSet refResults)
		throws WattEvaluationException, WMDocumentException
	{
		// Example: a parameter matching three nodes adds Integer 3; no matches adds 0, and that 0
		// is still added.
		refResults.addValue (Integer.valueOf(parameter.getResults(cx, n).getSize()), n.getPosition());
	}

	//---------------------------------------------------------------

	boolean getBoolean (QueryContext cx, ReferenceNode n)
		throws WattEvaluationException, WMDocumentException
	{
		// True even for a count of 0, because the parameter is not evaluated here.
		return true;
	}

	//--------------------------------------------------------------------------
	// Debugging
	//--------------------------------------------------------------------------

	String toXmlString (int indent)
	{
		return tab(indent) + "<COUNT>\n"
			+ parameter.toXmlString(indent + 1)
			+ tab(indent) + "</COUNT>\n";
	}

	//---------------------------------------------------------------

	String toXqlString ()
	{
		return "count(" + parameter.toXqlString() + ")";
	}
}
