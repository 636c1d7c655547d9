/*
 * Handles an optional leading slash in a path. When the slash is present, the rest of the path is
 * parsed with node-typed dot results and wrapped so that it runs from the document root instead of
 * from the caller's reference node. Without a slash, createXql returns the relative-descendant
 * parse unchanged. At evaluation time the wrapper borrows the root reference node from the
 * QueryContext, hands it to the operand, and gives it back with putReferenceNode.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/* Class ParsedAbsoluteChildPath
 *
 * Represents an unabbreviated child path starting from the root
 * node, e.g. /platform/keys/*
 *
 * Grammar Rules
 *   <AbsoluteChildPath> ::= /<AbsolutePath> | <RelativePath>
 * 
 */
class ParsedAbsoluteChildPath	
	extends ParsedExpression 
{
   /**
    * Path evaluated from the root; it is a node-typed ParsedDot when the slash was the last token,
    * so '/' alone selects the root itself.
    */
   ParsedExpression operand;

   static ParsedExpression createXql(TokenBuffer tokens,
									 ParsedQuery parsedQuery,
									 int dotResultType,
									 Values namespaceHash)
       throws WattExpressionException {
      ParsedExpression parse;

	  // <AbsoluteChildPath>
      ExpressionToken token = tokens.getCurrent();

      if (token == null)
		 throw new WattExpressionException(XqlExceptionBundle.class,
										   XqlExceptionBundle.MSG_PATH_MISSING, "");

      // leading root token: the path is evaluated from the document root
      if (token.getType() == XqlTokenBuffer.TOKEN_SLASH) {
		 // next() steps past the slash and returns the token after it, or null when the input ends
		 // at the slash.
		 if ((token = tokens.next()) == null)
			parse = new ParsedDot(TypedValue.TYPE_NODE);
		 else
		    parse = ParsedRelativeDescendantPath.createXql(tokens, parsedQuery,
														   TypedValue.TYPE_NODE, namespaceHash);
		 parse = new ParsedAbsoluteChildPath(parse);
	  }
	  else // Vanilla <RelativeDescendantPath>
		 parse = ParsedRelativeDescendantPath.createXql(tokens, parsedQuery, dotResultType,
														namespaceHash);
      return parse;
   }

   ParsedAbsoluteChildPath(ParsedExpression operand) {
      this.operand = operand;
   }

   int getResultType() {
      return operand.getResultType();
   }

   /**
    * Always false: the result never depends on the reference node passed in.
    */
   boolean isRelative() {
      return false;
   }

   void addToResults(QueryContext cx, ReferenceNode refNode,
					 ResultSet results)
       throws WattEvaluationException, WMDocumentException {
	  // refNode is ignored, and the operand starts from the root node instead.
	  ReferenceNode rootRefNode = cx.getRootReferenceNode();
	  operand.addToResults(cx, rootRefNode, results);
	  cx.putReferenceNode(rootRefNode);
   }

   boolean getBoolean(QueryContext cx, ReferenceNode refNode)
       throws WattEvaluationException, WMDocumentException {
      boolean result;
	  ReferenceNode rootRefNode = cx.getRootReferenceNode();
      result = operand.getBoolean(cx, rootRefNode);
	  cx.putReferenceNode(rootRefNode);
	  return result;
   }

   String toXmlString(int depth) {
      StringBuffer sb = new StringBuffer();
	  sb.append(tab(depth)).append("<CHILD-OF-ROOT>\n");
      sb.append(operand.toXmlString(depth + 1));
      sb.append(tab(depth)).append("</CHILD-OF-ROOT>\n");
      return sb.toString();
   }

   String toXqlString() {
      return '/' + operand.toXqlString();
   }
}
