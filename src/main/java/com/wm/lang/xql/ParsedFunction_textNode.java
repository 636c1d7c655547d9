/*
 * Implements textnode(), selecting the text children of the context node through the object model,
 * with getBoolean asking only whether any exist.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;

class ParsedFunction_textNode
    extends ParsedFunction
{
    ParsedFunction_textNode(com.wm.util.List parameters, int context)
	throws WattExpressionException
    {
	// Accepts no arguments and only a node context; both checks run at parse time, so evaluation
	// can assume the context holds a node.
	if (parameters != null)
	    reportInvalidParamCount("textnode");

	if (context != TypedValue.TYPE_NODE)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.TEXTNODE_RELATIVE_TO_NODE, "");
    }

    int getResultType()
    {
	return TypedValue.TYPE_NODE;
    }

    boolean isRelative() { return true; }

    void addToResults(QueryContext qc, ReferenceNode context,
	ResultSet results)
	throws WattEvaluationException, WMDocumentException
    {
	qc.getModel().addTextChildren(context.getNode(), results);
    }

    boolean getBoolean(QueryContext qc, ReferenceNode context)
	throws WattEvaluationException, WMDocumentException
    {
	return qc.getModel().hasTextChildren(context.getNode());
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<TEXT-NODE/>\n";
    }

    String toXqlString()
    {
	return "textnode()";
    }
}
