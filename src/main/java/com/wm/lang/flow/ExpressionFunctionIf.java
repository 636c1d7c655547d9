package com.wm.lang.flow;

/**
 * A function that can be registered with ExpressionEvaluator.registerFunction and called by
 * name from a flow condition. The arguments are the evaluated operand values, first argument
 * first; an IllegalArgumentException reports arguments the function cannot take.
 */
public interface ExpressionFunctionIf
{
	/**
	 * args holds the operand values in call order, and the return value is the result of the call.
	 */
	public Object function(Object[] args) throws Exception;
}
