package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

/**
 * Read-only, cacheable version of <code>ParsedFunction_count</code>.
 * Returns the number of results of the single argument.  <p>
 *
 * A cacheable version represents a child of some type whose data is unchanged
 * in a thread-safe state so it does not need to be recomputed for a query
 * that is re-executed.  Objects of this class are thread-safe for multi-threaded
 * read access.
 */
class CachedParsedFunction_count extends CachedParsedFunction {


    /** Parameter to find the XQL for. */
    CachedParsedExpression    parameter;


	/**
     * Creates an instance of this class for evaluating a parsed count()
     * call where the param's result type is already parsed.
	 */
	CachedParsedFunction_count( List params, int dotResultType )
        throws WattExpressionException {
        // When params is null, reportInvalidParamCount must throw, or the elementAt call below
        // would fail.
        if ( params == null || params.size() != 1 ) {
            reportInvalidParamCount( "count" );
        }
        this.parameter = (CachedParsedExpression)params.elementAt( 0 );
        // Literal text and numbers have no result set to count, so only query parameters are
        // accepted.
        if ( parameter instanceof CachedParsedText ||
             parameter instanceof CachedParsedInteger ||
             parameter instanceof CachedParsedFloat ) {
            throw new WattExpressionException( XqlExceptionBundle.class,
                XqlExceptionBundle.COUNT_QUERY_PARA, "" );
        }
    }


    /**
     * Returns the query result type as in <code>ResultSet</code> (1 for integers).
     */
    int getResultType() { return TypedValue.TYPE_INTEGER; }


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
    void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                       ResultSet results ) throws WattEvaluationException,
                                                  WMDocumentException {
        // Adds exactly one value per context node, so count of an empty result is 0, not nothing.
        results.addValue(
            Integer.valueOf( parameter.getResults( cx, refNode ).getSize() ),
            refNode.getPosition() );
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
    boolean getBoolean( CachedQueryContext cx, ReferenceNode refNode )
        throws WattEvaluationException, WMDocumentException {
        // Always true, even when the count is 0.
        return true;
    }


    /**
     * Returns to XML schema string representation of this Tamino function.
     * @param   t  Number of tabs to be added before element open tag.
     * @return  XML schema string representation.
     */
    String toXmlString( int t ) {
        return tab(t)+ "<COUNT>\n" +
               parameter.toXmlString( t+1 ) + tab(t)+ "</COUNT>\n";
    }


     /**
      * Returns to XQL string representation of this Tamino function.
      * @return  String representation of equivalent XQL.
      */
     String toXqlString() { return "count(" + parameter.toXqlString()+")"; }


}
