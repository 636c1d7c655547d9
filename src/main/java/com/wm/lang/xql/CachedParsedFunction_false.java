/*
 * Holds the constant boolean false for an XQL query. The result set is built once in a static
 * block and shared by every instance, so getResults hands back the same set on each call.
 * addToResults and getBoolean produce the same false value directly. The constructor only checks
 * that no arguments were given.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

/**
 * The constant function false().
 */

class CachedParsedFunction_false extends CachedParsedFunction {
	static ResultSet constantResult;
	static Boolean	booleanObject;
	
	static {
		// The set is filled once with Boolean.FALSE at position 0 and never changed afterwards,
		// because it is returned as is from getResults.
		constantResult = new ResultSet(2);
		booleanObject = Boolean.FALSE;
		constantResult.addValue(booleanObject, 0);
	}
/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
CachedParsedFunction_false(List paramList, int dotResultType) throws WattExpressionException {
	// A non-null parameter list means arguments were written inside the parens, and false() takes
	// none, so the call is reported through reportInvalidParamCount.
	if (paramList != null) {
		reportInvalidParamCount("false");
	}
}

int getResultType() {
	return TypedValue.TYPE_BOOLEAN;
}

boolean isRelative() {
	return true;
}

void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException {
	results.addValue(booleanObject, 0);
}

boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException {
	return false;
}

/**
 * No evaluation takes place: the same static set is returned whatever the context or reference
 * node.
 */
ResultSet getResults(CachedQueryContext cx, ReferenceNode refNode) {
	return constantResult;
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<false/>\n";
}

String toXqlString() {
	return "false()";
}
}
