package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import java.math.BigDecimal;

/**
 * The function integer(), converting its argument to an Integer.
 */

class CachedParsedFunction_integer extends CachedParsedFunction {
  CachedParsedExpression parameter;

/**
 * @param paramList the arguments within the parens
 * @exception WattExpressionException thrown if something goes bad with formatting
 */
CachedParsedFunction_integer(List paramList, int dotResultType) throws WattExpressionException {
	if (paramList == null || paramList.size() != 1) {
		reportInvalidParamCount("integer");
	}

	parameter = (CachedParsedExpression) paramList.elementAt(0);
}

int getResultType() {
	return TypedValue.TYPE_INTEGER;
}

boolean isRelative() {
	return parameter.isRelative();
}

/**
 * Truncates String at the decimal point, if one is found.
 */
	String truncateNumber(String data) {
	// Examples: "12.7" gives "12", ".5" gives "0", and "-3.9" gives "-3", so it truncates toward
	// zero and never rounds.
	int	index;
		
	// s.indexOf returns where it was found, not how far along in string.
	// IndexOf return a 0 relative index, so 0 is a real (but strange)
	// location.
	
	index = data.indexOf('.');
	if (index >= 1)
		data = data.substring(0, index);
	else if (index == 0)
		data = "0";
		
	// Only the result is trimmed, so " .5" gives an empty string and then a NumberFormatException.
	return data.trim();
}

void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) 
	throws WattEvaluationException,WMDocumentException
{
	Object value;
	for (int iCtr = 0; iCtr < parameter.getResults(cx, refNode).getSize(); iCtr++) {
		value = parameter.getResults(cx, refNode).getValue(iCtr);

		try {
			switch (parameter.getResultType()) {
				case TypedValue.TYPE_INTEGER:
					results.addValue(value, refNode.getPosition());
					break;

				case TypedValue.TYPE_FLOAT:
					//... and for Float, take everything prior to the first "." and store it.
				
					results.addValue(Integer.valueOf(truncateNumber(new BigDecimal(((Float) value).toString()).toPlainString())), refNode.getPosition());
					break;

				case TypedValue.TYPE_STRING:
					// And for String, do the same.
				
					results.addValue(Integer.valueOf(truncateNumber(((String) value).toString())), refNode.getPosition());
					break;

				case TypedValue.TYPE_NODE:
					// Returns the TEXT node of that node.
					results.addValue(Integer.valueOf(truncateNumber(cx.getModel().getNodeText(value))), refNode.getPosition());
					break;

				case TypedValue.TYPE_ATTRIBUTE:
					results.addValue(Integer.valueOf(truncateNumber(cx.getModel().getAttributeText(value))), refNode.getPosition());
					break;

				default:
					throw new WattEvaluationException(XqlExceptionBundle.class, 
						XqlExceptionBundle.INTEGER_INVALID_TYPE, "",
						Integer.toString(parameter.getResultType()));
			}
		}
		catch (NumberFormatException pe) {
			throw new WattEvaluationException(pe.toString());
		}
	}
}

boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) 
	throws WattEvaluationException {
	return true;
}

String toXmlString(int tabdepth) {
	return tab(tabdepth) + "<INTEGER>\n" 
		+ parameter.toXmlString(tabdepth + 1)
		+ tab(tabdepth) + "</INTEGER>\n";
}

String toXqlString() {
	return "integer(" + parameter.toXqlString() + ")";
}
}
