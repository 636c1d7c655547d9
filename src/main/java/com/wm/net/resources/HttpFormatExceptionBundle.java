/*
 * Gives the message patterns for malformed HTTP requests and URLs, pairing four string keys,
 * "9340" to "9343", with English texts under facility 64.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of malformed HTTP requests and URLs, facility 64, keys 9340 to 9343.
 */
public class HttpFormatExceptionBundle extends B2BListResourceBundle {

	public static final String HTTP_BAD_REQUEST = String.valueOf(9340);
	public static final String HTTP_NOT_IMPLEMENTED = String.valueOf(9341);
	public static final String HTTP_NOT_EXPECTED = String.valueOf(9342);
	public static final String MALFORMED_URL = String.valueOf(9343);

	public int getFacility() {
		return 64;
	}

	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Only MALFORMED_URL has a {0} placeholder, which expects one value such as the URL text. The
	 * other three messages are fixed.
	 */
	static final Object[][] contents = {
		{HTTP_BAD_REQUEST,     "Bad Request"},
		{HTTP_NOT_IMPLEMENTED, "Not Implemented: only the chunked transfer encoding is supported"},
		{HTTP_NOT_EXPECTED,    "Expectation Failed: only 100-continue is supported"},
		{MALFORMED_URL,        "Malformed URL: {0}"},
	};
}
