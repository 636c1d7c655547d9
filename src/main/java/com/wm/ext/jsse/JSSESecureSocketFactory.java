/*
 * Makes TLS client and server sockets with the JDK's JSSE, set up from the context Values. The
 * server's key is copied from the keystore named by alias into an in-memory store, and peers'
 * chains are judged by a wmChainVerifier built from the truststore alias. Client sockets are TCP
 * connections that layer wraps in TLS and, unless setAutoHandshake turned it off, handshakes at
 * once. Server sockets need a key and take the client authentication mode from the context, which
 * createServerSocket may replace for all later calls on the factory.
 */
package com.wm.ext.jsse;

import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.TCPSocketFactory;
import com.wm.security.cert.wmChainVerifier;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Config;
import com.wm.util.ServerException;
import com.wm.util.Values;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * TLS sockets of the JDK's JSSE, used instead of IaikSecureSocket when the context says
 * useJSSE=true. The context carries, as for IaikSecureSocket, the keystore alias (keyStore) and
 * key alias (alias) of the server's key, the truststore alias (trustStore) that peers' chains are
 * checked against, and clientAuth (none, request or require).
 */
public class JSSESecureSocketFactory implements ISocketFactory {

	private static final String TRUST_STORE_ALIAS_PROP = "watt.security.trustStoreAlias";

	private Values context;
	private boolean autoHandshake = true;

	public JSSESecureSocketFactory(Values context) {
		// An empty Values stands in for null so the getString calls below need no null checks.
		this.context = context == null ? new Values() : context;
	}

	/**
	 * Takes the context value first and falls back to the config property only when configKey is
	 * given; blank values count as unset and the result is trimmed.
	 */
	private String prop(String key, String configKey) {
		String v = context.getString(key);
		if (v == null || v.trim().length() == 0)
			v = configKey == null ? null : Config.getProperty(configKey);
		return v == null || v.trim().length() == 0 ? null : v.trim();
	}

	/** Checks peers' chains with the verifier of the truststore alias, or the default one. */
	private wmChainVerifier verifier() throws IOException {
		// The truststore alias has no config fallback, so without it the default verifier is used.
		String ts = prop("trustStore", null);
		if (ts == null)
			return wmChainVerifier.getDefault();
		wmChainVerifier v = new wmChainVerifier();
		try {
			// A null result leaves the new verifier with no trusted certificates.
			X509Certificate[] certs = ISKeyStoreAccessorUtil.getTrustedCertifcates(ts);
			if (certs != null)
				for (X509Certificate c : certs)
					v.addTrustedCertificate(c);
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		}
		return v;
	}

	private SSLContext sslContext(boolean server) throws IOException {
		try {
			KeyManager[] kms = null;
			String ks = prop("keyStore", "watt.security.ssl.keyStoreAlias");
			String alias = prop("alias", "watt.security.ssl.keyAlias");
			// Both aliases are needed to present a key; a client without them connects with no key
			// managers and so offers no certificate of its own.
			if (ks != null && alias != null) {
				KeyStore.PrivateKeyEntry entry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(ks, alias);
				// KeyManagerFactory takes a KeyStore, so the single entry is put into an empty
				// PKCS12 store in memory under an empty password, which init then gets back.
				KeyStore mem = KeyStore.getInstance("PKCS12");
				mem.load(null, null);
				char[] pw = new char[0];
				mem.setKeyEntry("key", entry.getPrivateKey(), pw, entry.getCertificateChain());
				KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				kmf.init(mem, pw);
				kms = kmf.getKeyManagers();
			} else if (server) {
				// A listener cannot do TLS without a key of its own, so this fails before any
				// socket is made.
				throw new IOException("No keystore alias and key alias for the TLS listener");
			}
			final wmChainVerifier verifier = verifier();
			// Client and server chains are judged alike by the verifier; authType is not looked
			// at.
			X509TrustManager tm = new X509TrustManager() {
				public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					check(chain);
				}

				public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					check(chain);
				}

				private void check(X509Certificate[] chain) throws CertificateException {
					// The chain must both verify and end in a trusted certificate; either failing
					// rejects the handshake.
					if (!verifier.verifyChain(chain) || !verifier.isTrustedChain(chain))
						throw new CertificateException("Certificate chain not trusted: " + chain[0].getSubjectX500Principal());
				}

				public X509Certificate[] getAcceptedIssuers() {
					// With an empty list, a server that asks for client certificates names no
					// issuers to the client.
					return new X509Certificate[0];
				}
			};
			SSLContext ctx = SSLContext.getInstance("TLS");
			// A null SecureRandom makes JSSE use its default source of randomness.
			ctx.init(kms, new TrustManager[] { tm }, null);
			return ctx;
		} catch (ServerException e) {
			throw new IOException(e.getMessage(), e);
		} catch (GeneralSecurityException e) {
			// toString keeps the exception's class name in the message, which getMessage alone
			// would drop.
			throw new IOException(e.toString(), e);
		}
	}

	private Socket layer(Socket plain, String host, int port) throws IOException {
		// Wraps the already connected socket; autoClose true means closing the TLS socket also
		// closes plain. The host given here is the name the hostname check compares with the
		// peer's certificate.
		SSLSocket s = (SSLSocket) sslContext(false).getSocketFactory().createSocket(plain, host, port, true);
		s.setUseClientMode(true);
		// The peer's certificate must name the host unless watt.net.ssl.client.hostnameverification
		// turns the check off, as it does for the other TLS clients.
		if ("true".equals(Config.getProperty("true", "watt.net.ssl.client.hostnameverification"))) {
			SSLParameters params = s.getSSLParameters();
			params.setEndpointIdentificationAlgorithm("HTTPS");
			s.setSSLParameters(params);
		}
		// When off, JSSE starts the handshake at the first read or write, or at the caller's own
		// startHandshake.
		if (autoHandshake)
			s.startHandshake();
		return s;
	}

	public Socket createSocket(String host, int port) throws IOException {
		return layer(new Socket(host, port), host, port);
	}

	public Socket createSocket(String host, int port, int connectTimeout) throws IOException {
		// TCPSocketFactory is used here only to honour the connect timeout.
		return layer(new TCPSocketFactory(new Values()).createSocket(host, port, connectTimeout), host, port);
	}

	public Socket createSocket(InetAddress hostAddress, int port, Values ctx) throws IOException {
		// ctx is not used, and the address text becomes the host that the hostname check matches.
		return createSocket(hostAddress.getHostAddress(), port);
	}

	/** Connects as TCPSocketFactory does (proxy, connectTimeout) and layers TLS over it. */
	public Socket createSocket(String host, int port, Values ctx) throws IOException {
		// A null ctx becomes an empty Values, so TCPSocketFactory connects with its own defaults.
		Values c = ctx == null ? new Values() : ctx;
		Socket plain = new TCPSocketFactory(c).createSocket(host, port, c);
		return layer(plain, host, port);
	}

	public Socket createSocket(InetAddress localAddress, int localPort, InetAddress remoteAddress, int remotePort, Values ctx) throws IOException {
		// Binds the local address and port before connecting; ctx is not used here.
		return layer(new Socket(remoteAddress, remotePort, localAddress, localPort), remoteAddress.getHostAddress(), remotePort);
	}

	public ServerSocket createServerSocket(int port, int backlog, Values ctx) throws IOException {
		return createServerSocket(port, backlog, null, ctx);
	}

	public ServerSocket createServerSocket(int port, int backlog, InetAddress bindaddr, Values ctx) throws IOException {
		// Replaces the factory's context for good, so later client sockets and getProperties read
		// these values too.
		if (ctx != null)
			context = ctx;
		SSLServerSocket ss = (SSLServerSocket) sslContext(true).getServerSocketFactory().createServerSocket(port, backlog, bindaddr);
		String clientAuth = context.getString("clientAuth");
		// Any other value, or none, leaves client authentication off.
		if ("require".equalsIgnoreCase(clientAuth))
			ss.setNeedClientAuth(true);
		else if ("request".equalsIgnoreCase(clientAuth))
			ss.setWantClientAuth(true);
		return ss;
	}

	public void setAutoHandshake(boolean on) {
		// Applies only to sockets that layer makes after this call.
		autoHandshake = on;
	}

	public String getProtocol() {
		return "ssl";
	}

	public Values getProperties(Values props) {
		props.put("ssl", "true");
		// An unset clientAuth is reported as none; props must not be null, since it is written
		// into and returned.
		props.put("clientAuth", context.getString("clientAuth") == null ? "none" : context.getString("clientAuth"));
		props.put("alias", context.getString("alias"));
		props.put("keyStore", context.getString("keyStore"));
		props.put("trustStore", context.getString("trustStore"));
		props.put("useJSSE", "true");
		return props;
	}
}
