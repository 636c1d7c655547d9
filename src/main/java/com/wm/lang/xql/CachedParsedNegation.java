/*
 * Parses and evaluates the negation prefix of a query. createXql consumes any run of negation
 * tokens, parses the following union expression, and wraps it in a boolean node only if at least
 * one negation token was seen. Evaluation reduces the operand to a boolean and inverts it when the
 * number of tokens was odd.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

class CachedParsedNegation extends CachedParsedExpression {

	CachedParsedExpression operand;
	boolean negate;
	
	static CachedParsedExpression createXql(TokenBuffer tokens, CachedParsedQuery parsedQuery, int dotResultType, Values namespaceHash) throws WattExpressionException {
		
		ExpressionToken token = tokens.getCurrent();
		
		boolean negate = false;
		boolean castToBoolean = false;
		
		// each consecutive negation token (TOKEN_NOT) toggles the negation
		while (token != null && token.getType() == XqlTokenBuffer.TOKEN_NOT) {
			
			castToBoolean = true;
			negate = !negate;
			token = tokens.next();
		}
		
		CachedParsedExpression parse = CachedParsedUnion.createXql(tokens, parsedQuery, dotResultType, namespaceHash);

		// With no negation tokens, the union expression is returned unwrapped and keeps its own
		// result type.
		if (castToBoolean) {
			
			parse = new CachedParsedNegation(negate, parse);
		}
		
		return parse;
	}
	
	CachedParsedNegation(boolean negate, CachedParsedExpression operand) {
		this.negate = negate;
		this.operand = operand;
	}
	
	int getResultType() {

		return TypedValue.TYPE_BOOLEAN;
	}

	boolean isRelative() {
		
		return operand.isRelative();
	}

	void addToResults(CachedQueryContext cx, ReferenceNode refNode, ResultSet results) throws WattEvaluationException, WMDocumentException
	{
			// The result is added as a single Boolean at the reference node's position.
			results.addValue(new Boolean(getBoolean(cx, refNode)), refNode.getPosition());
	}
	
	boolean getBoolean(CachedQueryContext cx, ReferenceNode refNode) throws WattEvaluationException, WMDocumentException {
		
		if (negate) {
			
			return !operand.getBoolean(cx, refNode);
		}
		
		return operand.getBoolean(cx, refNode);
	}
	
	String toXmlString(int t) {
		
		StringBuffer sb = new StringBuffer();
		sb.append(tab(t)).append("<NOT negate='").append(negate).append("'>\n");
		sb.append(operand.toXmlString(t+1));
		sb.append(tab(t)).append("</NOT>\n");
		return sb.toString();
	}
	
	String toXqlString() {
		
		return "$NOT$ (" + operand.toXqlString() + ")";
	}
}
