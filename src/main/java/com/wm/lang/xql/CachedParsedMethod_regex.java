/*
 * Implements regex(pattern) as a filter. The single quoted-string argument is compiled once into a
 * Perl5 pattern at parse time. Each evaluation returns the target's raw text when the pattern
 * occurs anywhere in it, or null otherwise. Attribute and node targets differ only in which
 * raw-text accessor is used, and one pattern and matcher are reused for every evaluation.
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

class CachedParsedMethod_regex extends CachedParsedMethod {

	CachedParsedExpression param;

	PatternCompiler compiler;
	PatternMatcher matcher;
	Pattern pattern;

	CachedParsedMethod_regex(CachedParsedExpression leftOperand, List paramList, int dotResultType) throws WattExpressionException {
		
		super(leftOperand, dotResultType);
		
		if (paramList == null || paramList.size() != 1) {
			
			reportInvalidParamCount("regex");
		}
		
		param = (CachedParsedExpression) paramList.elementAt(0);
		
		// Only a literal string is accepted, because the pattern must be known here to compile it.
		if (!(param instanceof CachedParsedText)) {
			throw new WattExpressionException(XqlExceptionBundle.class, XqlExceptionBundle.METHOD_REGEX_QUOTED_STRING, "");
		}
		
		String sParameter = ((CachedParsedText) param).getText();

		compiler = new Perl5Compiler();
		matcher = new Perl5Matcher();

		try {

			pattern = compiler.compile(sParameter);

		} catch (MalformedPatternException mpe) {

			// A malformed pattern fails the parse, carrying the compiler's message.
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

				// The matcher keeps state from its last match, so calls that share this instance
				// are serialized.
				synchronized (matcher) {

					// contains() succeeds on a match anywhere in the text; for example, pattern ab
					// accepts xaby.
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
		
		return tab(t) + "<REGEX>\n" + param.toXmlString(t + 1) + tab(t) + "</REGEX>\n";
	}
	
	String toXqlString() {

		return "regex(" + param.toXqlString() + ")";
	}
}
