/*
 * Compiles trimmed XQL expression text once into a CachedParsedQuery, then evaluates it against
 * either a CachedNodeImpl tree or an IData and turns the resulting ResultSet into strings, nodes,
 * IData or plain objects. Every evaluating method goes through getResults, which picks an object
 * model from the tree's runtime class, stores a fresh query context in cx and runs the parsed
 * query from a one-entry seed set holding the target. The getters that find results also record a
 * type label in bestResultType, and the WithIdentities variants store result positions (or node
 * private ids) as strings in identities. getBestResultType and getIdentities therefore describe
 * only the most recent evaluation on this instance, so they must be read after it.
 * getBestResultsWithIdentities picks one of the other getters from the parsed result type and the
 * result count, and on the IData route it falls back to String and then Object forms when an
 * evaluation exception is thrown.
 */
package com.wm.lang.xql;

import com.wm.cacheddom.CachedNodeImpl;
import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * This class provides a tree-specific wrapper around a parsed XQL query.
 * Result types used below: 0 boolean, 1 integer, 2 float, 3 string,
 * 5 node, 6 attribute.
 *
 * @see com.wm.lang.xql.CachedParsedQuery
 */
public class CachedXqlQuery extends CachedTreeExpression
{
    /**
     * Representation of boolean "true" value.
     */
    final static String STRING_TRUE = "true";
    /**
     * Representation of boolean "false" value.
     */
    final static String STRING_FALSE = "false";

    /**
     * The text of the expression, as it was compiled.
     */
    String expression;

    /**
     * True if this query expression contains a $(varname) construct.
     */
    boolean hasVariables;

    /**
     * The parsed query.
     */
    CachedParsedQuery parse;
    /**
     * Set only by the WithIdentities getters: a single String for the single-value variants and a
     * String[] for the array variants, and returned unchanged by getIdentities. It stays null
     * until one of those getters runs.
     */
    Object identities;
    /**
     * Label ("String", "String[]", "Object", "Object[]", "IData" or "IData[]") written by the
     * latest getter that found at least one result. A call that finds nothing leaves the previous
     * label in place, and before any such call the field is null.
     */
    String bestResultType;
    /**
     * Replaced on every getResults call. The string conversions below read its model to extract
     * node and attribute text, so they see the model built for the tree passed in the same call.
     */
    CachedQueryContext cx;

    /**
     * Create a new query for use against a specified tree.
     *
     * @param expression an expression to compile.
     * @param namespaceHash an optional external composite namespace.
     *
     */
    public CachedXqlQuery(String expression, Values namespaceHash)
        throws WattException
    {
        // A null expression is rejected with the same empty-expression message as blank text.
        if (expression == null)
        {
            throw new WattExpressionException(XqlExceptionBundle.class,
                                       XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        }
        // Trimming happens before storage, so getExpression returns the trimmed text and text made
        // only of spaces, such as "   ", becomes empty and is rejected just below.
        expression = expression.trim();
        if( expression.length() == 0 )
        {
            throw new WattExpressionException(XqlExceptionBundle.class,
                                       XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        }
        
        // See if there are any $(var) specs in the query.
        this.hasVariables = VariableUtils.hasVariables(expression);

        // Remember the expression.
        this.expression = expression;

        // Parse it.
        this.parse = new CachedParsedQuery("XQL", expression, namespaceHash);
    }

    /**
     * Create a new query for use against a specified tree.
     *
     * @param node a node whose text content is the expression to compile.
     * @param namespaceHash an optional external composite namespace.
     *
     */
    public CachedXqlQuery(CachedNodeImpl node, Values namespaceHash)
        throws WattException, WMDocumentException
    {
     // The node's text content becomes the expression, so the same trimming and emptiness checks
     // apply. A null text content is caught by the null check in the String constructor.
     this( node.getTextContent(), namespaceHash );
    }

    /**
     * Overload resolution picks this constructor only when the argument's static type is neither
     * String nor CachedNodeImpl. A null argument fails with NullPointerException on toString
     * before the empty-expression check can run.
     */
    public CachedXqlQuery(Object node, Values namespaceHash)
        throws WattException, WMDocumentException
    {
     this( node.toString(), namespaceHash );
    }
   
    /**
     * Retrieve the result of execution as an integer.
     *
     * @return the result type.
     *
     * @flowspecs
     */
    public int getResultType()
    {
        // Delegates to the parsed query. The value is one of the TypedValue codes listed in the
        // class comment and is fixed at construction.
        return this.parse.getResultType();
    }

    /**
     * Get the text of the expression being used for matching.
     *
     * @return the expression text.
     *
     */
    @Override
    public String getExpression()
    {
        // Returns the trimmed text kept by the constructor, never the substituted text produced by
        // getSubstitution.
        return this.expression;
    }


    /**
     * Using the results of this function as a cache key, return a
     * version of the expression that has had the $(varname) values
     * already resolved. This is used to cull out duplicate requests.
     *
     * @param variables an optional association list of substitutions.
     * @param namespaceHash an optional external composite namespace.
     * @return an expression each of whose $(varname) elements has been resolved.
     *
     * @flowspecs
     */
    public CachedTreeExpression getSubstitution(Values variables,
                                          Values namespaceHash)
        throws WattException 
    {
        // Bail early if there are no $(varname)'s to be substituted.
        if (!hasVariables) return this;

        // Get the substituted version.
        String expansion = VariableUtils.substitute(this.expression, variables);

        // Bail early if nothing was substituted.
        if (expansion == expression) return this;

        // Otherwise, parse the version to get its result type.
        return new CachedXqlQuery(expansion, namespaceHash);
    }

    /**
     * Retrieve identities from queries that have been evaluated.
     *
     * @return the identities.
     *
     * @flowspecs
     */
    @Override
    public Object getIdentities()
    {
        // Whatever the most recent WithIdentities getter stored: a String or a String[], depending
        // on which getter ran last.
        return identities;
    }
    /**
     * Works like getString but also records the first result's position as a string in identities.
     * For example, a first match at position 7 of the result set leaves identities holding "7".
     */
    @Override
    public String getStringWithIdentities( Object tree ) throws WattException
    {
        try
        {
            String string = null;

            // Each call re-evaluates the query, which also replaces cx; the node and attribute
            // branches below depend on that fresh context.
            ResultSet results = getResults(tree);

            int arraySize = results.getSize();

            // With no results the returned string stays null and bestResultType keeps its previous
            // value.
            if( arraySize > 0 )
            {
                // Node results are labelled "Object" and every other type "String", with "[]"
                // appended when more than one value matched. For example, three matching
                // attributes give "String[]" even though only the first is converted.
                int type = this.parse.getResultType();
                if( type == TypedValue.TYPE_NODE )
                    if( arraySize > 1 )
                        bestResultType = "Object[]";
                    else
                        bestResultType = "Object";
                else
                    if( arraySize > 1 )
                        bestResultType = "String[]";
                    else
                        bestResultType = "String";

                // Only the first value is converted; any further matches are ignored apart from
                // their effect on the label.
                Object value = results.getValue(0);

                switch (type)
                {
                    case TypedValue.TYPE_BOOLEAN:
                        // A null boolean value yields a null string rather than "false".
                        if ( value != null )
                            if ( ((Boolean)value).booleanValue() )
                                string = STRING_TRUE;
                            else
                                string = STRING_FALSE;
                        break;

                    case TypedValue.TYPE_STRING:
                        string = ((String)value);
                        break;

                    case TypedValue.TYPE_INTEGER:
                        // The Integer and Float casts assume the result set holds boxed values of
                        // exactly these classes for these types; 42 becomes "42" and 1.5f becomes
                        // "1.5".
                        string = ((Integer)value).toString();
                        break;

                    case TypedValue.TYPE_FLOAT:
                        string = ((Float)value).toString();
                        break;

                    case TypedValue.TYPE_NODE:
                        if ( value != null)
                            string = cx.getModel().getNodeText(value);
                        break;

                    case TypedValue.TYPE_ATTRIBUTE:
                        if ( value != null)
                            string = cx.getModel().getAttributeText(value);
                        break;

                    default:
                        // Any code not handled above ends here. The message carries both the
                        // expression and its numeric result type.
                        String [] sArray = {expression, Integer.toString(getResultType())};
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_STRING_IDEN_NO_STRING, "", sArray);
                }

            }

            // The position of entry 0 is converted to decimal text, and new String creates a
            // distinct String object for identities.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return string;
        }
        catch( WMDocumentException wmde )
        {
            // Only the document exception's toString text is carried into the evaluation
            // exception; the original exception is not attached as a cause.
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Evaluate an expression against a tree.
     *
     * @param tree a cached tree object.
     *
     * @return a string representing the result.
     *
     * @flowspecs
     */
    @Override
    public String getString(Object tree) throws WattException
    {
        // Same conversion as getStringWithIdentities, but identities is left untouched and an
        // unhandled type reports XQ_STRING_NO_STRING.
        try
        {
            String string = null;

            ResultSet results = getResults(tree);

            int arraySize = results.getSize();

            // getSize is called a second time here; it gives the same count held in arraySize.
            if( results.getSize() > 0 )
            {
                int type = this.parse.getResultType();
                if( type == TypedValue.TYPE_NODE )
                    if( arraySize > 1 )
                        bestResultType = "Object[]";
                    else
                        bestResultType = "Object";
                else
                    if( arraySize > 1 )
                        bestResultType = "String[]";
                    else
                        bestResultType = "String";

                Object value = results.getValue(0);

                switch (type)
                {
                    case TypedValue.TYPE_BOOLEAN:
                        if ( value != null )
                            if ( ((Boolean)value).booleanValue() )
                                string = STRING_TRUE;
                            else
                                string = STRING_FALSE;
                        break;

                    case TypedValue.TYPE_STRING:
                        string = ((String)value);
                        break;

                    case TypedValue.TYPE_INTEGER:
                        string = ((Integer)value).toString();
                        break;

                    case TypedValue.TYPE_FLOAT:
                        string = ((Float)value).toString();
                        break;

                    case TypedValue.TYPE_NODE:
                        if ( value != null)
                            string = cx.getModel().getNodeText(value);
                        break;

                    case TypedValue.TYPE_ATTRIBUTE:
                        if ( value != null)
                            string = cx.getModel().getAttributeText(value);
                        break;

                    default:
                        String [] sArray = {expression, Integer.toString(getResultType())};
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_STRING_NO_STRING, "", sArray);
                }
            }

            // Null when the query matched nothing, or when the first value was null for a type
            // that checks for null.
            return string;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }

    /**
     * Evaluate an expression against a tree.
     *
     * @param tree a cached tree object.
     *
     * @return a string array representing the results.
     */
    @Override
    public String[] getStringArrayWithIdentities(Object tree)
        throws WattException
    {
        // Converts every matched value rather than only the first, and stores one position string
        // per result in identities.
        try
        {
            String[] stringArray = null;
    
            ResultSet results = getResults(tree);
            
            int arraySize = results.getSize();
            if (arraySize > 0)
            {
                // The output array is sized to the result count, so entry i always corresponds to
                // result i; null values leave null entries.
                stringArray = new String[arraySize];
                Object tmpObj;
                
                int type = this.parse.getResultType();
                if( type == TypedValue.TYPE_NODE )
                    if( arraySize > 1 )
                        bestResultType = "Object[]";
                    else
                        bestResultType = "Object";
                else
                    if( arraySize > 1 )
                        bestResultType = "String[]";
                    else
                        bestResultType = "String";
    
                switch (type) {

                    case TypedValue.TYPE_BOOLEAN:
                        for ( int i = 0; i < arraySize; i++ ) {
                            // The boolean branch checks the value fetched into tmpObj but then
                            // reads the same index again for the cast.
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                if ( ((Boolean)results.getValue(i)).booleanValue() )
                                    stringArray[i] = STRING_TRUE;
                                else
                                    stringArray[i] = STRING_FALSE;
                        }
                        break;
                    case TypedValue.TYPE_STRING :
                        // Strings are cast without a null check; a null value passes through the
                        // cast and stays null in the array.
                        for ( int i = 0; i < arraySize; i++ )
                            stringArray[i] = (String)results.getValue(i);
                        break;
                    case TypedValue.TYPE_INTEGER :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                stringArray[i] = ((Integer)tmpObj).toString();
                        }
                        break;
                    case TypedValue.TYPE_FLOAT :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                stringArray[i] = ((Float)tmpObj).toString();
                        }
                        break;
                    case TypedValue.TYPE_NODE :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if ( tmpObj != null )
                                stringArray[i] = cx.getModel().getNodeText(tmpObj);
                        }
                        break;
                    case TypedValue.TYPE_ATTRIBUTE :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if ( tmpObj != null)
                                stringArray[i] = cx.getModel().getAttributeText(tmpObj);
                        }
                        break;
                    // Unlike the single-value getters, this message carries no expression or type
                    // code.
                    default:
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
                }
            }
            // Built outside the size check, so an empty result yields a zero-length identities
            // array while the method returns null. Results at positions 3 and 9 give {"3", "9"}.
            String[] pos = new String[arraySize];
            for( int i=0; i<arraySize; i++ )
                pos[i] = new String(Integer.toString(results.getPosition(i)));

            identities = pos;
            
            return stringArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Evaluate an expression against a tree.
     *
     * @param tree a cached tree object.
     *
     * @return a string array representing the results.
     */
    @Override
    public String[] getStringArray(Object tree)
        throws WattException
    {
        // Same conversion as getStringArrayWithIdentities without recording identities.
        try
        {
            String[] stringArray = null;
    
            ResultSet results = getResults(tree);
            
            int arraySize = results.getSize();
            if (arraySize > 0)
            {
                stringArray = new String[arraySize];
                Object tmpObj;
                
                int type = this.parse.getResultType();
                if( type == TypedValue.TYPE_NODE )
                    if( arraySize > 1 )
                        bestResultType = "Object[]";
                    else
                        bestResultType = "Object";
                else
                    if( arraySize > 1 )
                        bestResultType = "String[]";
                    else
                        bestResultType = "String";

                switch (type) {

                    case TypedValue.TYPE_BOOLEAN:
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                if ( ((Boolean)tmpObj).booleanValue() )
                                    stringArray[i] = STRING_TRUE;
                                else
                                    stringArray[i] = STRING_FALSE;
                        }
                        break;
                    case TypedValue.TYPE_STRING :
                        for ( int i = 0; i < arraySize; i++ )
                           stringArray[i] = (String)results.getValue(i);
                        break;
                    case TypedValue.TYPE_INTEGER :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                stringArray[i] = ((Integer)tmpObj).toString();
                        }
                        break;
                    case TypedValue.TYPE_FLOAT :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if (tmpObj != null)
                                stringArray[i] = ((Float)tmpObj).toString();
                        }
                        break;
                    case TypedValue.TYPE_NODE :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if ( tmpObj != null )
                                stringArray[i] = cx.getModel().getNodeText(tmpObj);
                        }
                        break;
                    case TypedValue.TYPE_ATTRIBUTE :
                        for ( int i = 0; i < arraySize; i++ )
                        {
                            tmpObj = results.getValue(i);
                            if ( tmpObj != null)
                                stringArray[i] = cx.getModel().getAttributeText(tmpObj);
                        }
                        break;
                    default:
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
           }
        }
        // Returns null, not an empty array, when nothing matched.
        return stringArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get the first node matched by the expression in the specified tree.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching node, or null.
     *
     * @flowspecs
     */
    @Override
    public CachedNodeImpl getNodeWithIdentities(Object tree)
        throws WattException
    {
        // Returns the first matched node of an element tree and records its result-set position as
        // a string in identities.
        try
        {
            CachedNodeImpl node = null;
    
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                // The type and tree checks run only when results exist. With no results neither is
                // applied, and the method returns null.
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE, "", expression);
                
                // Only element trees are accepted; an IData tree whose query returns nodes is
                // rejected with XQ_NODE_TREE, and the IData getters cover that case.
                if ( !(tree instanceof CachedNodeImpl) )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_TREE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";

                // The cast assumes that node results from an element tree are CachedNodeImpl
                // instances; any other class raises ClassCastException.
                CachedNodeImpl tmp = (CachedNodeImpl)results.getValue(0);
    
                if ( tmp != null)
                    node = tmp;
            }

            // The identity is the result-set position of entry 0, unlike
            // getNodeArrayWithIdentities, which records each node's private id.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return node;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get the first IData matched by the expression in the specified tree.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching IData, or null.
     *
     * @flowspecs
     */
    @Override
    public IData getIDataWithIdentities(Object tree) throws WattException {
   
        // Has no tree-class check, so it serves IData trees whose query yields node-type results.
        try {
            IData node = null;

            ResultSet results = getResults(tree);

            int arraySize = results.getSize();
            if (arraySize > 0) {

                if (this.parse.getResultType() != TypedValue.TYPE_NODE)
                    throw new WattEvaluationException(XqlExceptionBundle.class, XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE, "", expression);
                if (arraySize > 1)
                    bestResultType = "IData[]";
                else
                    bestResultType = "IData";

                // A null value, or one that is neither IData nor IData[], leaves the result null
                // without an exception, unlike getIData, which throws in that case.
                Object tmp = results.getValue(0);
                if (tmp != null)
                    if (tmp instanceof IData[]) {
                        // A matched value that is itself an IData[] is reduced to its first
                        // element; a value holding three documents yields only the first.
                        node = ((IData[])tmp)[0];
                    }
                    else if ( tmp instanceof IData ) {
                        node = (IData)tmp;
                    }
            }
            // The first result's position is recorded as in the other single-value identity
            // getters.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return node;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get the first node matched by the expression in the specified tree.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching node, or null.
     *
     * @flowspecs
     */
    @Override
    public CachedNodeImpl getNode(Object tree) throws WattException
    {
        // Mirrors getNodeWithIdentities without recording identities; a non-node result type
        // reports XQ_NODE_NO_NODE.
        try
        {
            CachedNodeImpl node = null;
    
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_NO_NODE, "", expression);

                if ( !(tree instanceof CachedNodeImpl) )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_TREE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";

                CachedNodeImpl tmp = (CachedNodeImpl)results.getValue(0);
    
                if ( tmp != null)
                    node = tmp;
            }

            return node;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get an array of node values
     *
     * @param tree a cached tree object.
     *
     * @return the matching nodes, or null.
     *
     * @flowspecs
     */
    @Override
    public CachedNodeImpl[] getNodeArrayWithIdentities(Object tree)
        throws WattException
    {
        // Returns every matched node of an element tree and records one identity string per node.
        try
        {
            CachedNodeImpl[] nodeArray = null;
    
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE, "", expression);

                if ( !(tree instanceof CachedNodeImpl) )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_TREE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";

                nodeArray = new CachedNodeImpl[arraySize];

                for ( int i = 0; i < arraySize; i++ )
                {
                    // Each value is cast and stored as is, so null values remain null entries in
                    // the returned array.
                    CachedNodeImpl tmp = (CachedNodeImpl)results.getValue(i);
                    nodeArray[i] = tmp;
                }
            }
            // Identities here come from each node's getPrivateId rather than from result
            // positions, and null nodes leave null slots. With no results the loop never runs, so
            // the null nodeArray is never indexed.
            String pos[] = new String[arraySize];
            for( int i=0; i<arraySize; i++ )
                if( nodeArray[i] != null )
                    pos[i] = new String(Integer.toString(nodeArray[i].getPrivateId()));

            identities = pos;

            return nodeArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get an array of IData values
     *
     * @param tree a cached tree object.
     *
     * @return the matching IData values, or null.
     *
     * @flowspecs
     */
    @Override
    public IData[] getIDataArrayWithIdentities(Object tree)
        throws WattException
    {
        // Returns every match as IData and records result positions. Every value must be an IData
        // instance.
        try
        {
            IData[] dataArray = null;

            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "IData[]";
                else
                    bestResultType = "IData";

                dataArray = new IData[arraySize];

                Object obj;
                for ( int i = 0; i < arraySize; i++ )
                {
                    obj = results.getValue(i);
                    // A null value, or any non-IData value including a nested IData[], aborts the
                    // whole call with XQ_ONLY_IDATA. getBestResultsWithIdentities catches this to
                    // fall back to strings.
                    if( obj instanceof IData )
                    {
                        dataArray[i] = (IData)obj;
                    }
                    else
                    {
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_ONLY_IDATA, "", expression);
                    }
                }
            }
            // Positions are taken from the result set; for an empty result this is a zero-length
            // array while the return value is null.
            String pos[] = new String[arraySize];
            for( int i=0; i<arraySize; i++ )
                pos[i] = new String(Integer.toString(results.getPosition(i)));
            identities = pos;
    
            return dataArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get an array of node values
     *
     * @param tree a cached tree object.
     *
     * @return the matching nodes, or null.
     *
     * @flowspecs
     */
    @Override
    public CachedNodeImpl[] getNodeArray(Object tree) throws WattException
    {
        // Same as getNodeArrayWithIdentities without recording identities, and with
        // XQ_NODEARRAY_NO_NODE for non-node result types.
        try
        {
            CachedNodeImpl[] nodeArray = null;
    
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODEARRAY_NO_NODE, "", expression);

                if ( !(tree instanceof CachedNodeImpl) )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_NODE_TREE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";

                nodeArray = new CachedNodeImpl[arraySize];

                for ( int i = 0; i < arraySize; i++ )
                {
                    CachedNodeImpl tmp = (CachedNodeImpl)results.getValue(i);
                    nodeArray[i] = tmp;
                }
            }
    
            return nodeArray;

        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }

    /**
     * Get the first IData matched by the expression in the specified tree.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching IData, or null.
     *
     * @flowspecs
     */
    @Override
    public IData getIData(Object tree) throws WattException
    {
        // Returns the first match as IData. Unlike getIDataWithIdentities, it throws when that
        // value cannot be turned into one.
        try
        {
            IData node = null;

            ResultSet results = getResults(tree);

            int arraySize = results.getSize();
            // An empty result returns null before the type check, so a non-node query that matches
            // nothing raises no error.
            if( arraySize <= 0 )
                return null;

            if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                throw new WattEvaluationException(XqlExceptionBundle.class,
                                                  XqlExceptionBundle.XQ_IDATA_NO_NODE, "", expression);

            Object obj = results.getValue(0);
            if( arraySize > 1 )
                bestResultType = "IData[]";
            else
                bestResultType = "IData";
    
            // An IData[] value is unwrapped to its first element, and the label is forced to
            // "IData[]" even when only one result matched.
            if( obj instanceof IData[] )
            {
                    bestResultType = "IData[]";
                    obj = ((IData[])obj)[0];    
            }
            // A null first value, or any other class, raises XQ_NO_IDATA_INSTANCE.
            if( obj instanceof IData )
            {
                node = (IData)obj;
            }
            else
            {
                throw new WattEvaluationException(XqlExceptionBundle.class,
                                                  XqlExceptionBundle.XQ_NO_IDATA_INSTANCE, "");
            }

            return node;

        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get an array of IData values
     *
     * @param tree a cached tree object.
     *
     * @return the matching IData values, or null.
     *
     * @flowspecs
     */
    @Override
    public IData[] getIDataArray(Object tree)
        throws WattException
    {
        // Same element-by-element IData check as getIDataArrayWithIdentities, without recording
        // identities.
        try
        {
            IData[] dataArray = null;
    
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( this.parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                                               XqlExceptionBundle.XQ_IDATAARRAY_NO_NODE, "", expression);

                if( arraySize > 1 )
                    bestResultType = "IData[]";
                else
                    bestResultType = "IData";

                dataArray = new IData[arraySize];

                Object obj; 
                for ( int i = 0; i < arraySize; i++ )
                {
                    obj =  results.getValue(i);
                    if( obj instanceof IData )
                    {
                        dataArray[i] = (IData)obj;
                    }
                    else
                    {
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_ONLY_IDATA, "", expression);
     
                    }
                }
            }
    
            // Null when nothing matched; otherwise an array with exactly one IData per result.
            return dataArray;

        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }

    /**
     * Get the first value matched by the expression.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching value, or null.
     *
     * @flowspecs
     */
    @Override
    public Object getObject(Object tree) throws WattException
    {
        // Applies no result-type or tree check and returns the first value exactly as the model
        // produced it.
        try
        {
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize <= 0 )
                return null;
    
            if( arraySize > 1 )
                bestResultType = "Object[]";
            else
                bestResultType = "Object";

            return results.getValue(0);
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get all values matched by the expression.
     *
     * @param tree a cached tree object.
     *
     * @return the matching values, or null.
     *
     * @flowspecs
     */
    @Override
    public Object[] getObjectArray(Object tree) throws WattException
    {
        // Copies every raw value into a new array without conversion, again with no type check.
        try
        {
            Object[] objArray = null;
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";
                objArray = new Object[arraySize];
                for ( int i = 0; i < arraySize; i++ )
                {
                    objArray[i] = results.getValue(i);
                }
            }

            return objArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get the first value matched by the expression.
     *
     * @param tree a cached tree object.
     *
     * @return the first matching value, or null.
     *
     * @flowspecs
     */
    @Override
    public Object getObjectWithIdentities(Object tree)
        throws WattException
    {
        // An empty result returns early, so identities keeps whatever an earlier call stored.
        try
        {
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize <= 0 )
                return null;
    
            if( arraySize > 1 )
                bestResultType = "Object[]";
            else
                bestResultType = "Object";

            // Unlike the other single-value identity getters, this one records the position only
            // when at least one result exists.
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
            return results.getValue(0);
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get all values matched by the expression.
     *
     * @param tree a cached tree object.
     *
     * @return the matching values, or null.
     *
     * @flowspecs
     */
    @Override
    public Object[] getObjectArrayWithIdentities(Object tree)
        throws WattException
    {
        // Raw values as in getObjectArray, plus one position string per result in identities.
        try
        {
            Object[] objArray = null;
            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                if( arraySize > 1 )
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";
                objArray = new Object[arraySize];
                for ( int i = 0; i < arraySize; i++ )
                {
                    objArray[i] = results.getValue(i);
                }
            }
            String pos[] = new String[arraySize];
            for( int i=0; i<arraySize; i++ )
                pos[i] = new String(Integer.toString(results.getPosition(i)));
            identities = pos;

            return objArray;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Get the best result. This returns either a
     * type String, String[], IData, IData[] or Object object.
     *
     * @param tree a cached tree object.
     *
     * @return the best result object.
     *
     * @flowspecs
     */
    @Override
    public Object getBestResultsWithIdentities(Object tree) throws WattException
    {
        // Evaluates once to decide which getter fits, then calls that getter, which evaluates
        // again. A fallback adds further evaluations, and each getter's own label is overwritten
        // by the assignment that follows it.
        try
        {
            Object bestResults = null;

            ResultSet results =  getResults(tree);
            int arraySize = results.getSize();
            if( arraySize > 0 )
            {
                // Every result type except node is delivered as text; node results depend on the
                // tree class and on what the values contain.
                switch (this.parse.getResultType())
                {
                    case TypedValue.TYPE_BOOLEAN:
                    case TypedValue.TYPE_STRING:
                    case TypedValue.TYPE_INTEGER:
                    case TypedValue.TYPE_FLOAT:
                    case TypedValue.TYPE_ATTRIBUTE:
                        // A single result whose value is a String[] also takes the array route,
                        // alongside the case of several matches.
                        if ( (arraySize > 1) || (results.getValue(0) instanceof String[]) )
                        {
                            bestResults = getStringArrayWithIdentities(tree);
                            bestResultType = "String[]";
                        }
                        else
                        {
                            bestResults = getStringWithIdentities(tree);
                            bestResultType = "String";
                        }
                        break;

                    case TypedValue.TYPE_NODE:
                        // Element trees always get CachedNodeImpl results: an array for several
                        // matches, otherwise the single first node.
                        if ( tree instanceof CachedNodeImpl )
                        {
                            if ( arraySize > 1 )
                            {
                                bestResults = getNodeArrayWithIdentities(tree);
                                bestResultType = "Object[]";
                            }
                            else
                            {
                                bestResults = (Object)getNodeWithIdentities(tree);
                                bestResultType = "Object";
                            }
                        }
                        else if ( (arraySize > 1) || (results.getValue(0) instanceof IData[]) )
                        {
                            // IData trees try IData[] first. If any value is not IData, text is
                            // tried next, and if text conversion also throws a
                            // WattEvaluationException, the raw objects are returned labelled
                            // "Object[]".
                            try
                            {
                                bestResults = getIDataArrayWithIdentities(tree);
                                bestResultType = "IData[]";
                            }
                            catch(WattEvaluationException wmde )
                            {
                                try
                                {
                                    bestResults = getStringArrayWithIdentities(tree);
                                    bestResultType = "String[]";
                                }
                                catch(WattEvaluationException wee)
                                {
                                    bestResults  = getObjectArrayWithIdentities(tree);
                                    bestResultType = "Object[]";
                                }
                            }
                        }
                        else
                        {
                            // The single-value route uses the same order as the array route:
                            // IData, then String, then the raw first Object.
                            try
                            {
                                bestResults = (Object)getIDataWithIdentities(tree);
                                bestResultType = "IData";
                            }
                            catch( WattEvaluationException wmde )
                            {
                                try
                                {
                                    bestResults = getStringWithIdentities(tree);
                                    bestResultType = "String";

                                }
                                catch( WattEvaluationException wee )
                                {
                                    bestResults  = getObjectWithIdentities(tree);
                                    bestResultType = "Object";
                                }
                            }
                        }
                        break;

                    default:
                        // Reached for a result-type code outside the listed cases, but only when
                        // at least one result exists.
                        throw new WattEvaluationException(XqlExceptionBundle.class,
                                                   XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
                }
            }

            // Null when nothing matched; bestResultType then keeps its earlier value.
            return bestResults;
        }
        catch( WMDocumentException wmde )
        {
            throw new WattEvaluationException( wmde.toString() );
        }
    }
    /**
     * Retrieve the result of execution as an string indicating its type.
     *
     * @return the result type.
     *
     * @flowspecs
     */
    @Override
    public String getBestResultType()
    {
        // Describes only the latest getter that found results, and is null if none has yet.
        return bestResultType;
    }
    /**
     * Helper for instantiating a query context.
     *
     * @param tree tree object to create a context for
     * @return the result set
     */
    ResultSet getResults(Object tree) throws WattException, WMDocumentException
    {
        // Shared entry point for every getter. Besides returning the result set, it replaces cx,
        // which the text conversions read afterwards.
        try
        {
            Object target = tree; 
            CachedObjectModel model = null;
            // CachedNodeImpl is tested first, so an object that is also an IData takes the element
            // model. A null tree fails both instanceof tests and is rejected as unsupported.
            if ( tree instanceof CachedNodeImpl )
                model = CachedElementModel.getObjectModel((CachedNodeImpl)tree);
            else if ( tree instanceof IData )
                model = CachedIDataModel.getObjectModel((IData)tree);
            else
                throw new WattEvaluationException( XqlExceptionBundle.class,
                                                   XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
            
            // A new context is built for every call, tying the model and the parsed query to this
            // particular target.
            this.cx = new CachedQueryContext(model, this.parse, target);
    
            // Evaluation is seeded with a one-entry set holding the target, and the query starts
            // from a reference to entry 0 of that set.
            ResultSet querySet = new ResultSet();
            querySet.addValue(target, 0);
    
            return this.parse.getResults(cx, new ReferenceNode(querySet, 0));
        }
        catch( WMDocumentException wmde )
        {
            // Document errors raised while building the model or running the query are turned into
            // evaluation exceptions here, keeping only their text.
            throw new WattEvaluationException( wmde.toString() );
        }
    }
}
