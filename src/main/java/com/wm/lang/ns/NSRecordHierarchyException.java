package com.wm.lang.ns;

/**
 * Thrown when a record hierarchy is not valid.
 */

public class NSRecordHierarchyException extends RuntimeException {

	/**
	 * Message key used when a record has an invalid parent.
	 */
	public static final String IMPROPER_PARENT = "improperParent";

	/**
	 * Create the exception with the given message.
	 */
	public NSRecordHierarchyException( String message ) {
		super( message );
	}

	public NSRecordHierarchyException() {
	}
}

/* end of file */
