package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.util.List;

/**
 * Read-only, cacheable version of <code>ParsedFunction_boolean</code>.
 * Returns the boolean value of its single argument.  <p>
 *
 * A cacheable version represents a child of some type whose data is unchanged
 * in a thread-safe state so it does not need to be recomputed for a query
 * that is re-executed.  Objects of this class are thread-safe for multi-threaded
 * read access.
 */
class CachedParsedFunction_boolean extends CachedParsedFunction {


    /** Parameter to find the XQL for. */
    CachedParsedExpression    parameter;


	/**
     * Creates an instance of this class for evaluating a boolean()
	 * call where the parameter's type is already parsed.
	 */
	CachedParsedFunction_boolean( List params, int dotResultType )
        throws WattExpressionException {
        // When params is null, reportInvalidParamCount must throw, or the elementAt call below
        // would fail.
        if ( params == null || params.size() != 1 ) {
            reportInvalidParamCount( "boolean" );
        }

        // The cast requires the parameter to have been built already as a cached expression.
        this.parameter = (CachedParsedExpression)params.elementAt( 0 );
    }


    /**
     * Returns the query result type as in <code>ResultSet</code> (0 for booleans).
     */
    int getResultType() { return TypedValue.TYPE_BOOLEAN; }


    /**
     * Indicates whether this is a relative query.
     * <b>Note:</b> A query is a parsed expression.
     */
    boolean isRelative() { return parameter.isRelative(); }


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
        // Adds exactly one boolean per context node, so an empty parameter result adds false.
        results.addValue( Boolean.valueOf( getBoolean( cx, refNode ) ),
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
        // Delegates entirely, so boolean(x) is true exactly when x is true for the context.
        return parameter.getBoolean( cx, refNode );
    }


    /**
     * Returns to XML schema string representation of this Tamino function.
     * @param   t  Number of tabs to be added before element open tag.
     * @return  XML schema string representation.
     */
    String toXmlString( int t ) {
        // The parameter is written one tab deeper, nested inside the BOOLEAN element.
        return tab(t)+ "<BOOLEAN>\n" +
               parameter.toXmlString( t+1 ) + tab(t)+ "</BOOLEAN>\n";
    }


     /**
      * Returns to XQL string representation of this Tamino function.
      * @return  String representation of equivalent XQL.
      */
     String toXqlString() {
        return "boolean(" + parameter.toXqlString() +")";
    }


}
