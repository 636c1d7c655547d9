/*
 * Implements float(x): for each value the single argument yields for the context node, converts it
 * to a Float according to the argument's static result type and adds it to the results. Strings,
 * integers, node text and attribute text are parsed; floats pass through unchanged.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
 * The function float(), converting its argument to a Float.
 */

class ParsedFunction_float extends ParsedFunction {
  ParsedExpression parameter;

/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
ParsedFunction_float(List paramList, int dotResultType) throws WattExpressionException {
	// reportInvalidParamCount always throws, so the elementAt(0) below runs only with exactly one
	// parameter.
	if (paramList == null || paramList.size() != 1) {
		reportInvalidParamCount("float");
	}

	parameter = (ParsedExpression) paramList.elementAt(0);
}

int getResultType() {
	return TypedValue.TYPE_FLOAT;
}

boolean isRelative() {
	return parameter.isRelative();
}

void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException, WMDocumentException
{
	Object value;
	
	// Every converted value is added at the context node's position, not at the position stored
	// with the argument's value.
	for (int iCtr = 0; iCtr < parameter.getResults(cx, refNode).getSize(); iCtr++) {
		value = parameter.getResults(cx, refNode).getValue(iCtr);
		try {
			switch (parameter.getResultType()) {
				case TypedValue.TYPE_STRING:
					// Example: the string "2.5" becomes Float 2.5; text that does not parse raises
					// NumberFormatException, caught below.
					results.addValue(new Float(((String) value).toString()), refNode.getPosition());
					break;

				case TypedValue.TYPE_INTEGER:
					// You *can* promote an integer to a float
					results.addValue(new Float(((Integer) value).toString()), refNode.getPosition());
					break;

				case TypedValue.TYPE_FLOAT:
					results.addValue(value, refNode.getPosition());
					break;
					
				case TypedValue.TYPE_NODE:
					// Node and attribute values are converted through the text the object model
					// reports for them.
					results.addValue(new Float(cx.getModel().getNodeText(value)), refNode.getPosition());
					break;

				case TypedValue.TYPE_ATTRIBUTE:
					results.addValue(new Float(cx.getModel().getAttributeText(value)), refNode.getPosition());
					break;

				default:
					throw new WattEvaluationException(XqlExceptionBundle.class, 
						XqlExceptionBundle.FLOAT_INVALID_TYPE, "",
						Integer.toString(parameter.getResultType()));
			}
		}
		catch (NumberFormatException pe) {
			// Parse failures are rethrown as evaluation errors carrying the exception's text.
			throw new WattEvaluationException(pe.toString());
		}
	}
}

boolean getBoolean(QueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException {
	// Returns true for any context without evaluating the argument.
	return true;
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<FLOAT>\n" 
		+ parameter.toXmlString(tabdepth + 1)
		+ tab(tabdepth) + "</FLOAT>\n";
}

String toXqlString() {
	return "float(" + parameter.toXqlString() + ")";
}
}
