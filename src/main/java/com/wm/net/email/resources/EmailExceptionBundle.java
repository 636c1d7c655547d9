/*
 * Gives the message patterns for errors in sending mail. Each key constant is the decimal string
 * of its number, and getContents pairs every key with an English pattern. getFacility returns 64
 * for every key of the bundle.
 */
package com.wm.net.email.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of sending e-mail, facility 64, keys 9501 to 9507.
 */
public class EmailExceptionBundle extends B2BListResourceBundle {

	/**
	 * Each key is built from its number, so 9501 becomes "9501"; the contents table below uses
	 * these same strings as keys.
	 */
	public static final String SMTP_INVALID_HEADER = String.valueOf(9501);
	public static final String SMTP_INVALID_RECIPIENT_FIELD = String.valueOf(9502);
	public static final String SMTP_INVALID_TO_FIELD = String.valueOf(9503);
	public static final String SMTP_INVALID_CC_FIELD = String.valueOf(9504);
	public static final String SMTP_INVALID_BCC_FIELD = String.valueOf(9505);
	public static final String SMTP_INVALID_CHARSET = String.valueOf(9506);
	public static final String SMTP_NO_FILE_CONTENT = String.valueOf(9507);

	public int getFacility() {
		return 64;
	}

	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * Six of the patterns have one {0} placeholder that expects a single substitution value.
	 * SMTP_NO_FILE_CONTENT has no placeholder, so its message is fixed.
	 */
	static final Object[][] contents = {
		{SMTP_INVALID_HEADER,          "Invalid header: {0}"},
		{SMTP_INVALID_RECIPIENT_FIELD, "Invalid recipient: {0}"},
		{SMTP_INVALID_TO_FIELD,        "Invalid To field: {0}"},
		{SMTP_INVALID_CC_FIELD,        "Invalid Cc field: {0}"},
		{SMTP_INVALID_BCC_FIELD,       "Invalid Bcc field: {0}"},
		{SMTP_INVALID_CHARSET,         "Invalid charset: {0}"},
		{SMTP_NO_FILE_CONTENT,         "No file name or content given for the body part"},
	};
}
