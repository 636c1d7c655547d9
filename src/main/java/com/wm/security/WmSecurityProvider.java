package com.wm.security;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps which JCA provider serves the keys of a class, so that keys held in a hardware security
 * module are used through that module's provider.
 */
public class WmSecurityProvider {

	/**
	 * Maps a key class name to a provider name. It is written only under the class lock in
	 * registerProviderForKey.
	 */
	private static final Map<String, String> providerForKey = new HashMap<String, String>();
	private static boolean debug;

	/** The installed provider of the name; an IllegalArgumentException when there is none. */
	public static Provider getInstance(String providerName) {
		Provider p = Security.getProvider(providerName);
		if (p == null)
			throw new IllegalArgumentException("Security provider not installed: " + providerName);
		return p;
	}

	public static void setDebug(boolean on) {
		debug = on;
	}

	/**
	 * A later registration for the same key class replaces the earlier provider.
	 */
	public static synchronized void registerProviderForKey(String keyClassName, String providerName) {
		providerForKey.put(keyClassName, providerName);
		if (debug)
			System.err.println("WmSecurityProvider: keys of " + keyClassName + " use " + providerName);
	}
}
