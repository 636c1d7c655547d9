package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * CachedParsedAbsoluteChildPath is a node in the parse tree. It represents a
 * path starting with a leading '/' in XQL.
 */
class CachedParsedAbsoluteChildPath extends CachedParsedExpression {

	// - instance variables -----------------------------------------

	//
	//	The operand is evaluated relative to the root reference node.
	//
	CachedParsedExpression operand;

	//
	// -- static methods -----------------------------------------
	//

	/**
	 *	Create an absolute child path.
	 *
	 *	There are two cases:
	 *
	 *	1.	There is an initial '/', which is either the whole path or
	 *		followed by the rest of the path.
	 *	2.	Otherwise, defer to the next-deeper precedence routine.
	 *		e.g., 'child::nnn', or 'nnn'.
	 *
	 */
	static CachedParsedExpression createXql (
		TokenBuffer tokens,
		CachedParsedQuery parsedQuery,
		int  dotResultType,	//  expected type of '.' result
		Values namespaceHash	// a list of name/value pairs representing the currently in-scope namespaces
		)
		throws WattExpressionException {

		// The parse order runs from descendant path to child path to relative descendant path;
		// each level either consumes its own leading token or defers to the next one down.
		CachedParsedExpression 	parse;
		ExpressionToken token = tokens.getCurrent();
		// A path cannot be empty, so running out of tokens before a path is a parse error rather
		// than an empty result.
		if (token == null)
			throw new WattExpressionException (
				XqlExceptionBundle.class,
				XqlExceptionBundle.MSG_PATH_MISSING,
				""
				);
		// TOKEN_SLASH is the token this parser treats as the single leading slash of an
		// absolute child path.
		if (token.getType() == XqlTokenBuffer.TOKEN_SLASH) {
			//
			//	We expect the remainder of an absolute child path beginning here. Furthermore,
			//	we know that we have absolute context for the result. That is, the containing
			//	node is the document node of whatever "input" we got.
			//
			//  Now, either the token following the slash is missing, which
			//	indicates this node represents the specific node, or something
			//	else follows, which indicates we have a path
			//
			if (tokens.next() == null) {
				//
				//	We have to create a CachedParsedDot to explicitly represent the
				//	dot operand we know must be here.
		   		//
				CachedParsedExpression dot = new CachedParsedDot (TypedValue.TYPE_NODE);
				//
		   		parse = new CachedParsedAbsoluteChildPath (dot);
		   	} else {
				// The remainder of the path is parsed with dot type 5, whatever the caller
				// expected, because the context is always the document node.
				parse = CachedParsedRelativeDescendantPath.createXql (
					tokens, 
					parsedQuery, 
					TypedValue.TYPE_NODE, 			//  force the remainder of the expression to expect
						//  the '.' to be a full-valued node
					namespaceHash
					);
				//
		   		parse = new CachedParsedAbsoluteChildPath (parse);
		   	}
		} else {
			//
			//  This is the 'simple' case, defer to next highest precedence rule.
			//
			parse = CachedParsedRelativeDescendantPath.createXql (
				tokens, 
				parsedQuery, 
				dotResultType, 
				namespaceHash
				);
		}
		// Without a leading slash the caller gets the deeper parse back unwrapped, so isRelative
		// reflects that expression rather than returning false.
		return parse;
	}

	//
	// -- constructor and call-back methods ---------------------------
	//

	CachedParsedAbsoluteChildPath (CachedParsedExpression operand) {
		//
		this.operand = operand;
	}

	/**
	 * The result type of the path is the result type of what is selected under the root.
	 */
	int getResultType () {
		return this.operand.getResultType ();
	}

	/**
	 * This path is always evaluated from the root, so it never depends on the caller's reference
	 * node.
	 */
	boolean isRelative () {
		return false;
	}

	void addToResults (
		CachedQueryContext cx,
		ReferenceNode refNode,
		ResultSet results
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode ();
		// The caller's refNode is ignored; evaluation always restarts from a fresh root reference
		// node taken from the context.
		operand.addToResults (cx, rootRefNode, results);
		// The root reference node is handed back to the context pool once the operand is done with
		// it.
		cx.putReferenceNode (rootRefNode);
	}

	boolean getBoolean (
		CachedQueryContext cx,
		ReferenceNode refNode
		)
		throws WattEvaluationException, WMDocumentException {
		//
		ReferenceNode rootRefNode = cx.getRootReferenceNode ();
		// The result is held in a local so the root node can be returned to the pool before
		// returning.
		boolean result = operand.getBoolean (cx, rootRefNode);
		// The root node must be released on every normal path, or the context pool leaks one node
		// per evaluation.
		cx.putReferenceNode (rootRefNode);
		return result;
	}

	/**
	 * The operand is nested one indent level deeper inside the CHILD-OF-ROOT element.
	 */
	String toXmlString (int t) {

		StringBuffer sb = new StringBuffer ();
		sb.append (tab (t)).append ("<CHILD-OF-ROOT>\n");
		sb.append (operand.toXmlString (t + 1));
		sb.append (tab(t)).append("</CHILD-OF-ROOT>\n");
		return sb.toString ();
	}

	/**
	 * For "/a" this yields '/' followed by the operand's text; a bare "/" relies on the dot
	 * operand rendering as the node itself.
	 */
	String toXqlString () {
		return '/' + operand.toXqlString ();
	}

}	// CachedParsedAbsoluteChildPath
