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
 * CachedParsedAbsoluteDescendantPath is a node in the parse tree. It represents the '//'
 * operator in XQL.
 */
class CachedParsedAbsoluteDescendantPath extends CachedParsedRecursiveDescender {

	//
	// -- static methods -----------------------------------------
	//

	/**
	 *	Create an absolute descendant path.
	 *
	 *	There are two cases:
	 *
	 *	1.	There is an initial '//', which is followed by the rest of the path.
	 *	2.	Otherwise, defer to the next-deeper precedence routine,
	 *		an absolute child path.
	 */
	static CachedParsedExpression createXql (
		TokenBuffer tokens,
		CachedParsedQuery parsedQuery,
		int  dotResultType,	//  expected type of '.' result
		Values namespaceHash
		)
		throws WattExpressionException {

		// This is the top of the path precedence chain; comparisons call it for both of their
		// operands.
		CachedParsedExpression 	parse;
		ExpressionToken token = tokens.getCurrent();
		// A missing token here means the path itself is absent, which is reported the same way as
		// in the child path.
		if (token == null)
			throw new WattExpressionException (
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_PATH_MISSING,
				""
				);
		// TOKEN_SLASH_SLASH is the token this parser treats as the double slash; it is consumed
		// before the rest of the path is parsed.
		if (token.getType () == XqlTokenBuffer.TOKEN_SLASH_SLASH) {
			//
			//	We expect the remainder of an absolute descendant path beginning here.
			//	The containing node is the document node of whatever "input" we got.
			//
			tokens.advance ();
			// The remainder of the path is parsed with dot type 5, because the descent context is
			// always a full node.
			parse = CachedParsedRelativeDescendantPath.createXql (
				tokens,
				parsedQuery,
				TypedValue.TYPE_NODE, 			//  force the remainder of the expression to expect
							//  the '.' to be a full-valued node
				namespaceHash
				);
			// The operand becomes the step applied at the root and again at every descendant
			// level.
			parse = new CachedParsedAbsoluteDescendantPath (parse);
			// A descendant walk navigates between nodes, so the query has to ask the model for
			// node positions.
			parsedQuery.needNodePositions ();
		} else {
			//
			//  This is the 'simple' case, defer to next highest precedence rule.
			//
			parse = CachedParsedAbsoluteChildPath.createXql (
				tokens,
				parsedQuery,
				dotResultType,
				namespaceHash
				);
		}
		return parse;
	}

	//
	// -- constructor and call-back methods ---------------------------
	//

	CachedParsedAbsoluteDescendantPath (CachedParsedExpression operand) {
		//
		super (operand);
	}

	/**
	 * The result type is that of the step being searched for, not of the walk.
	 */
	int getResultType () {
		return this.descentOperand.getResultType ();
	}

	/**
	 * The walk always starts from the root, so it never depends on the caller's reference node.
	 */
	boolean isRelative () {
		return false;
	}

	/**
	 * The merged subsets are copied into results, and the temporary set is then returned to the
	 * pool.
	 */
	void addToResults (
		CachedQueryContext cx,
		ReferenceNode refNode,
		ResultSet results
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ResultSet operandSet = getResults (cx, refNode);
		results.addValues (operandSet);
		// The pooled set can only be released after its values have been copied out.
		cx.putResultSet (operandSet);
	}

	/**
	 * This checks the same descent as getResults but can stop at the first hit instead of
	 * collecting every match.
	 */
	boolean getBoolean (
		CachedQueryContext cx,
		ReferenceNode refNode
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode ();
		// The refNode argument is ignored; the boolean search also always begins at the root.
		boolean result = descendForBoolean (cx, rootRefNode);
		cx.putReferenceNode (rootRefNode);
		return result;
	}

	ResultSet getResults (
		CachedQueryContext cx,
		ReferenceNode refNode
		)
		throws WattEvaluationException, WMDocumentException {
		//
		//	The descent always starts at the root node.
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode ();
		// Each depth level gets its own subset, which is later merged into document order.
		List resultSubsetList = new List ();
		ResultSet subset = cx.getResultSet ();
		// Subset 0 holds matches directly under the root; deeper levels start at depth 1.
		resultSubsetList.addElement (subset);
		// The root node is consumed by this call, so a fresh one is fetched before the descent.
		descentOperand.addToResults (cx, rootRefNode, subset);
		cx.putReferenceNode (rootRefNode);
		// The descent needs its own root reference, because the previous one has already gone back
		// to the pool.
		rootRefNode = cx.getRootReferenceNode ();
		descendForSubsets (cx, rootRefNode, resultSubsetList, 1);
		// All subsets, including the first, are merged into one set; the subsets are freed
		// afterwards because the merge produced a separate set.
		ResultSet results = mergeSubsets (resultSubsetList);
		freeSubsets (cx, resultSubsetList);
		// The caller owns the returned set and must give it back to the context pool.
		cx.putReferenceNode (rootRefNode);
		return results;
	}

	String toXmlString (int t) {

		StringBuffer sb = new StringBuffer();
		sb.append(tab(t) + "<DESCENDANT-OF-ROOT>\n");
		sb.append(this.descentOperand.toXmlString(t+1));
		sb.append(tab(t) + "</DESCENDANT-OF-ROOT>\n");
		return sb.toString ();
	}

	/**
	 * For example, the operand "a" renders as "//a".
	 */
	String toXqlString () {
		return "//" + descentOperand.toXqlString ();
	}

}
