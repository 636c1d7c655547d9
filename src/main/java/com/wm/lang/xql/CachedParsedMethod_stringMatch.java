/*
 * Implements stringmatch(pattern) as a filter. A StringMatcher is built once from the single
 * quoted-string argument. Each evaluation returns the target's raw text when the matcher accepts
 * it, and null otherwise, using the attribute or node raw-text accessor according to the target
 * type.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.StringMatcher;

class CachedParsedMethod_stringMatch extends CachedParsedMethod {

	CachedParsedExpression param;
	StringMatcher matcher;

	CachedParsedMethod_stringMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList == null || paramList.size() != 1) {
			
			reportInvalidParamCount("stringmatch");
		}
		
		param = (CachedParsedExpression) paramList.elementAt(0);
		
		// Only a literal is accepted, since the matcher is built from the text at parse time.
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.STRINGMATCH_QUOTED_STRING, "");
		}
		
		String sParameter = ((CachedParsedText) param).getText();

		try {

			matcher = new StringMatcher(sParameter);

		} catch (Exception mpe) {

			throw new WattExpressionException(mpe.toString());
		}
	}
	
	int getResultType() {

		return TypedValue.TYPE_STRING;
	}

	boolean isRelative() {
		return true;
	}

	Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			if (target != null) {

				String val = model.getAttributeRawText(target);

				// Null raw text never matches and yields null.
				if (val != null && matcher.match(val)) {
					return val;
				}
			}
			
		} else {
			
			if (target != null) {

				String val = model.getNodeRawText(target);

				if (val != null && matcher.match(val)) {
					return val;
				}
			}
			
		}

		return null;
	}

	String toXmlString(int t) {
		
		return tab(t) + "<STRINGMATCH>\n" + param.toXmlString(t + 1) + tab(t) + "</STRINGMATCH>\n";
	}
	
	String toXqlString() {

		return "stringmatch(" + param.toXqlString() + ")";
	}

}
