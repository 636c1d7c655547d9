/*
 * Implements the prefix() method, which takes no arguments and returns the prefix of the target's
 * name as a string. The prefix is read from the attribute name for attribute targets and from the
 * node name otherwise.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.util.List;

class CachedParsedMethod_prefix extends CachedParsedMethod {

	CachedParsedMethod_prefix(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		// Arguments are not accepted; a non-null list is reported as a bad count.
		if (paramList != null) {
			
			reportInvalidParamCount("prefix");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	Object getValue(CachedObjectModel model, Object target) {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return model.getAttributeNamePrefix(target);
		}
		
		return model.getNodeNamePrefix(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<PREFIX/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "prefix" + "()";
	}
}
