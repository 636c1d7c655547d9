package com.wm.app.b2b.client;

import com.softwareag.net.IPAddressUtil;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.net.HttpHeader;
import com.wm.net.HttpURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.coder.RPCBinCoder2;
import com.wm.util.coder.XMLCoder;

import iaik.security.ssl.KeyAndCert;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidKeyException;
import java.security.cert.CertificateException;
import java.util.Hashtable;

/**
 * Base class for connection with Integration Server
 */
public abstract class BaseContext {

    public static final int CONTXT0001 = 1;

    public static final int CONTXT0002 = 2;

    /** attempt invocation using binary encoding */
    public static final int RPC_BIN = 1;

    /** attempt invocation using XML encoding */
    public static final int RPC_XML = 2;

    /** attempt invocation using iData encoding */
    public static final int RPC_IDAT = 3;

    /** SSL is not available */
    public static final int NO_SSL = 0;

    /** SSL is available */
    public static final int SSL_128 = 1;

    public static final int SSL_40 = 2;

    /** do not follow redirect */
    public static final int NO_REDIR = 0;

    /** follow redirect for the next invocation */
    public static final int ONE_REDIR = 1;

    /** follow every redirect response */
    public static final int ALLOW_REDIR = 2;

    // static variable to indicate the presence of SSL
    protected static int gSSLSupport = NO_SSL;

    /** the default rpc type to use */
    protected int rpc_type;

    protected int rpc2Ver;

    protected int binVer;

    /**
     * indicates if the connection is secure (https)
     */
    protected boolean secure;

    /**
     * indicates if connection is active
     */
    protected boolean connected;

    /**
     * string representing server and port
     */
    protected String server;

    protected String basicAuth;

    /**
     * a URI to use for all subsequent calls, if NULL the invoke directive URI should be used.
     */
    protected String fixedUri;

    /**
     * string representing additional URI info for a POST call
     */
    protected String callerUri = null;

    /**
     * string representing additional query info for a POST call
     */
    protected String callerQuery = null;

    // DS Cluster variables to support Fail Over and LoadBalancing.

    /** DS servers values array */
    protected Values gServers;

    /** maximum number of hosts used for failover */
    protected int gMaxTries;

    /** no. of gHosts */
    protected int gNumHosts;

    /** Array of strings in <server>:<port> format */
    protected String[] gHosts;

    /** error values array */
    protected Values gErrorVal;

    /** flag indicates allow redirect or no */
    protected int gAllowRedir;

    /** keeps host cluster to retry in case of redirect failure */
    protected String gRetryServer;

    /** current index in the servers.hosts array */
    protected int gCurrentSvrIndex;

    /** SSL credentials. */
    protected Object gSSLCredentials;

    /** the locale */
    protected String locale;

    // For Load balancing and failover
    protected int gStickyWait;

    protected int maxKeepAliveConns;

    protected int keepAliveTimeout;

    protected boolean enableHttp1_1 = false;

    // for binary, xml coders
    protected Values context;

    protected boolean useJSSE = false;

    // priority class loader for the iData coder
    private java.lang.ClassLoader classloader;

    // for thread safety
    private java.util.concurrent.locks.ReentrantLock mutex = new java.util.concurrent.locks.ReentrantLock();

    protected String samlAssertion;

    protected static final String CSRF_TOKEN = "secureCSRFToken";

    protected static final String SAML_ASSERTION = "SAMLAssertion";
    
    static
    {
        // Providers are registered before SSL presence is probed. SSL_40 is never selected here.
        com.wm.security.Config.setupProviders();
        boolean sslNativesPresent = com.wm.security.Config.isSSLPresent();
        if(sslNativesPresent)
        {
            gSSLSupport = SSL_128;
        }
        else
            gSSLSupport = NO_SSL;
    }

    /** invoke service on the DS */
    public static final int CLUSTER_INVOKE_SUCCESS = 1;

    public static final int CLUSTER_INVOKE_FAILED = 2;

    public static final int CLUSTER_INVOKE_RETRY = 3;

    public static final int CLUSTER_INVOKE_REDIRECT = 4;

    /** connect to DS server */
    public static final int CLUSTER_CONNECT_SUCCESS = 1;

    public static final int CLUSTER_CONNECT_FAILED = 2;

    // Constants for return status
    public static final String RESULT_KEY = "cmresult";

    public static final String RESULT_MSG_KEY = "cmresultStr";

    /**
     * Constructor using binary RPC encoding.
     */
    public BaseContext(Values context) {
        this(RPC_BIN, context);
    }

    /**
     * Constructor with a given RPC type
     */
    protected BaseContext(int rpc_version, Values context) {
        rpc_type = rpc_version;
        initVars(context);
    }

    public BaseContext() {
        this(RPC_BIN);
    }

    /**
     * Constructor with a given RPC type
     */
    protected BaseContext(int rpc_version) {
        this(rpc_version, new Values());
    }

    /**
     * Initialize instance variables.
     */
    private void initVars(Values context) {

        // Failover and Load balance related variables
        gCurrentSvrIndex = 0;
        gMaxTries = 10;
        // -1 means no server list has been set yet. isClusteredEnv treats it like 0.
        gNumHosts = -1;
        gHosts = null;
        gServers = null;
        gAllowRedir = ALLOW_REDIR;
        gRetryServer = null;

        // Coders start at the newest supported version. setRpc2Ver and setBinVer may lower it.
        rpc2Ver = com.wm.util.coder.RPCBinCoder2.getHighestVersionSupported();
        binVer = com.wm.util.coder.IDataBinCoder.getHighestVersionSupported();

        this.context = context;

        // Pause in milliseconds before the next host after a RETRY result. A non-numeric property
        // makes construction fail with NumberFormatException.
        gStickyWait = Integer.parseInt(com.wm.util.Config
            .getProperty("10000", "watt.server.cluster.stickyWait"));

        // Default to HTTP/1.0
        enableHttp1_1 = false;
    }

    /**
     * Max keepalive connection
     */
    public void setMaxKeepaliveConns(int maxConns) {
        this.maxKeepAliveConns = maxConns;
    }

    /**
     * keep alive timeout
     */
    public void setKeepAliveTimeout(int keepalive) {
        keepAliveTimeout = keepalive;
    }

    /**
     * Method to enable HTTP/1.1
     */
    protected void enableHttp1_1() {
        this.enableHttp1_1 = true;
    }

    /**
     * Method to disable HTTP/1.1
     */
    protected void disableHttp1_1() {
        this.enableHttp1_1 = false;
    }

    /**
     * Method to check if HTTP/1.1 is enabled.
     */
    protected boolean isHttp1_1Enabled() {
        return this.enableHttp1_1;
    }

    /**
     * Sets the RPC2 Coder version
     */
    public void setRpc2Ver(int v) {
        int highest = com.wm.util.coder.RPCBinCoder2.getHighestVersionSupported();
        // Requests above the supported version are clamped, and lower values are taken as given.
        if (v > highest) {
            rpc2Ver = highest;
        } else {
            rpc2Ver = v;
        }
    }

    /**
     * The lock is reentrant. unlock must come from the owning thread, once for each lock.
     */
    public void lock() {
        mutex.lock();
    }

    public void unlock() {
        mutex.unlock();
    }

    /**
     * Set the version for the binary coder. Default is normally highest version supported but when
     * client and server upgrade lags, the default version selected can be changed using this
     * method
     */
    public void setBinVer(int v) {
        // Clamped the same way as setRpc2Ver.
        int highest = com.wm.util.coder.IDataBinCoder.getHighestVersionSupported();
        if (v > highest) {
            binVer = highest;
        } else {
            binVer = v;
        }
    }


    /**
     * Sets values as an array of host:port combinations. This is useful for load balanced client
     * deployemnts.
     *
     * @param servers
     *            : This array specifies the set of ESB servers being load balanced
     */
    public synchronized void setServers(Values servers) {
        gServers = servers;
        if (gServers == null) {
            // null turns clustering off, and gHosts keeps its previous contents.
            gNumHosts = 0;
            return;
        }
        try {
            Values[] hosts = (Values[]) servers.get("hosts");
            // At most gMaxTries (10) hosts are kept. With 12 entries only the first 10 are used.
            gNumHosts = (hosts.length > gMaxTries ? gMaxTries : hosts.length);

            gHosts = new String[gNumHosts];
            for (int j = 0; j < gNumHosts; j++) {
                // Each entry's "server" value is expected as host:port. clusterInvoke skips
                // entries without ':'.
                gHosts[j] = (String) hosts[j].get("server");
            }
        } catch (Exception e) {
            // Any malformed servers value, such as missing hosts or wrong types, disables
            // clustering while gServers keeps the given object.
            gNumHosts = 0;
        }
    }

    /**
     * Gets the Values array of host:port combination.
     *
     * @return servers Values array of servers of that form <server>:<port>.
     */
    public synchronized Values getServers() {
        return gServers;
    }

    /**
     * Get the connected server
     *
     * @return the connected server
     */
    public String getConnectedServer() {
        return server;
    }

    /**
     * return the the server number of hosts
     */
    public synchronized int getNumHosts() {
        return gNumHosts;
    }

    /**
     * return true if it's in clustered environment
     */
    public boolean isClusteredEnv() {
        return (getNumHosts() > 0);
    }

    /**
     * Set to allow redirect
     */
    public void setAllowRedir(boolean val) {
        gAllowRedir = (val ? ALLOW_REDIR : NO_REDIR);
    }

    public void setRetryServer(String retryServer) {
        gRetryServer = retryServer;
    }

    /**
     * Sets the redirect level:
     *
     * <p>
     * ONE_REDIR -- follow one, then change gAllowRedir <br>
     * ALLOW_REDIR -- always follow <br>
     * NO_REDIR -- do not follow redirect
     *
     * @param level
     *            : an integer flag denoting one of three levels of redirect support
     */
    public void setAllowRedir(int level) {
        gAllowRedir = level;
    }

    /**
     * ensure the client is connected to an active server.
     */
    protected synchronized void checkConnection() throws ServiceException {
        if (!connected) {
            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_CON_TO_SERVER, "");
        }
    }

    /**
     * check the proxy string format for host:port
     */
    protected boolean isProxyValid(String hostport) {
        // A null or empty value means no proxy and counts as valid.
        if (hostport == null || hostport.length() == 0)
            return true;

        String[] hostPortArray = IPAddressUtil.splitHostAndPortString(hostport);

        // Check if user have specify port
        if (hostPortArray[1] == null || hostPortArray[1].isEmpty()) {
            return true;
        }

        try {
            // Check port correctness
            Integer.parseInt(hostPortArray[1]);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * return the host name
     */
    protected String getHost(String hostport) {
        if (hostport == null || hostport.length() == 0)
            return null;

        // Check for port presence
        int pos = hostport.indexOf(':');
        // Without ':' the whole string is the host.
        if (pos < 0) {
            return hostport;
        }
        return IPAddressUtil.splitHostAndPortString(hostport)[0];
    }

    /**
     * return the port name
     */
    protected String getPort(String hostport, String def_port) {
        // A null hostport yields "" rather than def_port.
        if (hostport == null) {
            return "";
        }
        String portVal = IPAddressUtil.splitHostAndPortString(hostport)[1];
        if (portVal == null || portVal.isEmpty())
            return def_port;

        return portVal;
    }

    /**
     * clean up the connection
     */
    protected void cleanupSession() {
        // Clearing fixedUri makes the next call use the invoke directive path again.
        lock();
        connected = false;
        fixedUri = null;
        unlock();
    }

    /**
     * retrieve the coder
     */
    protected Object getCoder() {
        // A new coder is built per call. Any rpc_type other than RPC_XML or RPC_IDAT gives the
        // binary RPC coder.
        Object out = null;
        switch (rpc_type) {
            case RPC_XML:
                out = new XMLCoder(true);
                break;
            case RPC_IDAT:
                IDataBinCoder idb = new IDataBinCoder();
                idb.setVersion(binVer);
                if (classloader != null) {
                    idb.setPriorityClassLoader(classloader);
                }
                out = idb;
                break;
            default:
                out = new RPCBinCoder2(rpc2Ver);
        }
        return out;
    }

    /**
     * Set a priority class loader for the iData coder
     */
    public void setClassLoader(java.lang.ClassLoader cl) {
        classloader = cl;
    }

    /**
     * Get the appropriate URL connection
     */
    protected URLConnection getURLConnection(String ifc, String svc) throws ServiceException,
            IOException {
        return getURLConnection(ifc, svc, null);
    }

    /**
     * Get the appropriate URL connection
     */
    protected URLConnection getURLConnection(String ifc, String svc, IData data)
            throws ServiceException, IOException {

        String directive = com.wm.util.Config.getProperty("invoke", "watt.server.invokeDirective");

        try {
            URL url;
            StringBuffer urlBuffer = new StringBuffer();

            // callerUri replaces the whole path, and fixedUri and the invoke directive are
            // ignored.
            if (callerUri != null && !callerUri.isEmpty()) {
                // Use the caller-supplied URI on the current server
                urlBuffer.append(secure ? "https://" : "http://");
                urlBuffer.append(IPAddressUtil.concatHostAndPortString(getHost(server), getPort(server, "5555")));
                urlBuffer.append(callerUri);
            } else {
                urlBuffer.append(secure ? "https://" : "http://");
                urlBuffer.append(IPAddressUtil.concatHostAndPortString(getHost(server), getPort(server, "5555")));
                if (fixedUri == null) {
                    urlBuffer.append('/').append(directive);
                    urlBuffer.append('/').append(ifc);
                    urlBuffer.append('/').append(svc);
                } else {
                    // With fixedUri the interface and service go as query parameters, along with
                    // the encoded credentials when set.
                    urlBuffer.append(fixedUri);
                    urlBuffer.append("?ifc=").append(ifc);
                    urlBuffer.append("&svc=").append(svc);
                    if (basicAuth != null)
                        urlBuffer.append("&auth=").append(basicAuth);
                }
            }

            // callerQuery is appended as given. A '?' is inserted only if the URL has none yet.
            if (callerQuery != null) {
                if (urlBuffer.indexOf("?") == -1)
                    urlBuffer.append('?');
                urlBuffer.append(callerQuery);
            }

            URLConnection uc = null;
            Values props = new Values();

            // Before the session is connected, the SAML assertion goes into the input data, and
            // the request is marked with sagsso=true and sent as POST.
            if (samlAssertion != null && !isConnected()) {
                if (data != null) {
                    IDataUtil.put(data.getCursor(), SAML_ASSERTION, samlAssertion);
                }
                if (urlBuffer.indexOf("?") == -1) {
                    urlBuffer.append('?');
                } else {
                    urlBuffer.append('&');
                }
                urlBuffer.append("sagsso=true");
            }
            url = new URL(urlBuffer.toString());
            String logUrl = url.toString();
            // basicAuth can appear in the fixedUri query, so it is masked in the debug log.
            if (basicAuth != null && !basicAuth.isEmpty()) {
                // keep credentials out of the log
                logUrl = logUrl.replace(basicAuth, "****");
            }
            JournalLogger.logDebugPlus(1, CONTXT0001, JournalLogger.FAC_CONTEXT, logUrl);
            if (isUseJSSE()) {
                props.put("useJSSE", "true");
            }
            uc = HttpURLConnection.getHttpURLConnection(url, props);
            if (uc instanceof HttpURLConnection) {
                HttpHeader resp = ((HttpURLConnection) uc).getResponseHeader();

                if (samlAssertion != null && !isConnected()) {
                    ((HttpURLConnection) uc).setRequestMethod("POST");
                }

                // The HTTP/1.1 flag follows the response header version reported by the connection
                // and overrides any value set through enableHttp1_1.
                if (resp != null && resp.getVersion().equals("HTTP/1.1")) {
                    this.enableHttp1_1 = true;
                } else {
                    this.enableHttp1_1 = false;
                }

            }
            // The encoded input is written as the request body, so output is always enabled.
            uc.setDoOutput(true);
            return uc;
        } catch (MalformedURLException e) {
            // Only a malformed URL is wrapped in ServiceException. I/O errors propagate unchanged.
            JournalLogger.logError(CONTXT0002, JournalLogger.FAC_CONTEXT, e);
            throw new ServiceException(e);
        }
    }

    /**
     * Set secure mode (https) option
     */
    public void setSecure(boolean sec) {
        secure = sec;
    }

    public boolean isSecure() {
        return secure;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Set the fixedUri variable
     */
    public void setFixedUri(String uri) {
        fixedUri = uri;
    }

    /**
     * Set the callerUri variable
     */
    protected void setCallerUri(String uri) {
        callerUri = uri;
    }

    /**
     * get the callerUri variable
     */
    protected String getCallerUri() {
        return callerUri;
    }

    /**
     * set callerQuery variable
     */
    protected void setCallerQuery(String query) {
        // A leading '?' is dropped because getURLConnection adds its own. A null query throws
        // NullPointerException.
        if (query.startsWith("?")) {
            this.callerQuery = query.substring(1);
        } else {
            this.callerQuery = query;
        }
    }

    /**
     * get the callerQuery variable
     */
    protected String getCallerQuery() {
        return callerQuery;
    }

    /**
     * Method to set RPC type
     */
    public void setRPCType(int type) {
        rpc_type = type;
    }

    /**
     * Set Proxy information (host:port, user name and password)
     */
    public void setProxy(String host, String user, String pass) {
        // A host whose port does not parse is ignored silently, and the current settings stay.
        if (!isProxyValid(host)) {
            return;
        }

        // These are JVM-wide system properties, so every context in the process shares one proxy.
        // An empty host or ":" blanks all four values.
        if (host == null || host.length() == 0 || host.equals(":"))
        {
            System.getProperties().put("watt.net.proxyHost", "");
            System.getProperties().put("watt.net.proxyPort", "");
            System.getProperties().put("watt.net.proxyUser", "");
            System.getProperties().put("watt.net.proxyPass", "");
        } else {
            System.getProperties().put("watt.net.proxyHost", getHost(host));
            // The port defaults to 80 when none is given. A null user or password leaves the
            // previous value in place.
            System.getProperties().put("watt.net.proxyPort", getPort(host, "80"));
            if (user != null) {
                System.getProperties().put("watt.net.proxyUser", user);
            }
            if (pass != null) {
                System.getProperties().put("watt.net.proxyPass", pass);
            }
        }
    }

    /**
     * Set Secure Proxy information (host:port, user name and password). An empty host removes
     * the secure proxy settings.
     */
    public void setSecureProxy(String host, String user, String pass) {
        // Unlike setProxy, clearing removes the properties instead of blanking them.
        if (host == null || host.length() == 0 || host.equals(":")) {
            System.getProperties().remove("watt.net.secureProxyHost");
            System.getProperties().remove("watt.net.secureProxyPort");
            System.getProperties().remove("watt.net.secureProxyUser");
            System.getProperties().remove("watt.net.secureProxyPass");
        } else {
            System.getProperties().put("watt.net.secureProxyHost", getHost(host));
            System.getProperties().put("watt.net.secureProxyPort", getPort(host, "80"));
            if (user != null) {
                System.getProperties().put("watt.net.secureProxyUser", user);
            }
            if (pass != null) {
                System.getProperties().put("watt.net.secureProxyPass", pass);
            }
        }
    }

    /**
     * Set basic authentication credentials
     */
    public void setAuthentication(String user, String pass) {
        if (user != null && user.length() > 0) {
            // Stored as Base64 of "user:pass", or of "user:" without a password. A null or empty
            // user clears the credentials.
            basicAuth = (pass != null ? Base64.encode(Strings.cat(user, ":", pass), false) : Base64
                    .encode(Strings.cat(user, ":"), false));
        } else {
            basicAuth = null;
        }
    }

    protected void setSAMLAssertion(String samlAssertion) {
        this.samlAssertion = samlAssertion;
    }

    /**
     * set the desired locale
     */
    public void setLocale(java.util.Locale locale) {
        // A null locale throws NullPointerException.
        this.locale = locale.toString();
    }

    /**
     * Not implemented; always throws.
     */
    public byte[] getCertificate(String certPath) throws ServiceException {
        throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
    }

    /**
     * Set the certificates used by this connection.
     */
    public void setSSLCertificates(String cert, String privKey, String cacert) {
        // Failures are only logged at debug level, and the previous credentials stay in effect.
        try {
            String[] certChain = new String[2];
            certChain[0] = cert;
            certChain[1] = cacert;
            setSSLCertificates(privKey, certChain);
        } catch (Exception e) {
            JournalLogger.logDebugPlus(1, CONTXT0002, JournalLogger.FAC_CONTEXT, e.getMessage());
        }
    }

    /**
     * Set the certificates used by this connection.
     */
    public void setSSLCertificates(String privKey, String[] certChain) throws CertificateException,
            IOException, InvalidKeyException {
        Object kac = TrustManager.loadKeyAndChain(privKey, certChain);
        _setSSLCertificates(kac);
    }

    /**
     * Set the certificates used by this connection.
     */
    public void setSSLCertificates(KeyAndCert kac) {
        _setSSLCertificates(kac);
    }

    /**
     * Set a key and certificate chain for this connection.
     */
    private void _setSSLCertificates(Object kac) {
        // A null key and chain is ignored. Otherwise they are also handed to the static
        // TrustManager.setKeyAndChain.
        if (kac != null) {
            gSSLCredentials = kac;
            TrustManager.setKeyAndChain(kac);
        }
    }

    /**
     * set invoke directive.
     */
    public void setInvokeDirective(String directive) {
        // Stored in the shared Config, so every context sees it. An empty directive is stored as
        // null.
        if (directive == null || directive.length() == 0) {
            com.wm.util.Config.setProperty("watt.server.invokeDirective", null);
        } else {
            com.wm.util.Config.setProperty("watt.server.invokeDirective", directive);
        }
    }

    /**
     * Test if the pipeline has broken.
     */
    protected boolean isPipeBroken(String ifc, String svc) {
        // Opens and closes a test connection. Any exception, including a malformed URL, reports
        // the pipe as broken.
        URLConnection uc = null;
        try {
            uc = getURLConnection(ifc, svc);
            uc.connect();
            if (uc != null && uc instanceof HttpURLConnection) {
                ((HttpURLConnection) uc).disconnect();
                uc = null;
            }
            return false;
        } catch (Exception e) {
            return true;
        }
        finally
        {
            if (uc instanceof HttpURLConnection)
            {
                ((HttpURLConnection) uc).close();
                uc = null;
            }
        }
    }

    /**
     * Get the server to invoke when server cluster is defined, rotating through the cluster
     * hosts. Returns null if redirect is disabled, the connection is secure or no cluster is
     * defined.
     *
     * @return a server string <host>:<port> value or null if non-suitable.
     */
    protected final String getServerToInvoke() {
        // Rotation is skipped for secure connections, when redirects are off, and when no usable
        // cluster has been set through setServers.
        if (gAllowRedir == NO_REDIR || isSecure() || gNumHosts <= 0 || gServers == null)
            return null;

        int index;
        Values[] hosts;
        synchronized (gServers) {
            // Round robin over the cluster: with 3 hosts, successive calls pick indices 0, 1, 2,
            // then wrap to 0. The gServers monitor guards the shared index.
            index = gCurrentSvrIndex++;
            if (index >= gNumHosts) {
                gCurrentSvrIndex = 0;
                index = 0;
            }
            hosts = (Values[]) gServers.get("hosts");
        }
        if (hosts != null) {
            Values host = hosts[index];
            if (host != null) {
                String svr = (String) host.get("host");

                Integer port;
                if (isSecure()) {
                    port = (Integer) host.get("sport");
                } else {
                    port = (Integer) host.get("port");
                }
                return IPAddressUtil.concatHostAndPortString(svr, getPort(server, port.toString()));
            }
        }
        return null;
    }

    abstract protected Values clusterSvcInvoke(String ifc, String svc, Values inData)
            throws Exception;

    abstract protected IData clusterSvcInvoke(String ifc, String svc, IData inData)
            throws Exception;

    abstract protected int clusterConnect(String server, byte[] cert, String auth, String sessionId);

    abstract protected void clusterCleanupConnection();

    abstract protected void clusterDisconnect();

    abstract protected void clusterAbort() throws Exception;

    // attempt cluster invoke using Values

    /**
     * Cluster invocation using Values; delegates to the IData variant.
     */
    protected final Values clusterInvoke(Values clusterServers, String curSessionID,
            String curServer, int maxTries, String IFC, String SVC, Values inData)
            throws Exception {
        IData id = null;
        if (inData != null) {
            id = inData.getIData();
        }
        IData res = clusterInvoke(clusterServers, curSessionID, curServer, maxTries, IFC, SVC, id);
        // IData results are wrapped so that callers always get Values.
        if (res != null && !(res instanceof Values)) {
            return Values.use(res);
        }
        return (Values) res;
    }

    /**
     * Common routine used by implementations of getConnected / disconnect and invoke calls to
     * support basic clustering / failover. This method will get the suitable server for invocation
     * .
     *
     * @param clusterServers
     *            a copy of the current global servers array cluster.
     * @param curSessionID
     *            the current session id if connected
     * @param curServer
     *            the currently connected server or potentially a server to use for failover.
     * @param maxTries
     *            maximum retries based on global cluster size, svc invoked.
     * @param IFC
     *            service interface
     * @param SVC
     *            service name
     * @param inData
     *            service input
     * @throws Exception
     */
    protected final IData clusterInvoke(Values clusterServers, String curSessionID,
            String curServer, int maxTries, String IFC, String SVC, IData inData)
            throws Exception {
        String redirectedServer = null;
        Hashtable<String, String> hRedirected = new Hashtable<String, String>(10);
        boolean redirected = false;
        String curSrv = curServer;
        String curPort = null;
        String redirectingServer = null;
        boolean succeeded = false;
        IData outVal = null;
        String cbasicAuth = basicAuth;
        String host = null;
        int numHosts = gNumHosts;

        if (curServer == null)
            curSrv = curServer = server;

        // Seeds curPort. A host entry without ':' leaves host and curPort as an earlier iteration
        // set them.
        curPort = IPAddressUtil.splitHostAndPortString(curServer)[1];
        String[] hosts = null;
        if (gHosts != null) {
            // The host list and count are copied at entry so that a concurrent setServers call
            // cannot change them mid-loop.
            hosts = gHosts.clone();
        }
        hRedirected.clear();
        if ((curSrv != null) && (curSrv.length() > 0)) {
            hRedirected.put(curSrv, curSrv);
        }

        // Iteration 0 reuses the current connection. Iteration i > 0 fails over to hosts[i - 1],
        // so with 3 hosts up to 4 attempts are made, plus any redirects.
        for (int i = 0; i <= numHosts; i++) {
            if (i != 0 || redirected) {
                // hRedirected counts distinct servers tried, including the starting one. Once it
                // exceeds maxTries the loop stops and the call is aborted.
                if (hRedirected.size() > maxTries) {
                    break;
                }
                if (!redirected) {
                    clusterCleanupConnection();

                    // retry in case of connect failure...
                    String hostPort = hosts[i - 1];
                    if (hostPort != null && hostPort.indexOf(':') != -1) {
                        String[] hostPortArray = IPAddressUtil.splitHostAndPortString(hostPort);
                        host = hostPortArray[0];
                        curPort = hostPortArray[1];
                    }
                    if (host == null || curPort == null) {
                        continue;
                    }
                    curSrv = IPAddressUtil.concatHostAndPortString(host, curPort);
                } else {
                    // we're here because of 'redirect'...
                    if (isSecure() || !isConnected()) {
                        clusterCleanupConnection();
                    }
                    redirectingServer = curSrv;
                    curSrv = redirectedServer;
                    redirected = false;
                }

                // A server already tried is still tried again. Only on the last host is the
                // redirecting server used instead, with ONE_REDIR set.
                if (hRedirected.get(curSrv) != null) {
                    // already tried this server: on the last host, fall back to the
                    // redirecting server and follow at most one more redirect
                    if (redirectingServer != null && i == numHosts) {
                        curSrv = redirectingServer;
                        redirectingServer = null;
                        setAllowRedir(ONE_REDIR);
                    }
                }
                hRedirected.put(curSrv, curSrv);

                // Also subsequent onwards set basic authentication
                basicAuth = cbasicAuth;

                // basicAuth has just been restored from the value captured at entry. Secure or
                // disconnected sessions reconnect for every attempt.
                if (isSecure() || !isConnected()) {
                    int result = clusterConnect(curSrv, null, basicAuth, curSessionID);
                    if (result == CLUSTER_CONNECT_FAILED) {
                        // A failed connect moves on to the next host without invoking.
                        continue;
                    }
                } else {
                    // On a live non-secure connection only the target server string changes, and
                    // no reconnect is made.
                    server = curSrv;
                }
            }

            outVal = clusterSvcInvoke(IFC, SVC, inData);

            // A null response is an error, not a reason to try another host.
            if (outVal == null) {
                throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_FAILED_INVOKE, "");
            }

            IDataCursor dc = outVal.getCursor();

            // A response without cmresult is a plain service result and counts as success.
            if (!dc.first(RESULT_KEY)) {
                succeeded = true;
                break;
            }

            // cmresult must be a decimal string, or NumberFormatException leaves the loop. A value
            // outside 1 to 4 falls through to the next host.
            int result = Integer.parseInt((String) dc.getValue());

            if (result == CLUSTER_INVOKE_SUCCESS) {
                succeeded = true;
                break;
            } else if (result == CLUSTER_INVOKE_FAILED) {
                // FAILED ends the whole call. cmresultStr is the error text, and no other host is
                // tried.
                throw new ServiceException(ValuesEmulator.getString(outVal, RESULT_MSG_KEY));
            } else if (result == CLUSTER_INVOKE_RETRY) {
                // RETRY waits gStickyWait milliseconds, 10000 by default, and then moves on to the
                // next host.
                if (gStickyWait > 0) {
                    Thread.sleep(gStickyWait);
                }
            } else if (result == CLUSTER_INVOKE_REDIRECT) {
                // For REDIRECT, cmresultStr carries the host:port used on the next iteration.
                redirectedServer = ValuesEmulator.getString(outVal, RESULT_MSG_KEY);
                redirected = true;
                setAllowRedir(ONE_REDIR);
                // A redirect decrements i, so the attempt against the redirect target does not use
                // up a host slot.
                i--;
            }
        }

        // Without success the cluster connection is aborted. The last response, or null if no
        // invoke ran, is still returned unless clusterAbort throws.
        if (!succeeded)
            clusterAbort();

        return outVal;
    }

    protected final Values clusterInvoke(Values clusterServers, int maxTries, String IFC,
            String SVC, Values inData) throws Exception {
        return clusterInvoke(clusterServers, null, null, maxTries, IFC, SVC, inData);
    }


    protected final IData clusterInvoke(Values clusterServers, int maxTries, String IFC,
            String SVC, IData inData) throws Exception {
        return clusterInvoke(clusterServers, null, null, maxTries, IFC, SVC, inData);
    }

    /**
     * throw an exception if an error has occurred.
     */
    public static void throwIfError(Values data) throws ServiceException {
        throwIfError(data.getIData());
    }

    /**
     * throw an exception if an error has occurred.
     */
    public static void throwIfError(IData data) throws ServiceException {
        // A null result is treated as no error.
        if (data == null)
            return;

        IDataCursor dc = data.getCursor();

        // $errorInfo takes precedence over the $errorType fields. The cursor is destroyed before
        // each throw.
        if (dc.first("$errorInfo")) {
            dc.destroy();
            throw new ServiceException(Values.use(data));
        } else {
            if (dc.first("$errorType")) {
                String errorType = (String) dc.getValue();
                String error = null;
                String locError = null;
                String dump = null;
                String redir = null;

                // Missing $error, $localizedError, $errorDump or $redirected entries are passed on
                // as null.
                if (dc.first("$error")) {
                    error = (String) dc.getValue();
                }

                if (dc.first("$localizedError")) {
                    locError = (String) dc.getValue();
                }

                if (dc.first("$errorDump")) {
                    dump = (String) dc.getValue();
                }

                if (dc.first("$redirected")) {
                    redir = (String) dc.getValue();
                }
                dc.destroy();
                throw new ServiceException(error, locError, errorType, dump, redir);
            }
        }
        dc.destroy();
    }

    /** how much SSL is supported.
     * @return<UL>
     * <LI>NO_SSL -- SSL is not installed</li>
     * <LI>SSL_128 -- SSL is available</li>
     * </UL>
     */
    public static int getSSLSupport() {
        return gSSLSupport;
    }


    // Flag to use JSSE or IAIK
    public boolean isUseJSSE() {
        return useJSSE;
    }

    public void setUseJSSE(boolean useJSSE) {
        this.useJSSE = useJSSE;
    }
}
