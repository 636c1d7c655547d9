/*
 * Verifies X.509 certificate chains on top of the IAIK SimpleChainVerifier and decides whether a
 * chain is trusted. verifyChain walks the chain from the leaf, checking DN linkage, signatures,
 * extensions and validity, and reorders a misordered chain once before failing. isTrustedChain
 * then accepts a chain if any member is a registered authority or if a registered authority signed
 * its last certificate. Authorities are kept twice: in the inherited signers table and in
 * _trustedDNs, indexed by subject DN. A shared default instance loads its authorities from a
 * configured truststore and reloads them when that truststore is refreshed or replaced.
 */
package com.wm.security.cert;

import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.LocalizedCertificateExpiredException;
import com.wm.util.ServerException;

import iaik.x509.SimpleChainVerifier;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An implementation of the iaik.x509.ChainVerifier interface that verifies
 * and certificate chain byt not only checking that each certificate is trusted
 * or is signed by the subsequent certificate in the chain but that the issuer
 * of each certificeate is the subject of its subsequent certificate in the chain.
 */
public class wmChainVerifier extends SimpleChainVerifier implements Cloneable {
	//----------------------------------------------------------------------
	// package protected data
	//----------------------------------------------------------------------
    static final String ALLOW_EXPIRED_CHAINS_PROP         = "watt.security.ssl.ignoreExpiredChains";
    /**
     * The older property name is read first; the newer one is consulted only when the older one
     * leaves extension enforcement off.
     */
    static final String ENFORCE_EXTENSIONS_CHECKS_PROP_OLD= "wm.security.cert.wmChainVerifier.enforExtensionsChecks";
    static final String ENFORCE_EXTENSIONS_CHECKS_PROP    = "watt.security.cert.wmChainVerifier.enforceExtensionsChecks";
    static final String TRUST_BY_DEFAULT_PROP             = "watt.security.cert.wmChainVerifier.trustByDefault";
    static final boolean ALLOW_EXPIRED_CHAINS_DEFAULT     = false;
    static final boolean ENFORCE_EXTENSION_CHECKS_DEFAULT = false;
    static final boolean CHECK_ENTIRE_CHAIN_DEFAULT       = false;
    static final boolean TRUST_BY_DEFAULT_DEFAULT         = false;

    /**
     * Created during class initialization, and its constructor loads the configured truststore, so
     * getDefault and outboundTruststoreChanged both act on this one shared instance.
     */
    static DefaultWmChainVerifier Default = new DefaultWmChainVerifier();

	//----------------------------------------------------------------------
	// protected data
	//----------------------------------------------------------------------
    /**
     * Hashtable of trusted DNs to certificates
     */
    protected Hashtable _trustedDNs;
    
    /**
     *  flag to determine whether expired chains are allowed
     */
    protected boolean _allowExpiredChains;

    /**
     * flag to determine whether extensions should be checked
     */
    protected boolean _enforceExtensionChecks;
    
    /**
     * flag to determine whether chains should be trusted by default
     */
    protected boolean _trustByDefault;

    public static wmChainVerifier getDefault()
    {
        return Default;
    }

	public static void outboundTruststoreChanged(String trustStoreAlias)
			throws ServerException {
		// Reloads only when the alias is non-null and differs from the current one; refreshes of
		// the same store arrive through trustStoreRefreshed instead.
		Default.reloadDefaultAuthorities(trustStoreAlias);
	}

    /**
     * Flags are read before _trustedDNs is created, so a subclass that loads authorities in its
     * own constructor finds both ready once this returns.
     */
    public wmChainVerifier()
    {
        // update certain defaults if specified as config parameters          
        updateFromProperties();
        
        _trustedDNs = new Hashtable();
    }

    public void updateFromProperties()
    {
        // Each flag takes its default when the property is absent from Config; when present, the
        // value comes from Boolean.getBoolean, which reads the JVM system property of that name
        // and is true only for the text "true" in any case.
        _allowExpiredChains = 
            Config.getProperty(ALLOW_EXPIRED_CHAINS_PROP) == null ? 
            ALLOW_EXPIRED_CHAINS_DEFAULT : Boolean.getBoolean(ALLOW_EXPIRED_CHAINS_PROP);
        _enforceExtensionChecks = 
            Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD) == null ? 
            ENFORCE_EXTENSION_CHECKS_DEFAULT : Boolean.getBoolean(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD);
        if (!_enforceExtensionChecks)
            _enforceExtensionChecks = 
                Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP) == null ? 
                ENFORCE_EXTENSION_CHECKS_DEFAULT : Boolean.getBoolean(ENFORCE_EXTENSIONS_CHECKS_PROP);
        _trustByDefault = 
                Config.getProperty(TRUST_BY_DEFAULT_PROP) == null ? 
                TRUST_BY_DEFAULT_DEFAULT : Boolean.getBoolean(TRUST_BY_DEFAULT_PROP);
    }
    
    public boolean ignoreExpiredChains()
    {
        return _allowExpiredChains;
    }
    
    public boolean enforceExtensionChecking()
    {
        return _enforceExtensionChecks;
    }
    
    public boolean trustByDefault()
    {
        return _trustByDefault;
    }
    
    public void allowExpiredChains(boolean allow)
    {
        _allowExpiredChains = allow;
    }

    public void setExtensionChecking(boolean enforce)
    {
        _enforceExtensionChecks = enforce;
    }

    public void setTrustByDefault(boolean trust)
    {
        _trustByDefault = trust;
    }

    /*
     * Same as the super class's method, but errors are only logged and
     * rethrown when extension checks are enforced.
     * @param chain X509Certificate[]
     * @param index int
     * @throws CertificateException
     */
    protected void checkExtensions(X509Certificate[] chain, int index)
      throws CertificateException {
        try {
          super.checkExtensions(chain, index);
        } catch (CertificateException ce) {
          // Without enforcement the failure is swallowed, and verification goes on as if the
          // extensions were acceptable.
          if (_enforceExtensionChecks) {
            JournalLogger.logDebugPlus(2, 7, JournalLogger.FAC_CERTIFICATE,
                chain[index].getSubjectDN().toString());
            throw ce;
          }
        }
   }

    /**
     * Returns true or throws; it never returns false. After any reversal, index 0 must be the
     * end-entity certificate and each later entry its issuer.
     */
    public boolean verifyChain(X509Certificate[] chain, boolean reversed)
    throws CertificateException
    {
    	X509Certificate[] processedChain = null;
    	
    	// Conversion to IAIK certificate objects is all-or-nothing: if any element fails, the
    	// whole original array is used.
    	try {
    		processedChain = preProcessChain(chain);
    		chain = processedChain;
    	} catch (ServerException se) {
    		// Continue with the original certificates.
    	}
    	
        int len = chain.length;
        // Reversal writes into a new array, so the caller's array is not reordered.
        if (reversed) {
            X509Certificate[] tempChain = new X509Certificate[len];
            for (int i = 0; i < len; i++) {
              tempChain[i] = chain[len - i - 1];
            }
            chain = tempChain;
        }
        X509Certificate[] tempChain = chain;
        boolean retriedOnce = false;

        try {
            for (int i = 0; i < len; i++)
            {
                if (i > 0)
                {
                    // check that each certificate's subjectDN is the same as the issuerDN of the
                    // preceding certificate
                    if (!tempChain[i].getSubjectDN().equals(tempChain[i-1].getIssuerDN())) {
						// One repair is attempted: the chain is rebuilt from the leaf by issuer
						// lookups and the loop restarts at index 0 (i = -1 plus the loop
						// increment). len is updated because the rebuilt chain may be shorter. A
						// second mismatch throws CERT_CHAIN_BROKEN.
						if (!retriedOnce) {
							tempChain = buildProperChain(tempChain);
							len = tempChain.length;
							retriedOnce = true;
							i = -1;
							continue;
						} else {
							throw new LocalizedCertificateException(CertificateExceptionBundle.class,
									CertificateExceptionBundle.CERT_CHAIN_BROKEN, "");
						}
					}
                    // check the signature of each certificate
                    tempChain[i - 1].verify(tempChain[i].getPublicKey());
                }
                // A certificate whose subject equals its issuer must verify against its own key;
                // this is the only signature check the last certificate in the chain receives.
                if (tempChain[i].getSubjectDN().equals(tempChain[i].getIssuerDN())) {
						// Self-signed
						tempChain[i].verify(tempChain[i].getPublicKey());
					}
                checkExtensions(tempChain, i);
                try {
                    tempChain[i].checkValidity();
                } catch (CertificateExpiredException ce) {
                    // With expired chains allowed, an expired certificate is passed over silently;
                    // a not-yet-valid one still throws, since only CertificateExpiredException is
                    // caught here.
                    if (!_allowExpiredChains)
                    {
                        JournalLogger.logDebugPlus(2, 8, JournalLogger.FAC_CERTIFICATE,
                            chain[i].getSubjectDN().toString());
                        // use a localized exception if no message set
                        if (ce.getMessage() == null)
                            throw new LocalizedCertificateExpiredException(
                                CertificateExceptionBundle.class,
                                CertificateExceptionBundle.CERT_EXPIRED, "",
                                chain[i].getSubjectDN().toString());
                        else
                            throw ce;
                    }
                }
            }
        } catch (CertificateException ce) {
            throw ce;
        } catch (Exception e) {
			e.printStackTrace();
		throw new LocalizedCertificateException(
			CertificateExceptionBundle.class,
				CertificateExceptionBundle.CERT_ERROR_IN_CHAIN, "");
        }
		chain = tempChain;
        return true;
    }

	/**
	 * Follows issuer links from tempChain[0]. Each step picks the first unused later entry whose
	 * subject is the current issuer, and the walk stops at a self-signed certificate or when no
	 * issuer is found; entries never reached are dropped. Example: [leaf(issuer CA1),
	 * root(self-signed), CA1(issuer root)] yields [leaf, CA1, root]. If nothing follows the leaf,
	 * the input array itself is returned, so the retry in verifyChain fails again.
	 */
	private X509Certificate[] buildProperChain(X509Certificate[] tempChain) {
		Vector certs = new Vector();
		X509Certificate cert = tempChain[0];
		certs.add(cert);
		boolean found = true;
		while (found && !cert.getSubjectDN().equals(cert.getIssuerDN())) {
			found = false;
			for (int j=0; j < tempChain.length; j++) {
				if (j > 0 && !certs.contains(tempChain[j])) {
					if (tempChain[j].getSubjectDN().equals(cert.getIssuerDN())) {
						cert = tempChain[j];
						certs.add(cert);
						found = true;
						break;
					}
				}
			}
		}
		if (certs.size() == 1)
			return tempChain;
		X509Certificate [] chain = new X509Certificate[certs.size()];
		return (X509Certificate[])certs.toArray(chain);
	}

    /**
     * If conversion to an IAIK certificate fails, the error is logged and the original object is
     * registered instead. The certificate goes into both the inherited signers and the DN index,
     * and one equal to an entry already listed under its subject DN is not added twice.
     */
    public void addTrustedCertificate(X509Certificate certificate)
    {
    	try {
    		certificate = ISKeyStoreAccessorUtil.getIaikCertificate(certificate);
    	} catch (ServerException se) {
			JournalLogger.logCritical(17, JournalLogger.FAC_SSL, se);
    	}
        super.addTrustedCertificate(certificate);
        Vector v = (Vector) _trustedDNs.get(certificate.getSubjectDN());
        if (v == null) {
            v = new Vector();
            _trustedDNs.put(certificate.getSubjectDN(), v);
        }
        if (!v.contains(certificate))
            v.addElement(certificate);
    }
    
    public boolean isTrustedChain(X509Certificate[] chain)
    throws CertificateException
    {
        return isTrustedChain(chain, false);
    }
    
    public boolean isTrustedChain(X509Certificate[] chain, boolean reversed)
    throws CertificateException
    {
    	X509Certificate[] processedChain = null;
    	
    	try {
    		processedChain = preProcessChain(chain);
    		chain = processedChain;
    	} catch (ServerException se) {
    		// Continue with the original certificates.
    	}
    	
        // With no authorities loaded, the answer comes from the trust-by-default flag without
        // examining the chain.
        if (this.signers == null || this.signers.size() == 0)
            return trustByDefault();
        int len = chain.length;
        if (reversed)
        {
            X509Certificate[] tempChain = new X509Certificate[len];
            for (int i = 0; i < len; i++)
              tempChain[i] = chain[len - i - 1];
            chain = tempChain;
        }
        int i;
        // Any registered authority anywhere in the chain makes it trusted; otherwise the last
        // certificate, the top of the chain, must be signed by a registered authority.
        for (i = 0; i < len; i++)
        {
            if (isTrustedCertificate(chain[i]))
                return true;
        }
        return isSignerTrusted(chain[i-1]);
    }    

    /**
     * Looks up candidate authorities by the certificate's issuer DN and returns true as soon as
     * one's public key verifies its signature; each verification failure is ignored and the next
     * candidate is tried.
     */
    public boolean isSignerTrusted(X509Certificate certificate)
    {
    	if (certificate == null) {
    		return false;	
    	}
    	
    	X509Certificate processedCertificate = null;
    	
    	try {
    		processedCertificate = preProcessCertificate(certificate);
    		certificate = processedCertificate;
    	} catch (ServerException se) {
    		// Continue with the original certificate.
    	}

        Vector v = (Vector) _trustedDNs.get(certificate.getIssuerDN());
        if (v == null || v.isEmpty())
            return false;
        int len = v.size();
        for (int i = 0; i < len; i++)
        {
            try {
                X509Certificate authority = (X509Certificate) v.elementAt(i);
                certificate.verify(authority.getPublicKey());
                return true;
            } catch (CertificateException ce) {
            } catch (SignatureException se) { 
            } catch (NoSuchProviderException nspe) {
            } catch (InvalidKeyException ike) {
            } catch (NoSuchAlgorithmException nsae) {
            }
        }
        return false;
    }
    
	/**
	 * Creates a shallow copy of the current object.
	 *
	 * @return a shallow copy of the current object
	 */
	public Object clone() {
        // The constructor rereads the properties, and the flags are then overwritten with this
        // object's values. Hashtable.clone copies only the tables, so the per-DN Vectors in
        // _trustedDNs are shared: adding a certificate whose DN is already present on either
        // object shows on both.
        wmChainVerifier newObj = new wmChainVerifier();
        newObj.signers = (Hashtable) this.signers.clone();
        newObj._trustedDNs = (Hashtable) this._trustedDNs.clone();
        newObj._allowExpiredChains = this._allowExpiredChains;   
        newObj._enforceExtensionChecks = this._enforceExtensionChecks;
        newObj._trustByDefault = this._trustByDefault;
        return newObj;
	}

	/**
	 * Pre processing certificate chain
	 *
	 * @param certs certificate chain
	 * @return array of certificates
	 * @throws ServerException
	 */
	public X509Certificate[] preProcessChain(X509Certificate[] certs) throws ServerException {
		// Throws on the first certificate that cannot be converted, so callers get either a fully
		// converted copy or the exception.
		X509Certificate[] chain = new X509Certificate[certs.length];
		for (int i = 0; i < chain.length; i++) {
			chain[i] = ISKeyStoreAccessorUtil.getIaikCertificate(certs[i]);
		}
		return chain;
	}

	/**
	 * Pre processing certificate
	 *
	 * @param cert certificate
	 * @return single certificate
	 * @throws ServerException
	 */
	private X509Certificate preProcessCertificate(X509Certificate cert) throws ServerException {
		return ISKeyStoreAccessorUtil.getIaikCertificate(cert);
	}

	/**
	 * Default wmChainVerifier, which listens for truststore changes.
	 */
	static final class DefaultWmChainVerifier extends wmChainVerifier implements ISTruststoreListenerIf {

		private final static String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";
		private static String defaultTruststoreAlias = null;

		/**
		 * Failures are logged rather than thrown because this runs during static initialization of
		 * the outer class, and the verifier is then left without authorities. Without a configured
		 * alias no listener is registered and loading clears the tables.
		 */
		private DefaultWmChainVerifier() {
			String truststore = com.wm.util.Config.getProperty(TRUST_STORE_ALIAS_PROP);
			try {
				if (truststore != null && truststore.length() != 0) {
					defaultTruststoreAlias = truststore;
					ISKeyStoreManager.getInstance().registerTruststoreListener(this, defaultTruststoreAlias);
				}
				loadDefaultAuthorities();
			} catch (ServerException se) {
				se.printStackTrace();
				JournalLogger.logCritical(18, JournalLogger.FAC_SSL, se.getMessage());
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		/*
		 * Truststore changed. Reload certificates.
		 */
		public void trustStoreRefreshed(String trustStoreAlias) throws ServerException {
			loadDefaultAuthorities();
		}

		private void reloadDefaultAuthorities(String truststore) throws ServerException {
			if (truststore != null && !truststore.equals(defaultTruststoreAlias)) {
				// Unregistering must happen before the alias field changes, because it names the
				// old store.
				ISKeyStoreManager.getInstance().unregisterTruststoreListener(Default, defaultTruststoreAlias);
				defaultTruststoreAlias = truststore;
				loadDefaultAuthorities();
				ISKeyStoreManager.getInstance().registerTruststoreListener(Default, defaultTruststoreAlias);
			}
		}
		
		/**
		 * Load certificates from truststore into default wmChainVerifier.
		 * 
		 * @throws ServerException
		 */
		private void loadDefaultAuthorities() throws ServerException {
			// The DN index is cleared before setTrustedCertificates replaces the signers with the
			// converted truststore entries.
			if (defaultTruststoreAlias == null || defaultTruststoreAlias.length() == 0) {
				signers.clear();
				_trustedDNs.clear();
			} else {
				X509Certificate[] authorities = ISKeyStoreAccessorUtil.getTrustedCertifcates(defaultTruststoreAlias);
				X509Certificate[] processed = preProcessChain(authorities);
				_trustedDNs.clear();
				setTrustedCertificates(processed);
			}
		}
		
	}
}
