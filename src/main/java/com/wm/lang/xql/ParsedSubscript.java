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
 * Object wrapping a parsed subscript expression.
 * <br>
 */
class ParsedSubscript extends ParsedExpression {

	////////////////////////////////////////////////////////////////////////////

	/** Static initializer for subscript expressions. */
	static ParsedExpression createXql(
		TokenBuffer tokens,
		ParsedQuery parsedQuery,
		int dotResultType,
		Values namespaceHash)
		throws WattExpressionException
	{
		// The subscript binds tighter than anything ParsedFilter parses, so the filter is parsed
		// first and the brackets, if any, apply to its result.
		ParsedExpression parse = ParsedFilter.createXql(
			tokens,
			parsedQuery,
			dotResultType,
			namespaceHash
		);

		ExpressionToken token = tokens.getCurrent();
		if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_L_BRACKET)) {
			token = tokens.next();
			// An empty pair "[]" is consumed and leaves the operand unwrapped, with no
			// ParsedSubscript built.
			if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET)) {
				tokens.advance();
			}
			else {
				// Arguments are kept in source order here; the constructor splits and sorts them.
				List argumentList = new List();
				argumentList.addElement(getNextArgument(tokens));
				token = tokens.getCurrent();
				while ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_COMMA)) {
					tokens.advance();
					argumentList.addElement(getNextArgument(tokens));
					token = tokens.getCurrent();
				}

				// A missing ']' after the last argument, including any token other than ',' after
				// an argument, is reported as a bracket mismatch.
				if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_R_BRACKET)) {
					tokens.advance();
					parse = new ParsedSubscript(parsedQuery, parse, argumentList);
				}
				else {
					throw new WattExpressionException(
						XqlExceptionBundle.class,
						XqlExceptionBundle.BRACET_NOT_MATCH,
						""
					);
				}
			}
		}
		return parse;
	}

	/** True iff the token represents the keyword 'TO'. */
	static boolean checkForToToken(ExpressionToken token)
		throws WattExpressionException
	{
		// TO is accepted either as its own TOKEN_TO or as a generic word token (TOKEN_NAME) whose
		// text maps to the same operator code.
		return (token != null) &&
			((token.getType() == XqlTokenBuffer.TOKEN_TO) ||
			 ((token.getType() == XqlTokenBuffer.TOKEN_NAME) &&
			  (XqlTokenBuffer.stringToOperatorToken(token.getString())
				== XqlTokenBuffer.TOKEN_TO))
			);
	}

	/** Get the next subscript argument from the token buffer. */
	static SubscriptArgument getNextArgument(TokenBuffer tokens)
		throws WattExpressionException
	{
		ExpressionToken token = tokens.getCurrent();
		if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_INTEGER)) {
			// Only integer literals are allowed; the value may be negative to count from the end
			// of the set.
			int firstIndex = token.getInteger();
			token = tokens.next();
			SubscriptArgument argument;
			// A following TO turns the argument into a range; the upper bound must also be an
			// integer literal, or parsing fails.
			if (checkForToToken(token)) {
				token = tokens.next();
				if ((token != null) && (token.getType() == XqlTokenBuffer.TOKEN_INTEGER)) {
					argument = new IndexRange(firstIndex, token.getInteger());
					tokens.advance();
				}
				else {
					throw new WattExpressionException(
						XqlExceptionBundle.class,
						XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT,
						""
					);
				}
			}
			else {
				// The token after a single index is left current so the caller can test it for ','
				// or ']'.
				argument = new SingleIndex(firstIndex);
			}
			return argument;
		}
		else {
			// An argument that does not begin with an integer literal is rejected, including a
			// leading non-literal such as an expression.
			throw new WattExpressionException(
				XqlExceptionBundle.class,
				XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT,
				""
			);
		}
	}

	/** Compute the sorted array of indexes for the single indexes in the list. */
	static SubscriptArgument[] getSortedArgArray(List argList) {
		// The argument list is small, so a bubble sort on the first index is enough; equal first
		// indexes keep their source order because only strictly smaller values swap.
		SubscriptArgument[] argArray = new SubscriptArgument[argList.size()];
		int length = argArray.length;
		// copy to array
		for (int i = 0; i < length; ++i) {
			argArray[i] = (SubscriptArgument) argList.elementAt(i);
		}

		// sort by first index of each argument
		if (argArray.length > 1) {
			int i, bubbleTo;
			// Each outer pass moves the largest remaining first index to position bubbleTo + 1.
			// For [3, 1, 2], the first pass gives [1, 2, 3].
			for (bubbleTo = argArray.length - 2; bubbleTo >= 0; --bubbleTo) {
				for (i = 0; i <= bubbleTo; ++i) {
					if (argArray[i + 1].getFirstIndex() < argArray[i].getFirstIndex()) {
						SubscriptArgument tempArg = argArray[i + 1];
						argArray[i + 1] = argArray[i];
						argArray[i] = tempArg;
					}
				}
			}
		}
		return argArray;
	}

	////////////////////////////////////////////////////////////////////////////

	/** Expression to subscript. */
	ParsedExpression leftOperand;

	/** Non-negative subscript arguments. */
	SubscriptArgument[] positiveArgs;

	/** Negative subscript arguments. */
	SubscriptArgument[] negativeArgs;

	/** Non-negative first indexes of the positive subscript arguments. */
	int[] positiveFirstIndexes;

	/** First indexes of the negative subscript arguments. */
	int[] negativeFirstIndexes;

	/** True iff it is necessary to merge positive and negative arguments. */
	boolean mixesPositiveAndNegativeArgs;

	/** Array index for the adjusted negative indices scratch array. */
	int negativeIndexesArrayIndex;

	/** Array index for the sorted arguments scratch array. */
	int sortedArgsArrayIndex;

	/** Construct a parsed subscript with the given operand and argument list. */
	ParsedSubscript(
		ParsedQuery parsedQuery,
		ParsedExpression leftOperand,
		List argumentList)
	{
		this.leftOperand = leftOperand;
		List positiveArgList = new List();
		List negativeArgList = new List();
		int argNum, size = argumentList.size();

		// split the arguments into non-negative and negative argument lists
		for (argNum = 0; argNum < size; ++argNum) {
			SubscriptArgument argument = (SubscriptArgument) argumentList.elementAt(argNum);
			// Negative first indexes count from the end, so they can only be ordered against
			// non-negative ones once the set size is known at evaluation time.
			if (argument.getFirstIndex() >= 0) {
				positiveArgList.addElement(argument);
			}
			else {
				negativeArgList.addElement(argument);
			}
		}

		// compute the arrays of arguments and their first indices
		if (positiveArgList.size() > 0) {
			positiveArgs = getSortedArgArray(positiveArgList);
			int length = positiveArgs.length;

			positiveFirstIndexes = new int[length];
			for (argNum = 0; argNum < length; ++argNum) {
				positiveFirstIndexes[argNum] = positiveArgs[argNum].getFirstIndex();
			}
		}
		if (negativeArgList.size() > 0) {
			negativeArgs = getSortedArgArray(negativeArgList);
			int length = negativeArgs.length;

			negativeFirstIndexes = new int[length];
			for (argNum = 0; argNum < length; ++argNum) {
				negativeFirstIndexes[argNum] = negativeArgs[argNum].getFirstIndex();
			}

			// allocate scratch arrays
			if (positiveArgs != null) {
				mixesPositiveAndNegativeArgs = true;
				negativeIndexesArrayIndex = parsedQuery.addIntegerArray(length);
				sortedArgsArrayIndex =
					parsedQuery.addSubscriptArgumentArray(
						positiveArgs.length + length
					);
			}
		}
	}

	////////////////////////////////////////////////////////////////////////////

	/** Get the result type. */
	int getResultType() {
		return leftOperand.getResultType();
	}

	/** True iff this expression is relative to the current reference node. */
	boolean isRelative() {
		return leftOperand.isRelative();
	}

	/** Get the referenced subset of the values yielded by the subscripted expression. */
	void addToResults(
		QueryContext cx,
		ReferenceNode refNode,
		ResultSet results
	)
		throws WattEvaluationException, WMDocumentException
	{
		// The left result set is always handed back to the context pool at the end, even when it
		// is empty.
		ResultSet leftSet = leftOperand.getResults(cx, refNode);
		int leftSetSize = leftSet.getSize();
		if (leftSetSize != 0) {
			SubscriptArgument[] arguments;
			int argNum;
			if (mixesPositiveAndNegativeArgs) {
				arguments = cx.getSubscriptArgumentArray(sortedArgsArrayIndex);
				int[] negativeActualIndexes = cx.getIntegerArray(negativeIndexesArrayIndex);

				// compute actual index for each negative argument
				argNum = negativeArgs.length;
				while (argNum != 0) {
					argNum--;
					negativeActualIndexes[argNum] = negativeFirstIndexes[argNum] + leftSetSize;
				}

				// merge the two first index arrays, copying the appropriate argument
				int posArgNum = 0, negArgNum = 0;
				int pLength = positiveArgs.length;
				int nLength = negativeArgs.length;
				while ((posArgNum < pLength) && (negArgNum < nLength)) {
					// On a tie, the positive argument goes first.
					if (positiveFirstIndexes[posArgNum] <= negativeActualIndexes[negArgNum]) {
						arguments[argNum++] = positiveArgs[posArgNum++];
					}
					else {
						arguments[argNum++] = negativeArgs[negArgNum++];
					}
				}
				while (posArgNum < pLength) {
					arguments[argNum++] = positiveArgs[posArgNum++];
				}
				while (negArgNum < nLength) {
					arguments[argNum++] = negativeArgs[negArgNum++];
				}
			}
			else if (positiveArgs != null) {
				arguments = positiveArgs;
			}
			else {
				arguments = negativeArgs;
			}

			// Each argument returns the highest index it added, and later arguments skip indexes
			// at or below it. This keeps results in ascending order and drops overlaps such as [2,
			// 1 TO 3].
			int prevMaxIndex = Integer.MIN_VALUE;
			for (argNum = 0; argNum < arguments.length; ++argNum) {
				prevMaxIndex =
					arguments[argNum].addToResults(prevMaxIndex, leftSet, results);
			}
		}
		cx.putResultSet(leftSet);
	}

	/**
	 * Get boolean value of the referenced subset of the values yielded by the
	 * subscripted expression.
	 */
	boolean getBoolean(QueryContext cx, ReferenceNode refNode)
		throws WattEvaluationException, WMDocumentException
	{
		// The operand's results are fetched through getResults so the set is recycled the same
		// way addToResults does.
		ResultSet leftSet = leftOperand.getResults(cx, refNode);
		if (leftSet.getSize() != 0) {
			int argNum, length;
			if (positiveArgs != null) {
				length = positiveArgs.length;
				for (argNum = 0; argNum < length; ++argNum) {
					// The result is true as soon as any argument selects at least one member; the
					// order of testing does not matter.
					if (positiveArgs[argNum].getBoolean(leftSet)) {
						cx.putResultSet(leftSet);
						return true;
					}
				}
			}

			if (negativeArgs != null) {
				length = negativeArgs.length;
				for (argNum = 0; argNum < length; ++argNum) {
					if (negativeArgs[argNum].getBoolean(leftSet)) {
						cx.putResultSet(leftSet);
						return true;
					}
				}
			}
		}
		cx.putResultSet(leftSet);
		return false;
	}

	/** Get the XML representing this expression as well as its sub-expressions. */
	String toXmlString(int t) {
		StringBuffer sb = new StringBuffer();
		sb.append(tab(t)).append("<SUBSCRIPT>\n");
		sb.append(leftOperand.toXmlString(t + 1));
		// Arguments are printed positive first, then negative, so the output order can differ from
		// the source order.
		if (positiveArgs != null)
			for (int i = 0; i < positiveArgs.length; i++)
				sb.append(tab(t + 1)).append(positiveArgs[i].toXmlString());
		if (negativeArgs != null)
			for (int i = 0; i < negativeArgs.length; i++)
				sb.append(tab(t + 1)).append(negativeArgs[i].toXmlString());
		sb.append(tab(t)).append("</SUBSCRIPT>\n");
		return (sb.toString());
	}

	/** Output this expression as XQL. */
	String toXqlString() {
		StringBuffer sb = new StringBuffer();
		boolean firstArg = true;

		// The output is rebuilt from the sorted argument arrays, so it may not match the original
		// text.
		sb.append(leftOperand.toXqlString() + "[");
		if (positiveArgs != null) {
			int length = positiveArgs.length;
			for (int i = 0; i < length; ++i) {
				if (!firstArg) {
					sb.append(',');
				}
				sb.append(positiveArgs[i].toXqlString());
				firstArg = false;
			}
		}
		if (negativeArgs != null) {
			int length = negativeArgs.length;
			for (int i = 0; i < length; ++i) {
				if (!firstArg) {
					sb.append(',');
				}
				sb.append(negativeArgs[i].toXqlString());
				firstArg = false;
			}
		}
		sb.append("]");
		return (sb.toString());
	}
}
