/*
 * Implements regexinsensitive(pattern), a case-insensitive search filter. The one quoted-string
 * argument is compiled once with the Perl5 case-insensitive flag. Each evaluation returns the
 * target's raw text when the pattern occurs anywhere in it, or null otherwise. The constructor
 * builds the compiled pattern and a single matcher, and every evaluation reuses them.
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
class CachedParsedMethod_regexInsensitive extends CachedParsedMethod {

	CachedParsedExpression param;

	PatternCompiler compiler;
	PatternMatcher matcher;
	Pattern pattern;

	CachedParsedMethod_regexInsensitive(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList == null || paramList.size() != 1) {
			
			// Exactly one argument is required; a missing list, or a list of any other size, is
			// reported as a count error.
			reportInvalidParamCount("regexinsensitive");
		}
		
		param = (CachedParsedExpression) paramList.elementAt(0);
		
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.REGEXINSENSITIVE_QUOTED_STRING, "");
		}
		
		String sParameter = ((CachedParsedText) param).getText();

		compiler = new Perl5Compiler();
		matcher = new Perl5Matcher();

		try {

			// With the case-insensitive mask, pattern abc also finds ABC or aBc.
			pattern = compiler.compile(sParameter, Perl5Compiler.CASE_INSENSITIVE_MASK);

		} catch (MalformedPatternException mpe) {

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

				// The matcher holds per-match state but the instance is shared, so access to it is
				// serialized.
				synchronized (matcher) {
					
					// contains() needs the pattern somewhere in the text, not the whole text; for
					// example, abc accepts xxABCxx.
					if (val != null && matcher.contains(val, pattern)) {
						
						return val;
					}
				}
			}
			
		} else {
			
			if (target != null) {
				
				String val = model.getNodeRawText(target);

				synchronized (matcher) {
					
					if (val != null && matcher.contains(val, pattern)) {
						
						return val;
					}
				}
			}
		}

		return null;
	}

	String toXmlString(int t) {
		
		return tab(t) + "<REGEXINSENSITIVE>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEXINSENSITIVE>\n";
	}
	
	String toXqlString() {

		return "regexinsensitive(" + param.toXqlString() + ")";
	}
}
