/*
 * Implements rawtext(), a parameterless method that yields the raw text of each node or attribute
 * as a string. Unlike the name methods, reading the value can raise WMDocumentException.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_rawText extends ParsedMethod {

	ParsedMethod_rawText(ParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList != null) {
			
			reportInvalidParamCount("rawtext");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	/**
	 * Attribute targets read the attribute's raw text; all other targets read the node's raw text.
	 */
	Object getValue(ObjectModel model, Object target) throws WMDocumentException {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return model.getAttributeRawText(target);
		}
		
		return model.getNodeRawText(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<RAWTEXT/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "rawtext" + "()";
	}
}
