// Stand-in for the IAIK X.509 library's chain verifier (iaik.x509.SimpleChainVerifier): a table of
// trusted certificates, and a chain walk where each certificate is signed by the next one and the
// chain ends in a trusted certificate; the signatures are checked by java.security.cert.
package iaik.x509;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Hashtable;

public class SimpleChainVerifier {
    /** Trusted certificates, each stored as key and value. */
    protected Hashtable signers = new Hashtable();

    public void addTrustedCertificate(X509Certificate certificate) {
        signers.put(certificate, certificate);
    }

    /** Replaces the trusted certificates with the given ones. */
    public void setTrustedCertificates(X509Certificate[] certificates) {
        signers.clear();
        if (certificates != null)
            for (int i = 0; i < certificates.length; i++)
                addTrustedCertificate(certificates[i]);
    }

    public boolean isTrustedCertificate(X509Certificate certificate) {
        return certificate != null && signers.containsKey(certificate);
    }

    /** Rejects a certificate that has a critical extension the JDK does not handle. */
    protected void checkExtensions(X509Certificate[] chain, int index) throws CertificateException {
        if (chain[index].hasUnsupportedCriticalExtension())
            throw new CertificateException("Unsupported critical extension in " + chain[index].getSubjectDN());
    }

    /** Verifies a chain ordered from the end entity up to its root. */
    public boolean verifyChain(X509Certificate[] chain) throws CertificateException {
        return verifyChain(chain, false);
    }

    public boolean verifyChain(X509Certificate[] chain, boolean reversed) throws CertificateException {
        int len = chain.length;
        X509Certificate[] c = chain;
        if (reversed) {
            c = new X509Certificate[len];
            for (int i = 0; i < len; i++)
                c[i] = chain[len - i - 1];
        }
        try {
            for (int i = 0; i < len; i++) {
                c[i].checkValidity();
                checkExtensions(c, i);
                if (i + 1 < len)
                    c[i].verify(c[i + 1].getPublicKey());
            }
        } catch (CertificateException e) {
            throw e;
        } catch (Exception e) {
            throw new CertificateException(e.toString());
        }
        return isTrustedChain(c);
    }

    /** True when a certificate of the chain is trusted, or a trusted certificate signed its last one. */
    public boolean isTrustedChain(X509Certificate[] chain) throws CertificateException {
        if (chain == null || chain.length == 0)
            return false;
        for (int i = 0; i < chain.length; i++)
            if (isTrustedCertificate(chain[i]))
                return true;
        X509Certificate last = chain[chain.length - 1];
        for (Object o : signers.values()) {
            X509Certificate anchor = (X509Certificate) o;
            if (!anchor.getSubjectX500Principal().equals(last.getIssuerX500Principal()))
                continue;
            try {
                last.verify(anchor.getPublicKey());
                return true;
            } catch (Exception e) {
                // try the next one
            }
        }
        return false;
    }
}
