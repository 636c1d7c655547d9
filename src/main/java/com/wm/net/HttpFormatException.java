package com.wm.net;

/**
 * A malformed HTTP request or URL; carries the HTTP status that answers it.
 */
public class HttpFormatException extends NetException {

	public HttpFormatException(Class bundleClass, String bundleKey, String subject, int code) {
		super(bundleClass, bundleKey, subject, code);
	}

	public HttpFormatException(Class bundleClass, String bundleKey, String subject, String detail) {
		super(bundleClass, bundleKey, subject, detail);
		// The detail form always answers with status 400 (Bad Request).
		this.code = 400;
	}
}
