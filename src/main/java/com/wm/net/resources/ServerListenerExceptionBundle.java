/*
 * Gives the message patterns for TLS listener set-up and peer certificate checks. Each key
 * constant is the decimal string of its number, getContents pairs every key with an English
 * pattern, and getFacility returns 64 for all of them.
 */
package com.wm.net.resources;

import com.wm.util.B2BListResourceBundle;

/**
 * Messages of TLS listeners and of checking the peer's certificate, facility 64, keys 9350 to 9357.
 */
public class ServerListenerExceptionBundle extends B2BListResourceBundle {

	/**
	 * The first four keys concern the listener's own keystore and key, and the last four the
	 * certificate chain that the peer presents.
	 */
	public static final String KEY_STORE_EMPTY = String.valueOf(9350);
	public static final String KEY_ALIAS_EMPTY = String.valueOf(9351);
	public static final String INVALID_KEYPAIR = String.valueOf(9352);
	public static final String INVALID_KEY_TYPE = String.valueOf(9353);
	public static final String NO_PEER_CERT_CHAIN = String.valueOf(9354);
	public static final String PEER_CERT_CHAIN_NOT_TRUSTED = String.valueOf(9355);
	public static final String HOSTNAME_VERIFICATION_FAILED = String.valueOf(9356);
	public static final String PURPOSE_VERIFICATION_FAILED = String.valueOf(9357);

	public int getFacility() {
		return 64;
	}

	protected Object[][] getContents() {
		return contents;
	}

	/**
	 * HOSTNAME_VERIFICATION_FAILED takes two values in order: {0} is the name in the certificate
	 * and {1} is the host. INVALID_KEY_TYPE takes one value. The remaining six patterns have no
	 * placeholders.
	 */
	static final Object[][] contents = {
		{KEY_STORE_EMPTY,              "No keystore alias is set for the listener"},
		{KEY_ALIAS_EMPTY,              "No key alias is set for the listener"},
		{INVALID_KEYPAIR,              "The private key does not belong to the certificate"},
		{INVALID_KEY_TYPE,             "Unsupported private key type: {0}"},
		{NO_PEER_CERT_CHAIN,           "The peer sent no certificate chain"},
		{PEER_CERT_CHAIN_NOT_TRUSTED,  "The peer's certificate chain is not trusted"},
		{HOSTNAME_VERIFICATION_FAILED, "Hostname verification failed: the certificate is for {0}, the host is {1}"},
		{PURPOSE_VERIFICATION_FAILED,  "Key purpose verification failed: the certificate is not for server authentication"},
	};
}
