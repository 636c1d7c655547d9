/*
 * Reports malformed input either as plain text or as a resource-bundle key, such as one from
 * TokenExceptionBundle, with a source id and optional substitutions.
 */
package com.wm.lang.xml.token;

import com.wm.util.LocalizedException;

/**
 * Thrown by token sources and tree builders for malformed input.
 */
public class TokenException extends LocalizedException {

	private static final long serialVersionUID = 1L;

	public TokenException(String msg) {
		super(msg);
	}

	/**
	 * Keeps only the message of the wrapped exception, not the exception itself. A null argument
	 * gives a null message.
	 */
	public TokenException(Exception e) {
		super(e == null ? null : e.getMessage());
	}

	public TokenException(Class bundleClass, String key, String sourceID) {
		super(bundleClass, key, sourceID);
	}

	public TokenException(Class bundleClass, String key, String sourceID, String substitution) {
		super(bundleClass, key, sourceID, substitution);
	}

	public TokenException(Class bundleClass, String key, String sourceID, Object[] substitutions) {
		super(bundleClass, key, sourceID, substitutions);
	}
}
