/*
 * Maps string keys to message patterns under facility 76. Each constant is the first column of one
 * row of contents, and {0} and {1} are filled from the substitutions an exception carries.
 */
package com.wm.broker.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of BrokerCoderException.
 */
public class BrokerCoderExceptionBundle extends B2BListResourceBundle {
	/**
	 * The keys are built with String.valueOf, so each constant equals the text key of its row.
	 * Renumbering a constant needs the same change in contents, or the lookup finds no row.
	 */
	public static final String UNSUPPORTED_VERSION = String.valueOf(7641);
	public static final String DUPLICATE_JAVA_TYPE_CODER = String.valueOf(7642);
	public static final String DUPLICATE_SCHEMA_TYPE_CODER = String.valueOf(7643);
	public static final String NON_EXISTENT_JAVA_TYPE_CODER = String.valueOf(7644);
	public static final String NON_EXISTENT_SCHEMA_TYPE_CODER = String.valueOf(7645);

	public int getFacility() {
		return 76;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{ "7641", "Wire format version {0} is not supported; the latest supported version is {1}" },
			{ "7642", "A broker type coder is already registered for Java type {0}" },
			{ "7643", "A broker type coder is already registered for schema type {0}" },
			{ "7644", "No broker type coder is registered for Java type {0}" },
			{ "7645", "No broker type coder is registered for schema type {0}" } };
}
