/*
 * Represents an integer literal: createXql consumes the current integer token, and the boxed value
 * is stored once at position 0 of a constant ResultSet returned for every context.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.IntegerToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class ParsedInteger
    extends ParsedExpression
{
    static ParsedExpression createXql(TokenBuffer tokens,
	ParsedQuery parsedQuery)
	throws WattExpressionException
    {
	// Caller must have seen an integer token (TOKEN_INTEGER) as current; otherwise the cast fails.
	IntegerToken token = (IntegerToken)tokens.getCurrent();
	tokens.advance();
	return new ParsedInteger(token.getInteger());
    }

    ParsedInteger(int v)
    {
	integerObject = new Integer(v);
	// constantResult is set by its field initializer, which runs before this body, so it is
	// already non-null here.
	constantResult.addValue(integerObject, 0);
    }

    int getResultType()
    {
	return TypedValue.TYPE_INTEGER;
    }

    boolean isRelative() { return true; }

    void addToResults(QueryContext qc, ReferenceNode context,
	ResultSet results) throws WattEvaluationException
    {
	results.addValue(integerObject, 0);
    }

    boolean getBoolean(QueryContext qc, ReferenceNode context)
	throws WattEvaluationException
    {
	return true;
    }

    ResultSet getResults(QueryContext qc,
	ReferenceNode context)
	throws WattEvaluationException
    {
	return constantResult;
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<integer>" + integerObject + "</integer>\n";
    }

    String toXqlString()
    {
	// Unlike ParsedFloat, no suffix is added, so 7 prints as "7".
	return integerObject.toString();
    }

    Integer integerObject;

    ResultSet constantResult = new ResultSet(2);
}
