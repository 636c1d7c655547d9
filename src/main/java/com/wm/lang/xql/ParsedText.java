/*
 * Represents a quoted string literal in a parsed query. The parser consumes one string token and
 * wraps its text, which then evaluates as a constant string result and a constant true, and
 * renders back as a quoted literal.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.StringToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;

class ParsedText extends ParsedExpression
{
    /**
     * Filled once in the constructor and returned as is by getResults, so every evaluation shares
     * this one set.
     */
    ResultSet constantResult = new ResultSet(2);

    static ParsedExpression createXql(
        TokenBuffer lTokenBuffer,
        ParsedQuery lParsedQuery
    )
        throws WattExpressionException
    {
        // The current token must be a string token, or the cast fails; advancing moves the parser
        // past the literal.
        StringToken stringToken = (StringToken)lTokenBuffer.getCurrent();
        lTokenBuffer.advance();
        return new ParsedText(stringToken.getString());
    }
    
    ParsedText(String pStringObject)
    {
        stringObject = pStringObject;
        constantResult.addValue(stringObject, 0);
    }

    String getText()
    {
        return stringObject;
    }

    int getResultType()
    {
        return TypedValue.TYPE_STRING;
    }
    
    boolean isRelative()
    {
        return true;
    }

    void addToResults(
        QueryContext  cx,
        ReferenceNode       refNode,
        ResultSet           pResults
    )
        throws WattEvaluationException
    {
        pResults.addValue(stringObject, 0);
    }

    boolean getBoolean(
        QueryContext  cx,
        ReferenceNode       refNode
    )
        throws WattEvaluationException
    {
        // Any literal counts as true; its text is not inspected.
        return true;
    }

    ResultSet getResults(
        QueryContext    cx,
        ReferenceNode   refNode
    )
        throws WattEvaluationException
    {
        return constantResult;
    }

    String toXmlString(int pIndentLevel)
    {
        return tab(pIndentLevel) + "<text>" + stringObject + "</text>\n";
    }

    String toXqlString()
    {
        String retVal;
        // Picks the quote so text with double quotes stays readable: a"b renders as 'a"b', while
        // abc renders as "abc".
        if (stringObject.indexOf('"') >= 0)
        {
            retVal = "'" + stringObject + "'";
        }
        else
        {
            retVal = "\"" + stringObject + "\"";
        }
        return retVal;
    }

    String  stringObject;
};
