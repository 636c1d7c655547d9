/*
 * Parses a chain of negations joined by and, and evaluates it as a short-circuit boolean.
 * createXql returns a lone negation unchanged and builds a ParsedConjunction only when at least
 * one and operator follows, so an instance it builds holds two or more operands. getBoolean saves
 * the reference node's state in a node borrowed from the QueryContext and runs the operands from
 * last to first. It restores that state after each operand that holds and returns the borrowed
 * node before it returns.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

/* Class ParsedConjunction
 *
 * Grammar Rules
 *   <Conjunction> ::= <Negation>
 *      ("$and$" <Negation>)*
 */
class ParsedConjunction extends ParsedExpression {

   ParsedExpression[] operands;

   static ParsedExpression createXql(TokenBuffer tokens,
									 ParsedQuery parsedQuery,
									 int dotResultType, Values namespaceHash)
	   throws WattExpressionException {

	  ParsedExpression parse = ParsedNegation.createXql(
		  tokens, parsedQuery, dotResultType, namespaceHash);
	  ExpressionToken token = tokens.getCurrent();
	  if ( checkForAndToken( token) ) {
		 List parseList = new List();
		 parseList.addElement(parse);
		 do {
			 // Consume the and token before parsing the next operand; the loop stops at the first
			 // token that is not and.
			 tokens.advance();
			 parse = ParsedNegation.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
			 parseList.addElement(parse);
			 token = tokens.getCurrent();
		} while (checkForAndToken(token));
		parse = new ParsedConjunction(parseList);
	  }
	  return parse;
   }

   // the operator may come as its own token or as an operator word
   static boolean checkForAndToken(ExpressionToken token)
	   throws WattExpressionException {
	   return (token != null
		   && (token.getType() == XqlTokenBuffer.TOKEN_AND
		   || (token.getType() == XqlTokenBuffer.TOKEN_NAME
		   && XqlTokenBuffer.stringToOperatorToken(token.getString()) == XqlTokenBuffer.TOKEN_AND)));
   }

   ParsedConjunction(List parseList) {
      operands = new ParsedExpression[parseList.size()];
	  int length = operands.length;
      for (int i = 0;  i < length;  i++) {
		 operands[i] = (ParsedExpression)parseList.elementAt(i);
	  }
   }

   int getResultType() {
      return TypedValue.TYPE_BOOLEAN;
   }

   /**
    * True only when every operand is relative; one absolute operand makes the whole conjunction
    * absolute.
    */
   boolean isRelative() {
      for (int opIndex = operands.length;  opIndex-- != 0;  ) {
		 if (!operands[opIndex].isRelative())
			return false;
	  }
	  return true;
   }

   void addToResults(QueryContext cx, ReferenceNode refNode,
					 ResultSet results)
       throws WattEvaluationException, WMDocumentException {
	  // As a result value, the conjunction contributes one Boolean at the reference node's
	  // position.
	  results.addValue(Boolean.valueOf(getBoolean(cx, refNode)), refNode.getPosition());
   }

   boolean getBoolean(QueryContext cx, ReferenceNode refNode)
       throws WattEvaluationException, WMDocumentException {
	  ReferenceNode saveRefNode = cx.getReferenceNode();
	  refNode.getMembers(saveRefNode);
	  // Operands run in reverse source order, so in 'a $and$ b' b is evaluated first, and a is
	  // skipped when b is false.
	  for (int opIndex = operands.length;  opIndex-- != 0;  ) {
		 if (!operands[opIndex].getBoolean(cx, refNode)) {
			cx.putReferenceNode(saveRefNode);
			return false;
		 }
		 // Undo any change an operand made to refNode, so that the next operand starts from the
		 // same node.
		 refNode.setMembers(saveRefNode);
	  }
	  cx.putReferenceNode(saveRefNode);
	  return true;
   }

   String toXmlString(int depth) {
      StringBuffer sb = new StringBuffer();
	  sb.append(tab(depth)).append("<AND>\n");
      int length = operands.length;
      for (int i = 0;  i < length;  i++)
		 sb.append(operands[i].toXmlString(depth + 1));
      sb.append(tab(depth)).append("</AND>\n");
      return sb.toString();
   }

   String toXqlString() {
      StringBuffer sb = new StringBuffer();
      sb.append('(');
      sb.append(operands[0].toXqlString());
	  int length = operands.length;
      for (int i = 1; i < length; i++)
		 sb.append(" $AND$ ").append(operands[i].toXqlString());
      sb.append(')');

      return sb.toString();
   }
}
