/*
 * Implements end(), which marks whether each item is the last in its set by adding a Boolean at
 * that item's position. With no operand it tests the context node; with an operand it tests each
 * item of the operand's result set.
 */
package com.wm.lang.xql;

import com.wm.lang.flow.WattEvaluationException;
import com.wm.lang.flow.WattExpressionException;
import com.wm.lang.xml.WMDocumentException;

class CachedParsedMethod_end
    extends CachedParsedMethod
{
    CachedParsedMethod_end(CachedParsedExpression operand,
	com.wm.util.List parameters,
	int operandResultType)
	throws WattExpressionException
    {
	super(operand, operandResultType);

	if (parameters != null)
	    reportInvalidParamCount(METHOD_END);
    }

    int getResultType()
    {
	return TypedValue.TYPE_BOOLEAN;
    }

    void addToResults(CachedQueryContext qc, ReferenceNode context,
	ResultSet results)
	throws WattEvaluationException, WMDocumentException
    {
	if (leftOperand == null)
	{
	    // With no operand, the context's own index is compared with the last index: in a set of
	    // four, only index 3 gets true.
	    if (context.getIndex() == context.getSetSize() - 1)
		results.addValue(trueBoolean, context.getPosition());
	    else
		results.addValue(falseBoolean, context.getPosition());
	}
	else
	{
	    ResultSet operandInstances = leftOperand.getResults(qc, context);
	    int position, max = operandInstances.getSize();

	    // With an operand set of three items, items 0 and 1 get false and item 2 gets true. An
	    // empty set adds nothing; the max check guards this, because the loop leaves position at
	    // 0.
	    for (position = 0; position < max - 1; position++)
		results.addValue(falseBoolean, operandInstances.getPosition(
		    position));
	    if (max != 0)
		results.addValue(trueBoolean, operandInstances.getPosition(
		    position));
	}
    }

    boolean getBoolean(CachedQueryContext qc, ReferenceNode context)
	throws WattEvaluationException, WMDocumentException
    {
	if (leftOperand == null)
	{
	    if (context.getIndex() == context.getSetSize() - 1)
		return true;
	}
	else
	{
	    // With an operand, the result is true whenever the operand yields anything, since its last
	    // item always gets true.
	    ResultSet operandInstances = leftOperand.getResults(qc, context);
	    if (operandInstances.getSize() != 0)
		return true;
	}

	return false;
    }

    String toXmlString(int indent)
    {
	return tab(indent) + "<END/>\n";
    }

    String toXqlString()
    {
	return getOperandXql() + METHOD_END + "()";
    }

    static final Boolean trueBoolean = new Boolean(true);
    static final Boolean falseBoolean = new Boolean(false);
}
