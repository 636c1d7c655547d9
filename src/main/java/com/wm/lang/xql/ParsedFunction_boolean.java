/*
 * Wraps one parsed sub-expression as boolean(expr). Evaluation defers to that expression's own
 * getBoolean, and addToResults turns the answer into one Boolean per context node, at that node's
 * position. Both renderings nest the parameter's own text.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

//------------------------------------------------------------------------------

class ParsedFunction_boolean extends ParsedFunction
{
	//--------------------------------------------------------------------------
	// Ctors
	//--------------------------------------------------------------------------

	ParsedFunction_boolean (List plstParameters, int inType)
		throws WattExpressionException
	{
		// Any parameter count other than one is passed to reportInvalidParamCount before the first
		// element is read.
		if (plstParameters == null || plstParameters.size() != 1)
			reportInvalidParamCount("boolean");

		parameter = (ParsedExpression) plstParameters.elementAt(0);
	}

	//--------------------------------------------------------------------------
	// Implementation
	//--------------------------------------------------------------------------

	ParsedExpression parameter;

	//---------------------------------------------------------------

	int getResultType ()
	{
		// 0: boolean
		return TypedValue.TYPE_BOOLEAN;
	}

    //---------------------------------------------------------------
    
    boolean isRelative()
    {
	   // Relative exactly when the wrapped expression is, since nothing else is read.
	   return parameter.isRelative();
    }
			
	//---------------------------------------------------------------

	void addToResults (QueryContext cx, ReferenceNode n, ResultSet refResults)
		throws WattEvaluationException, WMDocumentException
	{
		// Adds exactly one boolean per context node, so an empty parameter result adds false.
		refResults.addValue (Boolean.valueOf(getBoolean(cx, n)), n.getPosition());
	}

	//---------------------------------------------------------------

	boolean getBoolean (QueryContext cx, ReferenceNode n)
		throws WattEvaluationException, WMDocumentException
	{
		// No conversion happens here; the truth rules are whatever the parameter's expression type
		// implements.
		return parameter.getBoolean (cx, n);
	}

	//--------------------------------------------------------------------------
	// Debugging
	//--------------------------------------------------------------------------

	String toXmlString (int indent)
	{
		// The parameter is rendered one indent level deeper, inside the BOOLEAN element.
		return tab(indent) + "<BOOLEAN>\n"
			+ parameter.toXmlString(indent + 1)
			+ tab(indent) + "</BOOLEAN>\n";
	}

	//---------------------------------------------------------------

	String toXqlString ()
	{
		return "boolean(" + parameter.toXqlString() + ")";
	}
}
