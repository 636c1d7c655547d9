package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.List;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Read-only, cacheable version of <code>ParsedFunction_date</code>.
 * Converts the results of its single argument to dates.  <p>
 *
 * A cacheable version represents a child of some type whose data is unchanged
 * in a thread-safe state so it does not need to be recomputed for a query
 * that is re-executed.  Objects of this class are thread-safe for multi-threaded
 * read access.
 */
class CachedParsedFunction_date extends CachedParsedFunction {


    /** Parameter to find the XQL for. */
    CachedParsedExpression    parameter;


	/**
     * Creates an instance of this class for evaluating a date()
	 * call where the parameter's type is already parsed.
	 */
	CachedParsedFunction_date( List params, int dotResultType )
        throws WattExpressionException {
        if ( params == null || params.size() != 1 ) {
            reportInvalidParamCount( "date" );
        }
        this.parameter = (CachedParsedExpression)params.elementAt( 0 );
    }


    /**
     * Returns the query result type as in <code>ResultSet</code> (4 for dates).
     */
    int getResultType() { return TypedValue.TYPE_LONG; }


    /**
     * Indicates whether this is a relative query.
     */
    boolean isRelative() { return parameter.isRelative(); }


    /**
     * Converts the given <code>String</code> of the format yyyy-MM-dd to
     * its time in milliseconds.
     */
    private Long dateStringToLong( String sValue )
        throws NumberFormatException, ParseException {
        // A new formatter is made for each call because SimpleDateFormat is not thread-safe and
        // this object is shared between threads.
        SimpleDateFormat myFormatter = new SimpleDateFormat( "yyyy-MM-dd" );
        // Extra text after a valid date is ignored by parse, so "2000-01-02x" still gives that
        // day; the default time zone fixes the time of midnight.
        Date dateOut = myFormatter.parse( sValue.trim() );
        long l = dateOut.getTime();
        // Autoboxing gives milliseconds since the epoch, counted at local midnight of that date.
        return l;
    }


    /**
     * Fetches the ResultSet from the parameter query, and adds all
     * results to the given result set.
     *
     * @exception WattEvaluationException  Thrown when the expression could not
     *          be evaluated due to a parameter that cannot be converted to
     *          the correct type or a function call using the wrong
     *          number of parameters.
     */
    void addToResults( CachedQueryContext cx, ReferenceNode refNode,
                       ResultSet results ) throws WattEvaluationException,
                                                  WMDocumentException {
        ResultSet myResults = parameter.getResults( cx, refNode );
        String sValue;
        Object value;
        Long lDate;
        int iResultSize = myResults.getSize();
        for ( int index = 0; index < iResultSize; index++ ) {
            value = myResults.getValue( index );
            // Null values are skipped, so the output may hold fewer values than the parameter's
            // result.
            if ( value != null ) {
                // Only strings, nodes and attributes can be turned into text; other result types,
                // such as numbers, raise DATE_INVALID_TYPE.
                switch ( parameter.getResultType() ) {
                    case TypedValue.TYPE_STRING: // string
                        sValue = ( (String)value).toString();
                        break;

                    case TypedValue.TYPE_NODE: // node
                        sValue = cx.getModel().getNodeText( value );
                        break;

                    case TypedValue.TYPE_ATTRIBUTE: // attribute
                        sValue = cx.getModel().getAttributeText( value );
                        break;

                    default:
                        throw new WattEvaluationException(
                            XqlExceptionBundle.class,
                            XqlExceptionBundle.DATE_INVALID_TYPE, "",
                            Integer.toString( parameter.getResultType() ) );
                }
                try {
                    lDate = dateStringToLong( sValue );
                } catch ( NumberFormatException nfe ) {
                    String[] sArray = new String[2];
                    sArray[0] = sValue;
                    sArray[1] = nfe.toString();
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.DATE_INVALID_VALUE, "", sArray );
                } catch ( ParseException pe ) {
                    String[] sArray = new String[2];
                    sArray[0] = pe.toString();
                    // The error offset tells where in the text parsing stopped, for instance 4 for
                    // "2000/01/02".
                    sArray[1] = Integer.toString(pe.getErrorOffset());
                    throw new WattEvaluationException(
                        XqlExceptionBundle.class,
                        XqlExceptionBundle.DATE_ERROR_OFFSET, "", sArray );
                }
                results.addValue( lDate, refNode.getPosition() );
            }
        }

        // The parameter's result set is handed back to the context once every value has been read.
        cx.putResultSet( myResults );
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
        throws WattEvaluationException {
        // Always true, without evaluating the parameter.
        return true;
    }


    /**
     * Returns to XML schema string representation of this Tamino function.
     * @param   t  Number of tabs to be added before element open tag.
     * @return  XML schema string representation.
     */
    String toXmlString( int t ) {
        return tab(t)+ "<DATE>\n" + parameter.toXmlString( t+1 ) +
            tab(t)+ "</DATE>\n";
    }


     /**
      * Returns to XQL string representation of this Tamino function.
      * @return  String representation of equivalent XQL.
      */
     String toXqlString() { return "date(" +  parameter.toXqlString() + ")"; }


}
