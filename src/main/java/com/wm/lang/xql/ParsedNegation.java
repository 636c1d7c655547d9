/*
 * Parses and evaluates prefix negation in XQL. createXql consumes a run of not tokens and then
 * parses the union expression that follows. It adds a wrapper only if at least one not was seen.
 * The wrapper keeps just the parity of the run, so evaluation either inverts the operand's boolean
 * or passes it through. addToResults stores that value as a Boolean at the reference node's
 * position.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.Values;

class ParsedNegation extends ParsedExpression
{
  /**
   * Parses zero or more leading "not" tokens, TOKEN_NOT, followed by a union expression.
   */
  static ParsedExpression createXql(TokenBuffer tokens, ParsedQuery parsedQuery, int dotResultType, Values namespaceHash)
    throws WattExpressionException
  {
    // Optional negation
    ExpressionToken token = tokens.getCurrent();
    boolean     negate = false;
    // This is tracked separately from negate because an even run leaves negate false but still
    // needs the boolean wrapper.
    boolean hasNegationClause = false;

    // Each "not" token toggles the negation.
    for( ; (token != null) && (token.getType() == XqlTokenBuffer.TOKEN_NOT); token = tokens.next()) {
      hasNegationClause = true;
      negate = !negate;
    }
    ParsedExpression parse = ParsedUnion.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
    // Example: "not not x" toggles negate twice, back to false, so this wraps x in a
    // ParsedNegation that returns x's boolean unchanged but typed as boolean.
    if(hasNegationClause)
      parse = new ParsedNegation(negate, parse);
    
    return parse;
  }
  
  // Instance fields:
  ParsedExpression operand;
  boolean negate;

  ParsedNegation(boolean negate, ParsedExpression operand) {
    this.negate = negate;
    this.operand = operand;
  }

  int     getResultType()        { return TypedValue.TYPE_BOOLEAN; }
  boolean isRelative()           { return operand.isRelative(); }

  void addToResults(QueryContext cx, ReferenceNode refNode, ResultSet results)
    throws WattEvaluationException, WMDocumentException
  {
    // getBoolean applies the negation, if any.
    results.addValue(new Boolean(getBoolean(cx, refNode)), refNode.getPosition());
  }

  boolean getBoolean(QueryContext cx, ReferenceNode refNode)
    throws WattEvaluationException, WMDocumentException
  {
     if (negate)
        return !(operand.getBoolean(cx, refNode));
     else
        return operand.getBoolean(cx, refNode);
  }

  // Methods for "toString()".
  String toXmlString(int t) {
    StringBuffer sb = new StringBuffer();
    sb.append(tab(t)).append("<NOT negate='").append((negate)).append("'>\n");
    sb.append(operand.toXmlString(t+1));
    sb.append(tab(t)).append("</NOT>\n");
    return sb.toString();
  }
  String toXqlString()      { return "$NOT$ (" + operand.toXqlString() + ")"; }

}
