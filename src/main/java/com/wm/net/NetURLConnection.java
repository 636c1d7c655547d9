/*
 * Opens HTTP and HTTPS connections for the server and runs one request through them, picking a
 * direct route, a SOCKS proxy, an HTTP proxy or a CONNECT tunnel, then checking the TLS host name
 * and key purpose before use. getInputStream calls _getInputStream, which calls connect; connect
 * picks a route and reaches the socket pool through openDirectConnection or openProxyConnection
 * and then getSocket. _getInputStream then writes the request and reads responses in a loop,
 * answering 401 and 407 challenges, skipping a 100 header and following redirects until a final
 * response is left for the caller. The methods share inherited state: socket, socketWrapper, the
 * two streams, requestHeader, responseHeader, proxy, and the flags connected, outputOpen and
 * responseHeaderRead. getInputStream retries once when a reused pooled socket proves stale or
 * fails at the socket level.
 */
package com.wm.net;

import com.softwareag.net.IPAddressUtil;
import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.pool.SocketPoolManager;
import com.wm.net.socket.pool.StaleSocketException;
import com.wm.security.TrustManager;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.util.Base64;
import com.wm.util.Config;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.lifecycle.LifecycleListener;
import com.wm.util.lifecycle.LifecycleManager;

import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLSocket;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Iterator;

/**
 * NetURLConnection is an extension of HttpURLConnection.
 */
public class NetURLConnection extends HttpURLConnection {

    /**
     * Message numbers passed to JournalLogger with the FAC_NETSVC facility for the debug entries
     * written while connecting, failing over between proxies and following redirects.
     */
    public static final int NETSVC0012 =  12,
                             NETSVC0013 =  13,
                             NETSVC0014 =  14,
                             NETSVC0015 =  15,
                             NETSVC0016 =  16,
                             NETSVC0017 =  17,
                             NETSVC0018 =  18,
                             NETSVC0020 =  20,
                             NETSVC0021 =  21,
                             NETSVC0029 =  29;
    
  /**
   * Static, so one client key and certificate built from the keystore and key alias properties is
   * shared by every instance; getKeyAndCertFromSysProps compares the current properties with
   * propKeystore and propAlias before reading the keystore.
   */
  private static Object sysKeyAndCert = null;
    private static String propKeystore = null, propAlias = null;

    /**
     * Set once a valid response header has been read on the current connection; getInputStream
     * refuses to retry after that, because a retry would resend a request the server already
     * answered.
     */
    private boolean responseHeaderRead = false;

    /**
     * Both constructors leave the socket unopened; only the default port is fixed here, and the
     * connection opens on the first connect or getInputStream.
     */
    public NetURLConnection(URL u, Values context) {
        super(u, context);
        initialize(u);
    }

    public NetURLConnection(URL u) {
        super(u);
        initialize(u);
    }

        /**
         * Fixes the default port from the protocol that the superclass constructor took from the
         * URL.
         */
        private void initialize(URL u) {
                setPersonality();
        }

    public static void init() {
    }

    private void setPersonality() {
        if (protocol.equalsIgnoreCase("https")) {
            defaultPort = 443;
        } else {
            defaultPort = 80;
        }
    }
    
    /**
     * Scans the response fields from index i onward and returns the value of the next
     * WWW-Authenticate field, or an empty string if none is left. _getInputStream uses it to hand
     * a second, fallback scheme to a TransparentAuthHandler when the first challenge is NTLM or
     * Negotiate.
     */
    private String findNextOccurence(HttpHeader responseHeader, int i) {
        String retValue = "";
        for ( ; i < responseHeader.getNumFields(); i++) {
            if (responseHeader.getFieldAttribute(i).equalsIgnoreCase("WWW-Authenticate")) {
                return responseHeader.getFieldValue(i);
            }
        }
        return retValue;
    }

    /**
     * Adds a Basic Proxy-Authorization field only when a proxy with a non-empty user name is set;
     * the credential is user, colon and password, Base64 encoded as UTF-8, so user "u" with
     * password "p" gives "Basic dTpw".
     */
    private void setProxyAuthorizationHeader() {
        if (proxy != null && proxy.getUsername() != null && proxy.getUsername().length() > 0) {
            requestHeader.addField("Proxy-Authorization", Strings.cat("Basic ",
                    Base64.encodeUTF8(Strings.cat( proxy.getUsername(), ":", proxy.getPassword()))));
        }
    }

    /**
     * A first connect is not a retry, so the pool is told isRetry=false.
     */
    @Override
    public synchronized void connect() throws IOException {
        connect(false);
    }

    /**
     * Does nothing once connected. Otherwise it picks a route, opens the socket, wraps it in the
     * HTTP streams and, for https, runs the host name and key purpose checks; connected becomes
     * true only after every step has succeeded, so a thrown check leaves the object able to try
     * again.
     */
    @Override
    public synchronized void connect(boolean isRetry) throws IOException {
        if (!connected) {
            URI uri = null;
            try {
                // The URI is needed by the proxy selector; a URL that is not a valid URI fails the
                // connect as an IOException.
                uri = this.url.toURI();
            } catch (URISyntaxException urisyntaxexception) {
                throw new IOException(urisyntaxexception.getMessage());
            }

            // With no proxy alias the default selector decides. It returns candidates in order:
            // NO_PROXY connects directly and ends the loop, and any other entry must be an ISProxy
            // and is tried in turn.
            if (this.proxyAlias == null || this.proxyAlias.length() == 0) {
                ISProxySelector proxyselector = ISProxySelector.getDefault();
                Iterator<Proxy> iter = proxyselector.select(uri).iterator();
                // Read once before the loop; when true (the default), failure of the last proxy
                // candidate falls back to a direct connection instead of failing.
                boolean fallbackToDirect = Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection");
                while (iter.hasNext()) {
                    Proxy proxyObj = iter.next();
                    if (proxyObj == Proxy.NO_PROXY) {
                        usingProxy = false;
                        proxy = null;
                        openDirectConnection(isRetry);
                        break;
                    }
                    try {
                        usingProxy = true;
                        proxy = (ISProxy) proxyObj;
                        if (protocol.equalsIgnoreCase("http")) {
                            // Plain http goes to the proxy with the handshake flag set; any other
                            // protocol is handled as a tunnel in openProxyConnection.
                            openProxyConnection(true, isRetry);
                        } else {
                            openProxyConnection(false, isRetry);
                        }
                        break;
                    } catch (IOException ioe) {
                        if (JournalLogger.isLogEnabledDebugPlus(
                                5,
                                NETSVC0029, JournalLogger.FAC_NETSVC)) {
                            Object[] args = new Object[] { IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort()), ioe };
                            JournalLogger.logDebugPlus(
                                5,
                                NETSVC0029, JournalLogger.FAC_NETSVC, args);
                        }
                        // Reports the failed proxy back to the selector so it can adjust later
                        // selections; the loop then moves on to the next candidate.
                        proxyselector.connectFailed(uri, proxy.address(), ioe);
                        // Reached only after the last candidate has failed. With fallback enabled
                        // the request goes direct, otherwise the last proxy's exception
                        // propagates.
                        if (!iter.hasNext()) {
                            if (fallbackToDirect){
                                usingProxy = false;
                                proxy = null;
                                openDirectConnection(isRetry);
                            } else {
                                throw ioe;
                            }
                        }
                    }
                }
            } else {
                // An explicit proxy alias is still skipped for hosts that ISProxySelector marks as
                // bypassed.
                if (ISProxySelector.bypassProxy(url.getHost())) {
                    usingProxy = false;
                    proxy = null;
                    openDirectConnection(isRetry);
                } else {
                    usingProxy = true;
                    // Resolves the alias into the proxy field and throws if the alias is unknown,
                    // disabled or does not match the protocol.
                    setupProxyAlias();
                    if (protocol.equalsIgnoreCase("http")) {
                        openProxyConnection(true, isRetry);
                    } else {
                        openProxyConnection(false, isRetry);
                    }
                }
            }
            // The input stream shares responseHeader with the connection, so later reads fill
            // whatever header object is current; both streams wrap whichever socket the chosen
            // route produced.
            inputStream = new HttpInputStream(socket.getInputStream(),
                                              responseHeader, this);
            outputStream = new HttpOutputStream(socket.getOutputStream(),
                                                requestHeader);

            // If the protocol is https, then check for the hostname verification based on the watt.net.ssl.client.hostnameverification property value
            if ("https".equalsIgnoreCase(protocol)) {

                // Defaults to "true". With "true" a mismatch throws IOException, with "log" it is
                // only logged and the connection continues, and any other value skips the check.
                String checkHostName = Config.getProperty("true", "watt.net.ssl.client.hostnameverification") ;
                if (("true".equals(checkHostName) || "log".equals(checkHostName)) &&
                        !IaikSecureSocket.verifyHostName(this.url.getHost(), (SSLSocket)socket, checkHostName) ) {

                    // The logged arguments are the part of the peer's leaf certificate subject DN
                    // from its fourth character up to the first comma (or to the end when there is
                    // no comma), and the host that was requested.
                    X509Certificate[] certs = ((SSLSocket)socket).getSession().getPeerCertificateChain();
                    String subjectDN = certs[0].getSubjectX500Principal().toString();
                    int commaIdx = subjectDN.indexOf(",");
                    Object[] args = { subjectDN.substring(3, commaIdx < 0 ? subjectDN.length() : commaIdx), this.url.getHost()};
                    JournalLogger.logDebugPlus(1,
                                                               22, JournalLogger.FAC_HTTPSLSTN, args);

                    if ("true".equals(checkHostName)) {
                    NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.HOSTNAME_VERIFICATION_FAILED, null, args);
                    throw new IOException(ae.getMessage());
                }
            }

            // Defaults to "false", so the extended key purpose check runs only when the property
            // is set to "true" (throws on failure) or "log" (logs only).
            String checkExtendedKeyPurpose = Config.getProperty("false", "watt.security.ssl.keypurposeverification") ;
            if (("true".equals(checkExtendedKeyPurpose) || "log".equals(checkExtendedKeyPurpose)) &&
                    !IaikSecureSocket.verifyExtendedKeyPurpose((SSLSocket)socket, checkExtendedKeyPurpose)) {
                JournalLogger.logDebugPlus(1,
                                    23, JournalLogger.FAC_HTTPSLSTN, host);
                    if ("true".equals(checkExtendedKeyPurpose)) {
                        NetException ae = new NetException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PURPOSE_VERIFICATION_FAILED, null);
                    throw new IOException(ae.getMessage());
                    }
                }
            }

            connected = true;
            if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> connected=true");
        }
    }

    /**
     * Runs the request at most twice. The second attempt comes after a 100 ms pause and is made
     * only when the first fails on a reused pooled socket before any response header was read, and
     * retries are not disabled by maxRetries being zero.
     */
    @Override
    public synchronized InputStream getInputStream() throws IOException {
        boolean retriedOnce = false;

        while (true) {

            try {
                // sleep for 100 millisec before retry
                if (retriedOnce) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ie) {}
                }

                // The first call allows _getInputStream to report a stale socket; the retry passes
                // false, so that call connects as a retry and does not throw StaleSocketException
                // again.
                return _getInputStream(!retriedOnce);

            } catch (StaleSocketException sse) {

                // maxRetries of zero turns off every retry, and the stale-socket signal is
                // rethrown unchanged.
                if (maxRetries == 0) {
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying because retry disabled - exception : we found this to be a stale socket while reading response header");
                    throw sse;
                }

                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** RETRY *** because we found this to be a stale socket while reading response header");
                // trying to read the response header failed. remove all pooled connections and retry once
                flushPool();
                // After the pool has been flushed, the next loop pass reconnects with a fresh
                // socket.
                retriedOnce = true;

            } catch (java.io.IOException ioe) {

                if (maxRetries == 0) {
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying because retry disabled - exception msg : "+ioe.getMessage());
                    throw ioe;
                }

                // Retrying is pointless or unsafe here: the request was already retried, a
                // response header was read, there is no pooled wrapper, or the socket was new, so
                // the failure cannot be a stale pooled connection.
                if (retriedOnce || responseHeaderRead || socketWrapper == null ||
                        socketWrapper.isNew()) {
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not retrying (case-2) - "+ioe.getClass().getName()+" exception msg : "+ioe.getMessage());
                    if (SocketPoolManager.DEBUG) JournalLogger.logError(9998, JournalLogger.FAC_NETSVC, getStackTrace(ioe));
                    // Not anymore needed but will improve connection pool for the future requests
                    this.closeSocket = true;
                    throw ioe;
                }

                // Only errors that SocketPoolManager classes as socket failures earn a retry;
                // other IOExceptions fall through and are rethrown below.
                if (SocketPoolManager.isSocketFailure(ioe, true)) {
                        if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** RETRY conn failure for msg("+ioe.getMessage().toLowerCase()+")");
                        // trying to read the reponse header failed. remove all pooled connections
                        // and retry once
                        flushPool();
                        retriedOnce = true;
                        continue;
                }
                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn>.getInputStream() not Retrying because it is not connection failure (case-1) - exception msg : "+ioe.getMessage());
                if (SocketPoolManager.DEBUG) JournalLogger.logError(9998, JournalLogger.FAC_NETSVC, getStackTrace(ioe));
                // Not anymore needed but will improve connection pool for the future requests
                this.closeSocket = true;
                throw ioe;
            }
        }
    }

    /**
     * Renders the stack trace of t to a string for the debug log.
     */
    private String getStackTrace(Throwable t) {
        Writer writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        t.printStackTrace(printWriter);
        return writer.toString();
    }

    /**
     * Sends the request and reads responses in a loop until a final response arrives. Each pass
     * connects if needed, writes the header or buffered body, reads one response header and then
     * answers a 401 or 407, follows a redirect, or breaks out. A pass that must be repeated drains
     * the body, disconnects and loops, so the next pass reconnects to the possibly changed URL.
     */
    private InputStream _getInputStream(boolean retryAvailable) throws IOException {
        // auth keeps the last challenge value seen, redir the resolved Location of a redirect, and
        // nextPrefScheme the fallback scheme offered after an NTLM or Negotiate challenge.
        String auth = null, newAuth, redir = null, nextPrefScheme = null;
        String responseChallenge = null;
        int redirectCount = 0;
        IOException ioe;
        // Becomes true after the first 401 or 407 disconnect; later rounds of the same handshake
        // keep the current connection instead of dropping it again.
        boolean handshakeInProgress = false;

        LifecycleListener listener = null;
        try {

        while (true) { //handles 401, 407 and redirects
                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> starting request; (connected="+connected+") (outputopen="+outputOpen+") (postOutput="+(postOutput==null?"null)":"not-null) (url="+(this.url != null ? this.url.toString() : "null")+")"));
                if (!connected) {
                    // Passing !retryAvailable tells the pool that the second attempt from
                    // getInputStream is a retry.
                    this.connect(!retryAvailable);
                    responseHeaderRead = false;
                }

                // Register a lifecycle listener for the connected socket
                if (connected) {
                    // One listener per call, bound to the socket of the first connection; the
                    // finally block unregisters it on every exit.
                    if (null == listener) {
                        listener = new NetURLConnectionLifecycleListener(this.socket);
                        LifecycleManager.registerLifecycleListener(listener);
                    }
                }

                // Generating the request header String
                if (!outputOpen){
                    // When a redirect is being followed, a request whose method value is 2 is
                    // generated with method value 0; every other method is generated unchanged.
                    int method = HttpHeader.getMethodValue(getRequestMethod());
                    if (redir != null && method == 2){
                        genQuery(0);
                    } else {
                        genQuery(method);
                    }
                    outputStream.setHeader(requestHeader);
                    requestHeader.write(outputStream);
                } else if (postOutput != null) {
                    outputStream.setHeader(requestHeader);
                    postOutput.writeToStream(outputStream);
                }

                outputStream.flush(true);
                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> posted request; starting to read response; "+"ISresponseValid="+inputStream.isResponseValid());
                // A fresh header object is used for each response so fields from an earlier
                // response (a 401, a redirect) cannot mix into this one.
                responseHeader = new HttpHeader(2, url);
                inputStream.setHeader(responseHeader);
                responseHeader.read(inputStream);

                // With retries disabled, a response that does not parse as HTTP fails at once as
                // connection closed, before the stale-socket test below.
                if (maxRetries == 0 && !inputStream.isResponseValid()) {
                    //response not valid (~ not HTTP like)
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> Retry disabled; response invalid throwing Connection Closed exception");
                    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED,"");
                }

                // An unparsable answer on a reused pooled socket most likely means the server had
                // already closed it; StaleSocketException makes getInputStream flush the pool and
                // try once more.
                if (retryAvailable && socketWrapper != null && !socketWrapper.isNew() && !inputStream.isResponseValid()) {
                    // Socket is an existing connection and we encountered an
                    // invalid response, could simply be a stale socket.
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> failing request; remote server closed connection without sending response");
                    throw new StaleSocketException();
                }

                if (!inputStream.isResponseValid()) {
                    //response not valid (~ not HTTP like)
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> response invalid throwing Connection Closed exception");
                    throw new NetException(NetExceptionBundle.class, NetExceptionBundle.CONNECTION_CLOSED,"");
                }

                responseHeaderRead = true;

                // Getting the response
                int code = getResponseCode();
                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> response code is : "+code);

                // A 100 interim response is skipped by reading exactly one more header; a second
                // 100 would not be skipped.
                if (code == 100) { //skip and read the next header
                    responseHeader = new HttpHeader(2, url);
                    inputStream.setHeader(responseHeader);
                    responseHeader.read(inputStream);
                    code = getResponseCode();
                }

                // Without an auth listener the challenge is answered by an auth handler. The first
                // WWW-Authenticate value that the current handler or HttpAuthManager can process
                // is chosen, and the handler is looked up only if none is set yet.
                if (code == HTTP_UNAUTHORIZED) {
                    if (getAuthListener() == null) {
                        responseChallenge = null;
                        auth = null;
                        nextPrefScheme = null;

                        //Go thru the headers and pick out any for which there is a handlr
                        for (int i=0; responseChallenge == null &&
                                        i < responseHeader.getNumFields(); i++) {

                            if (responseHeader.getFieldAttribute(i).
                                                equalsIgnoreCase("WWW-Authenticate")) {
                                auth = responseHeader.getFieldValue(i);
                                 // For an NTLM or Negotiate challenge the next WWW-Authenticate
                                 // value is kept as a fallback scheme for a
                                 // TransparentAuthHandler.
                                 if ((auth.equalsIgnoreCase("NTLM")) ||
                                    (auth.equalsIgnoreCase("Negotiate"))) {
                                    nextPrefScheme =
                                      findNextOccurence(responseHeader,i + 1);
                                }
                                 if ((authHandler != null) &&
                                    (authHandler.canProcess(auth))) {
                                    responseChallenge = auth;
                                }
                                else
                                    if (HttpAuthManager.
                                                    hasAuthHandler(auth)) {
                                        responseChallenge = auth;
                                    }
                            }
                        }
                        if (authHandler == null){
                            authHandler = HttpAuthManager.getAuthHandler(responseChallenge);
                        }

                        newAuth = null;
                        if (authHandler != null) {
                            // Only TransparentAuthHandler and NTLMAuthHandler produce a header on
                            // this path; other handler types leave newAuth null unless the digest
                            // case below applies.
                            if (authHandler instanceof TransparentAuthHandler){
                                newAuth = ((TransparentAuthHandler)
                                    authHandler).getHttpAuth(responseChallenge,
                                                             nextPrefScheme);
                            }
                            else if (authHandler instanceof NTLMAuthHandler){
                                newAuth = ((NTLMAuthHandler) authHandler).
                                    getHttpAuth(responseChallenge,
                                                ntlmCredentials);
                            }
                        }
                        // Digest is answered by a new DigestAuthScheme when digest authentication
                        // is enabled, and that header replaces any handler result. The test uses
                        // auth, the last challenge value seen, and compares its upper-cased form
                        // with "DIGEST".
                        if(auth != null && auth.toUpperCase().startsWith("DIGEST") && isDigestAuthentication) {
                            digestScheme = new DigestAuthScheme(digestUser,digestPassword, getURL(), getRequestMethod(), getContentType(), entity);
                            newAuth = digestScheme.getAuthHeader(auth);
                        }

                        // No credentials and no Cookie header means authentication cannot proceed,
                        // and the 401 is raised as AUTH_REQUIRED. With credentials the
                        // Authorization field is set. With only a cookie, the cookie is dropped
                        // from the request and the cookie list, and the request is retried without
                        // it.
                        if (requestHeader.getFieldValue("Cookie") == null &&
                                    newAuth == null) {
                            throw new NetException(NetExceptionBundle.class,
                                                   NetExceptionBundle.AUTH_REQUIRED,
                                                   "",
                                                   getResponseMessage(),
                                                   inputStream);
                        } else if (newAuth != null) {
                            requestHeader.setField("Authorization", newAuth);
                        } else {
                            requestHeader.clearField("Cookie");
                            removeCookie(getURL());
                        }

                        if (authHandler != null &&
                                                authHandler.needKeepAlive()){
                            requestHeader.setField("Connection", "Keep-Alive");
                        }

                        /* Clear the input stream for server authorization fails */
                        while (requestHeader.getRequestType() != 3) {
                            // Discards the rest of the 401 body so the connection ends at a
                            // message boundary; the loop stops at end of stream or at a zero byte,
                            // and is skipped when the request type is 3.
                            if (inputStream.read() <= 0) {
                                break;
                            }
                        }

                        // Only the first challenge disconnects; later rounds of the same handshake
                        // keep the current connection.
                        if (!handshakeInProgress) {
                            // disconnect from the current authorization scheme
                            handshakeInProgress = true;
                            disconnect();
                        }
                        continue;


                    } else {
                        //The Next Authorization String
                        newAuth = getAuthListener().
                                    getHttpAuth(responseHeader.
                                                getFieldValue("WWW-Authenticate"));

                        // With an auth listener the listener answers the first WWW-Authenticate
                        // value. Because a 401 neither redirects nor breaks the loop, the shared
                        // tail below drains, disconnects and resends with the new Authorization
                        // field.
                        if (newAuth == null) {
                            throw new NetException(NetExceptionBundle.class,
                                                   NetExceptionBundle.AUTH_REQUIRED,
                                                   "",
                                                   getResponseMessage(),
                                                   inputStream);
                        } else {
                            requestHeader.setField("Authorization", newAuth);
                        }
                    }
                } else if (code == HTTP_PROXY_AUTH) {
                    // Same selection as for 401, applied to Proxy-Authenticate values; here any
                    // handler that HttpAuthManager returns for the value qualifies it.
                    if (getAuthListener() == null) {
                        responseChallenge = null;
                        //Go thru the headers and pick out any for which there is a handlr
                        for (int i=0; responseChallenge == null &&
                                        i<responseHeader.getNumFields(); i++) {
                            if (responseHeader.getFieldAttribute(i).
                                                equalsIgnoreCase("Proxy-Authenticate")) {
                                auth = responseHeader.getFieldValue(i);
                                 if ((authHandler != null) &&
                                    (authHandler.canProcess(auth)))
                                    responseChallenge = auth;
                                 else
                                    if (HttpAuthManager.
                                                getAuthHandler(auth) != null)
                                        responseChallenge = auth;
                            }
                        }
                        if (authHandler==null){
                            authHandler = HttpAuthManager.
                                                    getAuthHandler(responseChallenge);
                        }
                        newAuth = null;
                        if (authHandler != null){
                            newAuth = authHandler.getHttpAuth(responseChallenge);
                        }
                        // No usable proxy credential ends the request with an IOException that is
                        // also written to the journal.
                        if (newAuth == null) {
                            ioe = new IOException("Proxy Authorization Required: "+getResponseMessage());
                            JournalLogger.log(9998, JournalLogger.FAC_NETSVC, ioe);
                            throw ioe;
                        }

                        // authHandler cannot be null here, since a non-null newAuth comes only
                        // from it.
                        if (authHandler.needKeepAlive()){
                            requestHeader.
                                                    setField("Proxy-Connection", "Keep-Alive");
                        }

                        // Set on requestHeader, so the retried request and any CONNECT header
                        // copied from it carry the proxy credential.
                        requestHeader.setField("Proxy-Authorization", newAuth);

                        /* Clear the input stream for server authorization fails */
                        while (requestHeader.getRequestType() != 3) {
                            // Drains the 407 body before the connection is dropped or reused, in
                            // the same way as the 401 path.
                            if (inputStream.read() <= 0) {
                                break;
                            }
                        }

                        if (!handshakeInProgress) {
                            // disconnect from the current authorization scheme
                            handshakeInProgress = true;
                            disconnect();
                        }
                        continue;
                    } else {
                        //The Next Authorization String
                        newAuth = getAuthListener().
                                    getHttpAuth(responseHeader.
                                                getFieldValue("Proxy-Authenticate"));

                        // The listener path for 407 sets Proxy-Authorization and relies on the
                        // shared tail below to drain, disconnect and resend.
                        if (newAuth == null) {
                            ioe = new IOException("Proxy Authorization Required: "+getResponseMessage());
                            JournalLogger.logCritical(9998, JournalLogger.FAC_NETSVC, ioe);
                            throw ioe;
                        }

                        requestHeader.setField("Proxy-Authorization", newAuth);
                    }

                // 504 (Gateway Timeout) indicates
                // that   the   gateway   or   proxy   was   unable   to
                // complete  a  request  of  a  remote  server  (such as
                // a listener)  within the allowed time period ...
                // throw a special exception.
                } else if (code == HTTP_GATEWAY_TIMEOUT) {
                    throw new Net504Exception(NetExceptionBundle.class, NetExceptionBundle.SERVER_ERROR, "", getResponseMessage());
                } else if (code >= 501 && code < 600) {
                   // Codes 501 to 599 other than 504 fail here and carry the input stream; a 500
                   // is not caught and is returned to the caller like a normal response.
                   throw new NetException(
                         NetExceptionBundle.class,
                         NetExceptionBundle.SERVER_ERROR, "", code+" "+getResponseMessage(),
                         inputStream);
                }


                // Retrieve the cookies and the baseurl.
                updateCookieList(cookies,
                                 responseHeader.getCookies(),
                                 this.getURL().getHost());
                // Cookies and base URL are taken from every response that gets this far, including
                // redirects and 401/407 responses, before it is decided whether to loop.
                baseUrl = responseHeader.getBaseURL();

                // A 204 has no body, so the connection is released and an empty stream is returned
                // instead of the socket stream.
                if (code == HTTP_NO_CONTENT) {
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> 204 response code!!!!!!!!!!!!!!!");
                    disconnect();
                    ByteArrayInputStream emptyByte;
                    emptyByte = new ByteArrayInputStream(new byte[0]);
                    return emptyByte;
                }
                // Redirect
                if (code >= 300 && code < 400) {
                    // A 3xx response without a Location field leaves redir null and is returned to
                    // the caller as a final response.
                    redir = responseHeader.getFieldValue("location");
                } else {
                    redir = null;
                }

                if (null != redir) {
                    JournalLogger.logDebugPlus(
                                      1,
                                      NETSVC0013, JournalLogger.FAC_NETSVC,
                                      redir);
                    // The count covers every redirect in this call; with maxRedirects 5, the sixth
                    // Location makes redirectCount 6 and fails with MAX_REDIRECTS.
                    redirectCount++;
                    if (redirectCount > maxRedirects ) {
                        throw new NetException(NetExceptionBundle.class,
                                               NetExceptionBundle.MAX_REDIRECTS, "",
                                               String.valueOf(maxRedirects));
                    }
                    if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> Redirecting redir="+redir);
                    String prevHost = this.url.getHost();
                    this.url = new URL(this.url, redir);
                    // An Authorization field meant for one host is not sent on to a different
                    // host; the comparison ignores case.
                    if (!prevHost.equalsIgnoreCase(this.url.getHost())) {
                        requestHeader.clearField("Authorization");
                    }

                    // Marks the redirect response with Connection: close before the connection is
                    // dropped below.
                    responseHeader.setField("Connection","close");

                    String redirProtocol = url.getProtocol();
                    // A change of scheme, for example https to http, drops the proxy alias so
                    // connect picks a proxy again, and resets the default port (443 becomes 80).
                    if (!protocol.equalsIgnoreCase(redirProtocol)) {
                        protocol = redirProtocol;
                        proxyAlias = null;
                        setPersonality();
                    }
                }
                else if (code != HTTP_UNAUTHORIZED && code != HTTP_PROXY_AUTH) {
                    // A 401 or 407 that was answered, or a redirect, does not break here and
                    // instead continues into the shared reset below.
                    break; //break out of the loop; the response body is left for the caller to read
                }

                /* Clear the input stream (for unhandled response codes or redirects) */
                outputOpen = false;
                // outputOpen is cleared so the next pass generates a new request header for the
                // updated URL.
                if (SocketPoolManager.DEBUG) SocketPoolManager.log("*** <NetURLConn> - setting outputOpen to false; redirect?");
                requestHeader.setRequestUrl(url);
                String h = url.getHost();
                int p = url.getPort();
                if (p > 0) {
                    h = IPAddressUtil.concatHostAndPortString(h, p);
                }
                requestHeader.setField("Host", h);
                //Clear ContentLength 1st time
                requestHeader.clearField("Cookie");
                // Cookie and Content-Length from the previous request are removed; the new header
                // is generated on the next pass.
                requestHeader.clearField("Content-Length");
                // Drains the old response body up to end of stream or a zero byte, unless the
                // request type is 3.
                while (requestHeader.getRequestType() != 3) {
                    if (inputStream.read() <= 0) {
                    break;
                    }
                }

                // The next pass sees connected false and calls connect for the new URL or
                // credentials.
                disconnect();
                }

            // The stream is left at the start of the final response body.
            return inputStream;
            } catch (IOException e) {
                throw e;
        } finally {
            // tearDown runs after every exit, success or failure, so the handler is released once
            // the exchange is over.
            if (authHandler != null) {
                authHandler.tearDown();
            }
            if (null != listener) {
                LifecycleManager.unregisterLifecycleListener(listener);
        }
    }
    }


    /**
     * Returns the port string in normalized form, or the default port when it is null or not an
     * integer: "8080" stays "8080", "0080" becomes "80", and "abc" or null becomes "443" for https
     * or "80" for http.
     */
    private String getValidPort(String port)
    {
        //validate port i.e it should be a valid Integer
        //or else set to some default value
        String validPort;
        if (port != null) {
            try {
                validPort = Integer.valueOf(port).toString();
            } catch (NumberFormatException e) {
                validPort = Integer.valueOf(defaultPort).toString();
            }
        } else {
            validPort = Integer.valueOf(defaultPort).toString();
        }

        return validPort;
    }


    /**
     * Turns the named proxy alias into the proxy field. The alias must exist, its protocol must
     * equal the request protocol or be socks, and its status must be Enabled; otherwise it throws
     * PROXY_INVALID or PROXY_DISABLED. For example, an https request with an alias of protocol
     * http fails as PROXY_INVALID.
     */
    private void setupProxyAlias() throws IOException {

        Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);
        Object[] errArgs = new Object[] {proxyAlias};
        if (proxyDetails != null) {
            String proxyProtocol = proxyDetails.getString("protocol");
            String proxyStatus = proxyDetails.getString("status");
            if (!protocol.equalsIgnoreCase(proxyProtocol) && !"socks".equalsIgnoreCase(proxyProtocol)) {
                throw new IOException( new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs).getLocalizedMessage());
            }

            if ("Enabled".equalsIgnoreCase(proxyStatus)) {
                String proxyHost = proxyDetails.getString("host");
                String proxyPort = getValidPort(proxyDetails.getString("port"));
                String proxyUser = proxyDetails.getString("username");
                String handle = ISProxyManager.getPasswordHandle(proxyAlias);
                // The password is fetched through a handle that ISProxyManager derives from the
                // alias.
                String proxyPass = ISProxyManager.getProxyPassword(handle);
        
                String ftpType = null, socksVersion = null;

                if ("socks".equalsIgnoreCase(proxyProtocol)) {
                    socksVersion = proxyDetails.getString("socksVersion");
                }

                // The address is left unresolved, so no host lookup happens here; the port string
                // has already been normalized to an integer by getValidPort.
                InetSocketAddress isa = InetSocketAddress.createUnresolved(proxyHost, new Integer(proxyPort));
                if (proxyProtocol.equalsIgnoreCase("socks")) {
                  proxy = new ISProxy(Proxy.Type.SOCKS,isa,proxyProtocol,proxyUser,proxyPass,ftpType,socksVersion,true);
                } else {
                  proxy = new ISProxy(Proxy.Type.HTTP,isa,proxyProtocol,proxyUser,proxyPass,ftpType,socksVersion,true);
                }

            } else {
                throw new IOException( new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_DISABLED, "", errArgs).getLocalizedMessage());
            }

        } else {
            throw new IOException( new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs).getLocalizedMessage());
    }

    }


    /**
     * Opens the connection through the configured proxy.
     *
     * @param isHTTP
     * @param isRetry
     * @throws java.io.IOException
     */
    private void openProxyConnection(boolean isHTTP, boolean isRetry) throws IOException {
        // Builds its own context rather than using this.context, marking the connection as proxied
        // and carrying the target host and port, the connect timeout, the retry flag and the proxy
        // for the pool.
        Object[] args = new Object[2];
        Values context = new Values();
        context.put("isProxy", "true");
        context.put("host", this.url.getHost());
        context.put("port", this.url.getPort());
        context.put("connectTimeout", this.context.getString("connectTimeout"));
        context.put("isRetry", Boolean.valueOf(isRetry));
        context.put("proxy", this.proxy);
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0014, JournalLogger.FAC_NETSVC)) {
            args[0] = this.url.toString();
            args[1] = IPAddressUtil.concatHostAndPortString(this.proxy.getHostName(), this.proxy.getPort());
            JournalLogger.logDebugPlus(5, NETSVC0014, JournalLogger.FAC_NETSVC, args);
        }

        // If proxy is of SOCKS type, connect using host and port information from target URL
        if (Proxy.Type.SOCKS == proxy.type()) {
            getSocket(url.getHost(), url.getPort() < 0 ? defaultPort : url.getPort(), context, true);
        } else { // Proxy is of HTTP or HTTPS

            setProxyAuthorizationHeader();
            if (isHTTP) {
                // Plain http goes to the proxy's own host and port.
                getSocket(proxy.getHostName(), proxy.getPort(), context, true);
            } else {
                // For https the socket to the proxy is opened without a handshake, because TLS can
                // start only after the CONNECT tunnel is up.
                getSocket(proxy.getHostName(), proxy.getPort(), context, false);

                // A fresh response header and streams are bound to the proxy socket so
                // sendConnectRequest can talk to the proxy before connect wraps the socket again.
                responseHeader = new HttpHeader(2, url);

        	    inputStream = new HttpInputStream(socket.getInputStream(), responseHeader, this);

                outputStream = new HttpOutputStream(socket.getOutputStream(), requestHeader);

                int targetPort = url.getPort();
                if(targetPort < 0)
                    targetPort = defaultPort;

                //Do the TUNNEL setup only for the first time with a socket connection
                if (socketWrapper.isNew()) {
                    outputOpen = false;
                    sendConnectRequest(targetPort);
            }
            //now do the handshake after collecting all information
            ((SSLSocket)socket).setAutoHandshake(true);
            ((SSLSocket)socket).startHandshake();
        }
        }
        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                       NETSVC0021, JournalLogger.FAC_NETSVC)) {
            args[0] = this.proxy.getHostName();
            args[1] = Integer.toString(this.proxy.getPort());
            JournalLogger.logDebugPlus(5,
                                       NETSVC0021, JournalLogger.FAC_NETSVC, args);
        }
    }


    /**
     * Uses this.context directly and records isRetry in it for the pool; a URL without a port goes
     * to the default port.
     */
    private void openDirectConnection(boolean isRetry) throws IOException {

        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                       NETSVC0015, JournalLogger.FAC_NETSVC)) {
            Object[] args = new Object[1];
            args[0] = this.url.toString();
            JournalLogger.logDebugPlus(5,
                                       NETSVC0015, JournalLogger.FAC_NETSVC, args);
        }

        this.context.put("isRetry", Boolean.valueOf(isRetry));
        getSocket(this.url.getHost(), this.url.getPort() < 0 ? defaultPort : this.url.getPort(),this.context, true);

        if (JournalLogger.isLogEnabledDebugPlus(5,
                                                       NETSVC0021, JournalLogger.FAC_NETSVC)) {
            Object[] args = new Object[2];
            // host and port here are the fields that getSocket has just set.
            args[0] = host;
            args[1] = Integer.toString(port);
            JournalLogger.logDebugPlus(5,
                                       NETSVC0021, JournalLogger.FAC_NETSVC, args);
        }
    }

    /**
     * Records the host and port being reached, passes the keep-alive limits and, for https, the
     * client certificate key to the pool so that pooled sockets are matched by these values. A
     * context of null is replaced by an empty one.
     */
    private void getSocket(String host, int port, Values context, boolean handshake) throws IOException {
        this.host = host;
        this.port = port;

        if (context == null){
            context = new Values();
        }
        context.put("maxKeepAliveConns",maxKeepAliveConns);
        context.put("clientKeepAliveTimeout",clientKeepAliveTimeout);

                if ("https".equalsIgnoreCase(protocol)) {
            this.certKey = getCertKey();
                }

        // A new socket whose timeout cannot be set fails the call, while a reused pooled socket is
        // closed and another one is requested.
        while (true) { // spin through some sockets

            if ("https".equalsIgnoreCase(protocol)) {
                socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, certKey, context);
            } else {
                socketWrapper = socketPoolMgr.getSocketWrapper(host, port, protocol, handshake, context);
                }

            try {
                socketWrapper.setSoTimeout(gTimeout);
            } catch (SocketException se) {
                if (socketWrapper.isNew()) {
                    throw se;
                } else {
                    // Reused connection from the pool, close the exception socket
                    close();
                    continue;
                }
            }
            // socket is set only after the timeout is set, so callers never receive a socket whose
            // timeout failed.
            this.socket = socketWrapper.getSocket();
            if (SocketPoolManager.DEBUG) SocketPoolManager.log("<NetURLConn> received socket " + this.socket.hashCode());
            return;
        }

    }

    /**
     * Identifies the client certificate for pooling as subject DN, "#", serial number; for example
     * a subject "CN=client" with serial 12345 gives "CN=client#12345". The issuer DN or
     * "*NULL_DN*" stands in when the subject is missing. The result is null when no KeyAndCert
     * with a non-empty chain is found.
     */
    private String getCertKey() {
        String certKey=null;
        StringBuilder certKeyBuffer = null;
        // The TrustManager key and chain comes first; the keystore and key alias properties are
        // read only when it returns null.
        Object kac = TrustManager.getKeyAndChain();
        if (kac == null) {
            kac = getKeyAndCertFromSysProps();
        }
        if (kac != null && kac instanceof KeyAndCert) {
            X509Certificate[] chain = ((KeyAndCert) kac).getCertificateChain();
            if (chain != null && chain.length > 0) {
                X509Certificate cert = chain[0];
                certKeyBuffer = new StringBuilder();
                if (cert.getSubjectDN() != null){
                    certKeyBuffer.append(cert.getSubjectDN().toString());
                } else {
                    if (cert.getIssuerDN() != null) {
                        certKeyBuffer.append(cert.getIssuerDN().toString());
                    } else {
                        certKeyBuffer.append("*NULL_DN*");
                    }
                }
                certKeyBuffer.append("#").append(cert.getSerialNumber()).toString();
            }
        }
        certKey = (certKeyBuffer==null)?null:certKeyBuffer.toString();
        return certKey;
    }

     /**
      * Builds a KeyAndCert from the private key entry named by the watt.security.ssl.keyStoreAlias
      * and watt.security.ssl.keyAlias properties. It returns null when either property is unset or
      * when loading the entry throws.
      */
     private synchronized Object getKeyAndCertFromSysProps() {
        String keystore = Config.getProperty("watt.security.ssl.keyStoreAlias");
        String alias = Config.getProperty("watt.security.ssl.keyAlias");
        if (keystore != null && alias != null) {
            if (keystore.equals(propKeystore) && alias.equals(propAlias)) {
                // If same keyAndCert is long resolved, and not changed, no need of reparsing
                // So return existsing sysKeyAndCert
                return sysKeyAndCert;
            } else {
               sysKeyAndCert = null;
               try {
                 KeyStore.PrivateKeyEntry keyEntry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(keystore, alias);

                 // The keystore chain is converted with ISKeyStoreAccessorUtil.getIaikCertificates
                 // into the certificate form the IAIK KeyAndCert takes.
                 sysKeyAndCert = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates(keyEntry.getCertificateChain()), keyEntry.getPrivateKey());

               } catch (Throwable t) { }
               return sysKeyAndCert;
            }
        }
        // With either property unset, the shared value is cleared too, so a later lookup does not
        // use an old key.
        sysKeyAndCert = null;
        return null;
    }


    /**
     * Sends a CONNECT request to the Proxy server in case of a HTTPS request
     */
    public int sendConnectRequest(int targetPort) throws IOException
    {
        // When no body is pending, a separate, minimal header is written so the tunneling request
        // carries only User-Agent, Accept, Host, the credentials and Content-type, and the
        // caller's requestHeader is left intact for the request that will follow inside the
        // tunnel.
        if(!outputOpen){
            //Before we send the CONNECT REQUEST (Tunneling), store the contents of the original request header
            HttpHeader orgHdr = requestHeader;

            //Create a new header for tunneling request
            HttpHeader hdr = new HttpHeader(1, this.getURL());
            hdr.setField("User-Agent", requestHeader.getFieldValue("User-Agent"));
            hdr.setField("Accept", requestHeader.getFieldValue("Accept"));

            hdr.setField("Host", requestHeader.getFieldValue("Host"));

            if(requestHeader.getFieldValue("Proxy-Authorization") != null && requestHeader.getFieldValue("Proxy-Authorization").length() > 0)
                hdr.setField("Proxy-Authorization", requestHeader.getFieldValue("Proxy-Authorization"));

            if(requestHeader.getFieldValue("Authorization") != null && requestHeader.getFieldValue("Authorization").length() > 0)
                hdr.setField("Authorization", requestHeader.getFieldValue("Authorization"));

            hdr.setField("Content-type", requestHeader.getFieldValue("Content-type"));

            //Save the dummy header and set this as reqestHeader
            requestHeader = hdr;

            // The target port goes into the tunneling header; for a URL without a port the caller
            // passes defaultPort.
            requestHeader.setConnectPort(targetPort);

            requestHeader.setRequestType(4);
            requestHeader.setUsingProxy(usingProxy);

            outputStream.setHeader(requestHeader);
            requestHeader.write(outputStream);

            //Now set the request header to original so that you are ready for next request as part of the keep alive connection
            requestHeader = orgHdr;
        }
        else
        {
            // When output is already open, the buffered postOutput is written instead of a new
            // header.
            postOutput.writeToStream(outputStream);
        }
        outputStream.flush(true);

        // The proxy's answer is read into the responseHeader set up by openProxyConnection.
        responseHeader.read(inputStream);

        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0017, JournalLogger.FAC_NETSVC)) {
            JournalLogger.logDebugPlus(5, NETSVC0017, JournalLogger.FAC_NETSVC, responseHeader.getResponseMessage());
        }

        // Any code other than 200 aborts the tunnel; the IOException message is the code and
        // reason, for example "407 Proxy Authentication Required".
        if(responseHeader.getResponseCode()!= HTTP_OK)
        {
            String error = responseHeader.getResponseCode()+" "+responseHeader.getResponseMessage();
            responseHeader = null;
            throw new IOException(error);
        }
        else // checking for the Keep-alive or close headers.
        {
            // A tunnel is marked as not reusable when an HTTP/1.1 proxy answers with Connection:
            // close, or an HTTP/1.0 proxy answers without Connection: Keep-Alive; other versions
            // leave the flag unchanged.
            String version = responseHeader.getVersion();
            String  connectionHeader = responseHeader.getFieldValue("Connection");
            if("HTTP/1.1".equalsIgnoreCase(version))
            {
                if("close".equalsIgnoreCase(connectionHeader))
                {
                    if(SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> Found Close header in HTTP 1.1 proxy response " + socket.hashCode());
                    //if this is closed, this connection is not meant to be reused again.
                    //so set the flag proper.
                    this.proxyConClosed = true;
                }
            }
            else if ("HTTP/1.0".equalsIgnoreCase(version))
            {
                if(!("Keep-Alive".equalsIgnoreCase(connectionHeader)))
                {
                    if(SocketPoolManager.DEBUG)
                        SocketPoolManager.log("<NetURLConn> Not Found keep-alive header in HTTP 1.0 proxy response " + socket.hashCode());
                    //if this is closed, this connection is not meant to be reused again.
                    //so set the flag proper.
                    this.proxyConClosed = true;
                }
            }
            // The CONNECT response header is dropped so it cannot be taken for the response to the
            // real request.
            responseHeader = null;
            return 0;
        }
    }

    @Override
    public boolean usingProxy() {
        // Reflects the route chosen by the last connect: true for a proxy or an alias, false for a
        // direct connection or a bypassed host.
        return usingProxy;
    }

}
