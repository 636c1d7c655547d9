package com.wm.util;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 * Translates character encoding names between the names Java's I/O classes use ("UTF8",
 * "ISO8859_1") and the IANA names used in MIME and XML ("UTF-8", "ISO-8859-1"). Either form,
 * or any alias the Java runtime knows, is accepted; a name the runtime does not support is
 * returned as it is.
 */
public class EncodingNames {

	/**
	 * Returns the Java (historical) name of an encoding.
	 * @return null when name is null
	 */
	public static String getJavaName(String name) {
		Charset cs = lookup(name);
		if (cs == null)
			return name;
		// getEncoding gives the historical name: "UTF-8" becomes "UTF8".
		return new InputStreamReader(new ByteArrayInputStream(new byte[0]), cs).getEncoding();
	}

	/**
	 * Returns the IANA name of an encoding.
	 * @return null when name is null
	 */
	public static String getIANAName(String name) {
		Charset cs = lookup(name);
		// This is the canonical name: "ISO8859_1" becomes "ISO-8859-1".
		return cs == null ? name : cs.name();
	}

	private static Charset lookup(String name) {
		if (name == null)
			return null;
		try {
			// Illegal, unsupported and empty names throw runtime exceptions, so they give null
			// here. The caller then returns the name untrimmed.
			return Charset.forName(name.trim());
		} catch (RuntimeException e) {
			return null;
		}
	}
}
