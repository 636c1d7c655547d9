// Stand-in for the IAIK SSL library's credentials (iaik.security.ssl.KeyAndCert): a private key and
// its certificate chain, end entity first.
package iaik.security.ssl;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public class KeyAndCert {
    private final X509Certificate[] chain;
    private final PrivateKey privateKey;

    public KeyAndCert(X509Certificate[] chain, PrivateKey privateKey) {
        this.chain = chain;
        this.privateKey = privateKey;
    }

    public X509Certificate[] getCertificateChain() {
        return chain;
    }

    public PrivateKey getPrivateKey() {
        return privateKey;
    }
}
