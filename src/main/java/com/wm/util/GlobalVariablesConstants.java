/*
 * Defines shared string constants for the global variable store: field names, the config file
 * location, status labels, and HANDLE_PREFIX, which GlobalVariables puts before a key to name its
 * secure value in the password store, so key "db" becomes handle "gvhandle.db".
 */
package com.wm.util;

/**
 * @see <code>com.wm.util.GlobalVariables</code>
 */
public class GlobalVariablesConstants {

	// Global Variable Field Names
	public static final String KEY = "key";
	public static final String VALUE = "value";
	/**
	 * Names the flag that tells whether a value lives in the password store.
	 */
	public static final String IS_SECURE = "isSecure";
	public static final String CONFIG_DIR = "config";
	public static final String CONFIG_FILENAME = "globalVariables.cnf";

	// Global Variable Names
	public static final String GLOBAL_VARIABLES = "globalVariables";

	// Password Handle Prefix
	public static final String HANDLE_PREFIX = "gvhandle.";

	// Status
	public static final String MESSAGE = "message";
	public static final String STATUS = "status";
	public static final String ERROR = "Error";
	public static final String SUCCESS = "Success";

	// Special Character List
	public static final String SPECIAL_CHAR_LIST = "? ~ ` ! @ # $ % ^ & * ( ) - + = { } | [ ] \\ : \" ; ' < > , /";
}
