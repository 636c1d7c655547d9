/*
 * Implements count(), which takes no parameters and yields a single integer. With an operand the
 * integer is the size of the operand's result set; without one it is the size of the context set.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;

class ParsedMethod_count
    extends ParsedMethod
{
    ParsedMethod_count(ParsedExpression operand,
	com.wm.util.List parameters,
	int operandResultType)
	throws WattExpressionException
    {
	super(operand, operandResultType);

	if (parameters != null)
	    reportInvalidParamCount(METHOD_COUNT);
    }

    int getResultType()
    {
	return TypedValue.TYPE_INTEGER;
    }

    /**
     * Without an operand the count comes from the context set, so the method is relative; with an
     * operand it takes the operand's answer.
     */
    boolean isRelative() { return leftOperand == null || leftOperand.isRelative(); }

    void addToResults(QueryContext qc, ReferenceNode context,
	ResultSet results)
	throws WattEvaluationException, WMDocumentException
    {
	// With no operand the count is the size of the context set.
	if (leftOperand == null)
	    results.addValue(new Integer(context.getSetSize()), 0);
	else
	{
	    ResultSet operandInstances = leftOperand.getResults(qc, context);
	    // For example, an operand matching three nodes adds the value 3 at position 0.
	    int count = operandInstances.getSize();
	    results.addValue(new Integer(count), 0);
	}
    }

    /**
     * Returns true whatever the count would be, and reads neither the operand nor the context.
     */
    boolean getBoolean(QueryContext qc, ReferenceNode context)
	throws WattEvaluationException, WMDocumentException
    {
	return true;
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<COUNT/>\n";
    }

    String toXqlString()
    {
	return getOperandXql() + METHOD_COUNT + "()";
    }
}
