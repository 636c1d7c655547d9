/*
 * Implements the XQL baseName() method. It takes no parameters and yields, as a string, the base
 * part of the name of each node or attribute it is applied to.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattExpressionException;

class ParsedMethod_baseName
    extends ParsedMethod
{
    ParsedMethod_baseName(ParsedExpression operand,
	com.wm.util.List parameters,
	int operandResultType)
	throws WattExpressionException
    {
	super(operand, operandResultType);

	if (parameters != null)
	    reportInvalidParamCount(METHOD_BASENAME);
    }

    int getResultType()
    {
	return TypedValue.TYPE_STRING;
    }

    /**
     * An attribute target reads the attribute's base name from the model; any other target reads
     * the node's base name.
     */
    Object getValue(ObjectModel model, Object entity)
    {
	if (targetType == TypedValue.TYPE_ATTRIBUTE)
	    return model.getAttributeNameBase(entity);
	return model.getNodeNameBase(entity);
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<BASENAME/>\n";
    }

    String toXqlString()
    {
	return getOperandXql() + METHOD_BASENAME + "()";
    }
}
