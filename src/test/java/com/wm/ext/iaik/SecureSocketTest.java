/*
 * Sets up TLS keys and trust once for all tests: keytool creates PKCS12 stores, ISKeyStoresHelper
 * loads their configs under aliases, and an IAIK server socket echoes each client's byte plus one.
 * Tests then connect through SocketFactories with IAIK and JSSE clients, check that a server whose
 * key the trust store lacks is refused, and check certificate parsing and chain trust through
 * CertManager. The last tests send HTTPS through a CONNECT proxy set up in ISProxyManager and run
 * an FTPS upload and download against an Apache FtpServer. The folder, stores, password handle and
 * server are shared static state, so setUp must run before any test.
 */
package com.wm.ext.iaik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.webmethods.sc.security.keystoreaccessor.api.config.KeyStoreConfig;
import com.webmethods.sc.security.keystoreaccessor.api.config.SecurityConfigParams;
import com.webmethods.sc.security.keystoreaccessor.api.config.TrustStoreConfig;
import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.ext.jsse.JSSESecureSocketFactory;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.SocketFactories;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.wm.net.HttpContext;
import com.wm.net.ISProxySelector;
import com.wm.security.OutboundPasswordStore;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreWrapper;
import com.wm.security.keystore.ISKeyStoresHelper;
import com.wm.util.ISProxyManager;
import com.wm.util.Values;
import com.wm.util.security.WmSecureString;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * TLS through SocketFactories (IaikSecureSocket over the IAIK stand-in, and JSSE), with keys and
 * trust from keystore aliases that ISKeyStoresHelper loads, and certificates through CertManager.
 */
public class SecureSocketTest {

	/**
	 * Temporary folder holding every store, certificate and config file that setUp and the tests
	 * create.
	 */
	static File dir;
	/**
	 * The echo server shared by several tests, closed in tearDown.
	 */
	static ServerSocket server;

	/**
	 * Runs the keytool of the running JDK with stderr merged into stdout, and throws with that
	 * output when the exit code is not 0.
	 */
	static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 1];
		cmd[0] = System.getProperty("java.home") + "/bin/keytool";
		System.arraycopy(args, 0, cmd, 1, args.length);
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		byte[] out = p.getInputStream().readAllBytes();
		if (p.waitFor() != 0)
			throw new IOException(new String(out));
	}

	static void genKey(String store, String alias, String dn) throws Exception {
		keytool("-genkeypair", "-keystore", store, "-storetype", "PKCS12", "-storepass", "changeit",
			"-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", dn,
			"-ext", "SAN=dns:localhost,ip:127.0.0.1", "-ext", "EKU=serverAuth");
	}

	static File save(SecurityConfigParams p, String file) throws Exception {
		File f = new File(dir, file);
		// The returned config file path is what load and getKeyStoreWrapper take later.
		ISKeyStoresHelper.getInstance().saveKeystoreAlias(p, f.getPath(), false, null);
		return f;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		dir = Files.createTempDirectory("tls").toFile();
		String ks = new File(dir, "server.p12").getPath(), ts = new File(dir, "trust.p12").getPath();
		String other = new File(dir, "other.p12").getPath(), cer = new File(dir, "server.cer").getPath();
		genKey(ks, "srv", "CN=localhost, O=wm");
		genKey(other, "oth", "CN=localhost, O=other");
		// The server certificate is exported and imported as the trust store's only entry, alias
		// ca, so servers using srv are trusted while those using oth are not.
		keytool("-exportcert", "-keystore", ks, "-storepass", "changeit", "-alias", "srv", "-file", cer);
		keytool("-importcert", "-noprompt", "-keystore", ts, "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "ca", "-file", cer);
		File caDir = new File(dir, "ca");
		caDir.mkdir();
		// The same certificate placed in the CA folder is what CertManager trusts once
		// watt.security.CADir points there.
		Files.copy(new File(cer).toPath(), new File(caDir, "server.cer").toPath());

		OutboundPasswordStore.init(new com.webmethods.sc.security.passman.PasswordManager());
		// The handle ks.pw must be stored before the configs that name it are loaded.
		OutboundPasswordStore.getStore().storePassword("ks.pw", new WmSecureString("changeit".toCharArray()));

		SecurityConfigParams kp = new SecurityConfigParams();
		// Each triple of keystore alias, file and key alias is saved to its own config file and
		// loaded; a null error message means the load worked.
		for (String[] k : new String[][] { { "srvks", ks, "srv" }, { "othks", other, "oth" } }) {
			KeyStoreConfig kc = new KeyStoreConfig(k[0]);
			kc.setLocation(k[1]);
			kc.setKeyStoreType("PKCS12");
			kc.setPasswordHandle("ks.pw");
			kc.addKeyAlias(k[2], "ks.pw");
			SecurityConfigParams p = new SecurityConfigParams();
			p.addKeyStoreConfig(kc);
			assertNull(ISKeyStoresHelper.getInstance().load(save(p, k[0] + "_ks_config.cnf")).getErrorMessage());
		}
		TrustStoreConfig tc = new TrustStoreConfig("ts");
		tc.setLocation(ts);
		tc.setKeyStoreType("PKCS12");
		tc.setPasswordHandle("ks.pw");
		SecurityConfigParams tp = new SecurityConfigParams();
		tp.addTrustStoreConfig(tc);
		// The trust store config is loaded without checking its error message;
		// keystoreAliasesGiveKeysAndTrustedCertificates checks it holds one certificate.
		ISKeyStoresHelper.getInstance().load(save(tp, "ts_ts_config.cnf"));
		System.setProperty("watt.security.CADir", caDir.getPath());
		CertManager.init();

		Values ctx = new Values();
		ctx.put("keyStore", "srvks");
		ctx.put("alias", "srv");
		// Backlog 5 on loopback, with port 0 for a free port; the key comes from keystore alias
		// srvks, key alias srv.
		server = new IaikSecureSocket().createServerSocket(0, 5, InetAddress.getByName("127.0.0.1"), ctx);
		Thread t = new Thread(() -> {
			// Each connection reads one byte and answers it plus one, so 41 comes back as 42; an
			// IOException ends only that connection, and the loop stops once the socket is closed.
			while (!server.isClosed()) {
				try (Socket s = server.accept()) {
					int b = s.getInputStream().read();
					s.getOutputStream().write(b + 1);
					s.getOutputStream().flush();
				} catch (IOException e) {
					// next client
				}
			}
		});
		// Daemon, so the accept loop does not keep the JVM running.
		t.setDaemon(true);
		t.start();
	}

	@AfterClass
	public static void tearDown() throws IOException {
		server.close();
	}

	/**
	 * Returns the echoed byte, 42 when the handshake and echo work; a failed handshake surfaces
	 * from the write or the read.
	 */
	static int roundTrip(Socket s) throws IOException {
		OutputStream out = s.getOutputStream();
		out.write(41);
		out.flush();
		return s.getInputStream().read();
	}

	@Test
	public void keystoreAliasesGiveKeysAndTrustedCertificates() throws Exception {
		// The wrapper is looked up by the canonical path of the config file saved in setUp.
		ISKeyStoreWrapper w = ISKeyStoresHelper.getInstance().getKeyStoreWrapper(new File(dir, "srvks_ks_config.cnf").getCanonicalPath());
		assertEquals("srvks", w.getConfig().getName());
		KeyStore.PrivateKeyEntry e = ISKeyStoreAccessorUtil.getPrivateKeyEntry("srvks", "srv");
		assertEquals("RSA", e.getPrivateKey().getAlgorithm());
		// The trust store holds the single certificate imported in setUp.
		assertEquals(1, ISKeyStoreAccessorUtil.getTrustedCertifcates("ts").length);
	}

	@Test
	public void iaikClientTalksToIaikServerAndChecksHostName() throws Exception {
		Values ctx = new Values();
		ctx.put("trustStore", "ts");
		// With only trustStore set, the https factory is the IAIK one, and the same context goes
		// into createSocket.
		ISocketFactory f = SocketFactories.getFactory("https", ctx);
		assertTrue(f instanceof IaikSecureSocket);
		Socket s = f.createSocket("localhost", server.getLocalPort(), ctx);
		try {
			assertEquals(42, roundTrip(s));
			iaik.security.ssl.SSLSocket ssl = (iaik.security.ssl.SSLSocket) s;
			// The name check passes for localhost, which is in the SAN, and fails for a name that
			// is not; the last check passes because the key carries serverAuth.
			assertTrue(IaikSecureSocket.verifyHostName("localhost", ssl, "true"));
			assertFalse(IaikSecureSocket.verifyHostName("wrong.example", ssl, "true"));
			assertTrue(IaikSecureSocket.verifyExtendedKeyPurpose(ssl, "true"));
		} finally {
			s.close();
		}
	}

	@Test
	public void jsseClientTalksToIaikServer() throws Exception {
		Values ctx = new Values();
		ctx.put("useJSSE", "true");
		ctx.put("trustStore", "ts");
		ISocketFactory f = SocketFactories.getFactory("https", ctx);
		assertTrue(f instanceof JSSESecureSocketFactory);
		try (Socket s = f.createSocket("127.0.0.1", server.getLocalPort())) {
			assertEquals(42, roundTrip(s));
		}
	}

	/** A server with a key that the trust store does not hold, for one client. */
	static ServerSocket untrustedServer() throws Exception {
		Values sctx = new Values();
		sctx.put("keyStore", "othks");
		sctx.put("alias", "oth");
		// Backlog 1 and a single accept, so each such server serves one client and ends once its
		// handshake fails or the byte is read.
		ServerSocket other = new IaikSecureSocket().createServerSocket(0, 1, InetAddress.getByName("127.0.0.1"), sctx);
		new Thread(() -> {
			try (Socket s = other.accept()) {
				s.getInputStream().read();
			} catch (IOException e) {
				// handshake refused
			}
		}).start();
		return other;
	}

	@Test
	public void untrustedServerIsRefused() throws Exception {
		try (ServerSocket other = untrustedServer()) {
			Values ctx = new Values();
			ctx.put("trustStore", "ts");
			// The oth certificate is not in ts, so the handshake must fail with a message
			// containing not trusted.
			Socket s = SocketFactories.getFactory("https", ctx).createSocket("localhost", other.getLocalPort(), ctx);
			try {
				roundTrip(s);
				fail("untrusted chain accepted");
			} catch (javax.net.ssl.SSLHandshakeException expected) {
				assertTrue(expected.getMessage(), expected.getMessage().contains("not trusted"));
			} finally {
				s.close();
			}
		}
	}

	@Test
	public void httpsToUntrustedServerGivesTheHandshakeError() throws Exception {
		try (ServerSocket other = untrustedServer()) {
			// HttpContext.get must let the handshake exception through as it is.
			new HttpContext().get("https://localhost:" + other.getLocalPort() + "/");
			fail("untrusted chain accepted");
		} catch (javax.net.ssl.SSLHandshakeException expected) {
		}
	}

	@Test
	public void certificatesAndNamesThroughCertManager() throws Exception {
		X509CertIf cert = CertManager.newInstance();
		assertTrue(cert instanceof IAIKCert);
		try (InputStream in = new FileInputStream(new File(dir, "server.cer"))) {
			cert.initialize(in);
		}
		IAIKName subject = (IAIKName) cert.getSubjectDN();
		assertEquals("localhost", subject.getCommonName());
		assertEquals("wm", subject.getOrgName());
		assertTrue(cert.checkValidity());
		// The server certificate is self-signed, so it verifies against its own key, and it is
		// trusted because it sits in the CA folder.
		assertTrue(cert.verify());
		assertTrue(CertManager.isTrustedChain(new X509CertIf[] { cert }));

		KeyStore other = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "other.p12"))) {
			other.load(in, "changeit".toCharArray());
		}
		// The chain of the oth key converts into IAIK certificates and is not trusted.
		X509CertIf[] chain = CertManager.newInstanceArray(ISKeyStoreAccessorUtil.getIaikCertificates(other.getCertificateChain("oth")));
		assertNotNull(chain);
		assertFalse(CertManager.isTrustedChain(chain));

		// an unrelated certificate ahead of a trusted one, and an expired one that the CA signed
		assertFalse(CertManager.isTrustedChain(new X509CertIf[] { chain[0], cert }));
		String leaf = new File(dir, "leaf.p12").getPath(), req = new File(dir, "leaf.csr").getPath();
		genKey(leaf, "leaf", "CN=leaf, O=wm");
		keytool("-certreq", "-keystore", leaf, "-storepass", "changeit", "-alias", "leaf", "-file", req);
		// Each leaf is signed by srv for 2 days from its start date: starting 10 days ago it ended
		// 8 days ago and is refused, while starting 1 day ago it stays valid until tomorrow and is
		// trusted.
		for (String start : new String[] { "-10d", "-1d" }) {
			File out = new File(dir, "leaf" + start + ".cer");
			keytool("-gencert", "-keystore", new File(dir, "server.p12").getPath(), "-storepass", "changeit", "-alias", "srv",
				"-infile", req, "-outfile", out.getPath(), "-startdate", start, "-validity", "2");
			X509CertIf signed = CertManager.newInstance();
			try (InputStream in = new FileInputStream(out)) {
				signed.initialize(in);
			}
			assertEquals(start.equals("-1d"), CertManager.isTrustedChain(new X509CertIf[] { signed, cert }));
		}
	}

	/**
	 * Reads one header line up to a newline, dropping carriage returns; an empty result means the
	 * blank line after the headers or the end of the stream.
	 */
	static String line(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				sb.append((char) c);
		return sb.toString();
	}

	/**
	 * Copies bytes until end of stream or an IOException, flushing each block so the tunnel
	 * forwards TLS records without holding them.
	 */
	static void pipe(InputStream in, OutputStream out) {
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// the other side closed
		}
	}

	@Test
	public void httpsGoesThroughConnectProxy() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(dir, "server.p12"))) {
			ks.load(in, "changeit".toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, "changeit".toCharArray());
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(kmf.getKeyManagers(), null, null);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sc));
		// The handler answers /t with the body secure, its length sent ahead in the headers.
		https.createContext("/t", ex -> {
			byte[] b = "secure".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		https.start();
		ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		String[] request = new String[1];
		Thread t = new Thread(() -> {
			try (Socket c = proxy.accept()) {
				InputStream in = c.getInputStream();
				// The first line is kept for the assertion on the CONNECT request; the remaining
				// header lines are skipped up to the blank one.
				request[0] = line(in);
				while (line(in).length() > 0) {
				}
				// CONNECT host:port HTTP/1.1 is split on spaces and then on the colon to get the
				// target address.
				String[] hp = request[0].split(" ")[1].split(":");
				try (Socket target = new Socket(hp[0], Integer.parseInt(hp[1]))) {
					// After the 200 reply, one thread pipes target to client and this one pipes
					// client to target, tunnelling the TLS session unchanged.
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes());
					Thread back = new Thread(() -> pipe(getIn(target), getOut(c)));
					back.setDaemon(true);
					back.start();
					pipe(in, target.getOutputStream());
				}
			} catch (IOException e) {
				// done
			}
		});
		t.setDaemon(true);
		t.start();
		// The proxy alias tp is registered as the default HTTPS proxy at the local proxy's port,
		// and the selector reloads so the next request uses it.
		ISProxyManager.init(new File(dir, "proxy.cnf"));
		Values p = new Values();
		p.put("proxyAlias", "tp");
		p.put("host", "127.0.0.1");
		p.put("port", proxy.getLocalPort());
		p.put("protocol", "HTTPS");
		p.put("isDefault", "Y");
		p.put("status", "Enabled");
		ISProxyManager.createProxyServer("tp", p);
		ISProxySelector.getDefault().loadProxies();
		// Points outbound chain verification at the ts trust store, which holds the certificate
		// the HttpsServer presents.
		com.wm.security.cert.wmChainVerifier.outboundTruststoreChanged("ts");
		try {
			String url = "https://127.0.0.1:" + https.getAddress().getPort() + "/t";
			InputStream in = new HttpContext().get(url);
			assertEquals("secure", new String(in.readAllBytes()));
			// The proxy saw a CONNECT to the HTTPS server's port, so the request went through the
			// tunnel.
			assertEquals("CONNECT 127.0.0.1:" + https.getAddress().getPort() + " HTTP/1.1", request[0]);
		} finally {
			// The alias is removed and the selector reloaded so later connections in the class do
			// not use the closed proxy.
			ISProxyManager.deleteProxyServer("tp");
			ISProxySelector.getDefault().loadProxies();
			https.stop(0);
			proxy.close();
		}
	}

	/**
	 * Wraps the checked IOException so socket streams can be fetched inside the lambda; getOut
	 * below does the same.
	 */
	static InputStream getIn(Socket s) {
		try {
			return s.getInputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static OutputStream getOut(Socket s) {
		try {
			return s.getOutputStream();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void ftpsSessionSecuresControlAndDataChannels() throws Exception {
		org.apache.ftpserver.FtpServerFactory sf = new org.apache.ftpserver.FtpServerFactory();
		org.apache.ftpserver.listener.ListenerFactory lf = new org.apache.ftpserver.listener.ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		lf.setPort(0);
		org.apache.ftpserver.ssl.SslConfigurationFactory ssl = new org.apache.ftpserver.ssl.SslConfigurationFactory();
		ssl.setKeystoreFile(new File(dir, "server.p12"));
		ssl.setKeystoreType("PKCS12");
		ssl.setKeystorePassword("changeit");
		lf.setSslConfiguration(ssl.createSslConfiguration());
		// Explicit TLS: the client upgrades the plain control connection instead of starting with
		// TLS.
		lf.setImplicitSsl(false);
		sf.addListener("default", lf.createListener());
		org.apache.ftpserver.ftplet.UserManager um = new org.apache.ftpserver.usermanager.PropertiesUserManagerFactory().createUserManager();
		org.apache.ftpserver.usermanager.impl.BaseUser u = new org.apache.ftpserver.usermanager.impl.BaseUser();
		u.setName("wm");
		u.setPassword("pw");
		File home = new File(dir, "ftphome");
		home.mkdir();
		u.setHomeDirectory(home.getPath());
		// WritePermission lets the user store s.txt in its home folder.
		u.setAuthorities(java.util.Collections.<org.apache.ftpserver.ftplet.Authority>singletonList(new org.apache.ftpserver.usermanager.impl.WritePermission()));
		um.save(u);
		sf.setUserManager(um);
		org.apache.ftpserver.FtpServer ftp = sf.createServer();
		ftp.start();
		com.wm.security.cert.wmChainVerifier.outboundTruststoreChanged("ts");
		try {
			// Port 0 lets the listener choose a port, which is read back from the started server.
			int port = ((org.apache.ftpserver.impl.DefaultFtpServer) ftp).getListener("default").getPort();
			com.wm.net.FTPSSession s = com.wm.net.FTPSessionManager.createFTPSSession("127.0.0.1", port, "wm", "pw", null, 0,
				false, 10000, null, null, true, "TLS");
			// STOR uploads the bytes set as user data and RETR downloads them into getRcvData; the
			// file on disk must hold the same bytes.
			s.setUsrData("secret".getBytes());
			s.SvrConn("STOR", "s.txt", null, -1);
			s.SvrConn("RETR", "s.txt", null, -1);
			assertEquals("secret", new String((byte[]) s.getRcvData()));
			assertEquals("secret", new String(Files.readAllBytes(new File(home, "s.txt").toPath())));
			s.disconnect();
		} finally {
			ftp.stop();
		}
	}
}
