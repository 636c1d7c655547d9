/*
 * Implements index(), which gives the zero-based index of each item within its set as an Integer
 * at that item's position. It takes no arguments.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;

class CachedParsedMethod_index
    extends CachedParsedMethod
{
    CachedParsedMethod_index(CachedParsedExpression operand,
	com.wm.util.List parameters,
	int operandResultType)
	throws WattExpressionException
    {
	super(operand, operandResultType);

	if (parameters != null)
	    reportInvalidParamCount(METHOD_INDEX);
    }

    int getResultType()
    {
	return TypedValue.TYPE_INTEGER;
    }

    void addToResults(CachedQueryContext qc, ReferenceNode context,
	ResultSet results)
	throws WattEvaluationException, WMDocumentException
    {
	// Alone, it reports the context's own index once, at the context's position.
	if (leftOperand == null)
	    results.addValue(new Integer(context.getIndex()),
		context.getPosition());
	else
	{
	    ResultSet operandInstances = leftOperand.getResults(qc, context);
	    int position, max = operandInstances.getSize();
	    // With an operand, indexes restart at 0 for the operand's result set: three items get 0, 1
	    // and 2, regardless of the context's own index.
	    for (position = 0; position < max; position++)
		results.addValue(new Integer(position),
		    operandInstances.getPosition(position));
	}
    }

    boolean getBoolean(CachedQueryContext qc, ReferenceNode context)
	throws WattEvaluationException, WMDocumentException
    {
	// Without an operand an index always exists, so the result is true. With an operand, the
	// result is true only when the operand yields at least one item.
	if (leftOperand == null)
	    return true;

	ResultSet operandInstances = leftOperand.getResults(qc, context);
	if (operandInstances.getSize() != 0)
	    return true;

	return false;
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<INDEX/>\n";
    }

    String toXqlString()
    {
	return getOperandXql() + METHOD_INDEX + "()";
    }
}
