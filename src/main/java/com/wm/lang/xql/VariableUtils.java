package com.wm.lang.xql;

import com.wm.util.Values;

/**
 * Helpers for expressions that contain variable references written as %name%. A reference is
 * replaced by the value of the named variable; a reference to a variable that has no value is
 * left as it is.
 */
public class VariableUtils
{
	static final char DELIMITER = '%';

	/**
	 * tab never returns more than this string, however deep the level.
	 */
	static final String indentation =
		"                                                                ";

	/**
	 * Returns true if the expression contains a variable reference (%name% with a non-empty name).
	 */
	public static boolean hasVariables(String expression)
	{
		if (expression == null)
			return false;
		int start = expression.indexOf(DELIMITER);
		while (start >= 0) {
			// An unmatched % ends the search: "50% off" has no reference.
			int end = expression.indexOf(DELIMITER, start + 1);
			if (end < 0)
				return false;
			// "%%" is an empty name; its closing % may open the next reference, so "%%a%" is true.
			if (end > start + 1)
				return true;
			start = end;
		}
		return false;
	}

	/**
	 * Replaces the variable references of the expression by the values of the variables.
	 * Returns the same String object when nothing was replaced, so callers can test with ==.
	 */
	public static String substitute(String expression, Values variables)
	{
		// Null variables or no % at all return the input itself.
		if (expression == null || variables == null || expression.indexOf(DELIMITER) < 0)
			return expression;
		StringBuffer sb = null;
		int copied = 0;
		int start = expression.indexOf(DELIMITER);
		while (start >= 0) {
			int end = expression.indexOf(DELIMITER, start + 1);
			if (end < 0)
				break;
			// An empty name is skipped; its closing % is reused as a possible opening one.
			if (end == start + 1) {
				start = end;
				continue;
			}
			Object value = variables.get(expression.substring(start + 1, end));
			if (value == null) {
				// not a known variable: the closing delimiter may open the next reference
				start = end;
				continue;
			}
			if (sb == null)
				sb = new StringBuffer(expression.length() + 16);
			// Copies the text since the previous reference, then the value's toString.
			sb.append(expression, copied, start).append(value.toString());
			copied = end + 1;
			// Scanning resumes after the closing %, so substituted values are never scanned for
			// references.
			start = expression.indexOf(DELIMITER, copied);
		}
		// No reference had a value, so the original object is returned for the == test.
		if (sb == null)
			return expression;
		sb.append(expression, copied, expression.length());
		return sb.toString();
	}

	/**
	 * Generates the indentation string for the specified depth, two spaces a level.
	 */
	public static String tab(int tabDepth)
	{
		// E.g. depth 3 gives 6 spaces; a negative depth makes substring throw
		// StringIndexOutOfBoundsException.
		int spaces = tabDepth * 2;
		return (spaces < indentation.length()) ? indentation.substring(0, spaces) : indentation;
	}
}
