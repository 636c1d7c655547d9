/*
 * Implements nodename(), a parameterless method that yields, as a string, the full name of each
 * node or attribute it is applied to.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class ParsedMethod_nodeName extends ParsedMethod {

	ParsedMethod_nodeName(ParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList != null) {
			
			reportInvalidParamCount("nodename");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	/**
	 * When targetType marks an attribute, the attribute name is read; any other target is treated
	 * as a node.
	 */
	Object getValue(ObjectModel model, Object target) {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return model.getAttributeName(target);
		}
		
		return model.getNodeName(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<NODENAME/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "nodename" + "()";
	}
}
