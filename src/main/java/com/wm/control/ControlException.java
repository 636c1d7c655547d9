package com.wm.control;

import com.wm.util.BasisException;

/**
 * Thrown when a controlled resource cannot carry out a control request.
 */
public class ControlException extends BasisException
{
	public ControlException()
	{
	}

	public ControlException(String id, String bundle, String[] parms)
	{
		// The message id, bundle and parameters are passed on to BasisException.
		super(id, bundle, parms);
	}
}
