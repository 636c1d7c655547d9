/*
 * Parses and evaluates methods applied with "!" to a node or attribute, as in operand!name(args),
 * or called bare on the context. createXql parses the operand, and a following bang token makes it
 * the left operand of the method chosen by lower-cased name in getParsedMethod. The constructor
 * fixes the target type and operand; addToResults and getBoolean then evaluate the operand for a
 * context, or use the context node itself, and pass each item to getValue, the per-item hook that
 * computes the method's value for one node or attribute.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.ExpressionToken;
import com.wm.lang.flow.TokenBuffer;
import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;
import com.wm.lang.xql.resources.XqlExceptionBundle;
import com.wm.util.Values;

abstract class ParsedMethod
    extends ParsedInvocation
{
    /**
     * Lookup lower-cases the query name first, so each constant must be lower case and needs its
     * own branch in getParsedMethod.
     */
    static final String METHOD_BASENAME   = "basename";
    static final String METHOD_COUNT      = "count";
    static final String METHOD_END        = "end";
    static final String METHOD_INDEX      = "index";
    static final String METHOD_NAMESPACE  = "namespace";
    static final String METHOD_NODENAME   = "nodename";
    static final String METHOD_NODETYPE   = "nodetype";
    static final String METHOD_NODETYPESTRING = "nodetypestring";
    static final String METHOD_PREFIX     = "prefix";
    static final String METHOD_REGEX      = "regex";
    static final String METHOD_REGEXINSENSITIVE = "regexinsensitive";
    static final String METHOD_REGEXINSENSITIVEMATCH = "regexinsensitivematch";
    static final String METHOD_REGEXMATCH = "regexmatch";
    static final String METHOD_RAWTEXT    = "rawtext";
    static final String METHOD_STRINGMATCH   = "stringmatch";
    static final String METHOD_SOURCE     = "source";
    static final String METHOD_TEXT       = "text";
    static final String METHOD_VALUE      = "value";

    static ParsedExpression createXql(TokenBuffer tokens,
	ParsedQuery parsedQuery, int baseResultType,
	Values namespaceHash)
	throws WattExpressionException
    {
	// The operand is parsed first; only a following TOKEN_BANG token makes this a method call, otherwise
	// the operand is returned unchanged.
	ParsedExpression operand = ParsedSubscript.createXql(
	    tokens, parsedQuery, baseResultType, namespaceHash);

	ExpressionToken token = tokens.getCurrent();

	// For example "a!text()" parses "a", sees the bang, reads "text" and "()", and wraps "a" in
	// ParsedMethod_text.
	if (token != null && token.getType() == XqlTokenBuffer.TOKEN_BANG)
	{
	    tokens.advance();
	    String name = ParsedInvocation.getName(tokens);
	    com.wm.util.List parameters = getParameterList(tokens,
		parsedQuery, baseResultType, namespaceHash);
	    operand = ParsedMethod.getParsedMethod(operand,
		name, parameters, baseResultType, namespaceHash);
	    // Null means the name after "!" matched no method; unlike ParsedInvocation there is no
	    // function fallback.
	    if (operand == null)
		throw new WattExpressionException(XqlExceptionBundle.class,
		    XqlExceptionBundle.METHOD_NAME_NOT_RECOGNIZED, "", name);
	}

	return operand;
    }

    static ParsedMethod getParsedMethod(String name,
	com.wm.util.List parameters, int operandResultType,
	Values namespaceHash)
	throws WattExpressionException
    {
	// Used by ParsedInvocation when a bare call names no function.
	return getParsedMethod(null, name, parameters, operandResultType,
	    namespaceHash);
    }

    static ParsedMethod getParsedMethod(
	ParsedExpression operand,
	String name, com.wm.util.List parameters,
	int operandResultType, Values namespaceHash)
	throws WattExpressionException
    {
	name = name.toLowerCase();  // method names are case insensitive

	ParsedMethod method = null;

	if (name.equals(METHOD_BASENAME))
	    method = new ParsedMethod_baseName(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_COUNT))
	    method = new ParsedMethod_count(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_END))
	    method = new ParsedMethod_end(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_INDEX))
	    method = new ParsedMethod_index(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_NAMESPACE))
	    method = new ParsedMethod_namespace(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_NODENAME))
	    method = new ParsedMethod_nodeName(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_NODETYPE))
	    method = new ParsedMethod_nodeType(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_NODETYPESTRING))
	    method = new ParsedMethod_nodeTypeString(operand,
		parameters, operandResultType);
	else if (name.equals(METHOD_PREFIX))
	    method = new ParsedMethod_prefix(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_RAWTEXT))
	    method = new ParsedMethod_rawText(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_REGEX))
	    method = new ParsedMethod_regex(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_REGEXINSENSITIVE))
	    method = new ParsedMethod_regexInsensitive(operand,
		parameters, operandResultType);
	else if (name.equals(METHOD_REGEXINSENSITIVEMATCH))
	    method = new ParsedMethod_regexInsensitiveMatch(operand,
		parameters, operandResultType);
	else if (name.equals(METHOD_REGEXMATCH))
	    method = new ParsedMethod_regexMatch(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_STRINGMATCH))
	    method = new ParsedMethod_stringMatch(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_SOURCE))
	    method = new ParsedMethod_source(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_TEXT))
	    method = new ParsedMethod_text(operand, parameters,
		operandResultType);
	else if (name.equals(METHOD_VALUE))
	    method = new ParsedMethod_value(operand, parameters,
		operandResultType);

	// Null for an unknown name; the caller chooses the error to throw.
	return method;
    }

    ParsedMethod(ParsedExpression operand, int baseResultType)
	throws WattExpressionException
    {
	// Without an operand the target is whatever the context yields, taken from baseResultType.
	targetType = baseResultType;

	if (operand != null)
	{
	    // A "." operand means the context node, so it is dropped and evaluation uses the context
	    // directly, exactly as for a bare call.
	    if (operand instanceof ParsedDot)
		operand = null;
	    else
		targetType = operand.getResultType();
	}

	// methods apply only to nodes (5) and attributes (6)
	if (targetType != TypedValue.TYPE_NODE && targetType != TypedValue.TYPE_ATTRIBUTE)
	    throw new WattExpressionException(XqlExceptionBundle.class,
		XqlExceptionBundle.METHOD_APPLY_TO_NODE_ATTR, "");

	leftOperand = operand;
    }

    boolean isRelative() { return true; }

    void addToResults(QueryContext qc, ReferenceNode context,
	ResultSet results) throws WattEvaluationException, WMDocumentException
    {
	Object entity;

	if (leftOperand == null)
	{
	    // Without an operand the method reads the context node, and its result keeps the context's
	    // position.
	    entity = getValue(qc.getModel(), context.getNode());

	    if (entity != null)
		results.addValue(entity, context.getPosition());
	}
	else
	{
	    ObjectModel model = qc.getModel();

	    // With an operand, each result of the operand for this context is passed to getValue and
	    // keeps the operand's position; null values are skipped, so the output can be shorter than
	    // the operand's results.
	    ResultSet operandInstances = leftOperand.getResults(qc, context);

	    int count = operandInstances.getSize();

	    for (int i = 0; i < count; i++)
		if ((entity = getValue(model, operandInstances.getValue(i)))
			!= null)
		    results.addValue(entity, operandInstances.getPosition(i));
	}
    }

    boolean getBoolean(QueryContext qc, ReferenceNode context)
	throws WattEvaluationException, WMDocumentException
    {
	// True as soon as any candidate yields a non-null value, matching what addToResults would add;
	// no candidates give false.
	if (leftOperand == null)
	{
	    if (getValue(qc.getModel(), context.getNode()) != null)
		return true;
	}
	else
	{
	    ObjectModel model = qc.getModel();

	    ResultSet operandInstances = leftOperand.getResults(qc, context);

	    int count = operandInstances.getSize();

	    for (int i = 0; i < count; i++)
		if (getValue(model, operandInstances.getValue(i)) != null)
		    return true;
	}

	return false;
    }

    Object getValue(ObjectModel model, Object nodeOrAttribute)
	throws WMDocumentException
    {
	// This base version writes a notice to standard output and returns null, so nothing is added
	// for any item.
	System.out.println("!!!! unexpectedly not overidden !!!!");
	return null;
    }

    String getOperandXql() {
        if (leftOperand == null)
            return "";
        // Example: an operand printing as "a" yields "a!", ready to prefix the method's own text;
        // a dropped "." operand yields "".
        return leftOperand.toXqlString() + '!';
    }

    /**
     * Null for a bare call or a "." operand; otherwise the expression whose results feed getValue.
     */
    ParsedExpression leftOperand;
    /**
     * Result type of whatever the method is applied to, checked in the constructor to be node or
     * attribute.
     */
    int targetType;
}
