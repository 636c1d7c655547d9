package com.wm.lang.flow;

import com.wm.data.IData;
import com.wm.util.Values;

/**
 * Builds the error information (the "lastError" document) for an exception raised in a flow.
 * The program hosting the flow hands one in with FlowState.setFlowExceptionHandler.
 */
public interface FlowExceptionHandler
{
	/**
	 * Records the error for the exception, raised with the given pipeline.
	 */
	public void handleError(Exception e, Values pipeline);

	/**
	 * Returns the error information recorded by the last handleError, or null.
	 */
	public IData getException();

	/**
	 * Forgets the recorded error information.
	 */
	public void resetException();
}
