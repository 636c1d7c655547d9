/*
 * Decides, on the client side of an IAIK SSL connection, whether the server's certificate chain is
 * trusted and which client certificate to present. init() uses the shared default wmChainVerifier
 * and, unless credentials were already set, loads the client key and chain from the keystore and
 * key alias in Config. init(String, String) instead builds a private verifier from the named
 * truststore. One of the init methods must run before isTrustedPeer, which otherwise finds no
 * verifier and answers false.
 */
package com.wm.security;

import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;

import iaik.security.ssl.ClientTrustDecider;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLCertificate;

import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

public class wmTrustDecider implements ClientTrustDecider {
    
	static final int SETUP_ERROR = 0x00000004;
    
    public static final String IGNORE_EMPTY_AUTH_LIST_PROP = "watt.security.ssl.client.ignoreEmptyAuthoritiesList";
    
    protected wmChainVerifier _verifier;
    protected KeyAndCert      _credentials;
    protected SSLCertificate  _certChain;
    protected boolean         ignoreEmptyAuthList;
    
    public void init()
    {
        _verifier = wmChainVerifier.getDefault();
        
        // Credentials set earlier through setKeyAndCert are kept, and only when none exist are
        // they read from configuration. _certChain is built only here, and getCertificate returns
        // it.
        if (_credentials == null)
            getKeyAndChain();
        
        if (_credentials != null && _credentials.getCertificateChain() != null)
            _certChain = new SSLCertificate(_credentials.getCertificateChain());
        
        // Boolean.getBoolean reads a JVM system property and is true only for "true" in any case.
        ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);   
    }

	/**
	 * Loads certificates from ISKeyStore and creates wmChainVerifier.
	 * 
	 * @param trustStoreAlias
	 * @param keystoreAlias
	 */
    public void init(String trustStoreAlias, String keystoreAlias) {
        _verifier = new wmChainVerifier();
        Certificate[] authorities = null;
		try {
			// If reading or converting the truststore fails, the error is logged and the new
			// verifier has no authorities, so isTrustedChain falls back to its trust-by-default
			// flag.
			authorities = _verifier.preProcessChain(ISKeyStoreAccessorUtil.getTrustedCertifcates(trustStoreAlias));
	        if (authorities != null) {
	            for (Certificate authorityCert : authorities) {
	                _verifier.addTrustedCertificate((X509Certificate) authorityCert);
	            }
	        }
		} catch (ServerException se) {
			JournalLogger.logCritical(SETUP_ERROR, JournalLogger.FAC_SSL, se);
		}
        ignoreEmptyAuthList = Boolean.getBoolean(IGNORE_EMPTY_AUTH_LIST_PROP);   
	};
	
	/*
	 * Retrieve key/cert pair from keystore.
	 */
    protected void getKeyAndChain() {
		_credentials = null;
		String keystore = com.wm.util.Config.getProperty("watt.security.ssl.keyStoreAlias");
		String alias = com.wm.util.Config.getProperty("watt.security.ssl.keyAlias");
		keystore = keystore == null ? "" : keystore.trim();
		alias = alias == null ? "" : alias.trim();

		// Both the keystore alias and the key alias must be non-blank after trimming; otherwise
		// _credentials stays null and no client certificate is offered.
		if (keystore.length() != 0 && alias.length() != 0) {
			try {
				KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);
				_credentials = new KeyAndCert(
						ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()),
						keyEntry.getPrivateKey());
			} catch (Exception e) {
					JournalLogger.logCritical(SETUP_ERROR, JournalLogger.FAC_SSL, e);
			} catch (Throwable t) {
				JournalLogger.logDebug(SETUP_ERROR, JournalLogger.FAC_SSL, t.getMessage());
			}

		}
	}
    
    public boolean isTrustedPeer(SSLCertificate peer)
    {
        if (peer == null)
            return false;
        java.security.cert.X509Certificate [] peerChain = null;
        try {
            peerChain = iaik.utils.Util.convertCertificateChain(peer.getCertificateChain());
            // verifyChain throws on a broken, badly signed or (unless allowed) expired chain, so
            // trust is asked only for chains that pass. An expired chain yields false without
            // logging; any other failure is printed and logged and also yields false.
            _verifier.verifyChain(peerChain);
            return _verifier.isTrustedChain(peerChain);
        } catch (CertificateExpiredException cee) {
        } catch (Throwable e) {
          e.printStackTrace();
          JournalLogger.logDebugPlus(1, 4, JournalLogger.FAC_SSL, e.getMessage());
        }
        return false;
    }

    public PrivateKey getPrivateKey()
    {
        if (_credentials != null)
            return _credentials.getPrivateKey();
        else
            return null;
    }
    
    public SSLCertificate getCertificate(byte [] certificateTypes, Principal[] CAs,
                                String keyExchangeAlg)
    {
    	if (_credentials == null || _credentials.getCertificateChain() == null)
            return null;
        
        // With the flag on, a missing or empty CA list from the server means our chain is offered
        // anyway; with it off, the loop below finds no match and null is returned.
        if (ignoreEmptyAuthList && (CAs == null || CAs.length == 0))
            return _certChain;
        
        X509Certificate [] ourChain = _credentials.getCertificateChain();
        // Our chain is offered when any of its certificates was issued by one of the requested
        // CAs, compared by issuer DN.
        for (int i = 0; CAs != null && i < CAs.length; i++)
        {
            for (int j = 0; j < ourChain.length; j++)
            {
                if (ourChain[j].getIssuerDN().equals(CAs[i]))
                    return _certChain;
            }
        }
        return null;
    }

	/**
	 * Replaces ISKeyStore certificates with the IAIK certificates from kac parameter.
	 * If unsuccessful keeps original kac intact.
	 *  
	 * @param kac KeyAndCert
	 */
	public void setKeyAndCert(KeyAndCert kac) {

		try {
			// A null argument leaves the current credentials unchanged.
			if (kac != null) {
				_credentials = new KeyAndCert(
						ISKeyStoreAccessorUtil.getIaikCertificates(kac.getCertificateChain()),
						kac.getPrivateKey());
			}
		} catch (Exception e) {
			JournalLogger.logCritical(SETUP_ERROR, JournalLogger.FAC_SSL, e);
		}

	}
}
