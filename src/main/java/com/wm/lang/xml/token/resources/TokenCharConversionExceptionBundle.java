package com.wm.lang.xml.token.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages for characters that the reader cannot decode (facility 43, "XML Parse Stream").
 */
public class TokenCharConversionExceptionBundle extends B2BListResourceBundle {

	/**
	 * Keys are decimal codes held as strings. The same code may also appear in another facility,
	 * such as 101 in facility 42.
	 */
	public static final String INCORRECT_CHAR_ENCODING = String.valueOf(101);

	static final Object[][] contents = {
		{ INCORRECT_CHAR_ENCODING, "Incorrect character encoding: {0}" },
	};

	public int getFacility() {
		return 43;
	}

	public Object[][] getContents() {
		return contents;
	}
}
