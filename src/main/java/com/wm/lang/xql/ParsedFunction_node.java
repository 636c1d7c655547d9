package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
 * The function node(), selecting all children of the reference node.
 */

class ParsedFunction_node extends ParsedFunction {
/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
ParsedFunction_node(List paramList, int dotResultType) throws WattExpressionException {
	// getParameterList returns null for "()", so any list here means arguments were given, and
	// reportInvalidParamCount always throws.
	if (paramList != null) {
		reportInvalidParamCount("node");
	}
	
	// node() selects children, so the context must be a node (type 5).
	if (dotResultType != TypedValue.TYPE_NODE)
		throw new WattExpressionException(XqlExceptionBundle.class, 
			XqlExceptionBundle.NODE_RELATIVE_TO_NODE, "");
}

int getResultType() {
	return TypedValue.TYPE_NODE;
}

boolean isRelative() {
	return true;
}

void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException, WMDocumentException
{
	// This adds all child nodes, unlike element(), which adds only element children.
	cx.getModel().addChildren(refNode.getNode(), results);
}

boolean getBoolean(QueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException, WMDocumentException
{
	// True for a child of any kind, not only elements.
	return (cx.getModel().hasChildren(refNode.getNode()));
}

String toXmlString(int tabdepth) {
	// The XML tag is ANY-NODE while the XQL form is node(); the two must stay paired.
	return tab(tabdepth)+"<ANY-NODE/>\n";  
}

String toXqlString() {
	return "node()";	
}
}
