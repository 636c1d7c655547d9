package com.wm.cacheddom;

/**
 * Thrown when a single item is larger than a whole partition.
 */
public class PartitionSizeCachingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * This is unchecked, so callers are not forced to catch it.
	 */
	public PartitionSizeCachingException(String message) {
		super(message);
	}
}
