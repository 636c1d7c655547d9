/*
 * Parses and evaluates "|" unions. createXql reads comparison expressions separated by union
 * tokens, requires all of them to share one result type, and flags the query as needing node
 * positions. At evaluation, every operand starts from the same reference-node state, which is
 * restored between operands. The results are merged, and duplicates are removed for node and
 * attribute types.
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

class CachedParsedUnion extends CachedParsedExpression
{
    /**
     * Operands in source order; there are at least two, since a node is built only after a union
     * token.
     */
    CachedParsedExpression[]    operands;
    /**
     * Set for node and attribute unions; other types are merged keeping duplicates.
     */
    boolean                     removeDuplicates;
    /**
     * Set only for attribute unions; passed to mergeRemoveDups as its third argument.
     */
    boolean                     usePositionDups;

    static CachedParsedExpression createXql(
        TokenBuffer lTokenBuffer,
        CachedParsedQuery lCachedXqlQuery,
        int lDotResultType,
        Values lNamespaceHash
    )
        throws WattExpressionException
    {
        CachedParsedExpression enclosedExpression =
            CachedParsedComparison.createXql(
                lTokenBuffer, lCachedXqlQuery, lDotResultType, lNamespaceHash);
        ExpressionToken t = lTokenBuffer.getCurrent();
        if (checkForUnionToken(t))
        {
            List parseObjs = new List();
            CachedParsedExpression parseObj = enclosedExpression;
            parseObjs.addElement(parseObj);
            // The first operand's type is the one all others must match; for example, a node
            // operand joined with a string operand raises UNION_SAME_TYPE.
            int expType = enclosedExpression.getResultType();
            do
            {
                // Skip the union token before parsing the next operand; the loop ends at the first
                // token that is not a union.
                lTokenBuffer.advance();
                parseObj =
                    CachedParsedComparison.createXql(
                        lTokenBuffer, lCachedXqlQuery, lDotResultType,
                        lNamespaceHash);
                parseObjs.addElement(parseObj);
                t = lTokenBuffer.getCurrent();
            }
            while (checkForUnionToken(t));
            int iIndex;
            int iMax = parseObjs.size();
            for (iIndex = 0; iIndex < iMax; iIndex++)
            {
                parseObj = (CachedParsedExpression)parseObjs.elementAt(iIndex);
                if (parseObj.getResultType() != expType)
                {
                    throw new WattExpressionException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.UNION_SAME_TYPE,
                        ""
                    );
                }
            }
            enclosedExpression =
                new CachedParsedUnion(parseObjs, expType);
            // Every union, whatever its result type, flags the parsed query as needing node
            // positions.
            lCachedXqlQuery.needNodePositions();
        }
        return enclosedExpression;
    }

    private static boolean checkForUnionToken(ExpressionToken t)
        throws WattExpressionException
    {
        return (t != null) &&
            (
                (t.getType() == XqlTokenBuffer.TOKEN_UNION) ||
                ( t.getType() == XqlTokenBuffer.TOKEN_NAME &&
                  XqlTokenBuffer.stringToOperatorToken(t.getString()) == XqlTokenBuffer.TOKEN_UNION
                )
            );
    }

    CachedParsedUnion(List parsedExpressionList, int expressionType)
    {
        int iIndex;
        int iMax;
        operands = new CachedParsedExpression[parsedExpressionList.size()];
        iMax = operands.length;
        for (iIndex = 0; iIndex < iMax; iIndex++)
        {
            operands[iIndex] =
                (CachedParsedExpression)parsedExpressionList.elementAt(iIndex);
        }
        if (expressionType == TypedValue.TYPE_NODE ||
            expressionType == TypedValue.TYPE_ATTRIBUTE)
        {
            removeDuplicates = true;
        }
        if (expressionType == TypedValue.TYPE_ATTRIBUTE)
            usePositionDups = true;
    }

    int getResultType()
    {
        // Construction guarantees that all operands share one type, so the first one stands for
        // all.
        return operands[0].getResultType();
    }

    boolean isRelative()
    {
        // The union is relative only if every operand is; operands are checked from last to first.
        int i = operands.length;
        while (i-- != 0)
        {
            if (!operands[i].isRelative())
                return false;
        }
        return true;
    }

    void addToResults(
        CachedQueryContext  cx,
        ReferenceNode       refNode,
        ResultSet           pResults
    )
        throws WattEvaluationException, WMDocumentException
    {
        // Appends the merged set of all operands to pResults.
        pResults.addValues(getResults(cx, refNode));
    }

    boolean getBoolean(
        CachedQueryContext  cx,
        ReferenceNode       refNode
    )
        throws WattEvaluationException, WMDocumentException
    {
        // Tries the operands from last to first and stops at the first that is true. saveRefNode
        // is filled from refNode, and refNode is reset from it after each false operand, so every
        // operand starts from the same state.
        int i = operands.length;
        ReferenceNode saveRefNode;
        saveRefNode = cx.getReferenceNode();
        refNode.getMembers(saveRefNode);
        while (i-- != 0)
        {
            if (operands[i].getBoolean(cx, refNode))
            {
                // The borrowed reference node goes back to the pool on both the true and the false
                // exit.
                cx.putReferenceNode(saveRefNode);
                return true;
            }
            refNode.setMembers(saveRefNode);
        }
        cx.putReferenceNode(saveRefNode);
        return false;
    }

    ResultSet getResults(
        CachedQueryContext  cx,
        ReferenceNode       refNode
    )
        throws WattEvaluationException, WMDocumentException
    {
        int iIndex;
        int iMax;
        ResultSet mergedResults;
        ReferenceNode savedRefNode;
        savedRefNode = cx.getReferenceNode();
        refNode.getMembers(savedRefNode);
        // The first operand's results seed the merge; each later operand is evaluated from the
        // restored reference node and folded in.
        ResultSet firstOperandResults = operands[0].getResults(cx, refNode);
        mergedResults = firstOperandResults;
        iMax = operands.length;
        for (iIndex = 1; iIndex < iMax; iIndex++)
        {
            refNode.setMembers(savedRefNode);
            ResultSet currentResults = operands[iIndex].getResults(cx, refNode);
            if (removeDuplicates)
            {
                mergedResults =
                    ResultSet.mergeRemoveDups(
                        mergedResults, currentResults, usePositionDups);
            }
            else
            {
                mergedResults =
                    ResultSet.mergeKeepDups(mergedResults, currentResults);
            }
            // Each operand's own set is returned to the pool once merged; the first operand's set
            // is returned only after the loop ends.
            cx.putResultSet(currentResults);
        }
        cx.putResultSet(firstOperandResults);
        cx.putReferenceNode(savedRefNode);
        return mergedResults;
    }

    String toXmlString(int pIndentLevel)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(tab(pIndentLevel) + "<UNION>\n");
        for (int i = 0; i < operands.length; i++)
        {
            sb.append(operands[i].toXmlString(pIndentLevel + 1));
        }
        sb.append(tab(pIndentLevel) + "</UNION>\n");
        return sb.toString();
    }

    String toXqlString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append('(');
        sb.append(operands[0].toXqlString());
        for (int i = 1; i < operands.length; i++)
        {
            // Operands are joined with " | " inside parentheses.
            sb.append(" | " + operands[i].toXqlString());
        }
        sb.append(')');
        return sb.toString();
    }
}
