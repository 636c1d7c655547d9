package com.wm.security.keystore;

import com.wm.util.ServerException;

/**
 * Told when a truststore it registered for with ISKeyStoreManager has been reloaded.
 */
public interface ISTruststoreListenerIf {

	/**
	 * Implementations report failure by throwing ServerException.
	 */
	public void trustStoreRefreshed(String trustStoreAlias) throws ServerException;
}
