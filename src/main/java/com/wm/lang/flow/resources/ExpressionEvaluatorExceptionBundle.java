/*
 * Maps each numeric error code, held as its decimal string, to an English message. getContents
 * returns the whole static table to B2BListResourceBundle, and getFacility always returns the
 * fixed number 49.
 */
package com.wm.lang.flow.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the flow condition evaluator (ExpressionEvaluator). Each key is a numeric string
 * code; patterns use MessageFormat conventions.
 */
public class ExpressionEvaluatorExceptionBundle extends B2BListResourceBundle
{
	/**
	 * String.valueOf turns 9101 into the key "9101", so lookups must use these constants or the
	 * same decimal strings.
	 */
	public static final String NO_CLOSING_DELIMITER	= String.valueOf(9101);
	public static final String UNEXPECTED_END		= String.valueOf(9102);
	public static final String TOO_MANY_PARTS		= String.valueOf(9103);
	public static final String NOT_EXPRESSION		= String.valueOf(9104);
	public static final String UNMATCHED_PARENS		= String.valueOf(9105);
	public static final String EXPECTED_EXPR		= String.valueOf(9106);

	public int getFacility()
	{
		return 49;
	}

	public Object[][] getContents()
	{
		return contents;
	}

	static final Object[][] contents = {
		{NO_CLOSING_DELIMITER, "Missing closing delimiter"},
		{UNEXPECTED_END, "Unexpected end of expression"},
		{TOO_MANY_PARTS, "Expression has too many parts"},
		{NOT_EXPRESSION, "Not an expression"},
		{UNMATCHED_PARENS, "Unmatched parentheses"},
		{EXPECTED_EXPR, "Expected an expression"},
	};
}
