package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * The function pi(), selecting processing instruction children.
 */

class CachedParsedFunction_pi extends CachedParsedFunction {
  /**
   * A static field that is not final, so changing it changes the result type of every pi()
   * instance.
   */
  static int resultType = TypedValue.TYPE_NODE;
  
/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
CachedParsedFunction_pi(List paramList, int dotResultType) throws WattExpressionException {
	// pi() takes no arguments.
	if (paramList != null) {
		reportInvalidParamCount("pi");
	}
}

int getResultType() {
	return resultType;
}

boolean isRelative() {
	return true;
}

void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException, WMDocumentException
{
	cx.getModel().addPIChildren(refNode.getNode(), results);
}

boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException, WMDocumentException
{
	return (cx.getModel().hasPIChildren(refNode.getNode()));
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<PI/>\n";
}

String toXqlString() {
	return "pi()";
}
}
