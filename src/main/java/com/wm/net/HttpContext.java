/*
 * Keeps the client-side state of an HTTP session across requests: the target URL, the current
 * connection, a connection context shared with the connection factory, persistent request headers,
 * credentials, per-user cookies, URL-based credentials and a digest scheme. Each request method
 * goes through getInputStream or getOutputStream, which build a connection via getURLConnection
 * and then read the response through getFinalInputStream, following redirects. Temporary
 * credentials and headers set before a request apply to that request only, because
 * finishInputStream clears them once the response stream is obtained. After each verb call,
 * copyDigestScheme pulls the connection's digest state back so the next request can reuse it.
 */
package com.wm.net;

import com.wm.net.resources.HttpFormatExceptionBundle;
import com.wm.net.socket.HTTPEntity;
import com.wm.util.Base64;
import com.wm.util.EncUtil;
import com.wm.util.JournalLogger;
import com.wm.util.Values;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Object.clone is reachable through getClone because the class implements Cloneable; the copy is
 * shallow.
 */
public class HttpContext
  implements Cloneable, Serializable
{

    URL url;
    URLConnection connection;
    Values connectionContext;
    Values headerInfo;
    /**
     * Maps a user name to the cookies last received for that user; the temporary user takes
     * precedence over httpUser when choosing the key.
     */
    HashMap<String, Vector<HttpCookie>> cookieMap;
    String httpUser;
    String httpPass;
    boolean useCookies;
    /**
     * The temporary headers and credentials apply to the next request only and are reset to null
     * by finishInputStream.
     */
    Values tempHeaderInfo;
    String tempHttpUser;
    String tempHttpPass;
    /**
     * Holds HttpAuth entries added by addAuth; checkUrlAuth matches them against each request URL
     * to choose temporary credentials.
     */
    Vector authList;
    static final String DEFAULT_CONTENT_TYPE = "application/x-www-form-urlencoded";
    String defaultContentType;
    private DigestAuthScheme digestScheme;
    private boolean isDigestAuthentication;
    private boolean isNTLMAuthentication;
    /**
     * Request body holder, reused across requests; it is published to connectionContext under
     * "entity" and handed to the digest scheme.
     */
    private HTTPEntity entity;
    /**
     * Content type of the latest post or put; updateDigestScheme prefers it over
     * defaultContentType.
     */
    String rContentType;
    /**
     * Message ids passed to JournalLogger together with the FAC_NETSVC facility.
     */
    public static final int NETSVC0001 = 1;
    public static final int NETSVC0002 = 2;
    public static final int NETSVC0003 = 3;
    public static final int NETSVC0004 = 4;

    public boolean isDigestAuthentication() {
        return isDigestAuthentication;
    }

    public void setDigestAuthentication(boolean isDigestAuthentication) {
        this.isDigestAuthentication = isDigestAuthentication;
    }

    public DigestAuthScheme getDigestScheme() {
        return digestScheme;
    }

    public void setDigestScheme(DigestAuthScheme digestScheme) {
        this.digestScheme = digestScheme;
    }

    /**
     * The field defaults are overwritten at the end by the system properties; useCookies is true
     * only when watt.net.useCookies equals "true" ignoring case, and is false when the property is
     * absent.
     */
    public HttpContext() {
        url = null;
        connection = null;
        connectionContext = new Values();
        headerInfo = new Values();
        cookieMap = new HashMap();
        httpUser = null;
        httpPass = null;
        useCookies = false;
        tempHeaderInfo = null;
        tempHttpUser = null;
        tempHttpPass = null;
        authList = new Vector();
        defaultContentType = "application/x-www-form-urlencoded";
        entity = new HTTPEntity(null, true);
        rContentType = null;
        httpUser = System.getProperty("watt.net.httpUser");
        httpPass = System.getProperty("watt.net.httpPass");
        String s = System.getProperty("watt.net.useCookies");
        useCookies = (new Boolean(s)).booleanValue();
    }

    /**
     * The credentials become the persistent httpUser and httpPass, replacing any values read from
     * system properties.
     */
    public HttpContext(String user, String pass) {
        this();
        setAuth(user, pass);
    }

    /**
     * The clone shares connection, cookieMap, authList, connectionContext and entity with this
     * context; only headerInfo is replaced with an empty set, so persistent headers are not
     * carried over. If clone fails, an error is logged and a fresh context is returned instead.
     */
    public HttpContext getClone() {
        HttpContext ctx;
        try {
            ctx = (HttpContext)clone();
            ctx.headerInfo = new Values();
        }
        catch (CloneNotSupportedException e) {
            JournalLogger.logError(NETSVC0001, JournalLogger.FAC_NETSVC);
            ctx = new HttpContext();
        }
        return ctx;
    }

    public String getURLPath(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int i = path.indexOf("//");
        if (i >= 0) {
            int k = path.indexOf("?", i + 2);
            if (k > i)
                path = path.substring(0, k);
        }
        return path;
    }

    /**
     * An entry equal by HttpAuth.equals is replaced at its existing index, so the latest
     * credentials win and list order is kept.
     */
    public void addAuth(String user, String pass, String urlString) {
        HttpAuth auth = new HttpAuth(user, pass, HttpHeader.unescape(urlString));
        if (!authList.contains(auth))
            authList.addElement(auth);
        else {
            int ndx = authList.indexOf(auth);
            authList.setElementAt(auth, ndx);
        }
    }

    /**
     * Does nothing when temporary credentials are already set. Every matching entry overwrites the
     * temporary credentials, so the last match in list order wins. Matching is done against the
     * unescaped URL with its query removed.
     */
    public void checkUrlAuth(URL url) {
        if (tempHttpUser != null)
            return;
        if (url == null)
            return;
        if (authList.size() == 0)
            return;
        HttpAuth a;
        String toMatch = getURLPath(HttpHeader.unescape(url.toString()));
        for (int i = 0; i < authList.size(); i++) {
            a = (HttpAuth)authList.elementAt(i);
            if (a.match(toMatch))
                setTempAuth(a.user, a.pass);
        }

    }

    /**
     * Returns null when there is no active user name or no cookies are stored under it.
     */
    public Vector<HttpCookie> getUserCookies() {
        Vector cookies = null;
        String userName = tempHttpUser == null ? httpUser : tempHttpUser;
        if (userName != null)
            cookies = (Vector)cookieMap.get(userName);
        return cookies;
    }

    /**
     * Without an active user name nothing is stored, so cookies from anonymous requests are not
     * kept.
     */
    private void setUserCookies(Vector cookies) {
        String userName = tempHttpUser == null ? httpUser : tempHttpUser;
        if (userName != null)
            cookieMap.put(userName, cookies);
    }

    public void setUseCookies(boolean useCookies) {
        this.useCookies = useCookies;
    }

    public boolean isUseCookies() {
        return useCookies;
    }

    public void setTempAuth(String user, String pass) {
        tempHttpUser = user;
        tempHttpPass = pass;
    }

    public void setTempHdr(Values hdrInfo) {
        tempHeaderInfo = hdrInfo;
    }

    public void setConnectionContext(Values connectionContext) {
        this.connectionContext = connectionContext;
    }

    public void setAuth(String user, String pass) {
        httpUser = user;
        httpPass = pass;
    }

    public void setDefaultContentType(String ct) {
        defaultContentType = ct;
    }

    public void setRequestHeader(String header, String value) {
        headerInfo.put(header, value);
    }

    /**
     * Null unless the connection is this package's HttpURLConnection, for example after a file URL
     * or before any request.
     */
    public HttpHeader getRequestHeader() {
        if (connection instanceof HttpURLConnection)
            return ((HttpURLConnection)connection).getRequestHeader();
        else
            return null;
    }

    public HttpHeader getResponseHeader() {
        if (connection instanceof HttpURLConnection)
            return ((HttpURLConnection)connection).getResponseHeader();
        else
            return null;
    }

    /**
     * Delegates to URLConnection.getHeaderField on the last connection; null before any request.
     */
    public String getResponseHeader(String header) {
        if (connection == null)
            return null;
        else
            return connection.getHeaderField(header);
    }

    protected URL getConnectionURL() {
        return url;
    }

    public InputStream getInputStream(String urlString)
      throws IOException {
        return getInputStream(0, urlString);
    }

    /**
     * The method index selects the verb from HttpHeader.reqStrType; callers in this class pass 0
     * get, 3 head, 5 options, 6 del and 7 trace. Strings that parse as file URLs are opened
     * directly and do not update the url field.
     */
    public InputStream getInputStream(int method, String urlString)
      throws IOException {
        int qpos;
        if(isFileURL(urlString)) {
            return new URL(urlString).openStream();
        }
        // No scheme given: treat the string as a local file path
        if (urlString.indexOf("://") < 0) {
            qpos = urlString.indexOf("?");
            if (qpos < 0)
                qpos = urlString.length();
            urlString = urlString.substring(0, qpos);
            url = new URL((new StringBuilder()).append("file:/").append(urlString.replace(':', '|').replace('\\', '/')).toString());
            return new FileInputStream(urlString);
        }
        if (urlString.startsWith("file://")) {
            qpos = urlString.indexOf("?");
            if (qpos < 0)
                qpos = urlString.length();
            String filePath = urlString.substring("file://".length());
            url = new URL((new StringBuilder()).append("file://").append(filePath.
              replace(':', '|').replace('\\', '/')).toString());
            return new FileInputStream(filePath);
        }
        try {
            url = new URL(urlString);
        }
        catch (MalformedURLException e) {
            // Malformed HTTP URLs are reported as HttpFormatException rather than
            // MalformedURLException.
            throw new HttpFormatException(HttpFormatExceptionBundle.class, HttpFormatExceptionBundle.MALFORMED_URL, "", urlString);
        }
        return getInputStream(method, url);
    }

	private boolean isFileURL(String urlString) {
		try {
			URL url = new URL(urlString);
			return "file".equals(url.getProtocol());
		} catch (Exception e) {
			return false;
		}
	}

    public InputStream getInputStream(URL url)
      throws IOException {
        return getInputStream(0, url);
    }

    /**
     * The url field is set first because updateDigestScheme and getURLConnection both read it. The
     * digest scheme is updated before the connection is built because setHttpAuth, which
     * getURLConnection calls, derives the Authorization header from it. The connection must be
     * this package's HttpURLConnection at this point for the casts below to succeed.
     */
    public InputStream getInputStream(int method, URL url)
      throws IOException {
        this.url = url;
        updateDigestScheme(HttpHeader.reqStrType[ method ].toUpperCase());
        connection = getURLConnection();
        ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());
        ((HttpURLConnection)connection).setDigestScheme(digestScheme);
        // getFinalInputStream already clears the temporary state, so the outer finishInputStream
        // call only repeats that reset.
        return finishInputStream(getFinalInputStream());
    }

    public InputStream get(String urlString)
      throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        InputStream is = getInputStream(0, urlString);
        copyDigestScheme();
        return is;
    }

    /**
     * Runs only when setHttpAuth found digest authentication enabled in connectionContext. It
     * copies back the scheme the connection holds after the exchange, so the next request's
     * Authorization header uses that state.
     */
    private void copyDigestScheme()
    {
      if ((this.connection != null) && ((this.connection instanceof HttpURLConnection)) && 
        (this.isDigestAuthentication))
        this.digestScheme = ((HttpURLConnection)this.connection).getDigestScheme();
    }

    public InputStream get(String url, String arg)
      throws IOException {
        return get(url + (arg.length() > 0 ? "?" + arg : ""));
    }

    public InputStream options(String urlString)
      throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        InputStream is = getInputStream(5, urlString);
        copyDigestScheme();
        return is;
    }

    public InputStream del(String urlString)
      throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        InputStream is = getInputStream(6, urlString);
        copyDigestScheme();
        return is;
    }

    public InputStream head(String urlString)
      throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        InputStream is = getInputStream(3, urlString);
        copyDigestScheme();
        return is;
    }

    public InputStream head(String url, String arg)
      throws IOException {
        return head(url + (arg.length() > 0 ? "?" + arg : ""));
    }

    public InputStream trace(String url, String arg)
      throws IOException {
        return trace(url + (arg.length() > 0 ? "?" + arg : ""));
    }

    public InputStream trace(String urlString)
      throws IOException {
        if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
            JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, urlString);
        InputStream is = getInputStream(7, urlString);
        copyDigestScheme();
        return is;
    }

    public InputStream post(String urlString, String data)
      throws IOException {
        return post(urlString, data, (String)null);
    }

    /**
     * The entity is published to connectionContext before getOutputStream opens the connection, so
     * the connection and digest scheme can see the body. A null or empty body writes nothing and
     * leaves the entity as it was. The string is converted with EncUtil.getNetBytes for both the
     * entity and the wire.
     */
    public InputStream post(String urlString, String data, String contentType)
      throws IOException {
        boolean isDataNotEmpty = (data != null) && (data.length() != 0);
        setHTTPEntity(data, isDataNotEmpty);
        rContentType = contentType;
        OutputStream outStream = getOutputStream(2, urlString, contentType);
        if (isDataNotEmpty) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
                JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, data);
            outStream.write(EncUtil.getNetBytes(data));
        }
        InputStream is = finishInputStream(getFinalInputStream());
        copyDigestScheme();
        return is;
    }

    /**
     * The source stream is given to HttpURLConnection.getOutputStream(is) instead of being copied
     * here. The entity is marked non-repeatable because a stream body cannot be replayed.
     */
    public InputStream post(String urlString, InputStream sourceStream, String contentType)
      throws IOException
    {
      this.rContentType = contentType;
      this.entity.setRepetable(false);
      getOutputStream(2, urlString, contentType,sourceStream);
      InputStream is = finishInputStream(getFinalInputStream());
      copyDigestScheme();
      return is;
    }

    public InputStream post(String urlString, byte[] data)
      throws IOException {
        return post(urlString, data, (String)null);
    }

    public InputStream post(String urlString, byte[] data, String contentType)
      throws IOException {
        boolean isDataNotEmpty = (data != null) && (data.length != 0);
        setHTTPEntity(data, isDataNotEmpty);
        rContentType = contentType;
        OutputStream outStream = getOutputStream(2, urlString, contentType);
        if (isDataNotEmpty) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
                JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, new String(data));
            outStream.write(data);
        }
        InputStream is = finishInputStream(getFinalInputStream());
        copyDigestScheme();
        return is;
    }

    public InputStream put(String urlString, String data)
      throws IOException {
        return put(urlString, data, (String)null);
    }

    /**
     * Same flow as the string post, with method index 1.
     */
    public InputStream put(String urlString, String data, String contentType)
      throws IOException {
        boolean isDataNotEmpty = (data != null) && (data.length() != 0);
        setHTTPEntity(data, isDataNotEmpty);
        rContentType = contentType;
        OutputStream outStream = getOutputStream(1, urlString, contentType);
        if ((data != null) && (data.length() != 0)) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
                JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, data);
            outStream.write(EncUtil.getNetBytes(data));
        }
        InputStream is = finishInputStream(getFinalInputStream());
        copyDigestScheme();
        return is;
    }

    /**
     * Does nothing for an empty body, so connectionContext keeps whatever entity it held before.
     */
    private void setHTTPEntity(String data, boolean isDataNotEmpty) {
        if (isDataNotEmpty) {
            entity.setBody(EncUtil.getNetBytes(data));
            connectionContext.putNode("entity", entity);
        }
    }

    public InputStream put(String urlString, byte[] data)
      throws IOException {
        return put(urlString, data, (String)null);
    }

    public InputStream put(String urlString, byte[] data, String contentType)
      throws IOException {
        boolean isDataNotEmpty = (data != null) && (data.length != 0);
        setHTTPEntity(data, isDataNotEmpty);
        rContentType = contentType;
        OutputStream outStream = getOutputStream(1, urlString, contentType);
        if ((data != null) && (data.length != 0)) {
            if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC))
                JournalLogger.logDebugPlus(5, NETSVC0002, JournalLogger.FAC_NETSVC, new String(data));
            outStream.write(data);
        }
        InputStream is = finishInputStream(getFinalInputStream());
        copyDigestScheme();
        return is;
    }

    private void setHTTPEntity(byte[] data, boolean isDataNotEmpty) {
        if (isDataNotEmpty) {
            entity.setBody(data);
            connectionContext.putNode("entity", entity);
        }
    }

    /**
     * Prefers the live connection's URL, then the url field, then null.
     */
    public String getURL() {
        if (connection != null)
            return connection.getURL().toString();
        if (url != null)
            return url.toString();
        else
            return null;
    }

    /**
     * The else belongs to the inner if: non-HttpURLConnection connections return getURL, and an
     * HttpURLConnection with no base URL also falls through to getURL.
     */
    public String getBaseURL() {
        if (connection != null)
            if (connection instanceof HttpURLConnection) {
                String baseUrl = ((HttpURLConnection)connection).getBaseURL();
                if (baseUrl != null)
                    return baseUrl;
            } else {
                return getURL();
            }
        return getURL();
    }

    /**
     * Reads header keys from index 0 until the first null key. Names are lowercased, so headers
     * that differ only in case overwrite each other and the last one wins.
     */
    public Hashtable getHeaderInfo() {
        if (connection == null)
            return null;
        Hashtable h = new Hashtable();
        for(int i=0;; i++) {
            String n = connection.getHeaderFieldKey(i);
            if (n == null)
                break;
            n = n.toLowerCase();
            String v = connection.getHeaderField(i);
            h.put(n, v);
        }

        return h;
    }

    public Vector getCookieInfo() {
        if (connection instanceof HttpURLConnection)
            return ((HttpURLConnection)connection).getCookies();
        else
            return null;
    }

    /**
     * The digest and NTLM flags are re-read from connectionContext on every call. If building the
     * digest header throws, the request goes out without an Authorization header. Basic is used
     * only when NTLM is off and a non-empty user is given; a null password is appended as the text
     * "null".
     */
    public void setHttpAuth(URLConnection c, String user, String password) {
        isDigestAuthentication = connectionContext.getBoolean("isDigestAuthentication");
        isNTLMAuthentication = connectionContext.get("NTLM") != null;
        if (isDigestAuthentication && digestScheme != null) {
            try {
                c.setRequestProperty("Authorization", digestScheme.getAuthHeader(null));
            }
            catch (Exception e) { }
        } else if (!isNTLMAuthentication && user != null && user.length() > 0)
            c.setRequestProperty("Authorization", (new StringBuilder()).append("Basic ").append(Base64.encode((new StringBuilder()).append(user).append(":").append(password).toString(), false)).toString());
    }

    /**
     * Temporary credentials take precedence over the persistent ones. The default Content-Type is
     * set first, then headerInfo, then tempHeaderInfo, so later entries with the same name replace
     * earlier ones. The checks read the connection field, which getURLConnection assigns before
     * calling this method.
     */
    public void setConnectionInfo(URLConnection c) {
        if (tempHttpUser != null) {
            setHttpAuth(c, tempHttpUser, tempHttpPass);
            if (connection instanceof HttpURLConnection) {
                ((HttpURLConnection)connection).setUserName(tempHttpUser);
                if (isNTLMAuthentication)
                    ((HttpURLConnection)connection).setNTLMCredentials(tempHttpUser, tempHttpPass);
            }
        } else {
            setHttpAuth(c, httpUser, httpPass);
            if (connection instanceof HttpURLConnection)
                ((HttpURLConnection)connection).setUserName(httpUser);
            if (isNTLMAuthentication)
                ((HttpURLConnection)connection).setNTLMCredentials(httpUser, httpPass);
        }
        if (defaultContentType != null)
            c.setRequestProperty("Content-Type", defaultContentType);
        addRequestHeaderInfo(c, headerInfo);
        addRequestHeaderInfo(c, tempHeaderInfo);
        if (useCookies && (connection instanceof HttpURLConnection))
            ((HttpURLConnection)connection).setCookies(getUserCookies());
    }

    /**
     * Clears the state meant for one request; it must run after the connection has consumed it.
     */
    private InputStream finishInputStream(InputStream is)
      throws IOException {
        tempHttpUser = null;
        tempHttpPass = null;
        tempHeaderInfo = null;
        return is;
    }

    /**
     * Header values are cast to String, so a non-String value in the Values throws
     * ClassCastException; the loop's update clause sets each pair after it has been read.
     */
    private void addRequestHeaderInfo(URLConnection c, Values hash) {
        if (hash == null)
            return;
        String Key;
        String Value;
        for (Enumeration e = hash.keys(); e.hasMoreElements(); c.setRequestProperty(Key, Value)) {
            Key = (String)e.nextElement();
            Value = (String)hash.get(Key);
        }

    }

    public OutputStream getOutputStream(int method, String urlString, String contentType)
      throws IOException {
        return getOutputStream(method, urlString, contentType, null);
    }

    /**
     * This path does no file-URL handling and does not call updateDigestScheme. A non-null
     * contentType replaces the default Content-Type that getURLConnection already set.
     */
    private OutputStream getOutputStream(int method, String urlString, String contentType, InputStream is)
      throws IOException {
        try {
            url = new URL(urlString);
        }
        catch (MalformedURLException e) {
            throw new HttpFormatException(HttpFormatExceptionBundle.class, HttpFormatExceptionBundle.MALFORMED_URL, "", urlString);
        }
        connection = getURLConnection();
        connection.setDoOutput(true);
        ((HttpURLConnection)connection).setRequestMethod(HttpHeader.reqStrType[method].toUpperCase());
        if(contentType != null) {
            connection.setRequestProperty("Content-Type", contentType);
        }

        if (connection instanceof HttpURLConnection) {
            return ((HttpURLConnection)connection).getOutputStream(is);
        }
        return connection.getOutputStream();
    }

    /**
     * Each RedirectException supplies the next URL, the cookies and the previous request header.
     * The cookies are stored before redirectURLConnection runs so that it can attach them.
     * Response cookies are stored only when the list is non-empty.
     */
    public InputStream getFinalInputStream()
      throws IOException {
        InputStream is = null;
        
        // Follow redirects until a connection yields a response stream
        boolean redir;
        do {
            redir = false;
            try {
                is = connection.getInputStream();
                if (connection instanceof HttpURLConnection) {
                    Vector currentCookies = ((HttpURLConnection)connection).getCookies();
                    if (currentCookies != null && currentCookies.size() > 0)
                        setUserCookies(currentCookies);
                }
            }
            catch (RedirectException r) {
                redir = true;
                url = r.url;
                setUserCookies(r.cookies);
                connection = redirectURLConnection(r.requestHeader);
            }
        } while (redir);
        return finishInputStream(is);
    }

    /**
     * checkUrlAuth must run before setConnectionInfo so URL-matched temporary credentials are
     * applied. The connection field is assigned before setConnectionInfo because that method
     * inspects the field rather than its argument.
     */
    protected URLConnection getURLConnection()
      throws IOException {
        checkUrlAuth(url);
        connection = HttpURLConnection.getHttpURLConnection(url, connectionContext);
        setConnectionInfo(connection);
        return connection;
    }

    /**
     * headerInfo is reset even when no HttpURLConnection is open, so persistent headers do not
     * survive a disconnect.
     */
    public void disconnect() {
        if (connection != null && (connection instanceof HttpURLConnection)) {
            ((HttpURLConnection)connection).disconnect();
            connection = null;
        }
        headerInfo = new Values();
    }

    public void close() {
        if (connection != null && (connection instanceof HttpURLConnection)) {
            ((HttpURLConnection)connection).close();
            connection = null;
        }
        headerInfo = new Values();
    }

    /**
     * This connection is built without connectionContext. An HttpURLConnection reuses the previous
     * request header instead of going through setConnectionInfo and gets cookies re-applied when
     * useCookies is set; any other connection type gets the full setConnectionInfo treatment.
     */
    private URLConnection redirectURLConnection(HttpHeader requestHeader)
      throws IOException {
        connection = HttpURLConnection.getHttpURLConnection(url);
        if (!(connection instanceof HttpURLConnection)) {
            setConnectionInfo(connection);
            return connection;
        }
        ((HttpURLConnection)connection).setRequestHeader(requestHeader);
        if (useCookies)
            ((HttpURLConnection)connection).setCookies(getUserCookies());
        return connection;
    }

    /**
     * Does nothing when no scheme is set. The scheme gets the current url, the shared entity and
     * the uppercased method, plus rContentType or, if that is null, defaultContentType.
     */
    private void updateDigestScheme(String httpMethod)
    {
      if (this.digestScheme != null) {
        this.digestScheme.setUrl(this.url);
        this.digestScheme.setEntity(this.entity);
        this.digestScheme.setHttpMethod(httpMethod);
        if (this.rContentType != null)
          this.digestScheme.setContentType(this.rContentType);
        else
          this.digestScheme.setContentType(this.defaultContentType);
      }
    }
}
