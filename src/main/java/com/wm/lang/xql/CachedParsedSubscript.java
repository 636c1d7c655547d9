/*
 * Parses and evaluates the XQL subscript operator, as in an expression followed by [0, 2 to 4,
 * -1]. createXql parses a filter expression. If a left bracket follows, it collects
 * comma-separated single indexes or integer-to-integer ranges through getNextArgument and wraps
 * the expression in a subscript node. The constructor splits the arguments by the sign of their
 * first index and sorts each group. When both signs occur, it reserves scratch arrays in the
 * parsed query, which CachedQueryContext then allocates. addToResults resolves negative indexes
 * against the size of the left operand's results, merges both groups into one ascending order, and
 * hands each argument the highest index added so far.
 */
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
 * Selects items from the left operand's results by position; the two sign groups are kept apart
 * because negative positions are only known once the result size is.
 */
class CachedParsedSubscript extends CachedParsedExpression
{
    /**
     * The expression whose results are indexed; result type and relativity are taken from it
     * unchanged.
     */
    CachedParsedExpression  leftOperand;
    /**
     * True only when both the positive and the negative group are non-empty; only then does
     * addToResults need to merge at evaluation time.
     */
    boolean                 mixesPositiveAndNegativeArgs;
    /**
     * Arguments whose first index is zero or more, sorted ascending by first index; null when
     * there are none.
     */
    SubscriptArgument[]     positiveArgs;
    /**
     * Arguments with a negative first index, sorted ascending, so -3 comes before -1; null when
     * there are none.
     */
    SubscriptArgument[]     negativeArgs;
    /**
     * Cached first indexes of positiveArgs, in the same order, so the merge loop need not call
     * getFirstIndex.
     */
    int[]                   positiveFirstIndexes;
    int[]                   negativeFirstIndexes;
    /**
     * Slot of the per-context int array holding one resolved index per negative argument; assigned
     * only in the mixed case.
     */
    int                     negativeIndexesArrayIndex;
    /**
     * Slot of the per-context argument array sized to all arguments, which receives the merged
     * order; assigned only in the mixed case.
     */
    int                     sortedArgsArrayIndex;

    /**
     * When no left bracket follows the filter expression, that expression is returned unchanged,
     * so most paths through the grammar never build a subscript node.
     */
    static CachedParsedExpression createXql(
        TokenBuffer lTokenBuffer,
        CachedParsedQuery lParsedQuery,
        int lDotResultType,
        Values lNamespaceHash
    )
        throws WattExpressionException
    {
        CachedParsedExpression closedExpression =
            CachedParsedFilter.createXql(
                lTokenBuffer, lParsedQuery, lDotResultType, lNamespaceHash);
        ExpressionToken t = lTokenBuffer.getCurrent();
        if (t != null && t.getType() == XqlTokenBuffer.TOKEN_L_BRACKET)
        {
            // Step past the left bracket; the token now current decides between an empty subscript
            // and an argument list.
            t = lTokenBuffer.next();
            if (t != null && t.getType() == XqlTokenBuffer.TOKEN_R_BRACKET)
            {
                // Empty brackets are consumed without building a node, so "a[]" evaluates exactly
                // like "a".
                lTokenBuffer.advance();
            }
            else
            {
                List lArguments = new List();
                lArguments.addElement(getNextArgument(lTokenBuffer));
                // Further arguments follow while the current token has TOKEN_COMMA, the separator
                // between arguments.
                for (t = lTokenBuffer.getCurrent();
                     t != null && t.getType() == XqlTokenBuffer.TOKEN_COMMA;
                     t = lTokenBuffer.getCurrent())
                {
                    lTokenBuffer.advance();
                    lArguments.addElement(getNextArgument(lTokenBuffer));
                }
                // The closing bracket is required after the last argument; any other token, or end
                // of input (null), raises BRACET_NOT_MATCH.
                if( t != null && t.getType() == XqlTokenBuffer.TOKEN_R_BRACKET )
                {
                    lTokenBuffer.advance();
                    closedExpression =
                        new CachedParsedSubscript(
                            lParsedQuery, closedExpression, lArguments);
                }
                else
                {
                    throw new WattExpressionException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.BRACET_NOT_MATCH,
                        ""
                    );
                }
            }
        }
        return closedExpression;
    }

    /**
     * A range separator may arrive either as its own operator token or as a word token whose text
     * maps to operator TOKEN_TO.
     */
    static boolean checkForToToken(ExpressionToken t)
        throws WattExpressionException
    {
        return (t != null) &&
            (
                (t.getType() == XqlTokenBuffer.TOKEN_TO) ||
                ( t.getType() == XqlTokenBuffer.TOKEN_NAME &&
                  XqlTokenBuffer.stringToOperatorToken(t.getString()) == XqlTokenBuffer.TOKEN_TO
                )
            );
    }

    /**
     * Each argument must begin with an integer token, otherwise SUBSCRIPT_INVALID_ARGUMENT is
     * thrown. Given "2 to 5", it returns an IndexRange(2, 5) and leaves the buffer on the token
     * after 5.
     */
    static SubscriptArgument getNextArgument(TokenBuffer lTokenBuffer)
        throws WattExpressionException
    {
        int firstIndex;
        int lastIndex;
        ExpressionToken t = lTokenBuffer.getCurrent();
        if ( t == null || t.getType() != XqlTokenBuffer.TOKEN_INTEGER )
        {
            throw new WattExpressionException(
                XqlExceptionBundle.class,
                XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT,
                ""
            );
        }
        firstIndex = t.getInteger();
        // Move past the first integer. For a single index the buffer stays on this token, which
        // the caller then checks for a comma or bracket.
        t = lTokenBuffer.next();
        SubscriptArgument subscriptArgument;
        if (checkForToToken(t))
        {
            t = lTokenBuffer.next();
            if (t == null || t.getType() != XqlTokenBuffer.TOKEN_INTEGER)
            {
                throw new WattExpressionException(
                    XqlExceptionBundle.class,
                    XqlExceptionBundle.SUBSCRIPT_INVALID_ARGUMENT,
                    ""
                );
            }
            else
            {
                lastIndex = t.getInteger();
                subscriptArgument = new IndexRange(firstIndex, lastIndex);
                // Only the range branch advances again, because its second integer is still the
                // current token.
                lTokenBuffer.advance();
            }
        }
        else
        {
            subscriptArgument = new SingleIndex(firstIndex);
        }
        return subscriptArgument;
    }

    /**
     * Copies the list and bubble sorts it by first index. Since only a strictly smaller index
     * swaps, equal first indexes keep their list order. For example, first indexes [4, 0, 2] come
     * back as [0, 2, 4].
     */
    static SubscriptArgument[]  getSortedArgArray(List lArgList)
    {
        int i;
        SubscriptArgument[] sortedArgs =
            new SubscriptArgument[lArgList.size()];
        int iMax = sortedArgs.length;
        for (i = 0; i < iMax; i++)
            sortedArgs[i] = (SubscriptArgument)lArgList.elementAt(i);

        if (sortedArgs.length > 1)
        {
            // Each outer pass over positions 0..j+1 moves the largest remaining first index to
            // position j+1; lists of zero or one argument skip sorting.
            int jMax = sortedArgs.length - 2;
            for (int j = jMax; j >= 0; j--)
            {
                for (int k = 0; k <= j; k++)
                {
                    if (sortedArgs[k + 1].getFirstIndex() <
                        sortedArgs[k].getFirstIndex())
                    {
                        SubscriptArgument tempArg = sortedArgs[k + 1];
                        sortedArgs[k + 1] = sortedArgs[k];
                        sortedArgs[k] = tempArg;
                    }
                }
            }
        }
        return sortedArgs;
    }

    CachedParsedSubscript(
        CachedParsedQuery lParsedQuery,
        CachedParsedExpression lLeftOperand,
        List lArgumentList
    )
    {
        int iMax;
        leftOperand = lLeftOperand;
        List positiveArgList = new List();
        List negativeArgList = new List();
        int i;
        iMax = lArgumentList.size();
        for (i = 0; i < iMax; i++)
        {
            SubscriptArgument currentArg =
                (SubscriptArgument)lArgumentList.elementAt(i);
            // Zero counts as positive, so "[0]" is taken from the start of the results.
            if (currentArg.getFirstIndex() >= 0)
                positiveArgList.addElement(currentArg);
            else
                negativeArgList.addElement(currentArg);
        }
        if (positiveArgList.size() > 0)
        {
            positiveArgs = getSortedArgArray(positiveArgList);
            iMax = positiveArgs.length;
            positiveFirstIndexes = new int[iMax];
            for (i = 0; i < iMax; i++)
            {
                positiveFirstIndexes[i] = positiveArgs[i].getFirstIndex();
            }
        }
        if (negativeArgList.size() > 0)
        {
            negativeArgs = getSortedArgArray(negativeArgList);
            iMax = negativeArgs.length;
            negativeFirstIndexes = new int[iMax];
            for (i = 0; i < iMax; i++)
            {
                negativeFirstIndexes[i] = negativeArgs[i].getFirstIndex();
            }
            if (positiveArgs != null)
            {
                mixesPositiveAndNegativeArgs = true;
                // Where a negative index falls among the positive ones depends on the result size,
                // so the merge happens per evaluation. These per-context scratch arrays are sized
                // here: one int per negative argument, and one slot for every argument.
                negativeIndexesArrayIndex = lParsedQuery.addIntegerArray(iMax);
                sortedArgsArrayIndex =
                    lParsedQuery.addSubscriptArgumentArray(iMax +
                                                           positiveArgs.length);
            }
        }
    }

    int getResultType()
    {
        return leftOperand.getResultType();
    }

    boolean isRelative()
    {
        return leftOperand.isRelative();
    }

    /**
     * Evaluates the left operand once and appends the selected items in ascending order of
     * resolved index. An empty left result adds nothing, but the set is still returned to the
     * pool.
     */
    void addToResults(
        CachedQueryContext  cx,
        ReferenceNode       refNode,
        ResultSet           pResults
    )
        throws WattEvaluationException, WMDocumentException
    {
        int i;
        ResultSet leftOperandResults = leftOperand.getResults(cx, refNode);
        int leftOperandSize = leftOperandResults.getSize();
        if (leftOperandSize != 0)
        {
            SubscriptArgument[] sortedArgs;
            if (mixesPositiveAndNegativeArgs)
            {
                sortedArgs = cx.getSubscriptArgumentArray(sortedArgsArrayIndex);
                int[] actualIndexes =
                    cx.getIntegerArray(negativeIndexesArrayIndex);
                // i counts down from the number of negative arguments, so it ends at 0 and becomes
                // the write position of the merge. With size 5, first indexes [-3, -1] resolve to
                // [2, 4].
                i = negativeArgs.length;
                while (i != 0)
                {
                    i--;
                    actualIndexes[i] =
                        negativeFirstIndexes[i] + leftOperandSize;
                }
                // merge the sorted positive and negative arguments by actual index
                int posIndex = 0;
                int negIndex = 0;
                int posMax = positiveArgs.length;
                int negMax = negativeArgs.length;
                while (posIndex < posMax && negIndex < negMax)
                {
                    // Ties go to the positive argument. With size 5, positives [0, 3] and
                    // negatives [-3, -1] merge as 0, -3, 3, -1, that is positions 0, 2, 3, 4.
                    if ( positiveFirstIndexes[posIndex] <=
                         actualIndexes[negIndex] )
                        sortedArgs[i++] = positiveArgs[posIndex++];
                    else
                        sortedArgs[i++] = negativeArgs[negIndex++];
                }
                while (posIndex < posMax)
                    sortedArgs[i++] = positiveArgs[posIndex++];
                while (negIndex < negMax)
                    sortedArgs[i++] = negativeArgs[negIndex++];
            }
            else if (positiveArgs != null)
            {
                sortedArgs = positiveArgs;
            }
            else
            {
                sortedArgs = negativeArgs;
            }
            // MIN_VALUE lets the first argument add any position; each call returns the highest
            // position added so far, which is passed on to the next argument.
            int previousMaxIndex = Integer.MIN_VALUE;
            for (i = 0; i < sortedArgs.length; i++)
            {
                previousMaxIndex =
                    sortedArgs[i].addToResults(
                        previousMaxIndex,
                        leftOperandResults,
                        pResults);
            }
        }
        // The left operand's set goes back to the context pool on every path, so it must not be
        // read after this.
        cx.putResultSet(leftOperandResults);
    }

    /**
     * Only asks whether any argument selects something, so order does not matter and no merge is
     * done. Positives are tried first, and it stops at the first hit; an empty left result gives
     * false.
     */
    boolean getBoolean(
        CachedQueryContext  cx,
        ReferenceNode       refNode
    )
        throws WattEvaluationException, WMDocumentException
    {
        boolean returnVal = false;
        ResultSet leftOperandResults = leftOperand.getResults(cx, refNode);
        if (leftOperandResults.getSize() != 0)
        {
            int i;
            int iMax;
            if (positiveArgs != null)
            {
                iMax = positiveArgs.length;
                for (i = 0; i < iMax; i++)
                {
                    if (positiveArgs[i].getBoolean(leftOperandResults))
                    {
                        returnVal = true;
                        break;
                    }
                }
            }
            if (!returnVal && negativeArgs != null)
            {
                iMax = negativeArgs.length;
                for (i = 0; i < iMax; i++)
                {
                    if (negativeArgs[i].getBoolean(leftOperandResults))
                    {
                        returnVal = true;
                        break;
                    }
                }
            }
        }
        cx.putResultSet(leftOperandResults);
        return returnVal;
    }

    /**
     * Arguments are written as positives then negatives, each in sorted order, not in the order
     * they were written in the query.
     */
    String toXmlString(int pIndentLevel)
    {
        int i;
        StringBuffer sb = new StringBuffer();
        sb.append(tab(pIndentLevel)).append("<SUBSCRIPT>\n");
        sb.append(leftOperand.toXmlString(pIndentLevel + 1));
        if (positiveArgs != null)
        {
            for (i = 0; i < positiveArgs.length; i++)
            {
                sb.append(tab(pIndentLevel + 1))
                    .append(positiveArgs[i].toXmlString());
            }
        }
        if (negativeArgs != null)
        {
            for (i = 0; i < negativeArgs.length; i++)
            {
                sb.append(tab(pIndentLevel + 1))
                    .append(negativeArgs[i].toXmlString());
            }
        }
        sb.append(tab(pIndentLevel)).append("</SUBSCRIPT>\n");
        return sb.toString();
    }

    /**
     * Rebuilds the query text from the sorted groups, so "a[-1, 0]" comes back as "a[0,-1]".
     */
    String toXqlString()
    {
        boolean firstArg = true;
        StringBuffer sb = new StringBuffer();
        sb.append(leftOperand.toXqlString() + "[");
        int i;
        if (positiveArgs != null)
        {
            int iMax = positiveArgs.length;
            for (i = 0; i < iMax; i++)
            {
                if (!firstArg)
                    sb.append(',');
                sb.append(positiveArgs[i].toXqlString());
                firstArg = false;
            }
        }
        if (negativeArgs != null)
        {
            int iMax = negativeArgs.length;
            for (i = 0; i < iMax; i++)
            {
                if (!firstArg)
                    sb.append(',');
                sb.append(negativeArgs[i].toXqlString());
                firstArg = false;
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
