package com.wm.lang.xql;

import com.wm.data.IData;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.widl.WattException;
import com.wm.lang.xml.Node;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

/**
 * An XqlQuery is a compiled XQL query.  The expression is parsed into a
 * @link ParsedQuery@ when constructed and evaluated against Node or IData
 * trees through its own methods.
 */
public class XqlQuery extends TreeExpression
{
    static final String STRING_TRUE = "true";
    static final String STRING_FALSE = "false";

    String expression;
    boolean hasVariables;
    ParsedQuery parse;
    Object identities;
    String bestResultType;
    QueryContext cx;

/**
 * Compile an XQL statement. <p>
 * @param expression the text of the XQL statement to be compiled
 * @param namespaceHash The Namespace structure for mapping prefixes
 * @exception WattException if the expression is null or empty
 */

    public XqlQuery (String expression, Values namespaceHash)
	throws WattException
    {
        if (expression == null)
            throw new WattExpressionException
                (XqlExceptionBundle.class,
		 XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        
	// Surrounding whitespace is removed first, so a blank expression is rejected just like an
	// empty one.
	expression = expression.trim();
        if (expression.length() == 0)
            throw new WattExpressionException
                (XqlExceptionBundle.class,
		 XqlExceptionBundle.MSG_EMPTY_EXPRESSION, "");
        
	// Checked once at compile time so getSubstitution can return at once for expressions with no
	// variables.
	this.hasVariables = VariableUtils.hasVariables(expression);
        this.expression = expression;

	// Parse the expression and create an operator tree
	this.parse = new ParsedQuery("XQL", expression, namespaceHash);
    }

    /**
     * Compile an XQL statement from the text of a Node
     * @param node Node containing XQL statement
     * @param namespaceHash The Namespace structure for mapping prefixes
     * @exception WattException fairly dire contribution from Watt
     */
    public XqlQuery (Node node, Values namespaceHash) throws WattException,
    WMDocumentException
    {
        // The node's text is the whole statement; it is trimmed and checked like any other string.
        this(node.getText(), namespaceHash);
    }

    /**
     * Compile an XQL statement from an Object's string form
     * @param node Object whose toString() is the XQL statement
     * @param namespaceHash The Namespace structure for mapping prefixes
     * @exception WattException fairly dire contribution from Watt
     */
    public XqlQuery (Object node, Values namespaceHash) throws WattException,
    WMDocumentException
    {
        // A null node throws NullPointerException here before the empty-expression check runs.
        this(node.toString(), namespaceHash);
    }

    /**
     * Return the type of results we will produce.  Available at compilation
     * time, so the caller can prepare for the answer's type.
     */
    public int getResultType()
    {
	// Known from the parse alone, before any tree is queried.
	return parse.getResultType();
    }

    /**
     * For reportage, the XQL expression as it stands.
     */
    public String getExpression()
    {
	return this.expression;
    }

    /**
     * If the XQL statement contains variables whose substitution can be
     * computed now, substitute them in and return a new instance of this
     * expression.  If it has no substitutions, the result is the same as the
     * original.<p>
     *
     * @param variables Values context in which to query for variable values
     * @param namespaceHash Values map of namespace table to process
     * @return TreeExpression either this or a newly initialized one
     * @exception WattException fair contribution from Watt SDK
     */
    public TreeExpression getSubstitution(final Values variables,
					  final Values namespaceHash)
	throws WattException
    {
	// Without variables the compiled query is reused unchanged.
	if (!hasVariables)
	    return this;

	final String expansion = VariableUtils.substitute(expression,
							  variables);
	// Reference comparison, not equals(): a new query is compiled only when
	// VariableUtils.substitute returns a different String instance, so it must hand back the same
	// instance when nothing was replaced.
	if (expansion == expression)	    // no substitutions
	    return this;
			
	// The new query is compiled with the namespace table given here, not the one this query was
	// built with.
	return new XqlQuery(expansion, namespaceHash);
    }
    
    /**
     * Get the result positions recorded by the last get{type}WithIdentities()
     * call.
     * @return A position String, or an array of them
     */
    public Object getIdentities()
    {
        // Null until a WithIdentities call has run; afterwards a String for the single-value calls
        // and a String[] for the array calls.
        return identities;
    }

    /**
     * Evaluate the XQL statement, recording the position of the first result.
     * @param tree Node or IData to query
     * @return String The result of query, or null if no such value.
     * @exception WattException fairly dire contribution from Watt
     */
    public String getStringWithIdentities (Object tree)
        throws WattException
    {
        try
        {
	    String string = null;
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                int type = parse.getResultType();
		// Type 5 results are nodes or objects, so they are reported as Object; every other type is
		// rendered as text. More than one match gives the array form even though only the first
		// value is returned.
		if ( type == TypedValue.TYPE_NODE ) {
		    if ( arraySize > 1 )
			bestResultType = "Object[]";
		    else
			bestResultType = "Object";
		} else {
		    if ( arraySize > 1 )
			bestResultType = "String[]";
		    else
			bestResultType = "String";
		}
		Object value = results.getValue(0);

		// Result type codes, as the casts below rely on: 0 Boolean, 1 Integer, 2 Float, 3 String,
		// 5 node, 6 attribute. Type 4 and any other code fall to the error.
		switch (type) {

		case TypedValue.TYPE_BOOLEAN:
		    // A null Boolean leaves the result null rather than becoming "false".
		    if (value != null)
		    {
			if ( ((Boolean) value).booleanValue() ) 
			    string = STRING_TRUE;
			else 
			    string = STRING_FALSE;
		    }
		    break;

		case TypedValue.TYPE_INTEGER:
		    // Types 1 and 2 cast without a null check, so a null first value for those types
		    // raises a NullPointerException.
		    string = ((Integer) value).toString();
		    break;

		case TypedValue.TYPE_FLOAT:
		    string = ((Float) value).toString();
		    break;

		case TypedValue.TYPE_STRING:
		    string = (String) value;
		    break;

		case TypedValue.TYPE_NODE:
		    if (value != null)
		    {
			// cx was set by the getResults call above, so the model here is the one built for this
			// tree.
			ObjectModel model = cx.getModel();
			string = model.getNodeText(value);
		    }
		    break;

		case TypedValue.TYPE_ATTRIBUTE:
		    if (value != null)
		    {
			ObjectModel model = cx.getModel();
			string = model.getAttributeText(value);
		    }
		    break;

		default:
		    String[] sArray = {expression, Integer.toString(getResultType())};
		    throw new
		    WattEvaluationException(XqlExceptionBundle.class,
				XqlExceptionBundle.XQ_STRING_IDEN_NO_STRING, "", sArray);
                }
                    
            }

	    // Only the first item's position is recorded
            String pos = new String(Integer.toString(results.getPosition(0)));
	    // Replaces any identities from a previous call with a single position String.
	    identities = pos;
            return string;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
     * Evaluate the XQL statement
     * @param tree Node or IData to query
     * @return String The result of query, or null if no such value.
     * @exception WattException fairly dire contribution from Watt
     */
    public String getString (Object tree)
        throws WattException
    {
        try
        {
	    String string = null;
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            // Same conversion as getStringWithIdentities, but positions are not recorded and
            // identities keeps its old value.
            if (results.getSize() > 0)
            {
                int type = parse.getResultType();
		if ( type == TypedValue.TYPE_NODE ) {
		    if ( arraySize > 1 )
			bestResultType = "Object[]";
		    else
			bestResultType = "Object";
		} else {
		    if ( arraySize > 1 )
			bestResultType = "String[]";
		    else
			bestResultType = "String";
		}
		Object value = results.getValue(0);

		switch (type) {

		case TypedValue.TYPE_BOOLEAN:
		    if (value != null)
		    {
			if ( ((Boolean) value).booleanValue() ) 
			    string = STRING_TRUE;
			else 
			    string = STRING_FALSE;
		    }
		    break;

		case TypedValue.TYPE_INTEGER:
		    string = ((Integer) value).toString();
		    break;

		case TypedValue.TYPE_FLOAT:
		    string = ((Float) value).toString();
		    break;

		case TypedValue.TYPE_STRING:
		    string = (String) value;
		    break;

		case TypedValue.TYPE_NODE:
		    if (value != null)
		    {
			ObjectModel model = cx.getModel();
			string = model.getNodeText(value);
		    }
		    break;

		case TypedValue.TYPE_ATTRIBUTE:
		    if (value != null)
		    {
			ObjectModel model = cx.getModel();
			string = model.getAttributeText(value);
		    }
		    break;

		default:
		    String[] sArray = {expression, Integer.toString(getResultType())};
		    throw new
		    WattEvaluationException(XqlExceptionBundle.class,
				XqlExceptionBundle.XQ_STRING_NO_STRING, "", sArray);
                }
                    
            }
            return string;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    
    }

    /**
     * Evaluate the XQL statement, recording the position of every result.
     * @param tree Node or IData to query
     * @return String[] The result of query, or null if no such value.
     * @exception WattException fairly dire contribution from Watt
     */
    public String[] getStringArrayWithIdentities (Object tree)
        throws WattException
    {
        try
        {
	    String[] stringArray = null;
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                // The array has one slot per result; null values leave their slot null.
                stringArray = new String[arraySize];
                int type = parse.getResultType();
		if ( type == TypedValue.TYPE_NODE ) {
		    if ( arraySize > 1 )
			bestResultType = "Object[]";
		    else
			bestResultType = "Object";
		} else {
		    if ( arraySize > 1 )
			bestResultType = "String[]";
		    else
			bestResultType = "String";
		}

		switch (type) {

		case TypedValue.TYPE_BOOLEAN:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null) {
		            // Reads the value a second time instead of using tmpObj; both come from the
		            // same index.
		            if(((Boolean) results.getValue(i)).booleanValue())
		   		stringArray[i] = STRING_TRUE;
			    else
				stringArray[i] = STRING_FALSE;
			}
		    }
		    break;

		case TypedValue.TYPE_INTEGER:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = ((Integer) tmpObj).toString();
		    }
		    break;

		case TypedValue.TYPE_FLOAT:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = ((Float) tmpObj).toString();
		    }
		    break;

		case TypedValue.TYPE_STRING:
		    // String results are copied as they are, nulls included.
		    for (int i=0; i < arraySize; i++)
			stringArray[i] = (String)results.getValue(i);
		    break;

		case TypedValue.TYPE_NODE:
		    ObjectModel model = cx.getModel();
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = model.getNodeText(tmpObj);
		    }
		    break;

		case TypedValue.TYPE_ATTRIBUTE:
		    ObjectModel amodel = cx.getModel();
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = amodel.getAttributeText(tmpObj);
		    }
		    break;

		default:
		    throw new
		    WattEvaluationException(XqlExceptionBundle.class,
				XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
                }
                    
            }

	    // Record the position of every result
	    String pos[] = new String[arraySize];
	    for (int i = 0; i < pos.length; i++)
		pos[i] = new String(Integer.toString(results.getPosition(i)));
	    identities = pos;

            return stringArray;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
     * Evaluate the XQL statement
     * @param tree Node or IData to query
     * @return String[] The result of query, or null if no such value.
     * @exception WattException fairly dire contribution from Watt
     */
    public String[] getStringArray (Object tree)
        throws WattException
    {
        try
        {
	    String[] stringArray = null;
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                stringArray = new String[arraySize];
                int type = parse.getResultType();
		if ( type == TypedValue.TYPE_NODE ) {
		    if ( arraySize > 1 )
			bestResultType = "Object[]";
		    else
			bestResultType = "Object";
		} else {
		    if ( arraySize > 1 )
			bestResultType = "String[]";
		    else
			bestResultType = "String";
		}

		switch (type) {

		case TypedValue.TYPE_BOOLEAN:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null) {
		            if(((Boolean) tmpObj).booleanValue())
		   		stringArray[i] = STRING_TRUE;
			    else
				stringArray[i] = STRING_FALSE;
			}
		    }
		    break;

		case TypedValue.TYPE_INTEGER:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = ((Integer) tmpObj).toString();
		    }
		    break;

		case TypedValue.TYPE_FLOAT:
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = ((Float) tmpObj).toString();
		    }
		    break;

		case TypedValue.TYPE_STRING:
		    for (int i=0; i < arraySize; i++)
			stringArray[i] = (String)results.getValue(i);
		    break;

		case TypedValue.TYPE_NODE:
		    ObjectModel model = cx.getModel();
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = model.getNodeText(tmpObj);
		    }
		    break;

		case TypedValue.TYPE_ATTRIBUTE:
		    ObjectModel amodel = cx.getModel();
		    for ( int i=0 ; i < arraySize; i++ ) {
			Object tmpObj = results.getValue(i);
			if (tmpObj != null)
			    stringArray[i] = amodel.getAttributeText(tmpObj);
		    }
		    break;

		default:
		    throw new
		    WattEvaluationException(XqlExceptionBundle.class,
				XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
                }
                    
            }
            return stringArray;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
     * Query within an node tree, using the present expression, recording
     * the position of the first result.
     * @param object Node to query
     * @return Node The first resulting Node, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Node getNodeWithIdentities (Object object)
        throws WattException
    {
        Node node = null;

        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                // A non-node result type is an error only when something was found; an empty
                // result returns null whatever the type.
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                       XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE, "", expression);

		// Node results are only returned for Node trees; use getIData for IData trees.
		if (!(object instanceof Node)) {
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_NODE_TREE, "", expression);
		}

		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                Node tmp = (Node) results.getValue(0);
                if ( tmp != null ) {
		    // XML nodes are returned directly; other nodes are replaced by the node they refer to.
		    if ( tmp.isXML()  )
			node = tmp;
		    else
			node = tmp.getReferenceNode();
		}
            }
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return node;
    }


    /**
     * Query within an IData tree, using the present expression, recording
     * the position of the first result.
     * @param object IData to query
     * @return IData The first resulting IData, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public IData getIDataWithIdentities (Object object)
        throws WattException
    {
        IData node = null;

        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                       XqlExceptionBundle.XQ_NODE_IDEN_NO_NODE, "", expression);

		if (arraySize > 1)
		    bestResultType = "IData[]";
		else
		    bestResultType = "IData";
		    
                Object tmp = results.getValue(0);
                if ( tmp != null ) {
		    // An IData[] result yields its first element, so a list match returns only its head.
		    if ( tmp instanceof IData[]  )
			node = ((IData[])tmp)[0];
		    else if ( tmp instanceof IData )
			node = (IData)tmp;
		}
            }
            String pos = new String(Integer.toString(results.getPosition(0)));
            identities = pos;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return node;
    }

    /**
     * Query within an node tree, using the present expression.
     * @param tree Node to query
     * @return Node The first resulting Node, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Node getNode (Object tree)
        throws WattException
    {
        Node node = null;

        try
        {
            ResultSet results = getResults(tree);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
                       XqlExceptionBundle.XQ_NODE_NO_NODE, "", expression);

		if (!(tree instanceof Node)) {
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_NODE_TREE, "", expression);
		}

		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                Node tmp = (Node) results.getValue(0);
                if ( tmp != null ) {
		    if ( tmp.isXML()  )
			node = tmp;
		    else
			node = tmp.getReferenceNode();
		}
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return node;
    }


    /**
     * Query within an node tree, using the present expression, recording
     * the position of every result.
     * @param object Node to query
     * @return Node[] The resulting Nodes, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Node[] getNodeArrayWithIdentities (Object object)
        throws WattException
    {
        Node[] nodeArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
		        XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE, "",expression);

		if (!(object instanceof Node)) {
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_NODE_TREE, "", expression);
		}

		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                nodeArray = new Node[arraySize];
		// The XML check is made on the queried tree, not on each result, so every result is
		// treated the same way.
		boolean isXML = ((Node)object).isXML();
		for ( i = 0; i < arraySize; i++ ) {
                    Node tmp = (Node) results.getValue(i);
		    // For XML trees a null result is stored as null; for others a null result leaves its
		    // slot empty.
		    if ( isXML )
			nodeArray[i] = tmp;
		    else if ( tmp != null ) {
			nodeArray[i] = tmp.getReferenceNode();
		    }
		}
	    }
	    // Positions here come from the returned nodes, not from the result set, so for non-XML
	    // trees they are the positions of the referenced nodes. A null node leaves its position
	    // null.
	    String pos[] = new String[arraySize];
	    for ( i = 0; i < pos.length; i++) {
		if (nodeArray[i] != null)
		    pos[i] = new String(Integer.toString(nodeArray[i].getPosition()));
	    }
            identities = pos;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return nodeArray;
    }


    /**
     * Query within an IData tree, using the present expression, recording
     * the position of every result.
     * @param object IData to query
     * @return IData[] The resulting IData list, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public IData[] getIDataArrayWithIdentities (Object object)
        throws WattException
    {
        IData[] dataArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
		        XqlExceptionBundle.XQ_NODEARRAY_IDEN_NO_NODE, "",expression);

		if (arraySize > 1)
		    bestResultType = "IData[]";
		else
		    bestResultType = "IData";
		    
                dataArray = new IData[arraySize];
		for ( i = 0; i < arraySize; i++ ) {
                    Object obj = results.getValue(i);
		    // Every result must be an IData; a single other value fails the whole call, which
		    // getBestResultsWithIdentities relies on to fall back to strings.
		    if ( !( obj instanceof IData ) ) {
                        throw new WattEvaluationException
                            (XqlExceptionBundle.class,
			     XqlExceptionBundle.XQ_ONLY_IDATA,"", expression);
		    }
		    dataArray[i] = (IData)obj;
		}
	    }
	    String pos[] = new String[arraySize];
	    for ( i = 0; i < pos.length; i++) {
		pos[i] = new String(Integer.toString(results.getPosition(i)));
	    }
            identities = pos;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return dataArray;
    }


    /**
     * Query within an node tree, using the present expression.
     * @param object Node to query
     * @return Node[] The resulting Nodes, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Node[] getNodeArray (Object object)
        throws WattException
    {
        Node[] nodeArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
                    throw new WattEvaluationException(XqlExceptionBundle.class,
		        XqlExceptionBundle.XQ_NODEARRAY_NO_NODE, "", expression);

		if (!(object instanceof Node)) {
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_NODE_TREE, "", expression);
		}

		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                nodeArray = new Node[arraySize];
		boolean isXML = ((Node)object).isXML();
		for ( i = 0; i < arraySize; i++ ) {
                    Node tmp = (Node) results.getValue(i);
		    if ( isXML )
			nodeArray[i] = tmp;
		    else if ( tmp != null ) {
			nodeArray[i] = tmp.getReferenceNode();
		    }
		}
	    }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return nodeArray;
    }

    /**
     * Query within an IData tree, using the present expression.
     * @param object IData to query
     * @return IData The first resulting IData, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public IData getIData (Object object)
        throws WattException
    {
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                // A non-node type only fails when there are results; no results returns null.
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
		    throw new WattEvaluationException(XqlExceptionBundle.class,
			XqlExceptionBundle.XQ_IDATA_NO_NODE, "", expression);

		Object obj = results.getValue(0);

		if (arraySize > 1)
		    bestResultType = "IData[]";
		else
		    bestResultType = "IData";

		// An IData[] first value is unwrapped to its first element, and the type is reported as a
		// list even for one match.
		if ( obj instanceof IData[] ) {
		    bestResultType = "IData[]";
		    obj = ((IData[])obj)[0];
		}

		// Anything left that is not an IData, null included, is an error rather than a null
		// return.
		if ( obj instanceof IData )
		    return (IData)obj;
		else {
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_NO_IDATA_INSTANCE, "");
		}
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return null;
    }

    /**
     * Query within an IData tree, using the present expression.
     * @param object IData to query
     * @return IData[] The resulting IData list, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public IData[] getIDataArray (Object object)
        throws WattException
    {
        IData[] dataArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if ( parse.getResultType() != TypedValue.TYPE_NODE )
		    throw new WattEvaluationException(XqlExceptionBundle.class,
		        XqlExceptionBundle.XQ_IDATAARRAY_NO_NODE, "", expression);

		if (arraySize > 1)
		    bestResultType = "IData[]";
		else
		    bestResultType = "IData";
		    
                dataArray = new IData[arraySize];
		for ( i = 0; i < arraySize; i++ ) {
                    Object obj = results.getValue(i);
		    // A null result is not an IData, so it also fails the call.
		    if ( !( obj instanceof IData ) ) {
                        throw new WattEvaluationException
                            (XqlExceptionBundle.class,
			     XqlExceptionBundle.XQ_ONLY_IDATA,"", expression);
		    }
		    dataArray[i] = (IData)obj;
		}
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return dataArray;
    }

    /**
     * Query within an object tree, using the present expression.
     * @param object Node or IData to query
     * @return Object The first result, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Object getObject (Object object)
        throws WattException
    {
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                // The first value is returned whatever its type, so this never fails on result
                // type.
                return results.getValue(0);
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return null;
    }

    /**
     * Query within an object tree, using the present expression.
     * @param object Node or IData to query
     * @return Object[] All results, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Object[] getObjectArray (Object object)
        throws WattException
    {
        Object[] objArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                objArray = new Object[arraySize];
		for ( i = 0; i < arraySize; i++ ) {
                    objArray[i] = results.getValue(i);
		}
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return objArray;
    }

    /**
     * Query within an object tree, using the present expression, recording
     * the position of the first result.
     * @param object Node or IData to query
     * @return Object The first result, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Object getObjectWithIdentities (Object object)
        throws WattException
    {
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
                if (arraySize > 1)
                    bestResultType = "Object[]";
                else
                    bestResultType = "Object";

                // Positions are recorded only when something matched; otherwise identities keeps
                // its earlier value.
                String pos = new String(Integer.toString(results.getPosition(0)));
                identities = pos;

                return results.getValue(0);
            }
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return null;
    }

    /**
     * Query within an object tree, using the present expression, recording
     * the position of every result.
     * @param object Node or IData to query
     * @return Object[] All results, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Object[] getObjectArrayWithIdentities (Object object)
        throws WattException
    {
        Object[] objArray = null;
	int i;
        try
        {
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
		if (arraySize > 1)
		    bestResultType = "Object[]";
		else
		    bestResultType = "Object";
		    
                objArray = new Object[arraySize];
		for ( i = 0; i < arraySize; i++ ) {
                    objArray[i] = results.getValue(i);
		}
            }
	    // Positions are recorded even for an empty result, giving an empty array.
	    String pos[] = new String[arraySize];
	    for ( i = 0; i < pos.length; i++)
		pos[i] = new String(Integer.toString(results.getPosition(i)));
            identities = pos;
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
        return objArray;
    }

    /**
     * Query within an object tree, using the present expression, returning
     * the results in the most fitting form and recording their positions.
     * @param object Node or IData to query
     * @return Object The results, or null if none.
     * @exception WattException fairly dire contribution from Watt
     */
    public Object getBestResultsWithIdentities (Object object)
        throws WattException
    {
        try
        {
	    Object bestResults = null;
            ResultSet results = getResults(object);
            int arraySize = results.getSize();

            if (arraySize > 0)
            {
		// The caller's tree is evaluated once here only to count results and inspect the first
		// value; the chosen getter then runs the query again and sets bestResultType and
		// identities itself, and the assignments below overwrite that type.
		switch (parse.getResultType()) {

		case TypedValue.TYPE_BOOLEAN:
		case TypedValue.TYPE_INTEGER:
		case TypedValue.TYPE_FLOAT:
		case TypedValue.TYPE_STRING:
		case TypedValue.TYPE_ATTRIBUTE:
		    // A single result that is itself a String[] is still returned as an array, so a
		    // one-element match on a list field does not lose its other entries.
		    if ( arraySize > 1 || results.getValue(0) instanceof String[] ) {
			bestResults = getStringArrayWithIdentities(object);
			bestResultType = "String[]";
		    } else {
			bestResults = getStringWithIdentities(object);
			bestResultType = "String";
		    }
		    break;
		case TypedValue.TYPE_NODE:
		    if (object instanceof Node) {
			if ( arraySize > 1 ) {
			    bestResults = getNodeArrayWithIdentities(object);
			    bestResultType = "Object[]";
			} else {
			    bestResults = getNodeWithIdentities(object);
			    bestResultType = "Object";
			}
		    } else { //assume object is IData
			// As with strings, one result holding an IData[] is treated as a list.
			if ( arraySize > 1 || results.getValue(0) instanceof IData[] ) {
			    try {
				bestResults = getIDataArrayWithIdentities(object);
				bestResultType = "IData[]";
			    } catch ( WattEvaluationException wmde ) {
				try {
				    bestResults = getStringArrayWithIdentities(object);
				    bestResultType = "String[]";
				} catch ( WattEvaluationException wee ) {
				    bestResults = getObjectArrayWithIdentities(object);
				    bestResultType = "Object[]";
				}
			    }
			} else {
			    try {
				bestResults = getIDataWithIdentities(object);
				bestResultType = "IData";
			    } catch ( WattEvaluationException wmde ) {
				try {
				    bestResults = getStringWithIdentities(object);
				    bestResultType = "String";
				} catch ( WattEvaluationException wee ) {
				    bestResults = getObjectWithIdentities(object);
				    bestResultType = "Object";
				}
			    }
			}
		    }
		break;
		default:
                    throw new WattEvaluationException
                        (XqlExceptionBundle.class,
			 XqlExceptionBundle.XQ_UNKOWN_TYPE, "");
		}
	    }
	    // Null when the query found nothing; identities is left as the earlier call set it in that
	    // case.
	    return bestResults;
        }
            
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    }

    /**
     * Return the actual type produced by the last query.  This varies from
     * the canonical getResultType() in that it depends on the results found,
     * so it is known only after a query has run.
     */
    public String getBestResultType()
    {
	    // Null until a query has found at least one result; an empty result leaves the previous
	    // value.
	    return bestResultType;
    }

    /**
     * Query on an object model chosen by the type of the tree.
     * @param tree Object to query, either a Node or IData.
     * @return ResultSet The results of the given query.
     * @exception WattException if the tree is neither a Node nor IData
     */
    ResultSet getResults (Object tree)
        throws WattException, WMDocumentException
    {
        try
        {
	    Object target = tree;
            ObjectModel model = null;
	    // Node trees use the element model and IData trees the IData model; anything else cannot
	    // be queried.
	    if (tree instanceof Node) {
		model = ElementModel.getObjectModel((Node) tree);
	    } else if (tree instanceof IData) {
		model = IDataModel.getObjectModel((IData) tree);
	    } else {
		throw new
		WattEvaluationException(XqlExceptionBundle.class,
			    XqlExceptionBundle.MSG_TREE_UNSUPPORTED, "");
	    }
            // Every evaluation replaces cx, and the string and array getters read cx.getModel()
            // after calling getResults, so the model always matches the tree of the latest query.
            // Sharing one instance across threads would mix contexts.
            this.cx = new QueryContext(model, this.parse, target);
            ResultSet querySet = new ResultSet();
            // The tree itself becomes the single starting value at position 0, and the parsed
            // query is evaluated relative to a reference to that entry.
            querySet.addValue(target, 0);
            // WMDocumentException from evaluation is rewrapped as WattEvaluationException with its
            // text.
            return parse.getResults(cx, new ReferenceNode(querySet, 0));
        }
        catch (WMDocumentException e)
        {
            throw new WattEvaluationException(e.toString());
        }
    }
}
