package com.wm.lang.flow.sig;

import com.wm.lang.flow.FlowRetry;
import com.wm.lang.ns.Namespace;

/**
 * Signature of a REPEAT step: its children run in order, as in a sequence.
 */
public class RetrySignature extends Signature
{
	/**
	 * Adds nothing to Signature: children are walked in order with the same scope handling.
	 */
	public RetrySignature(FlowRetry n, Namespace name)
	{
		super(n, name);
	}
}
