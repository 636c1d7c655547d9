/*
 * Keeps one list of listeners per truststore alias, in a map guarded by the singleton's lock.
 * Registering adds a listener once for an alias; unregistering removes it.
 */
package com.wm.security.keystore;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps, per truststore alias, the listeners to tell when that truststore is reloaded.
 */
public final class ISKeyStoreManager {

	private static final ISKeyStoreManager instance = new ISKeyStoreManager();

	private final Map<String, List<ISTruststoreListenerIf>> listeners = new HashMap<String, List<ISTruststoreListenerIf>>();

	private ISKeyStoreManager() {
	}

	public static ISKeyStoreManager getInstance() {
		return instance;
	}

	/**
	 * A null listener or alias is ignored. An equal listener is not added twice, and aliases match
	 * exactly, case included.
	 */
	public synchronized void registerTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		if (listener == null || trustStoreAlias == null)
			return;
		List<ISTruststoreListenerIf> l = listeners.get(trustStoreAlias);
		if (l == null)
			listeners.put(trustStoreAlias, l = new ArrayList<ISTruststoreListenerIf>());
		if (!l.contains(listener))
			l.add(listener);
	}

	/**
	 * An unknown alias is a no-op, and a list that becomes empty stays in the map.
	 */
	public synchronized void unregisterTruststoreListener(ISTruststoreListenerIf listener, String trustStoreAlias) {
		List<ISTruststoreListenerIf> l = trustStoreAlias == null ? null : listeners.get(trustStoreAlias);
		if (l != null)
			l.remove(listener);
	}
}
