package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * Object wrapping a parsed node set union expression.
 * <br>
 */
class ParsedUnion extends ParsedExpression {

	////////////////////////////////////////////////////////////////////////////

	/** Static initializer for union expressions. */
	static ParsedExpression createXql(
		TokenBuffer tokens,
		ParsedQuery parsedQuery,
		int dotResultType,
		Values namespaceHash)
		throws WattExpressionException
	{
		// Each operand is parsed at comparison level, so '|' binds looser than comparisons.
		ParsedExpression parse = ParsedComparison.createXql(
			tokens,
			parsedQuery,
			dotResultType,
			namespaceHash
		);

		ExpressionToken token = tokens.getCurrent();
		// Union keyword: either TOKEN_UNION itself, or a word token (TOKEN_NAME) whose text maps to
		// operator TOKEN_UNION.
		if (checkForUnionToken(token)) {
			List parseList = new List();
			parseList.addElement(parse);	// operand
			int resultType = parse.getResultType();
			do {
				tokens.advance();		// skip '|';

				parse = ParsedComparison.createXql(
					tokens,
					parsedQuery,
					dotResultType,
					namespaceHash
				);
				parseList.addElement(parse);	// operand

				token = tokens.getCurrent();
			}
			while (checkForUnionToken(token));

			// All operands must yield the same result type as the first operand; a mismatch fails
			// the whole parse.
			for (int i = 0, iLen = parseList.size(); i < iLen; i++) {
				parse = (ParsedExpression) parseList.elementAt(i);
				if (parse.getResultType() != resultType) {
					throw new WattExpressionException(
						XqlExceptionBundle.class,
						XqlExceptionBundle.UNION_SAME_TYPE,
						""
					);
				}
			}
			parse = new ParsedUnion(parseList, resultType);
			// The query is asked for node positions, which mergeRemoveDups may use to order or
			// deduplicate members.
			parsedQuery.needNodePositions();
		}
		return parse;
	}

	/** True iff the token is the keyword 'UNION'. */
	private static boolean checkForUnionToken(ExpressionToken token)
		throws WattExpressionException
	{
		return (token != null) && ((token.getType() == XqlTokenBuffer.TOKEN_UNION) ||
								   ((token.getType() == XqlTokenBuffer.TOKEN_NAME) &&
									(XqlTokenBuffer.stringToOperatorToken(
										 token.getString()) == XqlTokenBuffer.TOKEN_UNION)));
	}

	////////////////////////////////////////////////////////////////////////////

	/**
	 * Parsed expressions, all of which must have the same node type result.
	 */
	ParsedExpression[] operands;

	/** True iff result sets should have leaf duplicates removed. */
	boolean removeDuplicates;

	/** True iff leaf duplicates should be compared by position. */
	boolean usePositionDups;

	/** Construct a parsed expression with the given list of operands. */
	ParsedUnion(List _operands, int resultType) {
		operands = new ParsedExpression[_operands.size()];
		for (int i = 0, iLength = operands.length; i < iLength; i++) {
			operands[i] = (ParsedExpression) _operands.elementAt(i);
		}

		// Result types 5 and 6 match TypedValue TYPE_NODE and TYPE_ATTRIBUTE. Only node-valued
		// unions are deduplicated, and attributes are compared by position. Primitive values keep
		// duplicates.
		if ((resultType == TypedValue.TYPE_NODE) || (resultType == TypedValue.TYPE_ATTRIBUTE)) {
			removeDuplicates = true;
		}
		if (resultType == TypedValue.TYPE_ATTRIBUTE) {
			usePositionDups = true;
		}
	}

	////////////////////////////////////////////////////////////////////////////

	/** Get the result type. */
	int getResultType() {
		return operands[0].getResultType();
	}

	/** True iff this expression is relative to the current reference node. */
	boolean isRelative() {
		// A union is relative only if every operand is relative; a single absolute operand makes
		// it absolute.
		for (int i = operands.length; i-- != 0;) {
			if (!operands[i].isRelative()) {
				return false;
			}
		}
		return true;
	}

	/** Get the members of the union and add them to the result set. */
	void addToResults(
		QueryContext cx,
		ReferenceNode refNode,
		ResultSet results
	)
		throws WattEvaluationException, WMDocumentException
	{
		results.addValues(getResults(cx, refNode));
	}

	/** Get boolean value of the union. */
	boolean getBoolean(QueryContext cx, ReferenceNode refNode)
		throws WattEvaluationException, WMDocumentException
	{
		// Evaluating an operand may move refNode, so its members are saved and restored before
		// each next operand. The saved node is always returned to the pool.
		int i = operands.length;
		ReferenceNode saveRefNode = cx.getReferenceNode();
		refNode.getMembers(saveRefNode);
		while (i-- != 0) {
			if (operands[i].getBoolean(cx, refNode)) {
				cx.putReferenceNode(saveRefNode);
				return true;
			}
			refNode.setMembers(saveRefNode);
		}
		cx.putReferenceNode(saveRefNode);
		return false;
	}

	/** Compute the union of the result sets of all operands. */
	ResultSet getResults(
		QueryContext cx,
		ReferenceNode refNode
	)
		throws WattEvaluationException, WMDocumentException
	{
		ReferenceNode saveRefNode = cx.getReferenceNode();
		refNode.getMembers(saveRefNode);
		// Every operand after the first starts from the restored reference node, not from wherever
		// the previous operand left it.
		ResultSet firstOperandResults = operands[0].getResults(cx, refNode);
		ResultSet mergeResults = firstOperandResults;

		for (int i = 1, iLength = operands.length; i < iLength; i++) {
			refNode.setMembers(saveRefNode);
			ResultSet operandResults = operands[i].getResults(cx, refNode);
			if (removeDuplicates) {
				mergeResults = ResultSet.mergeRemoveDups(
					mergeResults,
					operandResults,
					usePositionDups
				);
			}
			else {
				mergeResults = ResultSet.mergeKeepDups(
					mergeResults,
					operandResults
				);
			}
			// Each operand set goes back to the pool once merged. The merge is expected to build a
			// new set, since the first set is also released below while mergeResults is returned.
			cx.putResultSet(operandResults);
		}

		cx.putResultSet(firstOperandResults);
		cx.putReferenceNode(saveRefNode);
		return mergeResults;
	}

	/** Get the XML representing this expression as well as its sub-expressions. */
	String toXmlString(int t) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(t) + "<UNION>\n");
		for (int i = 0; i < operands.length; i++)
			sb.append(operands[i].toXmlString(t + 1));
		sb.append(tab(t) + "</UNION>\n");
		return (sb.toString());
	}

	/** Output this expression as XQL. */
	String toXqlString() {
		StringBuffer sb = new StringBuffer();
		sb.append('(');
		sb.append(operands[0].toXqlString());
		for (int i = 1; i < operands.length; ++i) {
			sb.append(" | " + operands[i].toXqlString());
		}
		sb.append(')');
		return (sb.toString());
	}
}
