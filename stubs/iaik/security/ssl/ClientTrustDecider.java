// Stand-in for the IAIK SSL library's client-side trust callback (iaik.security.ssl.ClientTrustDecider):
// decides on the server's chain and picks the client's credentials when the server asks for them.
package iaik.security.ssl;

import java.security.Principal;
import java.security.PrivateKey;

public interface ClientTrustDecider {
    boolean isTrustedPeer(SSLCertificate peer);

    SSLCertificate getCertificate(byte[] certificateTypes, Principal[] certificateAuthorities, String keyExchangeAlgorithm);

    PrivateKey getPrivateKey();
}
