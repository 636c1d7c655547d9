/*
 * Computes the boolean negation of its single argument. getBoolean inverts the argument's own
 * getBoolean. addToResults wraps that same value in a Boolean at the reference node's position, so
 * both paths agree. The function is relative exactly when its argument is.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * The function not(), negating the boolean value of its argument.
 */

class CachedParsedFunction_not extends CachedParsedFunction {
  CachedParsedExpression parameter;

/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
CachedParsedFunction_not(List paramList, int dotResultType) throws WattExpressionException {
	// Exactly one argument is required, and a null list counts as zero.
	if (paramList == null || paramList.size() != 1) {
		reportInvalidParamCount("not");
	}

	parameter = (CachedParsedExpression) paramList.elementAt(0);
}

int getResultType() {
	return TypedValue.TYPE_BOOLEAN;
}

boolean isRelative() {
	// The result depends on the reference node only if the argument's result does.
	return parameter.isRelative();
}

void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException, WMDocumentException
{
	// For example, an argument that finds no matching children gives false, so true is stored at
	// the reference node's position.
	results.addValue(
		new Boolean(getBoolean(cx, refNode)),
		refNode.getPosition());
}

boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException, WMDocumentException {
	return !parameter.getBoolean(cx, refNode);
}

String toXmlString(int tabdepth) {
	StringBuffer le = new StringBuffer();
	le.append(tab(tabdepth)).append("<NOT>\n");
	le.append(parameter.toXmlString(tabdepth + 1));
	le.append(tab(tabdepth)).append("</NOT>\n");
	return le.toString();
}

String toXqlString() {
	return "not(" + parameter.toXqlString() + ")";
}
}
