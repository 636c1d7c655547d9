/*
 * Holds the namespace error table for B2BListResourceBundle: each key is a code from 9001 to 9011
 * turned into its decimal string, and each value an English text, several of them with a {0} slot
 * for one substitution value.
 */
package com.wm.lang.ns.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of the namespace classes (facility 81, "Namespace").
 */
public class NSExceptionBundle extends B2BListResourceBundle {

	/**
	 * A new constant gets a message only once contents has a row with the same key.
	 */
	public static final String MSG_NAME_COLLISION = String.valueOf(9001);
	public static final String UID_ALREADY_REGISTERED = String.valueOf(9002);
	public static final String UNKNOWN_SIGNATURE = String.valueOf(9003);
	public static final String UNKNOWN_CONTENT_TYPE = String.valueOf(9004);
	public static final String UNKNOWN_CONTENT_CLASS = String.valueOf(9005);
	public static final String UNKNOWN_FIELD_TYPE = String.valueOf(9006);
	public static final String NOT_SUPPORTED_YET = String.valueOf(9007);
	public static final String ILLEGAL_PATH_NULL = String.valueOf(9008);
	public static final String ILLEGAL_ARGUMENT_PATH = String.valueOf(9009);
	public static final String VERSION_TAG_MISMATCH = String.valueOf(9010);
	public static final String NOT_A_SIGNATURE = String.valueOf(9011);

	/**
	 * The texts with {0} are the name collision, unique id, content type, content class and
	 * invalid path messages, so each expects exactly one substitution value.
	 */
	static final Object[][] contents = {
		{ MSG_NAME_COLLISION, "The name {0} is already defined in the target namespace" },
		{ UID_ALREADY_REGISTERED, "The unique id {0} is already registered" },
		{ UNKNOWN_SIGNATURE, "The signature is neither a document nor a record" },
		{ UNKNOWN_CONTENT_TYPE, "Unknown content type {0}" },
		{ UNKNOWN_CONTENT_CLASS, "Unknown content type class {0}" },
		{ UNKNOWN_FIELD_TYPE, "Unknown type of the field list of the record" },
		{ NOT_SUPPORTED_YET, "This kind of path item is not supported yet" },
		{ ILLEGAL_PATH_NULL, "The path is null or empty" },
		{ ILLEGAL_ARGUMENT_PATH, "Invalid path {0}" },
		{ VERSION_TAG_MISMATCH, "The version tag of the path does not match" },
		{ NOT_A_SIGNATURE, "The path item does not name a signature" },
	};

	public int getFacility() {
		return 81;
	}

	public Object[][] getContents() {
		return contents;
	}
}
