package com.wm.util.coder;

/**
 * An object that is not sent over the wire: the coders send the key returned by
 * getValue, register the object with their ReferenceManager under that key, and
 * the receiving side gets what its ReferenceManager holds for the key.
 */
public interface RemoteReferenceCodable
{
	/**
	 * The receiving side gets only what its ReferenceManager holds under this key, never the
	 * object itself.
	 */
	public String getValue();
}
