/*
 * Abstract base for an HTTP client connection that builds its request header from a per-call
 * context and the server configuration, borrows sockets through a shared pool, and hands them back
 * for keep-alive reuse. The constructors run init, which fixes the retry, redirect, timeout and
 * keep-alive limits and seeds the User-Agent, Accept and Host fields; concrete subclasses supply
 * connect and getInputStream. getOutputStream connects, sets the request type through genQuery,
 * which also adds matching cookies, and for chunked bodies streams the caller's input with one
 * retry on a pooled-socket failure. disconnect then either drains the response and returns the
 * socket to the pool or closes it, depending on the response's Connection header and version.
 */
package com.wm.net;

import com.softwareag.net.IPAddressUtil;
import com.softwareag.net.NetUtil;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.SocketWrapper;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.Streams;
import com.wm.util.Strings;
import com.wm.util.Values;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.Vector;

public abstract class HttpURLConnection extends java.net.HttpURLConnection {
	public static final int NETSVC0011 = 11;
	public static final int NETSVC0019 = 19;

	public static final int MSG_INVALID_INTEGER = 30;
	public static final int DEF_HTTP_PORT = 80;
	
	public static final int DEF_HTTPS_PORT = 443;
	public static final int DEF_SOCKS_PORT = 1080;

	/**
	 * Shared by every instance: each init overwrites it from watt.net.maxRedirects when that
	 * property is set.
	 */
	protected static int maxRedirects = 5;
	/**
	 * Socket timeout in milliseconds, applied to the socket when it is returned to the pool; stays
	 * 0 unless init sets it.
	 */
	protected int gTimeout = 0;
	protected int maxKeepAliveConns = 5;
	protected int clientKeepAliveTimeout = 180;

	/**
	 * Cookies offered with the request; genQuery filters them per URL and client id, and
	 * removeCookie edits this same list in place.
	 */
	protected Vector cookies = null;
	protected boolean outputOpen = false;
	protected String baseUrl = null;

	protected HttpHeader requestHeader;
	protected HttpHeader responseHeader;

	protected int defaultPort;
	protected String host;
	protected int port;
	protected HttpPostBufferStream postOutput;
	protected HttpInputStream inputStream;
	protected HttpOutputStream outputStream;
	protected Socket socket;
	protected SocketWrapper socketWrapper;
	protected SocketPoolManager socketPoolMgr;
	protected String certKey;
	protected String username;
	protected Values context;
	protected String proxyAlias;
	protected String protocol;
	
	protected ISProxy proxy = null;
	protected boolean usingProxy = false;
	protected boolean proxyInfoGiven = false;
	protected boolean proxyConClosed = false;
	/**
	 * Set after a failed chunked write so that disconnect closes the socket instead of pooling it.
	 */
	protected boolean closeSocket = false;
	
	protected int maxRetries = 1;
	protected boolean isDigestAuthentication = false;
	protected String digestUser = null;
	protected String digestPassword = null;
	protected HTTPEntity entity = null;
	protected DigestAuthScheme digestScheme = null;
	protected boolean isNTLMAuthentication = false;
	/**
	 * Computed on the first NTLM credential setup and then shared by all instances.
	 */
	private static String clientWorkStation = null;

	public static final HttpAuthListener getAuthListener() {
		return authTarget;
	}

	public static final void setAuthListener(HttpAuthListener newTarget) {
		authTarget = newTarget;
	}

	/**
	 * Both factories always return a NetURLConnection; without a context an empty Values is used.
	 */
	public static final HttpURLConnection getHttpURLConnection(URL u,
			Values context) {
		return new NetURLConnection(u, context);
	}

	public static final HttpURLConnection getHttpURLConnection(URL u) {
		return new NetURLConnection(u);
	}

	protected HttpURLConnection(URL u, Values context) {
		super(u);
		init(u, context);
	}

	protected HttpURLConnection(URL u) {
		super(u);
		init(u, new Values());
	}

	/**
	 * Settings come from the context first and fall back to server configuration; a malformed
	 * number is logged and the field keeps its earlier value.
	 */
	private void init(URL u, Values context) {
		this.context = context;
		connected = false;
		socketPoolMgr = SocketPoolManager.getCurrent();
		proxyAlias = context.getString("proxyAlias");
		protocol = u.getProtocol();

		isDigestAuthentication = context.getBoolean("isDigestAuthentication");
		if (isDigestAuthentication) {
			digestUser = context.getString("digestUser");
			digestPassword = context.getString("digestPassword");
			entity = (HTTPEntity) context.get("entity");
		}
		// NTLM mode depends only on whether the NTLM key is present, not on its value.
		isNTLMAuthentication = context.get("NTLM") != null;
		
		// Defaults to one retry; a maxRetries entry in the context overrides this global value.
		int globalMaxRetries = 1;
		try {
			String r = Config.getProperty("watt.net.maxRetries");
			if (r != null) {
				globalMaxRetries = Integer.valueOf(r).intValue();
			}
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(NETSVC0011, JournalLogger.FAC_NETSVC, e);
		}

		maxRetries = context.getInt("maxRetries", globalMaxRetries);

		try {
			String r = Config.getProperty("watt.net.maxRedirects");
			if (r != null) {
				maxRedirects = Integer.valueOf(r).intValue();
			}
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(NETSVC0011, JournalLogger.FAC_NETSVC, e);
		}

		String t = null;
		try {
			// A negative or absent context timeout falls back to watt.net.timeout, given in
			// seconds and scaled to milliseconds, so 30 becomes 30000; a context timeout is used
			// as-is.
			int timeout = context.getInt("timeout", -1);
			if (timeout < 0) {
				t = Config.getProperty("watt.net.timeout");
				if (t != null) {
					gTimeout = Integer.valueOf(t).intValue() * 1000;
				}
			} else {
				gTimeout = timeout;
			}
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(MSG_INVALID_INTEGER,
					JournalLogger.FAC_NETSVC, "watt.net.timeout", t);
		}

		try {
			// As with the timeout, a non-negative context value wins; otherwise the configured
			// value is parsed, and a bad number leaves the default of 5.
			int kpconns = context.getInt("keepalive", -1);
			if (kpconns < 0) {
				t = Config.getProperty("5",
						"watt.net.maxClientKeepaliveConns");
				if (t != null) {
					maxKeepAliveConns = Integer.parseInt(t);
				}
			} else {
				maxKeepAliveConns = kpconns;
			}
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(
					MSG_INVALID_INTEGER,
					JournalLogger.FAC_NETSVC,
					"watt.net.maxClientKeepaliveConns",
					t);
		}

		try {
			// Same scheme as the keep-alive count: a non-negative context value wins, else the
			// configured value, else the default of 180.
			int kptimeout = context.getInt("keepAliveTimeout", -1);
			if (kptimeout < 0) {
				t = Config.getProperty("180",
						"watt.net.clientKeepaliveTimeout");
				if (t != null) {
					clientKeepAliveTimeout = Integer.parseInt(t);
				}
			} else {
				clientKeepAliveTimeout = kptimeout;
			}
		} catch (NumberFormatException e) {
			JournalLogger.logWarning(
					MSG_INVALID_INTEGER,
					JournalLogger.FAC_NETSVC,
					"watt.net.clientKeepaliveTimeout",
					t);
		}

		requestHeader = new HttpHeader(1, u);
		String s = Config.getProperty("watt.net.userAgent");
		if (s != null) {
			requestHeader.addField("User-Agent", s);
		} else {
			requestHeader.addField("User-Agent", "webMethods");
		}
		requestHeader.addField("Accept", "image/gif, */*");

		String h = u.getHost();
		int p = u.getPort();
		if (p > 0) {
			h = IPAddressUtil.concatHostAndPortString(h, p);
		}

		requestHeader.addField("Host", h);
	}

	public abstract void connect() throws IOException;

	public abstract void connect(boolean retry) throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public Vector getCookies() {
		return responseHeader == null ? null : responseHeader.getCookies();
	}

	public void setCookies(Vector cookies) {
		this.cookies = cookies;
	}

	public void setUserName(String username) {
		this.username = username;
	}

	/**
	 * The certificate key, when set, takes precedence over the user name; buildCookieMatch
	 * compares this id with each cookie's client id.
	 */
	public String getClientId() {
		if (certKey != null) {
			return certKey;
		}
		return username;
	}

	public String getContentType() {
		return responseHeader == null ? null : responseHeader
				.getFieldValue("Content-Type");
	}

	public String getContentEncoding() {
		return responseHeader == null ? null : responseHeader
				.getFieldValue("Content-Encoding");
	}

	/**
	 * Returns -1 until a response header has been read.
	 */
	public int getResponseCode() {
		return responseHeader == null ? -1 : responseHeader.getResponseCode();
	}

	public String getResponseMessage() {
		return responseHeader == null ? null : responseHeader
				.getResponseMessage();
	}

	public void setRequestProperty(String attr, String value) {
		requestHeader.setField(attr, value);
	}

	public String getHeaderField(String attr) {
		return responseHeader == null ? null : responseHeader
				.getFieldValue(attr);
	}

	/**
	 * Picks the Authorization scheme: a user named Bearer in any case sends the password as a
	 * bearer token; digest mode asks the digest scheme for a header; NTLM removes any
	 * Authorization field; otherwise Basic sends Base64 of user:password. A null user leaves the
	 * header untouched.
	 */
	public void setHttpAuth(String user, String password) {
		if (user != null) {
			if ("Bearer".equalsIgnoreCase(user))
				requestHeader.addField("Authorization", Strings.cat("Bearer" ," ", password));
			else {
				if (isDigestAuthentication && digestScheme != null) {
					String auth = null;
					try {
						auth = digestScheme.getAuthHeader(null);
					} catch (Exception e) {}
					requestHeader.addField("Authorization", auth);
				} else if (isNTLMAuthentication) {
					requestHeader.clearField("Authorization");
				} else {
					requestHeader.addField(
							"Authorization",
							Strings.cat("Basic ", Base64.encode(
									Strings.cat(user, ":", password), false)));
				}
			}
		}
	}

	public String getHeaderField(int idx) {
		return responseHeader == null ? null : responseHeader.getFieldValue(idx);
	}

	public String getHeaderFieldKey(int idx) {
		return responseHeader == null ? null : responseHeader
				.getFieldAttribute(idx);
	}

	public HttpHeader getResponseHeader() {
		return responseHeader;
	}

	public HttpHeader getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(HttpHeader requestHeader) {
		this.requestHeader = requestHeader;
	}

	public String getBaseURL() {
		return baseUrl;
	}

	/**
	 * Copies usingProxy into the header, so it should run after connect; a Cookie field is set
	 * only when at least one cookie matches the URL and client id.
	 */
	void genQuery(int type) {
		requestHeader.setRequestType(type);
		requestHeader.setUsingProxy(usingProxy);
		if (cookies != null) {
			String cookieOut = buildCookieMatch(cookies, getURL(),
					getClientId());
			if (cookieOut != null) {
				JournalLogger.logDebugPlus(3, NETSVC0019,
						JournalLogger.FAC_NETSVC, cookieOut);
				setRequestProperty("Cookie", cookieOut);
			}
		}
	}

	public synchronized OutputStream getOutputStream() throws IOException {
		return getOutputStream(null);
	}

	/**
	 * Throws once connected. Without an input stream or with a non-chunked header it returns a
	 * buffering post stream; with both, it pipes the stream to the connection's output stream
	 * after connecting and returns that stream.
	 */
	public synchronized OutputStream getOutputStream(InputStream is)
			throws IOException {
		if (connected) {
			throw new NetException(NetExceptionBundle.class,
					NetExceptionBundle.CANNOT_WRITE, ""); // $NON-NLS-1$
		}

		OutputStream streamToBeReturned = null;
		// The loop runs at most twice; the second pass happens only after the first chunked write
		// hit a socket failure on a marked stream.
		boolean retriedOnce = false;
		boolean marked = false;
		while (true) {
			try {
				if(is == null || !requestHeader.isChunked()) {
					postOutput = new HttpPostBufferStream(requestHeader, is);
					streamToBeReturned = postOutput;
				}
				
				connect(retriedOnce);
				// Methods equal to reqStrType[1] use request type 1; every other method, including
				// reqStrType[2], uses type 2.
				if (getRequestMethod().equals(HttpHeader.reqStrType[2])) {
						genQuery(2);
				} else if (getRequestMethod().equals(HttpHeader.reqStrType[1])) {
						genQuery(1);
				} else {
						genQuery(2);
				}
				
				if(is != null && requestHeader.isChunked()) {
					try {
						//reset the is stream
						if (!marked) {
							if (is.markSupported()) {
								is.mark(Integer.MAX_VALUE);
								marked = true;
							}
						}
						else {
							is.reset();
							marked = false;
						}
						outputStream.setHeader(requestHeader);
						if (is != null) {
							Streams.pipe(is, outputStream, 2048, 0, false);
						}
						streamToBeReturned = outputStream;
					} catch (IOException ioe) {
						if (!retriedOnce && marked && 
								SocketPoolManager.isSocketFailure(ioe, true)) {
							if (SocketPoolManager.DEBUG) {
								SocketPoolManager.log(
										"*** <HTTPURLCon>.getOutputStream() RETRY conn failure for msg(" //$NON-NLS-1$
										+ ioe.getMessage() + ")"); //$NON-NLS-1$
							}
							// Closes the failed socket so that connect(true) on the next pass
							// obtains another one.
							flushPool();
							retriedOnce = true;
							continue;
						}
						else {
							if(SocketPoolManager .DEBUG) {
								if(retriedOnce) { 
									SocketPoolManager.log("*** <HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-1)" //$NON-NLS-1$
											+ " - exception msg : " + ioe.getMessage()); //$NON-NLS-1$
								} else if(!marked) {
									SocketPoolManager.log("*** <HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-2)" //$NON-NLS-1$
											+ " - exception msg : " + ioe.getMessage()); //$NON-NLS-1$
								} else {
									SocketPoolManager.log("*** <HTTPURLCon>.getOutputStream() not Retrying because it is not connection failure (case-3)" //$NON-NLS-1$
											+ " - exception msg : " + ioe.getMessage()); //$NON-NLS-1$
									ioe.printStackTrace();
								}
							}
							// Marks the socket for closing in disconnect, then rethrows the write
							// failure to the caller.
							closeSocket = true;
							throw ioe;
						}
					}
				}
				
				outputOpen = true;
			} finally {
				// If connect did not succeed, the buffered post stream is dropped and output is
				// marked closed.
				if (connected == false) {
					postOutput = null;
					outputOpen = false;
				}
			}
			
			return streamToBeReturned;
		}
	}

	public void setDoOutput(boolean b) {
		super.setDoOutput(b);
	}

	public void disconnect() {
		// Returns early when no socket is held or the connection is not open, so repeated calls do
		// nothing.
		if ((socket == null) || (socketWrapper == null)) {
			return;
		}
		if (!connected) {
			return;
		}
		if (closeSocket) {
			close();
			return;
		}

		boolean keepAlive = false;
		// HTTP/1.1 keeps the socket unless Connection is close; HTTP/1.0 keeps it only with
		// Connection Keep-Alive; a closed proxy connection, a null version or no response header
		// at all closes it.
		if (responseHeader != null) {
			String s = responseHeader.getFieldValue("Connection"); //$NON-NLS-1$
			if (((usingProxy() && proxyConClosed) ||
					(s != null && s.equalsIgnoreCase("close")))) { //$NON-NLS-1$
				if (SocketPoolManager.DEBUG) {
					SocketPoolManager
							.log("<HttpURLConn> Found Close header in response; closing socket " + socket.hashCode()); //$NON-NLS-1$
				}
				close();
				return;
			} else {
				String version = responseHeader.getVersion();
				if (version != null) {
					if (version.equals("HTTP/1.1")) { //$NON-NLS-1$
						keepAlive = true;
					} else if ((version.equals("HTTP/1.0")) //$NON-NLS-1$
							&& (s != null)
							&& (s.equalsIgnoreCase("Keep-Alive"))) { //$NON-NLS-1$
						keepAlive = true;
					} else {
						keepAlive = false;
					}
				}
			}
		} else {
			keepAlive = false;
		}
		if (!keepAlive) {
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager
						.log("<HttpURLConn> Not Keep-Alive; closing socket " + socket.hashCode()); //$NON-NLS-1$
			}
			close();
			return;
		}

		// The unread body is drained so the next request on the pooled socket does not read
		// leftover bytes; this is skipped for request type 3 and for 204 responses.
		if (requestHeader.getRequestType() != 3 && getResponseCode() != HTTP_NO_CONTENT) {
			try {
				String str = new String(Streams.readFully(inputStream));
				if (Debug2.getLevel() > 9) {
					StringBuilder sb = new StringBuilder();
					sb.append("*** Releasing connection to pool... Drained input stream.  Remaining content was: ["); //$NON-NLS-1$

					sb.append(str);
					sb.append("]\n"); //$NON-NLS-1$
					Debug2.log(10, sb.toString());
				}
			} catch (IOException ioe) {
			}
		}

		try {
			inputStream.resetStreams();
		} catch (IOException ioe) {
		}
		try {
			outputStream.close();
		} catch (IOException ioe) {
		}

		try {
			// With a proxy the pool key is the proxy host and port, and the target host and port
			// go into the context; an IOException while pooling closes the wrapper instead.
			socketWrapper.setSoTimeout(gTimeout);
			Values context = new Values();
			context.put("maxKeepAliveConns", maxKeepAliveConns); //$NON-NLS-1$
			context.put("clientKeepAliveTimeout", clientKeepAliveTimeout); //$NON-NLS-1$

			String host1 = host;
			int port1 = port;

			if (usingProxy) {
				context.put("isProxy", "true"); //$NON-NLS-1$
				context.put("host", url.getHost()); //$NON-NLS-1$
				context.put("port", url.getPort()); //$NON-NLS-1$
				host1 = proxy.getHostName();
				port1 = proxy.getPort();
			}
			socketPoolMgr.put(host1, port1, protocol, !usingProxy(), socketWrapper, certKey, context);
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("*** <HttpURLConn> releasing socket " + socket.hashCode()); //$NON-NLS-1$
			}
		} catch (IOException ioe) {
			socketWrapper.close();
		}
		// Clearing these makes a later disconnect or close return at once.
		socket = null;
		socketWrapper = null;
		connected = false;
	}

	/**
	 * Half-closes both directions before closing, ignoring every error, and clears the socket
	 * state so a later disconnect returns immediately.
	 */
	public void close() {
		if (socket == null) {
			return;
		}

		try {
			socket.shutdownInput();
		} catch (Throwable t) {
		}
		try {
			socket.shutdownOutput();
		} catch (Throwable t) {
		}

		try {
			int sock = socket.hashCode();
			socket.close();
			if (SocketPoolManager.DEBUG) {
				SocketPoolManager.log("<HttpURLConn> closed socket " + sock); //$NON-NLS-1$
			}
		} catch (Throwable t) {
		}
		socket = null;
		socketWrapper = null;
		connected = false;
	}

	public void removeCookie(URL url) {
		if (cookies == null) {
			return;
		}

		// Stepping j back after a removal rechecks the element that shifted into the freed slot.
		for (int j = 0; j < cookies.size(); j++) {
			HttpCookie next = (HttpCookie) cookies.elementAt(j);

			if (next.match(url)) {
				cookies.removeElementAt(j);
				j--;
			}
		}
	}

	/**
	 * A retry is offered only for a reused pooled socket that failed at socket level; a failure on
	 * a new socket is never retried.
	 */
	public boolean shouldRetry(Exception e) {
		if (socketWrapper == null || socketWrapper.isNew()
				|| !SocketPoolManager.isSocketFailure(e, false)) {
			return false;
		}
		if (SocketPoolManager.DEBUG) {
			SocketPoolManager.log("<HttpURLConn> ShouldRetry returing true for msg(" //$NON-NLS-1$
					+ e.getMessage().toLowerCase() + ")"); //$NON-NLS-1$
		}
		return true;
	}

	/**
	 * Closes only this connection's own socket through close.
	 */
	public void flushPool() {
		close();
	}

	/**
	 * Merges newly received cookies into the list: a cookie without a domain takes the request
	 * host, an unmatched one is appended, and a matched one is updated in place or removed when
	 * updateFrom returns false.
	 */
	protected void updateCookieList(Vector cookieList, Vector newCookies,
			String host) {
		HttpCookie toMatch = null;
		if ((newCookies == null) || (cookieList == null)) {
			return;
		}

		for (int i = 0; i < newCookies.size(); i++) {
			HttpCookie next = (HttpCookie) newCookies.elementAt(i);
			if (next.domain == null) {
				next.domain = host;
			}

			int find = -1;
			for (int j = 0; j < cookieList.size(); j++) {
				toMatch = (HttpCookie) cookieList.elementAt(j);
				if (toMatch.match(next)) {
					find = j;
					break;
				}
			}

			if (find == -1) {
				cookieList.addElement(next);
			} else if (!toMatch.updateFrom(next)) {
				cookieList.removeElement(toMatch);
			}
		}
	}

	/**
	 * Joins cookies that match the URL and, when a client id is given, that id, separated by
	 * semicolons; a Version prefix is written when a versioned cookie is seen while the buffer is
	 * empty, even if it does not match, and null is returned when no cookie matched.
	 */
	private static String buildCookieMatch(Vector cookies, URL url,
			String clientId) {
		StringBuffer sb = new StringBuffer();
		int numMatch = 0;
		for (int j = 0; j < cookies.size(); j++) {
			HttpCookie next = (HttpCookie) cookies.elementAt(j);

			if (next.version != null) {
				if (sb.length() == 0) {
					sb.append("$Version=\"1\""); //$NON-NLS-1$
				}
			}

			if ((!next.match(url))
					|| ((clientId != null) && (!clientId
							.equals(next.clientId)))) {
				continue;
			}

			if (sb.length() != 0) {
				sb.append("; "); //$NON-NLS-1$
			}
			sb.append(next.cookieString());
			numMatch++;
		}

		return numMatch == 0 ? null : sb.toString();
	}

	public void setRequestMethod(String mtoken) throws ProtocolException {
		super.setRequestMethod(mtoken);
		int method = HttpHeader.getMethodValue(mtoken);
		switch (method) {
		default:
			return;
		}
	}

	public DigestAuthScheme getDigestScheme() {
		return digestScheme;
	}

	public void setDigestScheme(DigestAuthScheme digestScheme) {
		this.digestScheme = digestScheme;
	}

	/**
	 * A user of the form corp\jo is split at the first backslash into domain corp and user jo;
	 * without a backslash the domain stays empty.
	 */
	protected void setNTLMCredentials(String user, String password) {
		ntlmCredentials = new NTLMCredentials();
		String domain = "";
		if(clientWorkStation==null) {
			clientWorkStation = NetUtil.getUniqueIPAddressName();
		}
		if(user!=null && user.indexOf("\\")>-1) {
			int indexOfSlash = user.indexOf("\\");
			domain = user.substring(0, indexOfSlash);
			user = user.substring(indexOfSlash+1);
		}
		ntlmCredentials.setUsername(user);
		ntlmCredentials.setPassword(password);
		ntlmCredentials.setDomain(domain);
		ntlmCredentials.setWorkstation(clientWorkStation);
	}
	

	private static HttpAuthListener authTarget = null;

	protected AuthenticationHandler authHandler = null;
	protected NTLMCredentials ntlmCredentials = null;

}
