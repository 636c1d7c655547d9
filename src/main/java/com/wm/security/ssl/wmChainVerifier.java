package com.wm.security.ssl;

import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.resources.CertificateExceptionBundle;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.LocalizedCertificateException;
import com.wm.util.ServerException;

import iaik.security.ssl.ChainVerifier;

import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Verification of certificate chains.
 * Authentication is performed by verifying the authenticity of each certificate in the chain. 
 *
 */
public class wmChainVerifier extends ChainVerifier {

    static final String ALLOW_EXPIRED_CERTIFICATES_PROP = "watt.security.ssl.ignoreExpiredChains"; 
    static final String ENFORCE_EXTENSIONS_CHECKS_PROP_OLD = "wm.security.cert.wmChainVerifier.enforExtensionsChecks";
    static final String ENFORCE_EXTENSIONS_CHECKS_PROP = "watt.security.cert.wmChainVerifier.enforceExtensionsChecks";
    static final boolean ALLOW_EXPIRED_CERTIFICATES_DEFAULT = false;
    static final boolean ENFORCE_EXTENSION_CHECKS_DEFAULT = false;

    /** Default trusted certificate authorities for iS. */
    static DefaultWmChainVerifier Default = new DefaultWmChainVerifier();

    protected boolean allowExpiredCertificates;
    protected boolean _enforceExtensionChecks;

    public wmChainVerifier() {
      super();
      init();
    }

    protected void init() {
      //Expired certificates are rejected unless the property allows them
      allowExpiredCertificates =
	(Config.getProperty(ALLOW_EXPIRED_CERTIFICATES_PROP) == null) ?
	ALLOW_EXPIRED_CERTIFICATES_DEFAULT :
	Boolean.getBoolean(ALLOW_EXPIRED_CERTIFICATES_PROP);

      _enforceExtensionChecks =
	(Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD) == null) ?
	ENFORCE_EXTENSION_CHECKS_DEFAULT :
	Boolean.getBoolean(ENFORCE_EXTENSIONS_CHECKS_PROP_OLD);
      
      // The old misspelled property name is consulted first, and the new name is read only if the
      // old one did not turn the checks on, so either name set to true enables enforcement.
      if(!_enforceExtensionChecks)
	_enforceExtensionChecks =
	  (Config.getProperty(ENFORCE_EXTENSIONS_CHECKS_PROP) == null) ?
	  ENFORCE_EXTENSION_CHECKS_DEFAULT :
	  Boolean.getBoolean(ENFORCE_EXTENSIONS_CHECKS_PROP);

    }

    /* >>> PUBLIC METHODS */

    /**
     * Determine whether expired certificates are accepted.
     * @return true if expired certificates are accepted.
     */
    public boolean getAllowExpiredCertificate() {
      return allowExpiredCertificates;
    }

    /**
     * Determine whether ext trust checks will be enforced.
     * @return true if ext trust checks will be enforced.
     */
    public boolean getEnforceExtensionChecks() {
     return _enforceExtensionChecks;
    }

    /**
     * Determine whether empty chains are trusted.
     *
     * @return			true if empty chains are trusted
     */
    public boolean getTrustByDefault() {
      return nullTrusted;
    }

    /**
     * Get the wmChainVerifier instance that is bound to the default
     * truststore.
     * @return	an instance of ChainVerifier
     */
    public static wmChainVerifier getDefault() {
        return Default;
    }

    /** 
     * Outbound truststore changed.
     * @param	trustStoreAlias	the alias of the new default truststore.
     */
    public static void outboundTruststoreChanged(String trustStoreAlias)
      throws ServerException {
      Default.reloadDefaultAuthorities(trustStoreAlias);
    }

    /**
     * Set whether expired certificates are accepted.
     *
     * @param enable		flag for accepting expired certificates
     */
    public void setAllowExpiredCertificate(boolean enable) {
      allowExpiredCertificates = enable;
    }

    /**
     * Set the value of enforceExtensions
     *
     * @param b	flag for enforcing extension checks.
     */
    public void setEnforceExtensionChecks(boolean b) {
      _enforceExtensionChecks = b;
    }

    /**
     * Set whether empty chains are trusted.
     *
     * @param trustByDefault	flag indicating whether or not trust by 
     * default is allowed.
     */
    public void setTrustByDefault(boolean trustByDefault) {
      nullTrusted=trustByDefault;
    }

    /**
     * Verify the given certificate.
     * Checks the validity period first, then whether the certificate is cached or trusted.
     * Otherwise, checks its extensions and its relationship with the issuer.
     *
     * @param subject		The current certificate to validate
     * @param issuer		The certificates issuer
     * @return true		if the certificate is trusted already
     */
    protected boolean verifyCertificate(X509Certificate subject, X509Certificate issuer) throws Exception {
      // Check if expired
      try {
        // Only expiry can be excused; CertificateNotYetValidException is not caught and always
        // propagates.
        subject.checkValidity();
      } catch(CertificateExpiredException cee) {
        if(!allowExpiredCertificates)
	 throw cee;
      }

      // If cached certificate
      if(isCachedCertificate(subject)) {
	// A cached or trusted certificate ends the walk, so neither its extensions nor its signature
	// are checked below.
	return true;
      }

      // If certificate is trusted
      if(isTrustedCertificate(subject)) {
	return true;
      }

      // Check for extensions
      checkExtensions(subject);

      // Check relationship with the issuer
      if(issuer != null) {
       // The issuer DN must match exactly before the signature is checked, so the signature check
       // needs a matching DN.
       if (!subject.getIssuerDN().equals(issuer.getSubjectDN()))
        throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_CHAIN_BROKEN, "");
       subject.verify(issuer.getPublicKey());
      }
      // False means the certificate was verified against its issuer but is not yet anchored, so
      // the caller must keep walking up the chain.
      return false;
    }

    /**
     * Verify extension status of a certificate.
     *
     * @param cert		The certificate to verify.
     * @throws CertificateException if certificate has unsupported 
     * critical extensions
     */
    protected void checkExtensions(X509Certificate cert)
	throws CertificateException {


	// A certificate is allowed to have unsupported critical
	// extensions, by default.  If this constraint has been
	// invalidated, however, throw a certificate exception upon
	// encountering a critical unsupported extension.

      if (cert.hasUnsupportedCriticalExtension() && _enforceExtensionChecks)
	throw new LocalizedCertificateException(CertificateExceptionBundle.class, CertificateExceptionBundle.CERT_UNSUPPORTED_CRITICAL_EXT, "");
    }

    /**
     * Verify the trust of this chain.
     */
    public boolean isTrustedChain(X509Certificate[] chain) {

      // A null or empty chain is decided by nullTrusted alone, which addTrustedCertificate(null)
      // sets and removeTrustedCertificate(null) clears.
      if (chain == null || chain.length==0) return nullTrusted;

      int len = chain.length;

      // If one of the certificates in the chain is trusted, then return true
      for (int i=0; i<len; i++)
	if (isTrustedCertificate(chain[i])) 
	   	return true;

      boolean lastCertValidated = false;
      X509Certificate retrievedCert = null;
      // Only the last certificate is matched against the trust anchors; the earlier links of the
      // chain are not verified in this method.
      retrievedCert = getIssuerCertificate(chain[len-1]);
      if( retrievedCert!=null) {
	lastCertValidated=true;
      } else
	lastCertValidated=false;

      return lastCertValidated;
    }

    public void removeTrustedCertificate(X509Certificate cert) {
	// A null argument revokes trust in empty chains and leaves the certificate table and cache
	// unchanged.
	if (cert == null) {
	    nullTrusted = false;
	    return;
	}
	trustedCerts.remove(cert);
	// The cache is cleared so that chains accepted through the removed anchor are not still
	// returned as cached.
	clearCachedCertificates();
    }

    /*
     * Add a trusted certificate that does not require path validation
     * @param cert	The certificate to add to the trusted set
     */
    public void addTrustedCertificate(X509Certificate cert) {

	// Length 0 chains are trusted
       if (cert == null) {
            nullTrusted=true;
            return;
        }
	// Store the IAIK representation of this cert
	try {
	  // If the conversion fails, the error is logged and the certificate given by the caller is
	  // stored unchanged.
	  cert = ISKeyStoreAccessorUtil.getIaikCertificate(cert);	
	} catch(ServerException se) {
	  JournalLogger.logCritical(17, JournalLogger.FAC_SSL, se);
	}

	// The certificate is both key and value, so adding an equal certificate again replaces the
	// entry rather than duplicating it.
	trustedCerts.put(cert, cert);
    }

    /* >>> INTERNAL FUNCTIONS */


    /*
     * Test for a single trusted certificate
     * @param	the cert to look for in trusted certificate set
     */
    protected boolean isTrustedCertificate(X509Certificate x509certificate) {

	// Length 0 chains are trusted
	if (x509certificate == null) 
	  return nullTrusted;

        X509Certificate retrievedCert = null;
	retrievedCert=(X509Certificate) trustedCerts.get(x509certificate);

	if(retrievedCert==null)
		return false;
	// The lookup is by key equality, so this comparison holds whenever an entry was found.
	return x509certificate.equals(retrievedCert);

    }

    /*
     * Find the issuer for a given certificate
     * @param x509certificate	the certificate to find an issuer for
     * @return X509Certificate	the certificate issuer
     */
    protected X509Certificate getIssuerCertificate(X509Certificate x509certificate) {
      X509Certificate retrievedCert = null;
      for(Enumeration enumvar = trustedCerts.keys(); enumvar.hasMoreElements(); ) {
	retrievedCert=((X509Certificate)enumvar.nextElement());
	// The loop looks at every trust anchor whose subject DN matches the issuer DN, so several
	// anchors with the same DN are each tried in turn.
	if (!x509certificate.getIssuerDN().equals(retrievedCert.getSubjectDN())) {
	   continue;
	}
	try{
	  // A failed signature check is swallowed and the next candidate is tried; null is returned
	  // only when no anchor verifies the certificate.
	  x509certificate.verify(retrievedCert.getPublicKey());
	/* Validated */
	  return retrievedCert;
	} catch(Exception ex) {
	}
      }
      return null;
    }
 
    /** Get a list of trusted principals.
     * Returns an enumeration listing all principals (subject DN's)
     * of trust anchors (root certificates), directly 
     * trusted by this wmChainVerifier.
     *
     * @return Enumeration data containing the
     * Principal objects representing the
     * subject DN's of the trust anchors (root certificates)
     * installed in this ChainVerifier.
     */
    public Enumeration getTrustedPrincipals() {
	Vector DNs = new Vector();
	for(Enumeration enumvar = trustedCerts.keys(); enumvar.hasMoreElements(); )
	  DNs.addElement(((X509Certificate)enumvar.nextElement()).getSubjectDN());
      // Anchors with the same subject DN each add an entry, so the list may hold duplicate DNs.
      return DNs.elements();
    }

    /**
     * The default wmChainVerifier, bound to the default truststore; its authorities are reloaded when that truststore is refreshed.
     */
    static final class DefaultWmChainVerifier extends wmChainVerifier implements ISTruststoreListenerIf {
	private static final String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";
	private static String defaultTruststoreAlias = null;

	private DefaultWmChainVerifier() {
	  String tPath = Config.getProperty(TRUST_STORE_ALIAS_PROP);

	  try {
		/* Listen for updates so the authorities are reloaded when the truststore changes */
		if(tPath!=null && tPath.length()!=0 ) {
	  		// An empty or absent property leaves the alias null, so loadDefaultAuthorities clears
	  		// the trust set and the default verifier trusts no authorities.
	  		defaultTruststoreAlias=tPath;
	      		ISKeyStoreManager.getInstance().registerTruststoreListener(this, defaultTruststoreAlias);
		}	
		loadDefaultAuthorities();
	  } catch(ServerException se) {
	      // A failure while registering or loading is logged and construction still completes, so
	      // the static Default instance always exists.
	      JournalLogger.logCritical(18, JournalLogger.FAC_SSL, se.getMessage());
	  }
	}


       /**
        * Callback for processing trustStore updates.
        *
        * @param trustStoreName      the name of the trustStore alias corresponding to the truststore updated.
        */
       public void trustStoreRefreshed(String trustStoreName) throws ServerException {
	  /* Reload the trusted authorities */
	  loadDefaultAuthorities();
       }

      /*
       * @param trustStoreAlias The new default truststore alias.
       */
      private void reloadDefaultAuthorities(String trustStoreAlias) throws ServerException {
	// A null alias or the current alias is ignored, so repeated notifications do not reload the
	// store.
	if(trustStoreAlias==null || trustStoreAlias.equals(defaultTruststoreAlias)) {
	  return;
	}

 	// The listener is unregistered before the alias changes so that updates to the old truststore
 	// no longer reload this verifier.
 	ISKeyStoreManager.getInstance().unregisterTruststoreListener(Default, defaultTruststoreAlias);
	defaultTruststoreAlias=trustStoreAlias;
      	ISKeyStoreManager.getInstance().registerTruststoreListener(Default, defaultTruststoreAlias);
	loadDefaultAuthorities();
      }


      private void loadDefaultAuthorities() throws ServerException {
	// The trusted set is cleared first, so a reload replaces the anchors instead of adding to
	// them, and a null alias or a null result leaves the set empty.
	clearTrustedCertificates();

	if(defaultTruststoreAlias==null || defaultTruststoreAlias.length()==0) {
	  return;
	}

	/* Add iS authorities one by one */
	X509Certificate auths[] = ISKeyStoreAccessorUtil.getTrustedCertifcates(defaultTruststoreAlias);

	if(auths==null) {
	  return;
	}

	for(int i=0; i<auths.length; i++) {
	  addTrustedCertificate(auths[i]);
	}
    }
   }
}
