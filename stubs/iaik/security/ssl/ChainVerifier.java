// Stand-in for the IAIK SSL library's chain verifier (iaik.security.ssl.ChainVerifier): trusted
// certificates and a cache of verified ones; a chain is walked from the end entity up, each
// certificate checked against the next by java.security.cert, until one is trusted.
package iaik.security.ssl;

import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class ChainVerifier {
    protected Hashtable trustedCerts = new Hashtable();
    protected Hashtable cachedCerts = new Hashtable();
    /** Whether an empty chain is trusted. */
    protected boolean nullTrusted;

    public ChainVerifier() {
    }

    public void addTrustedCertificate(X509Certificate cert) {
        if (cert == null) {
            nullTrusted = true;
            return;
        }
        trustedCerts.put(cert, cert);
    }

    public void clearTrustedCertificates() {
        trustedCerts.clear();
        clearCachedCertificates();
    }

    public void clearCachedCertificates() {
        cachedCerts.clear();
    }

    public X509Certificate[] getTrustedCertificates() {
        return (X509Certificate[]) trustedCerts.values().toArray(new X509Certificate[trustedCerts.size()]);
    }

    protected boolean isCachedCertificate(X509Certificate cert) {
        return cert != null && cachedCerts.containsKey(cert);
    }

    protected boolean isTrustedCertificate(X509Certificate cert) {
        if (cert == null)
            return nullTrusted;
        return trustedCerts.containsKey(cert);
    }

    /**
     * Checks one certificate; true when it is trusted or cached (the walk stops), false when it
     * was verified against its issuer and the walk goes on.
     */
    protected boolean verifyCertificate(X509Certificate subject, X509Certificate issuer) throws Exception {
        subject.checkValidity();
        if (isCachedCertificate(subject) || isTrustedCertificate(subject))
            return true;
        if (issuer != null)
            subject.verify(issuer.getPublicKey());
        return false;
    }

    /** Verifies a chain, end entity first; verified certificates are cached. */
    public boolean verifyChain(X509Certificate[] chain) {
        if (chain == null || chain.length == 0)
            return nullTrusted;
        boolean trusted = false;
        try {
            for (int i = 0; i < chain.length && !trusted; i++)
                trusted = verifyCertificate(chain[i], i + 1 < chain.length ? chain[i + 1] : null);
        } catch (Exception e) {
            return false;
        }
        if (!trusted)
            trusted = isTrustedChain(chain);
        if (trusted)
            for (int i = 0; i < chain.length; i++)
                cachedCerts.put(chain[i], chain[i]);
        return trusted;
    }

    public boolean isTrustedChain(X509Certificate[] chain) {
        if (chain == null || chain.length == 0)
            return nullTrusted;
        for (int i = 0; i < chain.length; i++)
            if (isTrustedCertificate(chain[i]))
                return true;
        return false;
    }
}
