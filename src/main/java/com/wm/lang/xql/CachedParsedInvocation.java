/*
 * Parses invocations of the form name(arguments) from a token buffer. createXql reads the name and
 * then the parenthesised argument list. It resolves the name first as a function and, if that
 * fails, as a method with no operand; an unknown name raises NAME_NOT_RECOGNIZED. getParameterList
 * and getParameter are shared with method parsing, and reportInvalidParamCount gives subclass
 * constructors one way to reject a wrong argument count.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

abstract class CachedParsedInvocation
    extends CachedParsedExpression
{
    static CachedParsedExpression createXql(TokenBuffer tokens,
	CachedParsedQuery parsedQuery, int baseResultType,
	Values namespaceHash)
	throws WattExpressionException
    {
	String name = getName(tokens);
	com.wm.util.List parameters = getParameterList(tokens,
	    parsedQuery, baseResultType, namespaceHash);

	CachedParsedExpression partlyParsed = null;
	partlyParsed = CachedParsedFunction.getParsedFunction(name, parameters,
	    baseResultType, namespaceHash);
	// Functions take precedence over methods when both know a name, because the method lookup runs
	// only on a null result.
	if (partlyParsed == null)
	    partlyParsed = CachedParsedMethod.getParsedMethod(name, parameters,
		baseResultType, namespaceHash);

	if (partlyParsed == null)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.NAME_NOT_RECOGNIZED, "", name);

	return partlyParsed;
    }

    /**
     * Requires a name token (TOKEN_NAME) as current and consumes it; otherwise throws NAME_EXPECTED.
     */
    static String getName(TokenBuffer tokens)
	throws WattExpressionException
    {
	String s;
	ExpressionToken token = tokens.getCurrent();

	if (token == null || token.getType() != XqlTokenBuffer.TOKEN_NAME)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.NAME_EXPECTED, "");

	// The token reference was taken before advancing, so the string read below still comes from
	// the name token.
	tokens.advance();
	s = token.getString();
	return s;
    }

    /**
     * Parses "(" [param {"," param}] ")", with TOKEN_L_PAREN as "(", TOKEN_COMMA as "," and TOKEN_R_PAREN as ")". Returns
     * null, not an empty list, for "()", which is what the zero-argument constructors test
     * against.
     */
    static com.wm.util.List getParameterList(TokenBuffer tokens,
	CachedParsedQuery parsedQuery, int baseResultType,
	Values namespaceHash)
	throws WattExpressionException
    {
	ExpressionToken token = tokens.getCurrent();

	if (token == null || token.getType() != XqlTokenBuffer.TOKEN_L_PAREN)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.INVOKE_PARATHE_MISSING, "");

	 com.wm.util.List parameters = null;

	// This steps past "("; running out of tokens here means the call stops right after its opening
	// parenthesis.
	token = tokens.next();
	if (token == null)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.INVOKE_TRUNCATED_INVOKE, "");

	// For "f()" the list stays null. For "f(1, 'a')" two parameters are parsed, and the loop
	// consumes each comma before parsing the next argument.
	if (token.getType() == XqlTokenBuffer.TOKEN_R_PAREN)
	    tokens.advance();
	else
	{
	    CachedParsedExpression parameter = getParameter(tokens,
		parsedQuery, baseResultType, namespaceHash);

	    parameters = new com.wm.util.List();
	    parameters.addElement(parameter);

	    token = tokens.getCurrent();

	    while (token != null && token.getType() == XqlTokenBuffer.TOKEN_COMMA)
	    {
		tokens.advance();

		parameter = getParameter(tokens, parsedQuery,
		    baseResultType, namespaceHash);

		parameters.addElement(parameter);

		token = tokens.getCurrent();
	    }

	    // Anything other than ")" after the last argument is reported as an unterminated list,
	    // including end of input as in "f(1".
	    if (token == null || token.getType() != XqlTokenBuffer.TOKEN_R_PAREN)
		throw new WattExpressionException(XqlExceptionBundle.class,
		    XqlExceptionBundle.PARATHE_TERMINATE_LIST, "");

	    tokens.advance();
	}

	return parameters;
    }

    static CachedParsedExpression getParameter(TokenBuffer tokens,
	CachedParsedQuery parsedQuery, int baseResultType,
	Values namespaceHash)
	throws WattExpressionException
    {
	ExpressionToken token = tokens.getCurrent();
	CachedParsedExpression parameter = null;

	if (token == null)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.INVOKE_MISSING_PARAMETER, "");

	// Bare float, integer and text tokens get their own literal nodes. Any other token, such as a
	// name starting a nested call or a path, is handed to the disjunction parser.
	switch (token.getType())
	{
	case XqlTokenBuffer.TOKEN_FLOAT:
	    parameter = CachedParsedFloat.createXql(tokens, parsedQuery);
	    break;
	case XqlTokenBuffer.TOKEN_INTEGER:
	    parameter = CachedParsedInteger.createXql(tokens, parsedQuery);
	    break;
	case XqlTokenBuffer.TOKEN_TEXT:
	    parameter = CachedParsedText.createXql(tokens, parsedQuery);
	    break;
	default:
	    parameter = CachedParsedDisjunction.createXql(tokens, parsedQuery,
		baseResultType, namespaceHash);
	}

	return parameter;
    }

    /**
     * It is declared to return String but always throws. Constructors can call it as a plain
     * statement, and control never continues past a wrong count.
     */
    static String reportInvalidParamCount(String funcName)
	throws WattExpressionException
    {
	throw new WattExpressionException(XqlExceptionBundle.class,
	    XqlExceptionBundle.INVOKE_WRONG_PARA_NUMBER, "", funcName);
    }
}
