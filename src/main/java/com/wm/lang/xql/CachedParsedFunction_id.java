/*
 * Selects the single node whose id matches a literal string, using the model's getNodeById lookup.
 * The constructor accepts only one quoted-string argument and keeps its text. The lookup ignores
 * the reference node, so the function is not relative. addToResults adds the node it finds, and
 * getBoolean reports whether one was found.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
 * The function id(), selecting the node with the given id.
 */

class CachedParsedFunction_id extends CachedParsedFunction {
  /**
   * sParameter holds the literal id text used for lookups, and param keeps the parsed argument so
   * that it can be printed again.
   */
  String	sParameter;
  CachedParsedExpression param; 
	
/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
CachedParsedFunction_id(List paramList, int dotResultType) throws WattExpressionException {
	if (paramList == null || paramList.size() != 1) {
		reportInvalidParamCount("id");
	}

	param = (CachedParsedExpression) paramList.elementAt(0);
	// A path or any other computed argument is rejected with ID_QUOTED_STRING, and only a
	// CachedParsedText literal gets through.
	if (!(param instanceof CachedParsedText))
    throw new WattExpressionException(XqlExceptionBundle.class,
      XqlExceptionBundle.ID_QUOTED_STRING,"");

  else
    sParameter = ((CachedParsedText) param).getText();
}

int getResultType() {
	return TypedValue.TYPE_NODE;
}

boolean isRelative() {
	return false;
}

void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException, WMDocumentException
{
  // When no node has that id, nothing is added. A found node is placed at its own private id
  // rather than at the reference node's position.
  CachedNodeImpl node = cx.getModel().getNodeById(cx, sParameter);
  if (node != null)
    results.addValue(node, node.getPrivateId());
}

boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException, WMDocumentException
{
	// This runs the lookup again on its own rather than using the addToResults result.
	return (cx.getModel().getNodeById(cx, sParameter) != null);
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<ID>\n" 
		+ param.toXmlString(tabdepth + 1)
		+ tab(tabdepth) + "</ID>\n";
}

String toXqlString() {
	return "id(" + param.toXqlString() + ")";
}
}
