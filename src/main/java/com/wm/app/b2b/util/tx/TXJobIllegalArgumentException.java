package com.wm.app.b2b.util.tx;

import com.wm.util.tx.TXJobException;

/**
 * A guaranteed-delivery call named a job that is unknown, ended, or in the wrong state for it.
 */
public class TXJobIllegalArgumentException extends TXJobException
{
	/**
	 * transientError goes to TXJobException unchanged; the bundle constructor below takes no such
	 * flag.
	 */
	public TXJobIllegalArgumentException(String s, boolean transientError) {
		super(s, transientError);
	}

	public TXJobIllegalArgumentException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}
}
