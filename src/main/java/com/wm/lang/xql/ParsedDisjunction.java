/*
 * Parses a chain of conjunctions joined by or, and evaluates it as a short-circuit boolean.
 * createXql returns a lone conjunction unchanged and builds a ParsedDisjunction only when an or
 * operator follows, so an instance it builds has two or more operands. getBoolean saves the
 * reference node's state in a node borrowed from the QueryContext and tries the operands from last
 * to first. It restores that state after each operand that fails and returns the borrowed node on
 * both exits.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;
import com.wm.util.Values;

// Class ParsedDisjunction
//
// Grammar Rules
//   <Disjunction> ::= <Conjunction>
//      ("$or$" <Conjunction>)*
//
class ParsedDisjunction extends ParsedExpression {

   ParsedExpression[] operands;

   static ParsedExpression createXql(TokenBuffer tokens,
									 ParsedQuery parsedQuery,
									 int dotResultType, Values namespaceHash)
	   throws WattExpressionException {

	  ParsedExpression parse = ParsedConjunction.createXql(
		  tokens, parsedQuery, dotResultType, namespaceHash);
	  ExpressionToken token = tokens.getCurrent();
	  if ( checkForOrToken( token) ) {
		 List parseList = new List();
		 parseList.addElement(parse);
		 do {
			 // Consume the or token; each further operand is a whole conjunction, so and binds
			 // tighter than or.
			 tokens.advance();
			 parse = ParsedConjunction.createXql(tokens, parsedQuery, dotResultType, namespaceHash);
			 parseList.addElement(parse);
			 token = tokens.getCurrent(); 
		} while (checkForOrToken( token));
		parse = new ParsedDisjunction(parseList);
	  }
	  return parse;
   }

   // the operator may come as its own token or as an operator word
   private static boolean checkForOrToken(ExpressionToken token)
	   throws WattExpressionException {
	   return (token != null
		   && (token.getType() == XqlTokenBuffer.TOKEN_OR
		   || (token.getType() == XqlTokenBuffer.TOKEN_NAME
		   && XqlTokenBuffer.stringToOperatorToken(token.getString()) == XqlTokenBuffer.TOKEN_OR)));
   }

   ParsedDisjunction(List parseList) {
      operands = new ParsedExpression[parseList.size()];
	  int length = operands.length;
      for ( int i = 0;  i < length;  i++) {
		 operands[i] = (ParsedExpression)parseList.elementAt(i);
	  }
   }

   int getResultType() {
      return TypedValue.TYPE_BOOLEAN;
   }

   /**
    * True only when every operand is relative.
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
	  // One Boolean result at the reference node's position.
	  results.addValue(Boolean.valueOf(getBoolean(cx, refNode)), refNode.getPosition());
   }

   boolean getBoolean(QueryContext cx, ReferenceNode refNode)
       throws WattEvaluationException, WMDocumentException {

		ReferenceNode saveRefNode = cx.getReferenceNode();
		refNode.getMembers( saveRefNode );
		// Reverse order: in 'a $or$ b', b is tried first, and a only when b is false.
		for (int opIndex = operands.length; opIndex-- != 0 ;)
		{
			if ( operands[opIndex].getBoolean( cx, refNode ))
			{
				cx.putReferenceNode(saveRefNode);
				return true;
			}
			// A failed operand may have moved refNode, so restore it before trying the next one.
			refNode.setMembers(saveRefNode);
		}
		cx.putReferenceNode(saveRefNode);
		return false;
	}

	String toXmlString(int depth) {

    	StringBuffer sb = new StringBuffer();
	  	sb.append(tab(depth) + "<OR>\n");
      	int length = operands.length;
      	for (int i = 0; i < length; i++)
			sb.append(operands[i].toXmlString(depth + 1));
      	sb.append(tab(depth) + "</OR>\n");
      	return sb.toString();
   }

   String toXqlString() {

	  	StringBuffer sb = new StringBuffer();
      	sb.append('(');
      	// Operands a and b are written as '(a $OR$ b)'.
      	sb.append(operands[0].toXqlString());
		int length = operands.length;
      	for (int i = 1; i < length; i++) 
	  		sb.append(" $OR$ " + operands[i].toXqlString());
		sb.append(')');

      	return sb.toString();
   }
}
