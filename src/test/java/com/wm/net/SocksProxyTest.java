/*
 * Sends an HttpContext GET through a SOCKS 5 proxy that demands a username and password. A thread
 * plays the proxy on a loopback ServerSocket: it answers the greeting, checks the credentials u
 * and pw, reads a connect request by domain name, records the target in seen, and relays bytes
 * both ways with pipe. The proxy is registered through ISProxyManager with the outbound password
 * store set beforehand, and the selector is reloaded so the request uses it.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.webmethods.sc.security.passman.PasswordManager;
import com.wm.security.OutboundPasswordStore;
import com.wm.util.ISProxyManager;
import com.wm.util.Values;

import java.io.DataInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.Test;

/** HttpContext through a SOCKS 5 proxy with a user and password: JSocksUtil over the jsocks stand-in. */
public class SocksProxyTest {

	/**
	 * Copies until end of stream or an I/O error, flushing each block so relayed replies are not
	 * held in a buffer.
	 */
	static void pipe(InputStream in, OutputStream out) {
		byte[] b = new byte[4096];
		int n;
		try {
			while ((n = in.read(b)) > 0) {
				out.write(b, 0, n);
				out.flush();
			}
		} catch (Exception e) {
			// the other side closed
		}
	}

	@Test
	public void getGoesThroughSocks5WithUserAndPassword() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/s", ex -> {
			byte[] b = "via socks".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		http.start();
		ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		// A one-element array lets the proxy thread hand the requested target back to the test
		// thread.
		String[] seen = new String[1];
		Thread t = new Thread(() -> {
			try (Socket c = proxy.accept()) {
				DataInputStream in = new DataInputStream(c.getInputStream());
				OutputStream out = c.getOutputStream();
				// Greeting: a version byte and a method count, then that many method bytes; the
				// reply 5, 2 selects username and password authentication.
				byte[] greet = new byte[2];
				in.readFully(greet);
				in.readFully(new byte[greet[1]]);
				out.write(new byte[] { 5, 2 });
				// Credentials subrequest: a version byte, then a length-prefixed user and a
				// length-prefixed password; reply status 0 accepts, and any other value rejects
				// and ends the connection.
				in.readUnsignedByte();
				byte[] user = new byte[in.readUnsignedByte()];
				in.readFully(user);
				byte[] pw = new byte[in.readUnsignedByte()];
				in.readFully(pw);
				boolean ok = "u".equals(new String(user)) && "pw".equals(new String(pw));
				out.write(new byte[] { 1, (byte) (ok ? 0 : 1) });
				if (!ok)
					return;
				// The fifth header byte is read as a domain-name length, so the client must send
				// the host as a name; the two-byte port follows the name.
				byte[] head = new byte[5];
				in.readFully(head);
				byte[] host = new byte[head[4]];
				in.readFully(host);
				int port = in.readUnsignedShort();
				seen[0] = new String(host) + ":" + port;
				try (Socket target = new Socket(new String(host), port)) {
					out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
					// Replies from the target are copied on a daemon thread while this thread
					// copies the client's bytes to the target.
					Thread back = new Thread(() -> {
						try {
							pipe(target.getInputStream(), out);
						} catch (Exception e) {
							// closed
						}
					});
					back.setDaemon(true);
					back.start();
					pipe(in, target.getOutputStream());
				}
			} catch (Exception e) {
				// done
			}
		});
		t.setDaemon(true);
		t.start();

		File dir = Files.createTempDirectory("socks").toFile();
		ISProxyManager.init(new File(dir, "proxy.cnf"));
		// The password manager is in place on ISProxyManager before the proxy, including its
		// password, is created.
		OutboundPasswordStore.init(new PasswordManager());
		ISProxyManager.setPasswordManager(OutboundPasswordStore.getStore());
		Values p = new Values();
		p.put("proxyAlias", "sp");
		p.put("host", "127.0.0.1");
		p.put("port", proxy.getLocalPort());
		p.put("protocol", "SOCKS");
		p.put("socksVersion", "5");
		p.put("username", "u");
		p.put("password", "pw");
		p.put("isDefault", "Y");
		p.put("status", "Enabled");
		ISProxyManager.createProxyServer("sp", p);
		ISProxySelector.getDefault().loadProxies();
		try {
			int port = http.getAddress().getPort();
			InputStream in = new HttpContext().get("http://127.0.0.1:" + port + "/s");
			assertEquals("via socks", new String(in.readAllBytes()));
			// The proxy must have been asked for the HTTP server's own host and port, which shows
			// the request went through it.
			assertEquals("127.0.0.1:" + port, seen[0]);
		} finally {
			// Removing the proxy and reloading the selector keep later tests in the JVM from
			// routing through it.
			ISProxyManager.deleteProxyServer("sp");
			ISProxySelector.getDefault().loadProxies();
			http.stop(0);
			proxy.close();
		}
	}
}
