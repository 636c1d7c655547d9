package com.wm.security;

/**
 * Makes the trust deciders of TLS client sockets and holds the client key and certificate chain
 * they offer.
 */
public interface TrustDeciderManager {

	/**
	 * Returns Object, so callers cast it to the TLS library's decider type.
	 */
	public Object createTrustDecider();

	public void setKeyAndCert(Object kac);

	public Object getKeyAndCert();
}
