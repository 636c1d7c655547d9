package com.wm.util;

import javax.mail.internet.MimeUtility;

/**
 * Translates character encoding names between the names Java's I/O classes use ("UTF8",
 * "ISO8859_1") and the IANA names used in MIME and XML ("UTF-8", "ISO-8859-1").
 */
public class EncodingNames {

	/**
	 * Returns the Java name of an encoding given by its IANA name; names it does not know are
	 * returned as they are.
	 * @return null when name is null
	 */
	public static String getJavaName(String name) {
		if (name == null)
			return null;
		return MimeUtility.javaCharset(name.trim());
	}

	/**
	 * Returns the IANA name of an encoding given by its Java name; names it does not know are
	 * returned as they are.
	 * @return null when name is null
	 */
	public static String getIANAName(String name) {
		if (name == null)
			return null;
		return MimeUtility.mimeCharset(name.trim());
	}
}
