/*
 * Implements regexinsensitivematch(pattern), a filter that returns the target's raw text only when
 * the whole text matches a case-insensitive Perl5 pattern. It returns null when the text does not
 * match, when the text is null, or when the target is null. The pattern comes from the single
 * quoted-string argument and is compiled once in the constructor. Every evaluation then shares
 * that compiled pattern and one matcher.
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

/**
 * currently only supports literal parameters.
 */
class CachedParsedMethod_regexInsensitiveMatch extends CachedParsedMethod {

	CachedParsedExpression param;

	PatternCompiler compiler;
	PatternMatcher matcher;
	Pattern pattern;

	CachedParsedMethod_regexInsensitiveMatch(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList == null || paramList.size() != 1) {
			
			reportInvalidParamCount("regexinsensitivematch");
		}
		
		param = (CachedParsedExpression) paramList.elementAt(0);
		
		// A non-literal argument cannot be compiled ahead of time, so it is rejected at parse
		// time.
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVEMATCH_QUOTED_STRING, "");
		}
		
		String sParameter = ((CachedParsedText) param).getText();

		compiler = new Perl5Compiler();
		matcher = new Perl5Matcher();

		try {

			pattern = compiler.compile(sParameter, Perl5Compiler.CASE_INSENSITIVE_MASK);

		} catch (MalformedPatternException mpe) {

			// A malformed pattern becomes a parse error.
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

				// The shared matcher keeps match state, so concurrent evaluations take turns on
				// it.
				synchronized (matcher) {
					
					// matches() needs the entire text to fit; for example, pattern ab.* accepts
					// ABC but not XABC.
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
		
		return tab(t) + "<REGEXINSENSITIVEMATCH>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEXINSENSITIVEMATCH>\n";
	}
	
	String toXqlString() {

		return "regexinsensitivematch(" + param.toXqlString() + ")";
	}
}
