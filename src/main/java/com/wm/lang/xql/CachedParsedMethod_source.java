/*
 * Implements the source() method, which takes no arguments and is typed as a string. It renders
 * itself in XML and query text for the parse tree.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * source() - returns the source of the node; attributes have none.
 */
class CachedParsedMethod_source extends CachedParsedMethod {

	CachedParsedMethod_source(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList != null) {
			
			reportInvalidParamCount("source");
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}
	
	Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
		
		// Attribute targets get null without asking the model; other targets delegate to the
		// model, which may throw a document exception.
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			return null;
		}
		
		return model.getNodeSource(target);
	}
	
	String toXmlString(int t) {
		
		return tab(t) + "<SOURCE/>\n";
	}
	
	String toXqlString() {
		
		return getOperandXql() + "source" + "()";
	}
}
