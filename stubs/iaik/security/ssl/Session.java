// Stand-in for the IAIK SSL library's session (iaik.security.ssl.Session): hands on to the JDK's
// javax.net.ssl.SSLSession.
package iaik.security.ssl;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

public class Session {
    private final SSLSession session;

    public Session(SSLSession session) {
        this.session = session;
    }

    public SessionID getID() {
        return new SessionID(session.getId());
    }

    /** The peer's chain, end entity first, or null when the peer sent none. */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            Certificate[] certs = session.getPeerCertificates();
            X509Certificate[] chain = new X509Certificate[certs.length];
            for (int i = 0; i < certs.length; i++)
                chain[i] = (X509Certificate) certs[i];
            return chain;
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    public void invalidate() {
        session.invalidate();
    }
}
