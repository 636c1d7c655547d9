package com.wm.cacheddom;

/**
 * The Class UnexpectedCachingError.
 */
public class UnexpectedCachingError extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Instantiates a new unexpected caching error.
	 *
	 * @param message the message
	 */
	public UnexpectedCachingError(String message) {
		 // The message names the failed internal condition, such as pool exhaustion or a failed
		 // lookup.
		 super(message);
	 }

}
