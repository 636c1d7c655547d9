/*
 * Parses and evaluates a comparison between a path and one right-hand value, with an optional any
 * or all prefix. createXql parses the left path and recognises a relation operator, given either
 * as a word or as a comparison token. It then parses a literal or a path as the right operand and
 * registers a RelationSpec with the ParsedQuery, keeping only the index it gets back. At
 * evaluation the right operand is computed first and must give at most one value. The Relation
 * found by that index in the QueryContext is then tested against each left value, and borrowed
 * result sets are handed back with putResultSet.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/* Class ParsedComparison
 *
 * Value comparisons and general comparisons are handled alike: the right
 * operand is evaluated once and must yield at most one value, against
 * which each value of the left operand is compared.
 *
 * Grammar Rules
 *   (<multiplicity>)? <AbsoluteDescendantPath> <relation> <rvalue>
 */
class ParsedComparison
	extends ParsedExpression {
   static final String MSG_MISSING_RVALUE =
       "Comparison requires an rvalue";
   static final String MSG_TOO_MANY_RVALUES =
       "Comparison righthand operand evaluates to more than one value";

   ParsedQuery parsedQuery;
   /**
    * True for an all prefix, where every left value must satisfy the relation; false means one
    * matching value suffices.
    */
   boolean matchAll;
   ParsedExpression leftOperand;
   /**
    * Index returned by ParsedQuery.addRelationSpec; it selects the RelationSpec used for
    * serialization and the runtime Relation taken from the QueryContext.
    */
   int relationIndex;
   ParsedExpression rightOperand;

   static ParsedExpression createXql(TokenBuffer tokens,
									 ParsedQuery parsedQuery,
									 int dotResultType,
									 Values namespaceHash )
       throws WattExpressionException {

	  boolean multiplicityFound = false;
	  boolean matchAll = false;
	  ExpressionToken token;
	  ParsedExpression parse;

	  // optional multiplicity prefix
	  token = tokens.getCurrent();
	  if ( token != null )
	  {
	  	// TOKEN_ANY is a multiplicity prefix that keeps any-match; TOKEN_ALL also sets matchAll.
	  	// Either one makes a following relation operator mandatory.
	  	if ( token.getType() == XqlTokenBuffer.TOKEN_ANY )
		{
			multiplicityFound = true;
			tokens.advance();
		}
		else if ( token.getType() == XqlTokenBuffer.TOKEN_ALL )
		{
			multiplicityFound = true;
			tokens.advance();
			matchAll = true;
		}
	  }

	  // The left operand is always parsed; with neither relation nor prefix it is returned as is,
	  // so a plain path passes through this level unwrapped.
	  parse = ParsedAbsoluteDescendantPath.createXql(tokens, parsedQuery,
													 dotResultType, namespaceHash );

	  // relation tokens occupy TOKEN_1ST_COMP..TOKEN_LAST_COMP; the comparison type is the offset from TOKEN_1ST_COMP
	  int comparisonType = -1;
	  // A relation can arrive as an operator word (TOKEN_NAME) mapped through stringToOperatorToken,
	  // or directly as a token in TOKEN_1ST_COMP..TOKEN_LAST_COMP. A word that maps outside that range leaves
	  // comparisonType at -1, as if no relation were present.
	  token = tokens.getCurrent();
	  if ( token != null
		&&   token.getType()==XqlTokenBuffer.TOKEN_NAME )
	  {
		  comparisonType = XqlTokenBuffer.stringToOperatorToken( token.getString());
		  if ( comparisonType >= XqlTokenBuffer.TOKEN_1ST_COMP
		  &&   comparisonType <= XqlTokenBuffer.TOKEN_LAST_COMP)
			  comparisonType -= XqlTokenBuffer.TOKEN_1ST_COMP;
		  else
			  comparisonType = -1;
	  }
	  else if ( token != null
	  &&        (token.getType() >= XqlTokenBuffer.TOKEN_1ST_COMP
			   && token.getType() <= XqlTokenBuffer.TOKEN_LAST_COMP))
	  {
		  comparisonType = token.getType() - XqlTokenBuffer.TOKEN_1ST_COMP;
	  }

	  if ( comparisonType != -1 )
	  {
		  ParsedExpression rightOperand;
		  RelationSpec relationSpec;
		  int relationIndex;

		  // Step past the relation token to the start of the right operand; an operator with
		  // nothing after it is an error.
		  token = tokens.next();
		  if ( token == null )
			  throw new WattExpressionException( XqlExceptionBundle.class,
								XqlExceptionBundle.MSG_MISSING_RVALUE,"");

		  // Float, integer and text tokens become literal operands; any other token starts a path,
		  // parsed with the same dot type and namespaces as the left side.
		  switch (token.getType())
		  {
			  case XqlTokenBuffer.TOKEN_FLOAT:
				  rightOperand = ParsedFloat.createXql(tokens, parsedQuery);
				  break;
			  case XqlTokenBuffer.TOKEN_INTEGER:
				  rightOperand = ParsedInteger.createXql(tokens, parsedQuery);
				  break;
			  case XqlTokenBuffer.TOKEN_TEXT:
				  rightOperand = ParsedText.createXql(tokens, parsedQuery);
				  break;
			  default:
				   rightOperand = ParsedAbsoluteDescendantPath.createXql(tokens,
							parsedQuery, dotResultType, namespaceHash );
		   }
		   // The spec pairs the relation offset with both operand result types as known at parse
		   // time.
		   relationSpec = new RelationSpec(
							parse.getResultType(), comparisonType,
							rightOperand.getResultType());

		   relationIndex = parsedQuery.addRelationSpec(relationSpec);
		   parse = new ParsedComparison(parsedQuery, matchAll, parse,
							relationIndex, rightOperand);
	   }
	   else if ( multiplicityFound )
	   {
		   // An any or all prefix with no relation after the path is rejected rather than dropped.
		   throw new WattExpressionException( XqlExceptionBundle.class,
								XqlExceptionBundle.MISSING_COMPARE_OPERATOR,"");
	   }

	   return parse;
   }

   ParsedComparison(ParsedQuery parsedQuery, boolean matchAll,
					ParsedExpression leftOperand, int relationIndex,
					ParsedExpression rightOperand) {
      this.parsedQuery = parsedQuery;
      this.matchAll = matchAll;
      this.leftOperand = leftOperand;
      this.relationIndex = relationIndex;
      this.rightOperand = rightOperand;
   }

   int getResultType() {
      return leftOperand.getResultType();
   }

   boolean isRelative() {
      return leftOperand.isRelative();
   }

   void addToResults(QueryContext cx, ReferenceNode refNode,
					 ResultSet results)
       throws WattEvaluationException, WMDocumentException {
	  ResultSet rightResults = rightOperand.getResults(cx, refNode);
	  if (rightResults.getSize() > 1) {
	     throw new WattEvaluationException(XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
	  }
	  // An empty right side adds nothing, whatever the multiplicity.
	  if (rightResults.getSize() == 1) {
		 ResultSet leftResults = leftOperand.getResults(cx, refNode);
		 int numValues = leftResults.getSize();
		 int valIndex;
	     Object lvalue;
		 Relation relation = cx.getRelation(relationIndex);
		 relation.setRValue(rightResults);
		 // All mode first checks every left value and stops at the first failure; only if none
		 // fails are all left values copied with their positions. With no left values nothing is
		 // checked and nothing is added.
		 if (matchAll) {
			boolean allMatch = true;
			valIndex = 0;
			while (allMatch && valIndex < numValues) {
			   relation.setLValue(leftResults.getValue(valIndex++));
			   if (!relation.holds())
				  allMatch = false;
			}
			if (allMatch) {
			   valIndex = 0;
			   while (valIndex < numValues) {
				  results.addValue(leftResults, valIndex++);
			   }
			}
		 }
		 else {
		    // Any mode keeps each left value that satisfies the relation at its own position; of
		    // three left values where only the second and third hold, just those two are added.
		    for (valIndex = 0; valIndex < numValues; valIndex++) {
			   lvalue = leftResults.getValue(valIndex);
			   relation.setLValue(lvalue);
			   if (relation.holds())
			      results.addValue(lvalue, leftResults.getPosition(valIndex));
			}
		 }
		 cx.putResultSet(leftResults);
	  }
	  cx.putResultSet(rightResults);
   }

   boolean getBoolean(QueryContext cx, ReferenceNode refNode)
       throws WattEvaluationException, WMDocumentException {
	  ResultSet rightResults = rightOperand.getResults(cx, refNode);
	  if (rightResults.getSize() > 1) {
	     throw new WattEvaluationException(XqlExceptionBundle.class,
										XqlExceptionBundle.MSG_TOO_MANY_RVALUES, "");
	  }
	  if (rightResults.getSize() == 1) {
		 ResultSet leftResults = leftOperand.getResults(cx, refNode);
		 int valIndex = leftResults.getSize();
		 Relation relation = cx.getRelation(relationIndex);
		 relation.setRValue(rightResults);
		 // All mode returns false at the first value that fails and true otherwise, including when
		 // the left side is empty; values are scanned from last to first.
		 if (matchAll) {
			while (valIndex-- != 0) {
			   relation.setLValue(leftResults.getValue(valIndex));
			   if (!relation.holds()) {
				  cx.putResultSet(leftResults);
				  cx.putResultSet(rightResults);
				  return false;
			   }
			}
			cx.putResultSet(leftResults);
			cx.putResultSet(rightResults);
			return true;
		 }
		 else {
		    // Any mode returns true at the first value that holds, and false if none does or the
		    // left side is empty.
		    while (valIndex-- != 0) {
			   relation.setLValue(leftResults.getValue(valIndex));
			   if (relation.holds()) {
				  cx.putResultSet(leftResults);
				  cx.putResultSet(rightResults);
			      return true;
			   }
			}
			cx.putResultSet(leftResults);
			cx.putResultSet(rightResults);
			return false;
		 }
	  }
	  // Reached only when the right side is empty: the comparison is then false even in all mode,
	  // unlike an empty left side.
	  cx.putResultSet(rightResults);
	  return false;
   }

   String toXmlString(int depth) {
      return toXmlOrXql(true, depth);
   }


   String toXqlString() {
      return toXmlOrXql(false, 0);
   }

   /**
    * Builds both serial forms from the RelationSpec at relationIndex, using its relation type name
    * and its compared (typecast) type.
    */
   String toXmlOrXql(boolean toXml, int depth) {

      String multiplicity = matchAll ? "all" : "any";
	  RelationSpec[] relationSpecs = parsedQuery.getRelationSpecs();
	  RelationSpec relationSpec = relationSpecs[relationIndex];
	  String relationType = Relation.getTypeString(relationSpec.
		  sourceRelation.getRelationType());
	  String typecastType = TypedValue.getTypeString(relationSpec.
		  sourceRelation.getComparedType());

      if (toXml) {
		 StringBuffer sb = new StringBuffer();
		 sb.append(tab(depth) + "<" + relationType
		 		+ " typecast='" + typecastType + "'"
				+ " multiplicity='" + multiplicity + "'>\n");
		 sb.append(tab(depth+1) + "<lvalue>\n");
		 sb.append(leftOperand.toXmlString(depth + 2));
		 sb.append(tab(depth+1) + "</lvalue>\n");
		 sb.append(tab(depth+1) + "<rvalue>\n");
		 sb.append(rightOperand.toXmlString(depth + 2));
		 sb.append(tab(depth+1) + "</rvalue>\n");
		 sb.append(tab(depth) + "</" + relationType + ">\n");
		 return sb.toString();
      }
      else {
		 // EQ and NE, in any case, become = and !=; any other type name T is written as ' $T$ '
		 // with spaces around it.
		 if (relationType.equalsIgnoreCase("EQ"))
			 relationType = "=";
		 else if (relationType.equalsIgnoreCase("NE"))
		 	 relationType = "!=";
		 else
			 relationType = " $" + relationType + "$ ";

	  	 relationType = leftOperand.toXqlString()
			+ relationType
			+ rightOperand.toXqlString();

	  	 // Only all is written as a prefix, and any is left out; an all-mode EQ of a and b gives
	  	 // '$all$ a=b'.
	  	 if (multiplicity.equals("all"))
		  	return "$all$ " + relationType;
		 else
			return relationType;
      }
   }
}
