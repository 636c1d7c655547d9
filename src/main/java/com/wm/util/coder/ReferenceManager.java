package com.wm.util.coder;

import java.io.IOException;

/**
 * Keeps the objects sent as remote references by key (see RemoteReferenceCodable).
 */
public interface ReferenceManager
{
	public void put(String key, Object val) throws IOException;

	/**
	 * May hold nothing for the key; the receiving side then gets a RemoteReference carrying the
	 * key.
	 */
	public Object get(String key) throws IOException;
}
