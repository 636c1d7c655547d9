/*
 * A general server exception whose constructors each pass their arguments unchanged to
 * LocalizedException, so the message comes either from plain text or from a resource bundle key
 * with optional substitutions, with or without a cause.
 */
package com.wm.util;

/**
 * A general exception of the server side classes, with a message from a bundle or a plain text.
 */
public class ServerException extends LocalizedException {

	public ServerException() {
		super();
	}

	public ServerException(String s) {
		super(s);
	}

	public ServerException(Throwable cause) {
		super(cause);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID) {
		super(bundleClass, bundleKey, sourceID);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, String substitution) {
		super(bundleClass, bundleKey, sourceID, substitution);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, someSubstitutions);
	}

	/**
	 * Unlike the other bundle constructors, this one takes the cause before the substitutions
	 * array.
	 */
	public ServerException(Class bundleClass, String bundleKey, String sourceID, Throwable cause, Object[] someSubstitutions) {
		super(bundleClass, bundleKey, sourceID, cause, someSubstitutions);
	}
}
