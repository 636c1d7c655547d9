/*
 * Implements the nodetype() method, which takes no arguments and returns an integer node type from
 * the object model. Attribute targets get the fixed attribute type constant without consulting the
 * model.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_nodeType extends CachedParsedMethod {

	CachedParsedMethod_nodeType(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList != null) {
			
			reportInvalidParamCount("nodetype");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_INTEGER;
	}
	
	Object getValue(CachedObjectModel model, Object target) {
		
		// Attributes skip the model lookup, so target is not read on this path.
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return ObjectModel.TYPE_INT_ATTRIBUTE;
		}
		
		return model.getNodeTypeInteger(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<NODETYPE/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "nodetype" + "()";
	}
}
