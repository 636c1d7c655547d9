/*
 * Every constructor forwards straight to LocalizedException: no arguments, a literal message, a
 * wrapped cause, or a bundle class and key with a source id and one or several substitution
 * values. The bundle forms pair with keys such as those of NSExceptionBundle.
 */
package com.wm.lang.ns;

import com.wm.util.LocalizedException;

/**
 * An error in a namespace node or its content (records, fields, schemas, services).
 */
public class NSException extends LocalizedException {

	public NSException() {
		super();
	}

	public NSException(String s) {
		super(s);
	}

	public NSException(Throwable cause) {
		super(cause);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public NSException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}
}
