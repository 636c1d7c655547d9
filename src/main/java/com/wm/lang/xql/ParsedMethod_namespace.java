/*
 * Implements namespace(), a parameterless method that yields, as a string, the namespace URI of
 * each node or attribute it is applied to.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;

class ParsedMethod_namespace
    extends ParsedMethod
{
    ParsedMethod_namespace(ParsedExpression operand,
	com.wm.util.List parameters,
	int operandResultType)
	throws WattExpressionException
    {
	super(operand, operandResultType);

	if (parameters != null)
	    reportInvalidParamCount(METHOD_NAMESPACE);
    }

    int getResultType()
    {
	return TypedValue.TYPE_STRING;
    }

    /**
     * targetType decides which model call is made: the attribute lookup or the node lookup.
     */
    Object getValue(ObjectModel model, Object entity)
    {
	if (targetType == TypedValue.TYPE_ATTRIBUTE)
	    return model.getAttributeNamespaceUri(entity);
	return model.getNodeNamespaceUri(entity);
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<NAMESPACE/>\n";
    }

    String toXqlString()
    {
	return getOperandXql() + METHOD_NAMESPACE + "()";
    }
}
