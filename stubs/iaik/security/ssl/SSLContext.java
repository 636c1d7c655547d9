// Stand-in for the IAIK SSL library's context (iaik.security.ssl.SSLContext): the settings of one
// side of a connection. It builds a javax.net.ssl.SSLContext of the JDK whose key and trust managers
// ask this context's credentials, trust decider and chain verifier.
package iaik.security.ssl;

import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLContext {
    /** Protocol versions as numbers: 768 SSL 3.0, 769 TLS 1.0 ... 772 TLS 1.3. */
    private static final String[] VERSION_NAMES = { "SSLv3", "TLSv1", "TLSv1.1", "TLSv1.2", "TLSv1.3" };

    protected SecureRandom random;
    protected PrintStream debugStream;
    protected CipherSuite[] enabledCipherSuites;
    protected int minVersion = 769;
    protected int maxVersion = 772;
    protected ClientTrustDecider trustDecider;
    protected ChainVerifier chainVerifier = new ChainVerifier();
    protected List<KeyAndCert> credentials = new ArrayList<KeyAndCert>();
    protected boolean requestClientCertificate;

    public SSLContext(SecureRandom random) {
        this.random = random;
    }

    public void setRandomGenerator(SecureRandom random) {
        this.random = random;
    }

    public void setDebugStream(PrintStream out) {
        debugStream = out;
    }

    public PrintStream getDebugStream() {
        return debugStream;
    }

    public void setEnabledCipherSuiteList(CipherSuiteList list) {
        enabledCipherSuites = list == null ? null : list.toArray();
    }

    public void setEnabledCipherSuites(CipherSuite[] suites) {
        enabledCipherSuites = suites;
    }

    public CipherSuite[] getEnabledCipherSuites() {
        return enabledCipherSuites;
    }

    /** Keeps only the enabled suites that the JDK supports. */
    public void updateCipherSuites() {
        if (enabledCipherSuites != null) {
            CipherSuiteList l = new CipherSuiteList(enabledCipherSuites);
            l.ensureAvailable();
            enabledCipherSuites = l.toArray();
        }
    }

    public void setAllowedProtocolVersions(int min, int max) {
        minVersion = min;
        maxVersion = max;
    }

    public void setTrustDecider(ClientTrustDecider decider) {
        trustDecider = decider;
    }

    public void setChainVerifier(ChainVerifier verifier) {
        chainVerifier = verifier;
    }

    public void addServerCredentials(KeyAndCert kac) {
        credentials.add(kac);
    }

    public void setRequestClientCertificate(boolean request) {
        requestClientCertificate = request;
    }

    private void debug(String msg) {
        if (debugStream != null)
            debugStream.println("ssl: " + msg);
    }

    /** Layers TLS of the JDK over a connected socket; the handshake is left to the caller. */
    javax.net.ssl.SSLSocket layer(Socket plain, String host, int port, boolean clientMode) throws IOException {
        javax.net.ssl.SSLSocket s;
        try {
            // The real IAIK library runs its own SSL/TLS engine, but this stub gives the whole
            // handshake and record layer to the JDK's JSSE. Protocol versions, suites and
            // certificate checks therefore succeed or fail by the JDK's rules, and this context
            // only narrows the JDK's choices through its managers and the enabled lists below.
            javax.net.ssl.SSLContext ctx = javax.net.ssl.SSLContext.getInstance("TLS");
            ctx.init(new KeyManager[] { new Keys() }, new TrustManager[] { new Trust() }, random);
            s = (javax.net.ssl.SSLSocket) ctx.getSocketFactory().createSocket(plain, host, port, true);
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString(), e);
        }
        s.setUseClientMode(clientMode);
        // Protocol versions the JDK has switched off (SSL 3.0, TLS 1.0, 1.1) are left out; when none
        // of the allowed ones is left, the JDK's defaults apply.
        List<String> protocols = new ArrayList<String>();
        List<String> have = Arrays.asList(s.getEnabledProtocols());
        // Unlike IAIK's engine, which speaks every allowed version itself, this keeps only
        // versions the JDK still enables. For example, min 768 and max 772 on a JDK with SSL 3.0,
        // TLS 1.0 and TLS 1.1 disabled leaves TLSv1.2 and TLSv1.3.
        for (int v = Math.max(minVersion, 768); v <= Math.min(maxVersion, 772); v++)
            if (have.contains(VERSION_NAMES[v - 768]))
                protocols.add(VERSION_NAMES[v - 768]);
        if (!protocols.isEmpty())
            s.setEnabledProtocols(protocols.toArray(new String[protocols.size()]));
        if (enabledCipherSuites != null) {
            List<String> suites = new ArrayList<String>();
            List<String> supported = Arrays.asList(s.getSupportedCipherSuites());
            for (int i = 0; i < enabledCipherSuites.length; i++)
                if (supported.contains(enabledCipherSuites[i].getName()))
                    suites.add(enabledCipherSuites[i].getName());
            if (!suites.isEmpty())
                s.setEnabledCipherSuites(suites.toArray(new String[suites.size()]));
        }
        if (!clientMode && requestClientCertificate)
            s.setWantClientAuth(true);
        debug((clientMode ? "client" : "server") + " " + host + ":" + port + " " + Arrays.toString(s.getEnabledProtocols()));
        return s;
    }

    /** Offers the server credentials, or the client credentials that the trust decider picks. */
    class Keys implements X509KeyManager {
        private X509Certificate[] clientChain;

        public String[] getClientAliases(String keyType, Principal[] issuers) {
            return null;
        }

        public String chooseClientAlias(String[] keyTypes, Principal[] issuers, Socket socket) {
            if (trustDecider == null)
                return null;
            SSLCertificate c = trustDecider.getCertificate(new byte[] { 1 }, issuers == null ? new Principal[0] : issuers,
                    keyTypes == null || keyTypes.length == 0 ? null : keyTypes[0]);
            if (c == null || c.getCertificateChain() == null || trustDecider.getPrivateKey() == null)
                return null;
            clientChain = c.getCertificateChain();
            return "client";
        }

        public String[] getServerAliases(String keyType, Principal[] issuers) {
            String alias = chooseServerAlias(keyType, issuers, null);
            return alias == null ? null : new String[] { alias };
        }

        public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) {
            for (int i = 0; i < credentials.size(); i++)
                if (credentials.get(i).getPrivateKey().getAlgorithm().equalsIgnoreCase(keyType))
                    return String.valueOf(i);
            return null;
        }

        public X509Certificate[] getCertificateChain(String alias) {
            if ("client".equals(alias))
                return clientChain;
            KeyAndCert kac = server(alias);
            return kac == null ? null : kac.getCertificateChain();
        }

        public PrivateKey getPrivateKey(String alias) {
            if ("client".equals(alias))
                return trustDecider.getPrivateKey();
            KeyAndCert kac = server(alias);
            return kac == null ? null : kac.getPrivateKey();
        }

        private KeyAndCert server(String alias) {
            try {
                return credentials.get(Integer.parseInt(alias));
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** Server chains go to the trust decider if one is set, else to the chain verifier. */
    class Trust implements X509TrustManager {
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            if (chainVerifier != null && !chainVerifier.verifyChain(chain))
                throw new CertificateException("Client certificate chain not trusted");
        }

        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            boolean trusted;
            if (trustDecider != null)
                trusted = trustDecider.isTrustedPeer(new SSLCertificate(chain));
            else
                trusted = chainVerifier != null && chainVerifier.verifyChain(chain);
            debug("server chain " + chain[0].getSubjectX500Principal() + (trusted ? " trusted" : " not trusted"));
            if (!trusted)
                throw new CertificateException("Server certificate chain not trusted");
        }

        public X509Certificate[] getAcceptedIssuers() {
            return chainVerifier == null ? new X509Certificate[0] : chainVerifier.getTrustedCertificates();
        }
    }
}
