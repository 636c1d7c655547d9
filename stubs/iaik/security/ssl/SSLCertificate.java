// Stand-in for the IAIK SSL library's certificate message (iaik.security.ssl.SSLCertificate): the
// chain that a peer sends, end entity first.
package iaik.security.ssl;

import java.security.cert.X509Certificate;

public class SSLCertificate {
    private final X509Certificate[] chain;

    public SSLCertificate(X509Certificate[] chain) {
        this.chain = chain;
    }

    public X509Certificate[] getCertificateChain() {
        return chain;
    }
}
