package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * CachedParsedComparison is a node in the parse tree. It represents the comparison
 * operators in XQL.
 */
class CachedParsedComparison extends CachedParsedExpression {

	/**
	 * These literal messages are not used by the code here; the thrown exceptions take their text
	 * from XqlExceptionBundle.
	 */
	static final String MSG_MISSING_RVALUE = "Comparison requires an rvalue";
	static final String MSG_TOO_MANY_RVALUES = "Comparison righthand operand evaluates to more than one value";

	// - instance variables -----------------------------------------

	//
	//  the multiplicity (matchAll):
	//      false: at least one of the items in the left-hand result set must satisfy
	//		the relation with the right operand.
	//		true: all of the items in the left-hand result set must satisfy
	//		the relation with the right operand.
	//
	CachedParsedQuery parsedQuery;
	/**
	 * When true, every left-hand value must satisfy the relation; when false, matching values are
	 * kept one by one.
	 */
	boolean matchAll;
	/**
	 * The left operand's result type is also the type of the whole comparison.
	 */
	CachedParsedExpression leftOperand;		// left-hand operand in comparison
	/**
	 * This index selects the Relation in the query context; it is not a spec object itself.
	 */
	int relationIndex;						// index of the relation spec for the comparison
	/**
	 * The right operand must evaluate to at most one value at runtime.
	 */
	CachedParsedExpression rightOperand;	// right-hand operand in comparison

	//
	// -- static methods -----------------------------------------
	//

	static CachedParsedExpression createXql (
		TokenBuffer tokens,
		CachedParsedQuery parsedQuery,
		int dotResultType,  //  expected type of '.' result
		Values namespaceHash
		)
		throws WattExpressionException {

		// A multiplicity keyword with no comparison operator after it is rejected below, which is
		// why this flag is tracked.
		boolean multiplicityFound = false;
		boolean matchAll = false;
		// TOKEN_ANY selects any and TOKEN_ALL selects all; the keyword is optional and defaults to any.
		ExpressionToken token = tokens.getCurrent ();
		if (token != null) {
			//
		 	if (token.getType () == XqlTokenBuffer.TOKEN_ANY) {
		 		//
		 		matchAll = false;
		 		multiplicityFound = true;
		 		tokens.advance ();
		 	} else {
		 		if (token.getType () == XqlTokenBuffer.TOKEN_ALL) {
		 			//
		 			matchAll = true;
		 			multiplicityFound = true;
		 			tokens.advance ();
		 		}
		 	}
		}

		// The left operand is parsed at path precedence before any operator is looked for.
		CachedParsedExpression parse = CachedParsedAbsoluteDescendantPath.createXql (
			tokens,
			parsedQuery,
			dotResultType,
			namespaceHash
			);
		// An operator can arrive either as its own token type or as a word token (TOKEN_NAME) that
		// spells out an operator.
		token = tokens.getCurrent ();

		//
		//  special case for operator notation --
		//  if the token is an operator token, that might mean that
		//  we have a constant string operand to this comparison, e.g.,
		//  'beth' AND contains 'q')
		//
		int comparisonType = -1;
		// A word token that is not one of operators TOKEN_1ST_COMP to TOKEN_LAST_COMP means there is no comparison, and
		// the left operand is returned as it is.
		if (token != null && token.getType () == XqlTokenBuffer.TOKEN_NAME) {
			//
			comparisonType = XqlTokenBuffer.stringToOperatorToken (token.getString ());
			// Token codes TOKEN_1ST_COMP to TOKEN_LAST_COMP are shifted down to 0 to 11; for example, TOKEN_LE becomes
			// comparison type 3.
			if (comparisonType >= XqlTokenBuffer.TOKEN_1ST_COMP && comparisonType <= XqlTokenBuffer.TOKEN_LAST_COMP)
		  		//
		  		comparisonType -= XqlTokenBuffer.TOKEN_1ST_COMP;
		  	else
		  		comparisonType = -1;
		  } else
		  	if (token != null && token.getType () >= XqlTokenBuffer.TOKEN_1ST_COMP && token.getType () <= XqlTokenBuffer.TOKEN_LAST_COMP)
		  		//
		  		comparisonType = token.getType () - XqlTokenBuffer.TOKEN_1ST_COMP;

		// Only when a comparison type is found is the operator consumed and the right operand
		// parsed.
		if (comparisonType != -1) {
			//
			token = tokens.next ();
			// An operator at the end of the input has no right operand, which is a parse error.
			if (token == null)
				throw new WattExpressionException (
					XqlExceptionBundle.class,
					XqlExceptionBundle.MSG_MISSING_RVALUE,
					""
					);
			CachedParsedExpression rightOperand;
			// Literal float, integer and text tokens are parsed as constants; anything else is
			// parsed as a full path.
			switch (token.getType ()) {
				case XqlTokenBuffer.TOKEN_FLOAT:
					rightOperand = CachedParsedFloat.createXql (tokens, parsedQuery);
					break;
				case XqlTokenBuffer.TOKEN_INTEGER:
					rightOperand = CachedParsedInteger.createXql (tokens, parsedQuery);
					break;
				case XqlTokenBuffer.TOKEN_TEXT:
					rightOperand = CachedParsedText.createXql (tokens, parsedQuery);
					break;
				default:
					//
					//  not an explicit constant
					//
					rightOperand = CachedParsedAbsoluteDescendantPath.createXql (
						tokens, parsedQuery, dotResultType, namespaceHash
						);
				}
			//
			CachedRelationSpec relationSpec = new CachedRelationSpec (
				parse.getResultType (), comparisonType, rightOperand.getResultType ()
				);
			//
			int relationIndex = parsedQuery.addRelationSpec (relationSpec);
			// The relation spec is registered in the parsed query, so the runtime Relation can be
			// looked up later by this index.
			parse = new CachedParsedComparison (
				parsedQuery, matchAll, parse, relationIndex, rightOperand
				);
		} else if (multiplicityFound) {
			// For example, input like "$all$ a" with no operator is rejected rather than ignored.
			throw new WattExpressionException (
				XqlExceptionBundle.class,
				XqlExceptionBundle.MISSING_COMPARE_OPERATOR,
				""
				);
		}

		// Without an operator the plain left expression is returned, so no comparison node is
		// created.
		return parse;
	}


	//
	// -- constructor and call-back methods ---------------------------
	//

	CachedParsedComparison (
		CachedParsedQuery parsedQuery,
		boolean matchAll,
		CachedParsedExpression leftOperand,
		int relationIndex,
		CachedParsedExpression rightOperand
		) {
		//
		this.parsedQuery = parsedQuery;
		// The parsed query is kept so that toXmlOrXql can look up the relation spec by its index.
		this.matchAll = matchAll;
		this.leftOperand = leftOperand;
		this.relationIndex = relationIndex;
		this.rightOperand = rightOperand;
	}

	/**
	 * The comparison filters left-hand values, so it keeps the left operand's type.
	 */
	int getResultType () {
		return this.leftOperand.getResultType ();
	}

	/**
	 * Whether the comparison is relative depends only on the left operand; the right operand is
	 * not consulted.
	 */
	boolean isRelative () {
		return this.leftOperand.isRelative ();
	}

	/**
	 *
	 * Compute the left operand result set and right operand result set
	 * and compare them with the specified relation.
	 * <p>
	 * In the matchAll case, every value of the left-hand result set must
	 * satisfy the relation with the single right-hand value; if so, the
	 * entire left-hand result set is added to results, otherwise nothing is.
	 * <p>
	 * Otherwise, each left-hand value that satisfies the relation with the
	 * right-hand value is added to results.
	 * <p>
	 * It is an error if the right operand produces a result set with more than
	 * one value.
	 * <p>
	 * If the right-operand result set is empty, this method adds
	 * nothing to results.
	 */
	void addToResults (
		CachedQueryContext cx,
		ReferenceNode refNode,
		ResultSet results
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ResultSet rightResults = rightOperand.getResults (cx, refNode);
		//
		if (rightResults.getSize () > 1)
		   throw new WattEvaluationException (
		   XqlExceptionBundle.class,
		   XqlExceptionBundle.MSG_TOO_MANY_RVALUES,
		   ""
		   );
		//
		if (rightResults.getSize () == 1) {
			//
			ResultSet leftResults = leftOperand.getResults (cx, refNode);
			//
			int numValues = leftResults.getSize ();
			// One Relation from the context is reused, and its rvalue and lvalue are reset for
			// each pair.
			int valIndex = 0;
			//
			Relation relation = cx.getRelation (relationIndex);
			// The whole right-hand set is given as the rvalue; it holds exactly one value here.
			relation.setRValue (rightResults);
			//
			if (matchAll) {
				//
				//	In this case, we need to add the entire left-hand result set
				//	if we find a pairwise relation between every element in the
				//	left hand side and the one rhs value
				//
				boolean allMatch = true;
				// The loop stops at the first left-hand value that fails; an empty left-hand set
				// counts as all matching.
				while (allMatch && valIndex < numValues) {
					//
					relation.setLValue (leftResults.getValue (valIndex++));
					if (!relation.holds ())
						//
						allMatch = false;

				 }
				 //
				 //  If we were successful, we add all the left-hand values to
				 //	the result set.
				 //
				 if (allMatch) {
					// Every left value is copied together with its position.
					valIndex = 0;
					while (valIndex < numValues)
					   results.addValue (leftResults, valIndex++);
				 }
			} else {
				//
				// iterate over the items in the left operand. If the comparison
				// indicates a true value, add the item to results.
				//
				while (valIndex < numValues) {
					//
					Object lvalue = leftResults.getValue (valIndex);
					// Matches are added with their original positions, so document order is
					// preserved.
					relation.setLValue (lvalue);
					if (relation.holds ())
						//
						results.addValue (lvalue, leftResults.getPosition (valIndex));
					valIndex++;
				}
			}
			// Both pooled result sets are released on every normal exit; the left set exists only
			// when there is exactly one right-hand value.
			cx.putResultSet (leftResults);
		}
		cx.putResultSet (rightResults);
	}

	/**
	 * Return true if the lhs values satisfy the specified comparison
	 * relative to the rhs value, as described for addToResults.
	 * <p>
	 * false is returned if the right-operand result set is empty.
	 */
	boolean getBoolean (
		CachedQueryContext cx,
		ReferenceNode refNode
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ResultSet rightResults = rightOperand.getResults (cx, refNode);
		// More than one right-hand value is an error in the boolean path as well.
		if (rightResults.getSize () > 1)
			throw new WattEvaluationException (
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_TOO_MANY_RVALUES,
				""
				);
		//
		if (rightResults.getSize () == 1) {
			//
			ResultSet leftResults = leftOperand.getResults (cx, refNode);
			// This scan runs from last to first, unlike addToResults, which does not change the
			// result but does change which relation is evaluated first.
			int valIndex = leftResults.getSize ();
			//
			Relation relation = cx.getRelation (relationIndex);
			relation.setRValue (rightResults);
			//
			if (matchAll) {
				// If the left-hand set is empty, matchAll returns true.
				while (valIndex-- != 0) {
					//
					relation.setLValue (leftResults.getValue (valIndex));
					// Both result sets are released before every early return, or the pool would
					// lose them.
					if (!relation.holds ()) {
						cx.putResultSet (leftResults);
						cx.putResultSet (rightResults);
						return false;
					}
				}
				cx.putResultSet (leftResults);
				cx.putResultSet (rightResults);
				return true;
			} else {
				// If the left-hand set is empty, the any case returns false.
				while (valIndex-- != 0) {
					//
					relation.setLValue (leftResults.getValue (valIndex));
					if (relation.holds ()) {
						cx.putResultSet (leftResults);
						cx.putResultSet (rightResults);
						return true;
					}
				}
				cx.putResultSet (leftResults);
				cx.putResultSet (rightResults);
				return false;
			}
		} else {
			// An empty right-hand side makes the comparison false without evaluating the left
			// operand.
			cx.putResultSet (rightResults);
			return false;
		}
	}

	String toXmlString (int t) {
		return toXmlOrXql (true, t);
	}

	String toXqlString () {
		return toXmlOrXql (false, 0);
	}

	/**
	 * The relation spec is read back from the query by index, so the output reflects the typecast
	 * that was actually chosen.
	 */
	String toXmlOrXql (boolean toXml, int t) {

		// Only "all" is written out in XQL form, because any is the default.
		String multiplicity = (this.matchAll ? "all": "any");

		CachedRelationSpec[] relationSpecs = parsedQuery.getRelationSpecs ();
		CachedRelationSpec relationSpec = relationSpecs [relationIndex];
		String relationType = Relation.getTypeString (relationSpec.sourceRelation.getRelationType ());
		String typecastType = TypedValue.getTypeString (relationSpec.sourceRelation.getComparedType ());

		if (toXml) {
			//
			StringBuffer sb = new StringBuffer ();
			sb.append (tab (t) + "<" + relationType + " typecast='" +
					typecastType + "'" + " multiplicity='" + multiplicity + "'>\n");
			sb.append (tab (t + 1) + "<lvalue>\n");
			sb.append (this.leftOperand.toXmlString (t + 2));
			sb.append (tab (t + 1) + "</lvalue>\n");
			sb.append (tab (t + 1) + "<rvalue>\n");
			sb.append (this.rightOperand.toXmlString (t + 2));
			sb.append (tab (t + 1) + "</rvalue>\n");
			sb.append (tab (t) + "</" + relationType + ">\n");
			// The XML form always shows both the typecast and the multiplicity as attributes.
			return sb.toString ();
		} else {
			//
			if (relationType.equalsIgnoreCase ("EQ"))
				relationType = "=";
			else if (relationType.equalsIgnoreCase ("NE"))
				relationType = "!=";
			else
				relationType = " $" + relationType + "$ ";
			//
			String comparison = this.leftOperand.toXqlString () +
						relationType + this.rightOperand.toXqlString ();
			//
			if (multiplicity.equals ("all"))
				comparison = "$all$ " + comparison;
			// The result is not wrapped in parentheses, so nesting depends on the enclosing node's
			// own output.
			return comparison;
		}
	}

}	//  CachedParsedComparison
