/*
 * Implements the argument-less text() method: a string-typed read of the target's text, using the
 * attribute reader for attribute operands and the node reader otherwise.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

class ParsedMethod_text extends ParsedMethod {

	ParsedMethod_text(ParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		// Any non-null parameter list, even an empty one, is reported as a wrong count.
		if (paramList != null) {
			
			reportInvalidParamCount("text");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	Object getValue(ObjectModel model, Object target) throws WMDocumentException {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return model.getAttributeText(target);
		}
		
		return model.getNodeText(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<TEXT/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "text" + "()";
	}
}
