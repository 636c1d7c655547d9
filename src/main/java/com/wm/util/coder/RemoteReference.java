package com.wm.util.coder;

/**
 * Stands on the receiving side for an object that was sent as a remote
 * reference and that the ReferenceManager has no object for: it holds the key.
 */
public class RemoteReference implements RemoteReferenceCodable
{
	String key;

	public RemoteReference(String key)
	{
		this.key = key;
	}

	/**
	 * As a RemoteReferenceCodable it is sent on again under this same key.
	 */
	public String getValue()
	{
		return key;
	}

	public String toString()
	{
		return key;
	}
}
