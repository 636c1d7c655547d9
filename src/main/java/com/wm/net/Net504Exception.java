package com.wm.net;

/**
 * A 504 (Gateway Timeout) reply: the proxy or gateway did not get an answer in time.
 */
public class Net504Exception extends NetException {

	public Net504Exception(Class bundleClass, String bundleKey, String subject, String detail) {
		super(bundleClass, bundleKey, subject, detail);
		// Set after the superclass constructor, so this code wins over any it sets.
		this.code = 504;
	}
}
