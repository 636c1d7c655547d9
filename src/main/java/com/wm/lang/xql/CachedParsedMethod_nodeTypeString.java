/*
 * Implements the nodetypestring() method, which takes no arguments. It returns the model's type
 * name for a node, or the literal string attribute when the target type is an attribute.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_nodeTypeString extends CachedParsedMethod {

	CachedParsedMethod_nodeTypeString(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);

		// Any non-null parameter list is reported as a wrong argument count, since the method
		// takes none.
		if (paramList != null) {
			
			reportInvalidParamCount("nodetypestring");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	Object getValue(CachedObjectModel model, Object target) {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return "attribute";
		}
		
		return model.getNodeTypeString(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<NODETYPESTRING/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "nodetypestring" + "()";
	}
}
