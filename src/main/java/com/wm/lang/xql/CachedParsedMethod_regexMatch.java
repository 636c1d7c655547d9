/*
 * Implements regexmatch(pattern), a case-sensitive filter built from the single quoted-string
 * argument, which is compiled once as a Perl5 pattern. It yields the target's raw text only when
 * the entire text matches that pattern, and null otherwise. Attribute targets read attribute raw
 * text and other targets read node raw text. A null target or null text also gives null.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.PatternCompiler;
import org.apache.oro.text.regex.PatternMatcher;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

class CachedParsedMethod_regexMatch extends CachedParsedMethod {

	CachedParsedExpression param;

	PatternCompiler compiler;
	PatternMatcher matcher;
	Pattern pattern;

	CachedParsedMethod_regexMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		// A null list, or a list of any size other than one, is a count error.
		if (paramList == null || paramList.size() != 1) {
			
			reportInvalidParamCount("regexmatch");
		}
		
		param = (CachedParsedExpression) paramList.elementAt(0);
		
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXMATCH_QUOTED_STRING, "");
		}

		String sParameter = ((CachedParsedText) param).getText();

		compiler = new Perl5Compiler();
		matcher = new Perl5Matcher();

		try {
			pattern = compiler.compile(sParameter);
		} catch (MalformedPatternException mpe) {
			throw new WattExpressionException(mpe.toString());
		}
	}
	
	int getResultType() {
		return TypedValue.TYPE_STRING;
	}

	/**
	 * Reported as relative whatever the operand is.
	 */
	boolean isRelative() {
		return true;
	}

	Object getValue(CachedObjectModel model, Object target) throws WMDocumentException {
		
		if (targetType == TypedValue.TYPE_ATTRIBUTE) {
			
			if (target != null) {

				String val = model.getAttributeRawText(target);

				// Serializing on the shared matcher keeps its per-match state from being mixed
				// between threads.
				synchronized (matcher) {

					// Unlike regex(), a partial occurrence is not enough; for example, pattern ab
					// accepts ab but rejects abc.
					if (val != null && matcher.matches(val, pattern)) {

						return val;
					}
				}
			}
			
		} else {
			
			if (target != null) {

				String val = model.getNodeRawText(target);

				synchronized (matcher) {

					if (val != null && matcher.matches(val, pattern)) {

						return val;
					}
				}
			}
			
		}

		return null;
	}

	String toXmlString(int t) {
		
		return tab(t) + "<REGEXMATCH>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEXMATCH>\n";
	}

	String toXqlString() {

		return "regexmatch(" + param.toXqlString() + ")";
	}

}
