/*
 * Gives the message patterns for errors in building and parsing MIME data. Each of the twelve key
 * constants is the decimal string of its number, from "9401" to "9412". getContents returns the
 * static table that pairs every key with its English pattern, and getFacility returns 64 whatever
 * the key.
 */
package com.wm.net.mime.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of building and parsing MIME data, facility 64, keys 9401 to 9412.
 */
public class MimeExceptionBundle extends B2BListResourceBundle {

	/**
	 * The constants are public so that callers can name a message by constant; a key that is
	 * missing from the contents table would have no pattern here.
	 */
	public static final String CONTENT_DOES_NOT_MATCH = String.valueOf(9401);
	public static final String CONTENT_TYPE_NULL_MISSING = String.valueOf(9402);
	public static final String COULD_NOT_GET_CONTENT = String.valueOf(9403);
	public static final String COULD_NOT_PARSE_STREAM = String.valueOf(9404);
	public static final String INPUT_DATA_BAD = String.valueOf(9405);
	public static final String INVALID_BODY_PART = String.valueOf(9406);
	public static final String INVALID_CONTENT_TYPE = String.valueOf(9407);
	public static final String INVALID_ENCODING = String.valueOf(9408);
	public static final String INVALID_INPUT_STREAM = String.valueOf(9409);
	public static final String INVALID_OBJECT = String.valueOf(9410);
	public static final String NULL_MIME_OBJECT = String.valueOf(9411);
	public static final String UNKNOWN_CONTENT = String.valueOf(9412);

	public int getFacility() {
		return 64;
	}

	/**
	 * Returns the shared static array itself rather than a copy, so every call sees the same
	 * table.
	 */
	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Five entries (CONTENT_DOES_NOT_MATCH, COULD_NOT_PARSE_STREAM, INVALID_ENCODING,
	 * INVALID_OBJECT and UNKNOWN_CONTENT) carry a {0} placeholder for one substitution value. The
	 * other seven are fixed texts.
	 */
	static final Object[][] contents = {
		{CONTENT_DOES_NOT_MATCH,    "Content does not match the content type: {0}"},
		{CONTENT_TYPE_NULL_MISSING, "Content type is null or missing"},
		{COULD_NOT_GET_CONTENT,     "Could not get the content of the body part"},
		{COULD_NOT_PARSE_STREAM,    "Could not parse the input stream as MIME data: {0}"},
		{INPUT_DATA_BAD,            "Input data is not valid MIME data"},
		{INVALID_BODY_PART,         "Invalid body part: it has no content type"},
		{INVALID_CONTENT_TYPE,      "Invalid content type"},
		{INVALID_ENCODING,          "Invalid transfer encoding: {0}"},
		{INVALID_INPUT_STREAM,      "Could not read the input stream"},
		{INVALID_OBJECT,            "Invalid MIME object: {0}"},
		{NULL_MIME_OBJECT,          "MIME object is null"},
		{UNKNOWN_CONTENT,           "Unknown content in body part: {0}"},
	};
}
