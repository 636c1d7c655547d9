package com.wm.security;

import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;

import javax.net.ssl.SSLContext;

/**
 * Security set-up shared by the coders and the client: makes sure the cryptographic providers
 * are in place before the first key, digest or TLS connection is made, and tells whether TLS
 * can be used. The providers are the Java runtime's own, which include TLS (JSSE).
 */
public class Config {

	/**
	 * Only read and written inside the synchronized setupProviders.
	 */
	private static boolean providersReady = false;

	/**
	 * Checks once that the providers are registered; later calls return at once.
	 */
	public static synchronized void setupProviders() {
		if (providersReady)
			return;
		Provider[] providers = Security.getProviders();
		// Stays false when no provider is registered, so the next call checks again.
		providersReady = providers != null && providers.length > 0;
	}

	/**
	 * Tells whether a TLS implementation is available.
	 */
	public static boolean isSSLPresent() {
		setupProviders();
		try {
			// The context is only looked up, never initialized; a missing TLS algorithm means no
			// TLS.
			SSLContext.getInstance("TLS");
			return true;
		} catch (NoSuchAlgorithmException e) {
			return false;
		}
	}
}
