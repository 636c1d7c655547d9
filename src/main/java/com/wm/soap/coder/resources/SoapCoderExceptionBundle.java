/*
 * Message texts for SoapCoderException, keyed by the numbers 7601 to 7605 of facility 76; each
 * text fills {0} with the one substitution the exception carries.
 */
package com.wm.soap.coder.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Message texts of SoapCoderException.
 */
public class SoapCoderExceptionBundle extends B2BListResourceBundle {
	/**
	 * String.valueOf turns each number into the exact key string used in contents, so renumbering
	 * one side without the other leaves a key with no text.
	 */
	public static final String DUPLICATE_ENTRY = String.valueOf(7601);
	public static final String DUPLICATE_JAVATYPE_CODER = String.valueOf(7602);
	public static final String DIFFERENT_SCHEMATYPE_CODER = String.valueOf(7603);
	public static final String UNREGISTERED_JAVA_TYPE = String.valueOf(7604);
	public static final String UNREGISTERED_SCHEMA_TYPE = String.valueOf(7605);

	public int getFacility() {
		return 76;
	}

	public Object[][] getContents() {
		return contents;
	}

	static final Object[][] contents = {
			{ "7601", "An encoding registry is already registered for encoding style {0}" },
			{ "7602", "A type coder is already registered for Java type {0}" },
			{ "7603", "A different type coder is already registered for schema type {0}" },
			{ "7604", "No type coder is registered for Java type {0}" },
			{ "7605", "No type coder is registered for schema type {0}" } };
}
