/*
 * Parses and evaluates the XQL boolean AND. createXql parses one operand at the next-deeper
 * negation level, then loops while the current token is an AND, parsing one more operand each
 * time, and wraps all of them in a single conjunction node. A lone operand with no AND is returned
 * as it is, not wrapped. Evaluation works only through booleans: getBoolean tests the operands and
 * stops at the first false one, and addToResults records that boolean as a result value.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

/**
 * CachedParsedConjunction is a node in the parse tree. It represents the boolean AND
 * operator in XQL.
 */
class CachedParsedConjunction extends CachedParsedExpression {

    // - instance variables -----------------------------------------

    CachedParsedExpression[] operands;

    //
    // -- static methods -----------------------------------------
    //

    /**
     *      Create a conjunction.
     *
     *      There are two cases:
     *      <p>
     *      1.      There is an 'and' token:
     *      <br>      ... operand ( and operand )* ...
     *      <p>
     *      2.      Otherwise, defer to the next-deeper precedence routine,
     *              namely CachedParsedNegation.
     */
    static CachedParsedExpression createXql (
        TokenBuffer tokens,
        CachedParsedQuery parsedQuery,
        int dotResultType,
        Values namespaceHash
        )
        throws WattExpressionException {

        CachedParsedExpression parse = CachedParsedNegation.createXql (
            tokens, parsedQuery, dotResultType, namespaceHash
            );
        //
        ExpressionToken token = tokens.getCurrent ();
        // The first operand has already been consumed, so each pass skips the AND token and parses
        // the next operand; for example, "a and b and c" gives a list of three operands.
        if (checkForAndToken (token)) {
            List parseList = new List ();
            parseList.addElement (parse);
            do {
                tokens.advance ();
                parse = CachedParsedNegation.createXql (
                    tokens, parsedQuery, dotResultType, namespaceHash
                    );
                parseList.addElement (parse);
                token = tokens.getCurrent ();
                } while (checkForAndToken (token));
            parse = new CachedParsedConjunction (parseList);
        }

        return parse;
    }

    /**
     * AND can arrive either as the TOKEN_AND token or as a word token whose text maps to
     * TOKEN_AND.
     */
    static boolean checkForAndToken (ExpressionToken token) throws WattExpressionException {
        // AND is accepted either as TOKEN_AND or as a word token whose text maps to operator TOKEN_AND.
        return (
            token != null
                && (
                    token.getType () ==  XqlTokenBuffer.TOKEN_AND
                    || (
                        token.getType () == XqlTokenBuffer.TOKEN_NAME
                        && XqlTokenBuffer.stringToOperatorToken (token.getString ()) == XqlTokenBuffer.TOKEN_AND)
                )
        );
    }

    //
    // -----------------------------------------
    //

    CachedParsedConjunction (List parseList) {
        //
        operands = new CachedParsedExpression [parseList.size ()];
        // Operands keep their parse order in the array, so operands[0] is the leftmost one.
        int length = operands.length;
        for (int i = 0; i < length; i++)
            //
            operands [i] = (CachedParsedExpression)(parseList.elementAt (i));
    }

    int getResultType () {
        return TypedValue.TYPE_BOOLEAN;
    }

    boolean isRelative () {
        //
        int opIndex = operands.length;
        // One non-relative operand makes the whole conjunction non-relative.
        while (opIndex-- != 0) {
            if (!operands [opIndex].isRelative ())
                return false;
        }
        return true;
    }

    /**
     * The whole conjunction adds one Boolean value, placed at the reference node's position.
     */
    void addToResults (
        CachedQueryContext cx,
        ReferenceNode refNode,
        ResultSet results
        )
        throws WattEvaluationException, WMDocumentException {
        //
        results.addValue (
            Boolean.valueOf (getBoolean (cx, refNode)),
            refNode.getPosition ()
            );
    }

    boolean getBoolean (
        CachedQueryContext cx,
        ReferenceNode refNode
        )
        throws WattEvaluationException, WMDocumentException {
        //
        int opIndex = operands.length;
        // A spare reference node is taken from the context to hold a copy of refNode's members,
        // because an operand may change refNode while it is evaluated. The spare node goes back to
        // the context on both exits.
        ReferenceNode saveRefNode = cx.getReferenceNode ();
        refNode.getMembers (saveRefNode);
        // Operands are tested from last to first; with three operands the indexes run 2, 1, 0.
        // Testing stops at the first false one.
        while (opIndex-- != 0) {
            //
            if (!operands [opIndex].getBoolean (cx, refNode)) {
                //
                cx.putReferenceNode (saveRefNode);
                return false;
            }
            // refNode is restored before the next operand, so every operand sees the same starting
            // node.
            refNode.setMembers (saveRefNode);
        }
        cx.putReferenceNode (saveRefNode);
        return true;
    }

    String toXmlString (int t) {

        StringBuffer sb = new StringBuffer();
        sb.append(tab(t)).append("<AND>\n");
        int length = operands.length;
        for (int i = 0; i < length; i++)
            sb.append(operands[i].toXmlString(t + 1));
        sb.append(tab(t)).append("</AND>\n");
        return sb.toString ();
    }

    /**
     *       Emit the conjunction in parentheses, with its operands
     *       joined by $AND$.
     */
    String toXqlString () {
        //
        StringBuffer sb = new StringBuffer ();
        sb.append ('(');
        // createXql only builds a conjunction from two or more operands, so the output looks like
        // "(a $AND$ b)".
        sb.append (operands [0].toXqlString ());
        int length = operands.length;
        for (int i = 1; i <  length; i++)
            sb.append (" $AND$ ").append (operands [i].toXqlString ());
        sb.append (')');
        return sb.toString ();
    }

}   // CachedParsedConjunction
