package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * Read-only, cacheable version of <code>ParsedFunction_comment</code>.  <p>
 *
 * A cacheable version represents a child of some type whose data is unchanged
 * in a thread-safe state so it does not need to be recomputed for a query
 * that is re-executed.  Objects of this class are thread-safe for multi-threaded
 * read access.
 */
class ParsedFunction_comment extends ParsedFunction {


	/**
	 * Create an instance of this class for a parsed comment function.
	 */
	ParsedFunction_comment( List params, int dotResultType )
        throws WattExpressionException {
        // comment() takes no arguments; any list, even an empty one, is rejected.
        if ( params != null ) {
            // reportInvalidParamCount always throws, so no instance is ever built with arguments.
            // getParameterList returns null for "()", so a non-null list always holds at least one
            // argument. dotResultType is not consulted, so comment() is accepted in any context
            // type.
            reportInvalidParamCount( "comment" );
        }
    }


    /**
     * Returns the query result type as in <code>ResultSet</code>.
     */
    int getResultType() { return TypedValue.TYPE_STRING; }


    /**
     * Indicates whether this is a relative query.
     * <b>Note:</b> A query is a parsed expression.
     */
    boolean isRelative() { return true; }


    /**
     * Adds all results for this query, for the current context node and
     * its corresponding cached result set, to the given result set.
     *
     * @exception WattEvaluationException  Thrown when the expression could not
     *          be evaluated due to a parameter that cannot be converted to
     *          the correct type or a function call using the wrong
     *          number of parameters.
     */
    void addToResults( QueryContext cx, ReferenceNode refNode,
                       ResultSet results ) throws WattEvaluationException,
                                                  WMDocumentException {
        // Adds the comment children of the context node through the model, which handles XML and
        // HTML alike.
        cx.getModel().addCommentChildren( refNode.getNode(), results );
    }


    /**
     * Returns if this is true for any of the query results for the
     * current context.
     *
     * @exception WattEvaluationException  Thrown when the expression could not
     *          be evaluated due to a parameter that cannot be converted to
     *          the correct type or a function call using the wrong
     *          number of parameters.
     */
    boolean getBoolean( QueryContext cx, ReferenceNode refNode )
        throws WattEvaluationException, WMDocumentException {
        // True when the context node has at least one comment child.
        return cx.getModel().hasCommentChildren( refNode.getNode() );
    }


	/**
	 * Returns to XML schema string representation of this Tamino function.
     * @param   t  Number of tabs to be added before element open tag.
     * @return  XML schema string representation.
	 */
	String toXmlString( int t ) {
        // The element has no children because comment() has no arguments. t is the indentation
        // depth passed to tab().
        return tab(t)+ "<COMMENT/>\n";
    }


     /**
      * Returns to XQL string representation of this Tamino function.
      * @return  String representation of equivalent XQL.
      */
     String toXqlString() {
        // The output is always lowercase whatever spelling was parsed, so "COMMENT()" is written
        // back as "comment()".
        return "comment()";
    }


}
