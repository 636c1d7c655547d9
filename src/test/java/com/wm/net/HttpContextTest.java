/*
 * Drives HttpContext, the digest code and the HTTP input classes against the JDK HttpServer on
 * loopback. start registers handlers that echo the method and body, stream a chunked reply,
 * redirect, and demand Basic or Digest credentials; some tests add their own contexts or a
 * separate proxy server. reply and read are shared helpers, and md5 lets the digest handler
 * recompute the response the client should send. The tests cover methods, cookies, redirects,
 * authentication, connection reuse, proxy authentication, a refused connection and a truncated
 * body.
 */
package com.wm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.util.Values;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.security.MessageDigest;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** HttpContext and NetURLConnection against the JDK's HTTP server on loopback. */
public class HttpContextTest {

	/**
	 * Created once for the class; base is the http URL carrying the port the system assigned.
	 */
	static HttpServer server;
	static String base;

	@BeforeClass
	public static void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Replies with METHOD:body and adds an X-Method header and a cookie, so a test can check
		// the request line, body, headers and cookies from one call.
		server.createContext("/echo", ex -> {
			byte[] body = read(ex.getRequestBody());
			ex.getResponseHeaders().add("X-Method", ex.getRequestMethod());
			ex.getResponseHeaders().add("Set-Cookie", "sid=42; Path=/");
			reply(ex, 200, (ex.getRequestMethod() + ":" + new String(body, "UTF-8")).getBytes("UTF-8"));
		});
		server.createContext("/chunked", ex -> {
			// A response length of 0 makes the JDK server use chunked encoding, and each flushed
			// write goes out as its own chunk.
			ex.sendResponseHeaders(200, 0);
			OutputStream os = ex.getResponseBody();
			for (int i = 0; i < 3; i++) { os.write("part".getBytes()); os.flush(); }
			os.close();
		});
		// The Location is relative, so the client must resolve it against the request URL to reach
		// /echo.
		server.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Location", "/echo");
			reply(ex, 302, new byte[0]);
		});
		// Only one exact Authorization value is accepted; anything else, including none, gets 401
		// with a Basic challenge.
		server.createContext("/basic", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			if (!"Basic dXNlcjpwdw==".equals(auth)) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"r\"");
				reply(ex, 401, "no".getBytes());
			} else
				reply(ex, 200, "in".getBytes());
		});
		server.createContext("/digest", ex -> {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Without Digest credentials the handler challenges with realm r, nonce n1 and qop
			// auth.
			if (auth == null || !auth.startsWith("Digest ")) {
				ex.getResponseHeaders().add("WWW-Authenticate", "Digest realm=\"r\", nonce=\"n1\", qop=\"auth\", opaque=\"o\"");
				reply(ex, 401, "no".getBytes());
				return;
			}
			// Recomputes the expected answer: HA1 from user, realm and password, HA2 from GET and
			// the uri, then MD5 over HA1, nonce, nc, cnonce, auth and HA2; a mismatch answers 403.
			java.util.Map<String, String> p = DigestAuthScheme.parse(auth);
			String ha1 = md5("user:r:pw"), ha2 = md5("GET:" + p.get("uri"));
			String expect = md5(ha1 + ":n1:" + p.get("nc") + ":" + p.get("cnonce") + ":auth:" + ha2);
			reply(ex, expect.equals(p.get("response")) ? 200 : 403, "digest".getBytes());
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static void reply(HttpExchange ex, int code, byte[] body) throws IOException {
		// The JDK server reads -1 as no body and 0 as chunked, so an empty body has to be sent as
		// -1.
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0)
			ex.getResponseBody().write(body);
		ex.close();
	}

	static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[1024];
		int n;
		// Reads until end of stream, where read returns -1; with a non-empty buffer read never
		// returns 0 otherwise.
		while ((n = in.read(b)) > 0)
			out.write(b, 0, n);
		return out.toByteArray();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			// Masking with 0xff maps each byte into 0 to 255 so it prints as two lowercase hex
			// digits; for example -1 becomes ff.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("ISO-8859-1")))
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void fetchesPostsAndFollowsRedirects() throws IOException {
		HttpContext ctx = new HttpContext();
		assertEquals("GET:", new String(read(ctx.get(base + "/echo"))));
		assertEquals("GET", ctx.getResponseHeader("X-Method"));
		// The Set-Cookie from the first echo is kept on the context, and its values map gives 42
		// for sid.
		Vector cookies = ctx.getCookieInfo();
		assertEquals("42", ((HttpCookie) cookies.elementAt(0)).values.get("sid"));
		assertEquals("POST:a=1", new String(read(ctx.post(base + "/echo", "a=1"))));
		assertEquals("PUT:x", new String(read(ctx.put(base + "/echo", "x"))));
		assertEquals("DELETE:", new String(read(ctx.del(base + "/echo"))));
		assertEquals("partpartpart", new String(read(ctx.get(base + "/chunked"))));
		// The 302 is followed to /echo, and the request there is still a GET.
		assertEquals("GET:", new String(read(ctx.get(base + "/moved"))));
	}

	@Test
	public void answersBasicAndDigestChallenges() throws IOException {
		HttpContext basic = new HttpContext("user", "pw");
		assertEquals("in", new String(read(basic.get(base + "/basic"))));
		try {
			// A wrong password must end in NetException whose message contains Authorization
			// Required, not in a returned stream.
			new HttpContext("user", "wrong").get(base + "/basic");
			fail("wrong password accepted");
		} catch (NetException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("Authorization Required"));
		}
		HttpContext digest = new HttpContext();
		Values cc = new Values();
		// Digest credentials come from the connection context values, and digest authentication is
		// also switched on with setDigestAuthentication before the request.
		cc.put("isDigestAuthentication", "true");
		cc.put("digestUser", "user");
		cc.put("digestPassword", "pw");
		digest.setConnectionContext(cc);
		digest.setDigestAuthentication(true);
		assertEquals("digest", new String(read(digest.get(base + "/digest"))));
	}

	@Test
	public void headGivesHeadersAndClosedReadsKeepTheConnection() throws IOException {
		// Records each client address that reaches /ka; the set is synchronized because the
		// handler runs on a server thread, not the test thread.
		java.util.Set<String> peers = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
		server.createContext("/ka", ex -> {
			if ("HEAD".equals(ex.getRequestMethod())) {
				// The HEAD reply declares a length of 5 but sends -1, which means no body.
				ex.getResponseHeaders().add("Content-Length", "5");
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			peers.add(ex.getRemoteAddress().toString());
			reply(ex, 200, "alive".getBytes());
		});
		HttpContext ctx = new HttpContext();
		InputStream head = ctx.head(base + "/ka");
		assertEquals("5", ctx.getResponseHeader("Content-Length"));
		head.close(); // a HEAD reply has no body: the stream, bounded by Content-Length, is not read
		// Each GET is read to the end and closed before the next, which is what lets the
		// connection be reused.
		for (int i = 0; i < 3; i++) {
			InputStream in = ctx.get(base + "/ka");
			assertEquals("alive", new String(read(in)));
			in.close();
		}
		// Exactly one peer address over three GETs means all of them went over one connection.
		assertEquals(1, peers.size());
	}

	@Test(expected = IOException.class)
	public void refusedConnectionThrows() throws IOException {
		// Binds an ephemeral port and closes it again, so nothing listens there and the get fails
		// with IOException.
		int port;
		try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
			port = s.getLocalPort();
		}
		new HttpContext().get("http://127.0.0.1:" + port + "/");
	}

	@Test
	public void answersProxyChallengeThroughTheAuthListener() throws Exception {
		// A second server acts as an HTTP proxy: with the expected Proxy-Authorization it answers
		// any path with proxied, otherwise 407 with a Basic challenge.
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", ex -> {
			if ("Basic cDpx".equals(ex.getRequestHeaders().getFirst("Proxy-Authorization")))
				reply(ex, 200, "proxied".getBytes());
			else {
				ex.getResponseHeaders().add("Proxy-Authenticate", "Basic realm=\"p\"");
				reply(ex, 407, "no".getBytes());
			}
		});
		proxy.start();
		// Registers it as the enabled default HTTP proxy in a fresh proxy.cnf, and reloading the
		// selector makes HttpContext route through it.
		com.wm.util.ISProxyManager.init(new java.io.File(java.nio.file.Files.createTempDirectory("hp").toFile(), "proxy.cnf"));
		Values p = new Values();
		p.put("proxyAlias", "hp");
		p.put("host", "127.0.0.1");
		p.put("port", proxy.getAddress().getPort());
		p.put("protocol", "HTTP");
		p.put("isDefault", "Y");
		p.put("status", "Enabled");
		com.wm.util.ISProxyManager.createProxyServer("hp", p);
		ISProxySelector.getDefault().loadProxies();
		// The listener gets the challenge string and returns a credential only for realm p, and
		// null for any other challenge.
		HttpURLConnection.setAuthListener(c -> "Basic realm=\"p\"".equals(c) ? "Basic cDpx" : null);
		try {
			assertEquals("proxied", new String(read(new HttpContext().get(base + "/echo"))));
		} finally {
			// Cleanup clears the listener, removes the proxy and reloads the selector, so later
			// requests in the same JVM connect directly.
			HttpURLConnection.setAuthListener(null);
			com.wm.util.ISProxyManager.deleteProxyServer("hp");
			ISProxySelector.getDefault().loadProxies();
			proxy.stop(0);
		}
	}

	@Test
	public void postsAnEmptyChunkedBody() throws IOException {
		HttpContext ctx = new HttpContext();
		// A chunked POST with an empty body must still reach the server, which then sees an empty
		// body.
		ctx.setRequestHeader("Transfer-Encoding", "chunked");
		assertEquals("POST:", new String(read(ctx.post(base + "/echo", ""))));
	}

	@Test
	public void truncatedBodyHasNoMoreData() throws IOException {
		// The input declares 5 body bytes but carries only 2, ab.
		HttpHeader h = new HttpHeader(2, new java.net.URL(base));
		HttpInputStream in = new HttpInputStream(new java.io.ByteArrayInputStream("HTTP/1.1 200 OK\r\nContent-Length: 5\r\n\r\nab".getBytes()), h);
		// Reading the header leaves the stream at the start of the body, so the next read returns
		// the body alone.
		h.read(in);
		assertEquals("ab", new String(read(in)));
		// Once the input ends early, hasMoreData reports false even though 3 declared bytes never
		// came.
		assertEquals(false, in.hasMoreData());
	}
}
