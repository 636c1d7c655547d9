/*
 * Provides IAIK-based SSL sockets for client connections and server listeners, acting as socket
 * provider, socket factory and truststore listener. Client sockets share one SSLClientContext per
 * instance, built by setup with the cipher list and protocol range that the static initializer
 * computes. Each creation call installs a new trust decider, where the trust manager supplies one,
 * before wrapping a plain, SOCKS or direct connection in an SSLSocket. Server sockets come from
 * createServerSocket: initProperties must first read clientAuth, alias, keyStore and trustStore,
 * then setupServer loads and checks the key and builds gServerContext, and only then does
 * setupClientCert attach the chain verifier. Cipher lists, the handshake timeout and protocol
 * versions live in static fields shared by all instances; default lists are cached lazily and
 * custom lists are rebuilt only when their property value changes.
 */
package com.wm.ext.iaik;

import com.entrust.toolkit.x509.directory.EntrustHostnameVerifier;
import com.wm.cert.CertManager;
import com.wm.cert.X509CertIf;
import com.wm.net.ISProxy;
import com.wm.net.JSocksUtil;
import com.wm.net.SocketProviderIf;
import com.wm.net.resources.ServerListenerExceptionBundle;
import com.wm.net.resources.ServerListenerExceptionBundle_en;
import com.wm.net.socket.ISocketFactory;
import com.wm.net.socket.TCPSocketFactory;
import com.wm.security.TrustDeciderManager;
import com.wm.security.TrustManager;
import com.wm.security.WmSecurityProvider;
import com.wm.security.keystore.ISKeyStoreAccessorUtil;
import com.wm.security.keystore.ISKeyStoreManager;
import com.wm.security.keystore.ISTruststoreListenerIf;
import com.wm.security.ssl.wmChainVerifier;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.JournalLogger;
import com.wm.util.ServerException;
import com.wm.util.Values;
import com.wm.util.text.Strings;

import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.ssl.CipherSuite;
import iaik.security.ssl.CipherSuiteList;
import iaik.security.ssl.KeyAndCert;
import iaik.security.ssl.SSLClientContext;
import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLServerSocket;
import iaik.security.ssl.SSLSocket;
import iaik.utils.Util;
import iaik.x509.V3Extension;
import iaik.x509.extensions.ExtendedKeyUsage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;

/**
 * An instance holds one listener's settings plus its client and server contexts. gSocket keeps
 * only the most recently created host-based client socket, which the stream getters and the
 * instance startHandshake act on.
 */
public class IaikSecureSocket implements SocketProviderIf,ISocketFactory, ISTruststoreListenerIf 
{
    // Client Handshake timeout property
    static final String CLIENT_TIMEOUT_PROPERTY = "watt.net.ssl.server.clientHandshakeTimeout";
    // Default clientHandshakeTimeout value (20 seconds)
    static int clientTimeout = 20000;
    
    /**
     * Set by the Values constructor or by the first createServerSocket or createSocket(host, port,
     * context) call. While it is non-null, contexts passed to those methods later are not read
     * again by initProperties.
     */
    protected Values _context;
    protected boolean _usingServerDefaults = false;
    
    /**
     * Set only by initProperties, where "require" sets both flags. Together they drive
     * setupClientCert, checkClientCert and the clientAuth value that getProperties reports.
     */
    protected boolean _requestCerts = false;
    protected boolean _requireCerts = false;
    /**
     * Blank values fall back to server-wide defaults in getKeyAndCert and setupClientCert.
     * setupServer and setupClientCert reset a substituted default to null afterwards, so the next
     * setup reads the current defaults again.
     */
    protected String _alias;
    protected String _keyStore;
    protected String _trustStore;
    /**
     * Either the shared default verifier or a per-instance one filled from _trustStore;
     * trustStoreRefreshed reloads only the per-instance one.
     */
    protected wmChainVerifier _verifier;

    /**
     * Message identifiers passed to the JournalLogger warning, error and debug calls below.
     */
    static final int SSL_SETUP_ERROR        = 4;
    static final int SSL_RESTRICTED         = 6;
    static final int SSL_CIPHER_INFO        = 7;
    static final int LOAD_CERT_FROM         = 8;
    static final int LOAD_NOCERT_FROM       = 9;
    static final int PORT_REQ_CERT          = 10;
    static final int START_SSL_HANDSHAKE    = 11;
    static final int FINISHED_SSL_HANDSHAKE = 12;
    static final int NULL_PEER_CERT_CHAIN   = 13;
    static final int PEER_CERT_NOT_MAPPED   = 14;
    static final int PEER_CERT_CHAIN_NOT_TRUSTED = 15;
    static final int SSL_HANDSHAKE_FAILED   = 16;
    static final int SSL_NOT_STRONG_CIPHER  = 19;
    static final int SSL_CIPHER_NOT_FOUND   = 20;

    static final int ASYMMETRIC_EXPORT_GRADE = 512;
    
    /**
     * Read through getProtocolVersion. The client pair is read only once, in the static
     * initializer, while the server pair is read again each time a server context is built.
     */
    static final String MIN_VERSION_PROP = "watt.net.ssl.client.handshake.minVersion";
    static final String MAX_VERSION_PROP = "watt.net.ssl.client.handshake.maxVersion";
    
    public static final String SERVER_MIN_VERSION_PROP = "watt.net.ssl.server.handshake.minVersion";
    public static final String SERVER_MAX_VERSION_PROP = "watt.net.ssl.server.handshake.maxVersion";
    static final String CLIENT_STRONG_CIPHERS_PROP = "watt.net.ssl.client.strongcipheronly";
    static final String SERVER_STRONG_CIPHERS_PROP = "watt.net.ssl.server.strongcipheronly";
    static final String CLIENT_CIPHERS_PROP = "watt.net.ssl.client.cipherSuiteList";
    static final String SERVER_CIPHERS_PROP = "watt.net.ssl.server.cipherSuiteList";
 
    /**
     * Both start at "default", so any first non-default property value is processed. Each is
     * updated only after a custom list has been built, so repeating the same value skips parsing.
     */
    static String prevClientCiphersProp = "default";
    static String prevServerCiphersProp = "default";
    /**
     * Cached lazily by getDefaultClientCiphers and getDefaultServerCiphers. Once set, later
     * changes to the strongcipheronly properties no longer affect them.
     */
    static CipherSuiteList defaultClientCiphers = null;
    static CipherSuiteList defaultServerCiphers = null;
    static CipherSuiteList customClientCiphers = null;
    static CipherSuiteList customServerCiphers = null;
    /**
     * The client flag is decided in the static initializer; the server flag is decided again on
     * each setupCipherSuiteList call.
     */
    static boolean useCustomClientCiphers = false;
    static boolean useCustomServerCiphers = false;

    public static boolean isCustomClientCiphers(){
    	return useCustomClientCiphers;
    }
    
    public static CipherSuiteList getCustomClientCiphers(){
    	return customClientCiphers;
    }
    
    /**
     * The flag is passed to CipherSuiteHelper only when a default list is first built, so it must
     * be set before the first getDefault call to have any effect; the same holds for
     * setRunningInFipsMode.
     */
    public static void setUnlimitedPolicyFound(boolean unlimitedPolicyFound) {
    	isUnlimitedPolicyFound = unlimitedPolicyFound;
    }
    
    public static void setRunningInFipsMode(boolean runningInFipsMode) {
    	IaikSecureSocket.runningInFipsMode = runningInFipsMode;
    }
    
    /**
     * Built by setupServer. setupCipherSuiteList and setupClientCert configure this object, so
     * setupServer has to run before them.
     */
    protected SSLServerContext gServerContext=null;
    protected SSLClientContext gClientContext=null;
    protected SSLSocket gSocket=null;
    /**
     * Copied onto each client socket when it is created; setAutoHandshake also updates the current
     * gSocket.
     */
    protected boolean gAutoHandshake;
    
    static boolean isUnlimitedPolicyFound = false;
    static boolean runningInFipsMode = false;
    
    /**
     * Client protocol range, fixed at class load; the maximum is raised to the minimum when the
     * properties would invert the range.
     */
    static int MinVersion;
    static int MaxVersion;

    /**
     * Set from the watt.ssl.iaik.debug system property. When true, client contexts log to standard
     * out and setupServer's context logs to standard error.
     */
    static boolean sslDebug = false;

    /**
     * Constructor
     * 
     */
    public IaikSecureSocket()
    {
        gAutoHandshake=true;
    }

    /**
     * Constructor
     * 
     */
    public IaikSecureSocket(Values context)
    {
        this();
        _context = context;
        
        // Reads the listener settings before setup. setup itself uses only static cipher and
        // version state.
        initProperties(_context);
        setup();
    }
    /**
     * Builds the client context lazily. Every SSLSocket constructor call in this class gets its
     * context through here, so the context is never null at that point.
     */
    private SSLClientContext getClientContext()
    {
        if(gClientContext==null)
            setup();
        return gClientContext;
    }
    
    public void setup()
    {
        // Replaces any earlier client context, including a trust decider set on it. The creation
        // calls install a new decider on each use anyway.
        gClientContext=new SSLClientContext(newRandomGenerator());

        // The custom list is used when the client cipher property named suites at class load;
        // otherwise the cached default list is used.
        if (useCustomClientCiphers){
        	gClientContext.setEnabledCipherSuiteList(customClientCiphers);
        } else {
        	gClientContext.setEnabledCipherSuiteList(getDefaultClientCiphers());
        }
        
        // MinVersion and MaxVersion come from the static initializer, so version property changes
        // after class load do not reach client contexts.
        gClientContext.setAllowedProtocolVersions(MinVersion, MaxVersion);

        // Adding the following line for help with debugging.
        if (sslDebug) {
			gClientContext.setDebugStream( System.out );
		}
        
    }

    /**
     * Processing the value of a property used to set up a collection of cipher suites for purpose of SSL cryptography
     * @param clientCiphersProp a property that is used to setup a collection of ClientCipherSuites
     */
    
    private static synchronized void processClientCiphersProp(String clientCiphersProp) {
       	// Nothing to do if the property value is unchanged
    	        	
    	if (prevClientCiphersProp.equals(clientCiphersProp)) {
    		return;
    	}
    	
    	// The strong-only flag is read at build time. Changing that property alone does not
    	// rebuild the list, because only the cipher property value is compared.
    	boolean strongCiphersOnly   = Config.getProperty("false", CLIENT_STRONG_CIPHERS_PROP).equals("true");
    	customClientCiphers = new CipherSuiteList(getCipherSuiteList(clientCiphersProp, strongCiphersOnly));
    	
    	// An empty result, for example when every token is unknown, still counts as a custom list.
    	prevClientCiphersProp = clientCiphersProp;
		useCustomClientCiphers = true;
    }
    
    /**
     * Server counterpart of processClientCiphersProp with the same rules. Being static
     * synchronized, it cannot interleave its check-and-update with the client method.
     */
    private static synchronized void processServerCiphersProp(String serverCiphersProp) {
    // Nothing to do if the property value is unchanged
    	        	
    	if (prevServerCiphersProp.equals(serverCiphersProp)) {
    		return;
    	}
    	
    	boolean strongCiphersOnly   = Config.getProperty("false", SERVER_STRONG_CIPHERS_PROP).equals("true");
    	customServerCiphers = new CipherSuiteList(getCipherSuiteList(serverCiphersProp, strongCiphersOnly));
    	prevServerCiphersProp = serverCiphersProp;
		useCustomServerCiphers = true;
    }

    /**
     * Resolves each trimmed, comma-separated token by reflection to a public static field of
     * CipherSuite with exactly that name, keeping the property's order. For example, "A, B ,C" is
     * looked up as A, B and C in turn. An unknown name logs a not-found warning and is skipped;
     * with strongCiphersOnly set, a suite whose getKeyLength is below 16 logs a weak-cipher
     * warning and is skipped.
     */
    private static CipherSuiteList getCipherSuiteList(String propertyValue, boolean strongCiphersOnly) {
    	CipherSuiteList selectedCiphers = new CipherSuiteList();
        // A comma separated list of cipher suite names
        StringTokenizer tokens = new StringTokenizer(propertyValue, ",");
        Class<CipherSuite> csc = CipherSuite.class;

        String token = null;
        while (tokens.hasMoreTokens()) {
        	CipherSuite cipher = null;
            try {
            	token = tokens.nextToken().trim();
            	// getField throws NoSuchFieldException for a missing name, which the catch below
            	// turns into the not-found warning.
            	Field f = csc.getField(token);

            	if (f != null) {
            		cipher = (CipherSuite) f.get(null);
            		if (strongCiphersOnly) {
	            		if (cipher.getKeyLength() >= 16) {
	            			selectedCiphers.add(cipher);
	            		} else {
	                    	//Write a warning that the cipher suite is skipped as it is not strong
	                    	JournalLogger.logWarning(SSL_NOT_STRONG_CIPHER, SSL_RESTRICTED, token);
	            		}
            		}
            		else {
            			selectedCiphers.add(cipher);
            		}
            	}
            	else { 
            		JournalLogger.logWarning(SSL_CIPHER_NOT_FOUND, SSL_RESTRICTED, token);
                	
            	}
            } catch (NoSuchFieldException e) {
            	// token already holds the trimmed name here, because it is assigned before
            	// getField can throw.
            	JournalLogger.logWarning(SSL_CIPHER_NOT_FOUND, SSL_RESTRICTED, token);
            } catch (IllegalArgumentException e) {
            	// skip this token
            } catch (IllegalAccessException e) {
            	// skip this token
            }
        }
        return selectedCiphers; 
    }
    /**
     * Getter for Default Client ciphers  
     * @return defaultClientCiphers
     */
    public static CipherSuiteList getDefaultClientCiphers() {
    	// Built once, on first use. The strongcipheronly property, the unlimited-policy flag and
    	// the FIPS flag are read only at that moment.
    	if (defaultClientCiphers != null)
    		return defaultClientCiphers;
    	
    	boolean strongCiphersOnly   = Config.getProperty("false", CLIENT_STRONG_CIPHERS_PROP).equals("true");
        defaultClientCiphers = CipherSuiteHelper.getDefaultCipherSuiteList(true, strongCiphersOnly, isUnlimitedPolicyFound, runningInFipsMode);
    	return defaultClientCiphers;
    }

    public SecureRandom newRandomGenerator()
    {
        // Supplies the randomness for the client and server contexts created in this class.
        return SecureRandomProvider.getSecureRandom();
    }

    public void setRandomGenerator(Object randomgenerator)
    {
        // Affects only an existing client context: before one exists the call does nothing, and a
        // later setup replaces the generator anyway.
        if(gClientContext!=null)
            gClientContext.setRandomGenerator((SecureRandom)randomgenerator);
    }

    public void setAutoHandshake(boolean flag)
    {
        gAutoHandshake=flag;
        if(gSocket!=null)
            gSocket.setAutoHandshake(gAutoHandshake);
    }

    /**
     * Wraps an already connected socket. Unlike the host-based overloads, it does not store the
     * result in gSocket and initialises the trust decider without _trustStore.
     */
    public Socket newSocket(Socket sock) throws IOException
    {
		// When the trust manager or the decider is absent, the client context keeps whatever
		// decider it already had.
		TrustDeciderManager tdm=TrustManager.getManager();
		if ( tdm!=null ) {
			wmTrustDecider wmtd=(wmTrustDecider)tdm.createTrustDecider();
			if ( wmtd!=null ) {
				wmtd.init();
				getClientContext().setTrustDecider(wmtd);
			}
		}
        SSLSocket sslsock = new SSLSocket(sock,getClientContext());
        sslsock.setAutoHandshake(gAutoHandshake);
        return sslsock;
    }


    public ServerSocket newServerSocket(int port) throws IOException
    {
        // Builds a standalone server context, separate from gServerContext. It inherits the client
        // context's debug stream and enabled suites but gets no server credentials or chain
        // verifier.
        SSLServerContext context=new SSLServerContext(newRandomGenerator());
        context.setDebugStream(getClientContext().getDebugStream());
        context.setEnabledCipherSuites(getClientContext().getEnabledCipherSuites());
        
        // Example: a server minimum of "tls" (769) with a maximum of "sslv3" (768) would invert
        // the range, so the maximum is raised to 769.
        int Server_MinVersion = getProtocolVersion( SERVER_MIN_VERSION_PROP );
        int Server_MaxVersion = getProtocolVersion( SERVER_MAX_VERSION_PROP );
        if ( Server_MinVersion > Server_MaxVersion )
            Server_MaxVersion = Server_MinVersion;
        context.setAllowedProtocolVersions(Server_MinVersion,Server_MaxVersion);
        
		TrustDeciderManager tdm=TrustManager.getManager();
		if ( tdm!=null ) {
			wmTrustDecider wmtd=(wmTrustDecider)tdm.createTrustDecider();
			if ( wmtd!=null ) {
				wmtd.init();
				context.setTrustDecider(wmtd);
			}
		}

        return new SSLServerSocket(port,context);
    }

    public Socket newSocket(String host, int port) throws IOException {
        // -1 means no connect timeout, and a null proxy means a direct connection.
        return newSocket(host, port, -1, null);
    }

    /**
     * 
     * @param host
     * @param port
     * @param connectTimeout - timeout (in milliseconds) to be used in
     *                         connect call, no limit is used if a negative
     *                         value is passed.
     * @param proxy - The SOCKS proxy used to reach the target host.
     * @return
     * @throws IOException
     */
    private Socket createSocketViaSOCKS(String host, int port, int connectTimeout, ISProxy proxy) throws IOException
    {
        // This connection will eventually be converted to a direct connection 
        // to the SOCKS server.
        Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);
        
        // Finish the connection over SOCKS 
        InetSocketAddress dest = new InetSocketAddress(host, port);
        
        // Again, some callers may not want/need a connection timeout
        if (connectTimeout >= 0) {
            // A timeout of 0 reaches Socket.connect as an unbounded wait; only negative values
            // select the untimed overload.
            socksSocket.connect(dest, connectTimeout);
        }
        else {
            socksSocket.connect(dest);
        }
        
        // Layer SSL over the SOCKS connection
        gSocket = new SSLSocket(socksSocket, getClientContext(), host, port);
        // newSocket has already installed the trust decider before delegating here, so this path
        // does not set one.
        gSocket.setAutoHandshake(gAutoHandshake);
        
        return gSocket;
    }
    
    
    /**
     * Main client path. It installs a trust decider bound to the listener's truststore alias when
     * one is configured, then connects via SOCKS, via TCPSocketFactory with a timeout, or directly
     * through SSLSocket. The result is kept in gSocket for the stream getters and startHandshake.
     */
    public Socket newSocket(String host, int port, int connectTimeout, ISProxy proxy) throws IOException
    {
        TrustDeciderManager tdm=TrustManager.getManager();
        if ( tdm!=null ) {
            wmTrustDecider wmtd=(wmTrustDecider)tdm.createTrustDecider();
            if ( wmtd!=null ) {
                // A blank alias falls back to the decider's default initialisation instead of
                // passing an empty name.
                if (_trustStore!= null && _trustStore.trim().length() != 0)
                    wmtd.init(_trustStore, null);
                else
                    wmtd.init();
                getClientContext().setTrustDecider(wmtd);
            }
        }
        // SOCKS proxies are handled separately, see createSocketViaSOCKS.
        
        if ((proxy != null && Proxy.Type.SOCKS == proxy.type())){
            // Only SOCKS proxies take a separate path; any other proxy type falls through to a
            // direct connection.
            return createSocketViaSOCKS(host, port, connectTimeout, proxy);
        }
        if (connectTimeout >= 0) {
            // A new, empty Values is used, so listener context settings do not reach the plain TCP
            // socket.
            TCPSocketFactory fac = new TCPSocketFactory(new Values());
            Socket socket = fac.createSocket(host, port, connectTimeout);
            gSocket = new SSLSocket(socket, getClientContext());
        }
        else {
            // Without a timeout, SSLSocket opens the connection itself.
            gSocket = new SSLSocket(host, port, getClientContext());
        }
        gSocket.setAutoHandshake(gAutoHandshake);
        
        return gSocket;
    }

    /**
    * 
    * @param host
    * @param port
    * @param keyAndCert - Contains cert and key of the client which may be sent to server 
     *             if server requests client certs during SSL handshake.
    * @return the SSL socket
    * @throws IOException
    */
    public Socket newSocket(String host, int port, KeyAndCert keyAndCert) throws IOException
    {
        // A null keyAndCert, which getKeyAndCert returns for an internal listener with neither
        // keystore nor alias, leaves the decider without client credentials.
        TrustDeciderManager tdm=TrustManager.getManager();
        if ( tdm!=null ) {
            wmTrustDecider wmtd=(wmTrustDecider)tdm.createTrustDecider();
              if ( wmtd!=null ) {
                try {
                    if (keyAndCert != null) {
                        wmtd.setKeyAndCert(keyAndCert);
                    }
                }catch(Exception e) {
                    // A failure to attach the credentials is only logged; init still runs and the
                    // connection proceeds without them.
                    JournalLogger.logError(9998, JournalLogger.FAC_SSL, e );
                }
                wmtd.init();
                getClientContext().setTrustDecider(wmtd);
              }
        }
        gSocket = new SSLSocket(host,port,getClientContext());
        gSocket.setAutoHandshake(gAutoHandshake);

        return gSocket;
    }

    public boolean startHandshake() throws IOException
    {
        // Returns false when no host-based socket has been created yet. The timeout is swapped
        // only around the handshake.
        if(gSocket!=null)
        {
            int oldTimeout = gSocket.getSoTimeout();
            gSocket.setSoTimeout(clientTimeout);
            gSocket.startHandshake();
            gSocket.setSoTimeout(oldTimeout);
            return true;
        }
        return false;

    }

    /**
     * 
     * @param conn
     * @throws IOException
     */
    static public void startHandshake(Socket conn) throws IOException
    {
        // Does nothing for null or non-SSL sockets, so callers may pass any accepted connection.
        if(conn !=null && conn instanceof SSLSocket)
        {
            // Save existing SO_TIMEOUT
            int oldTimeout = conn.getSoTimeout();
            // Set clientHandshakeTimeout on SO_TIMEOUT to make sure that
            // readLine(), read() will not block beyond clientHandshakeTimeout
            // in SSLSocket startHandshake().
            conn.setSoTimeout(clientTimeout);
            JournalLogger.logDebugPlus(5, START_SSL_HANDSHAKE, JournalLogger.FAC_SSL, "");
        	try {
            ((SSLSocket)conn).startHandshake();
        	}
        	catch (IOException ioe) {
        		//log full message 
        		JournalLogger.logError(9998, JournalLogger.FAC_SSL, ioe);
        		//log condensed message
        		JournalLogger.logError(SSL_HANDSHAKE_FAILED, JournalLogger.FAC_SSL, "");
        		// Rethrown after both log entries, so the caller receives the original exception.
        		throw ioe;
        	}
            JournalLogger.logDebugPlus(5, FINISHED_SSL_HANDSHAKE, JournalLogger.FAC_SSL, "");
            conn.setSoTimeout(oldTimeout);        
        }
    }

    public boolean handleIOException(IOException e)
    {
        // Returns false for every exception, so this provider never reports one as handled.
        return false;
    }

    public InputStream getSocketInputStream() throws IOException{
        // Both stream getters read gSocket, so a host-based newSocket or createSocket call must
        // come first.
        return gSocket.getInputStream();
    }
    
    public OutputStream getSocketOutputStream() throws IOException  {
        return gSocket.getOutputStream();
    }

    /**
     * @return private key and X.509 certificate of this server.
     */
    private KeyAndCert getKeyAndCert( Values context) throws ServerException {
        // Load the server key and cert file
        KeyAndCert kac = null;
        // Fall back to the server default keystore and key alias
        if (_keyStore == null || _keyStore.trim().length() == 0 ) {
            // A substituted default stays in the field after return. useDefKS and useDefAlias tell
            // setupServer to clear it again in its finally block.
            _keyStore = Config.getProperty("watt.security.ssl.keyStoreAlias");
            useDefKS = true;
        }
        
        if (_alias == null || _alias.trim().length() == 0) {
            _alias = Config.getProperty("watt.security.ssl.keyAlias");
            useDefAlias = true;
        }
         //check if the property values are there else then raise appropriate warning/exception

        _keyStore = (_keyStore == null) ? "" : _keyStore.trim();
        _alias = (_alias == null) ? "" : _alias.trim();

        /*
         *  if _keystore == "" exception
         *  if _alias == "" exception 
         *  an internal listener without keystore and alias continues with a null KeyAndCert
         */
    	if ("regularinternal".equals(context.getString("listenerType")) && _keyStore.length() == 0 && _alias.length() == 0){
    		return kac;
    	}
		    		
		// Apart from the internal-listener case above, which needs both values blank, a blank
		// keystore is reported before a blank alias. For example, a keystore set with a blank
		// alias gives KEY_ALIAS_EMPTY.
		if (_keyStore.length() == 0) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_STORE_EMPTY, null);
		}
		    		
		if (_alias.length() == 0) {
			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.KEY_ALIAS_EMPTY, null);
		}		        
		
		KeyStore.PrivateKeyEntry entry = ISKeyStoreAccessorUtil.getPrivateKeyEntry(_keyStore, _alias);
		// The entry's chain is cast to X509Certificate[] and converted to IAIK certificates, which
		// KeyAndCert takes together with the entry's private key.
		kac = new KeyAndCert(ISKeyStoreAccessorUtil.getIaikCertificates((X509Certificate[]) entry.getCertificateChain()), entry.getPrivateKey());

        return kac;
    }

	/**
	 * Returns the peer chain as X509CertIf objects in the chain's order. It returns null when the
	 * socket is not SSL, when conversion fails, or when the chain is absent or empty.
	 */
	public static Object[] getClientCredentials(Socket socket)
	{

		if ( socket !=null && socket instanceof SSLSocket) {
			iaik.x509.X509Certificate[] chain = null;
			try {
				chain = iaik.utils.Util.convertCertificateChain(((SSLSocket) socket).getPeerCertificateChain());
			} catch (Exception e) {
				return null;
			}
			if ( chain == null || chain.length == 0 ) {
				return null;
			}

			X509CertIf[]  certList = CertManager.newInstanceArray(chain.length);
			for(int i = 0; i < certList.length; i++) {
				certList[i].setCertificate(chain[i]);
			}
			return certList;
		}
		return null;
	}

	/**
	 * Called for each server context. A non-default value rebuilds the custom list only when it
	 * differs from the last value processed; "default" in any case, or an absent value, switches
	 * the server to the cached default list.
	 */
	public static void setupCipherSuiteList(SSLServerContext serverContext) {
    // Setup cipher suite list for server , if the property value is not set through pkg or properties file
    // then the default cipher suite list will be used , if the property value is specified then 
    // create a new CipherSuite List.
    		   
        String serverCiphersProp = Config.getProperty("default", SERVER_CIPHERS_PROP);
      	if(serverCiphersProp != null && !("default".equalsIgnoreCase(serverCiphersProp))){
    		        	
        	// Process CipherSuitelist after checking if previous one exists already
        	if (!prevServerCiphersProp.equals(serverCiphersProp)) {
        		processServerCiphersProp(serverCiphersProp);
        	}
      	} else {
      		useCustomServerCiphers = false;
        }  
        // Setup the cipher suites to be used.
        if (useCustomServerCiphers){
        	serverContext.setEnabledCipherSuiteList(customServerCiphers);
        } else {
        	serverContext.setEnabledCipherSuiteList(getDefaultServerCiphers());
        }
	}
	
	public static CipherSuiteList getDefaultServerCiphers() {
		// Same lazy caching as getDefaultClientCiphers, but the list is requested with the client
		// argument false.
		if (defaultServerCiphers != null) 
			return defaultServerCiphers;
	
		boolean strongCiphersOnly   = Config.getProperty("false", SERVER_STRONG_CIPHERS_PROP).equals("true");
		defaultServerCiphers = CipherSuiteHelper.getDefaultCipherSuiteList(false, strongCiphersOnly, isUnlimitedPolicyFound, runningInFipsMode);
		
		return defaultServerCiphers;
	}
	

    public ServerSocket createServerSocket(int port, int backlog, InetAddress address , Values context) throws IOException
    {
        SSLServerSocket socket = null;
        
        // Settings are read only when no context is stored yet; after that, the context passed in
        // is ignored. The key and the chain verifier are rebuilt on each call, in this order
        // because setupClientCert configures the context that setupServer creates.
        if (_context==null)
        {
        	_context = context;
        	initProperties(_context); 
        }
        
        // Setup gServerContext with correct key information
        try 
        {
            setupServer();
            setupClientCert();
        } catch (Exception e) {
       		// Only the message is kept here; both setup methods have already logged the full
       		// exception before throwing.
       		throw new IOException(e.getMessage());
        }
        
        if (address != null)
        {
        	socket = new SSLServerSocket(port, backlog, address, gServerContext);
        }
        else 
		{
        	socket = new SSLServerSocket(port, backlog, gServerContext);
		}
        
        return socket;
    }
     

    public ServerSocket createServerSocket(int port, int backlog , Values context) throws IOException
    {
    	return createServerSocket(port, backlog, null, context);
    }
    
    
    public Socket createSocket(InetAddress localAddress, int localPort,	InetAddress remoteAddress, int port, Values context) throws IOException 
    {
        // The local address, local port and context are not used. The call connects to the remote
        // address's textual IP with no timeout and no proxy.
        return newSocket(remoteAddress.getHostAddress(), port);
    }
    
    
    public Socket createSocket(String host, int port, InetAddress clientaddr,int clientport , Values context) throws IOException
    {
        // Binds the client side to clientaddr and clientport. The trust decider is initialised
        // with defaults rather than _trustStore, and the context is not read.
        TrustDeciderManager tdm=TrustManager.getManager();
        if ( tdm!=null )
        {
            wmTrustDecider wmtd=(wmTrustDecider)tdm.createTrustDecider();
            if ( wmtd!=null )
            {
                wmtd.init();
                getClientContext().setTrustDecider(wmtd);
            }
        }
        gSocket = new SSLSocket(host,port,clientaddr,clientport,getClientContext());
        gSocket.setAutoHandshake(gAutoHandshake);

        return gSocket;
    }

    public Socket createSocket(InetAddress hostAddress, int port,	Values context) throws IOException 
    {
    	// Internal listeners connect with the listener's own key and certificate. getKeyAndCert
    	// may fill blank _keyStore and _alias with server defaults, and those stay set on this
    	// instance.
    	if ("regularinternal".equals(context.getString("listenerType"))) {
    		try {
				return newSocket(hostAddress.getHostAddress(), port, getKeyAndCert(context));
			} catch (Exception e) {
				if (e instanceof IOException)
					throw (IOException)e;
				else
				{
					// Other exceptions become an IOException with the same localized message and
					// stack trace, since this method declares only IOException.
					IOException ioe = new IOException(e.getLocalizedMessage());
					ioe.setStackTrace(e.getStackTrace());
					throw ioe;
				}
			}
    	}
    	else
    		return newSocket(hostAddress.getHostAddress(), port);
	}
    

    public Socket createSocket(String host, int port, Values context) throws IOException 
    {
        // Captures the context once, in the same way as createServerSocket.
        if (_context == null)
        {
            _context = context;
            initProperties(_context);
        }
        ISProxy proxy = (ISProxy)context.get("proxy");
        int connectTimeout = -1;
        String timeout = context.getString("connectTimeout");
        if (timeout!=null && timeout.trim().length() > 0) {
            try {
                // A missing or unparsable connectTimeout means -1, no limit. For example, "5000"
                // gives a 5000 ms connect timeout, while "5s" gives -1.
                connectTimeout = Integer.parseInt(timeout);
            }catch(NumberFormatException nfe) {
                connectTimeout = -1;
            }
        }
        
        return newSocket(host, port, connectTimeout, proxy);
    }
    
    
    public Socket createSocket(String host, int port) throws IOException 
    {
    	return newSocket(host, port);
	}
    
    public Socket createSocket(String host, int port, int timeout) throws IOException 
    {
        // timeout is the connect timeout in milliseconds; a negative value means none.
        return newSocket(host, port, timeout, null);
	}
    
    
    /* Inherited functions implementation */
    public Values getProperties(Values props)
    {
        // The instance flags override the incoming clientAuth, which survives only when neither
        // flag is set and defaults to "none". For example, _requestCerts alone reports "request"
        // whatever props held. props is modified in place and returned.
        String s = props.getString("clientAuth");
        if (s == null) s = "none";
        if (_requireCerts)
            s = "require";
        else if (_requestCerts)
            s = "request";
        props.put("ssl", "true");
        props.put("clientAuth", s);
        props.put("alias", _alias);
        props.put("keyStore", _keyStore);
        props.put("trustStore", _trustStore);
        return props;
    }
    
    public String getProtocol()
    {
        return "ssl";
    }

    private void initProperties(Values properties) 
    {
        // Only "request" and "require" (any case) change the flags, and nothing here clears them.
        // alias, keyStore and trustStore are always overwritten, possibly with null.
        String s = properties.getString("clientAuth");
        if (s != null && s.length() > 0) {
	        if (s.equalsIgnoreCase("request")) {
	            _requestCerts = true;
	    		}
	        if (s.equalsIgnoreCase("require")) {
	            _requestCerts = true;
	            _requireCerts = true;
	        }
        }

        _alias = properties.getString("alias");
        _keyStore = properties.getString("keyStore");
        _trustStore = properties.getString("trustStore");
    }

	private void setupCipherSuiteList() {
		setupCipherSuiteList(gServerContext);
    }  

    /**
     * Set by getKeyAndCert when it substitutes a default; setupServer reads them to set the fields
     * back to null.
     */
    boolean useDefKS = false;
    boolean useDefAlias = false;
	/**
	 * Checks that the first certificate's public key matches the private key by comparing RSA
	 * moduli. For example, a private key from one pair with a certificate from another pair has a
	 * different modulus and fails with INVALID_KEYPAIR. Non-RSA pairs are not compared.
	 */
	private void validatePvtPubModulus(KeyAndCert kac) throws ServerException {
		PrivateKey privateKey = kac.getPrivateKey();
		
		Certificate[] certs = kac.getCertificateChain();
		PublicKey publicKey = certs[0].getPublicKey();
		
		if ((privateKey instanceof RSAKey) && (publicKey instanceof RSAKey)) {
			BigInteger privateMod = ((RSAPrivateKey) privateKey).getModulus();
			BigInteger publicMod = ((RSAPublicKey) publicKey).getModulus();
			boolean isEqual = privateMod.equals(publicMod);
			
			if (!isEqual) {
				throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.INVALID_KEYPAIR, null);
			}
		}
	}
	
    private void setupServer() throws ServerException 
    {
    	KeyAndCert kac = null;
    	try
    	{
    		kac = getKeyAndCert(new Values());
    		
    		PrivateKey privateKey = kac.getPrivateKey();
    		// Only RSA private keys are accepted; any other algorithm fails with INVALID_KEY_TYPE,
    		// which names the algorithm.
    		if ( !(privateKey instanceof RSAKey)) {
    			throw new ServerException(ServerListenerExceptionBundle.class, ServerListenerExceptionBundle.INVALID_KEY_TYPE, "", privateKey.getAlgorithm());
    		}
    		
    		validatePvtPubModulus(kac);
    		
    		boolean isHsm = ISKeyStoreAccessorUtil.isHsm(_keyStore);
    		String keyStoreType = ISKeyStoreAccessorUtil.getKeyStoreType(_keyStore, true);    		

    		// For an HSM keystore whose type does not contain PKCS11 (checked case-insensitively),
    		// the keystore's provider is registered for the private key's class before the server
    		// context is built. PKCS11 types and non-HSM keystores skip this step.
    		if(isHsm && keyStoreType != null && (!keyStoreType.trim().toUpperCase().contains("PKCS11")))
    		{
    			String hsmProviderName = ISKeyStoreAccessorUtil.getProviderName(_keyStore, true);
    			
    			//Get the security provider instance for the HSM provider
    			WmSecurityProvider.getInstance(hsmProviderName);     	 
    			
    			//Set debug status before private key was obtained
    			WmSecurityProvider.setDebug(sslDebug);
    			
    			//Register the HSM provider for the private key's class
    			WmSecurityProvider.registerProviderForKey(kac.getPrivateKey().getClass().getName(), hsmProviderName);        			
    		}
    		
    		gServerContext=new SSLServerContext(newRandomGenerator());

    		if(sslDebug) {
				gServerContext.setDebugStream( System.err );
			}

    		// The server range is read again on every setup, unlike the client range.
    		int Server_MinVersion = getProtocolVersion( SERVER_MIN_VERSION_PROP );
    		int Server_MaxVersion = getProtocolVersion( SERVER_MAX_VERSION_PROP );

    		if ( Server_MinVersion > Server_MaxVersion )
    			Server_MaxVersion = Server_MinVersion;
    		gServerContext.setAllowedProtocolVersions(Server_MinVersion, Server_MaxVersion);

    		// The cipher list comes from the static server cipher state and is set before the
    		// credentials are added.
    		setupCipherSuiteList();

    		if (kac != null) gServerContext.addServerCredentials( kac );
    		//Refresh cipher list after adding credentials
    		gServerContext.updateCipherSuites();
    	}
    	catch (ServerException se)
    	{
    		// A ServerException keeps its type and bundle message. Anything else is logged with
    		// its stack trace and rethrown as a plain ServerException that carries only the
    		// message.
    		JournalLogger.logCritical(9998, JournalLogger.FAC_SSL, se);
    		throw se;
    	}
 	    catch (Throwable t) {
 	    	//log full error with stacktrace
 		    JournalLogger.logCritical(9998, JournalLogger.FAC_SSL, t);
 		    //log message only excerpt
 		    throw new ServerException(t.getMessage());
		} finally{
			// Clears substituted defaults even on failure, so the next setup reads the current
			// server properties again.
			if (useDefKS) _keyStore=null;
			if (useDefAlias) _alias=null;
		}
    }
    
    private void setupClientCert() throws ServerException  
    {
        // An empty or null truststore uses the shared default verifier. A named truststore gets
        // its own verifier, which is filled now and registered for refresh callbacks.
        boolean useDefTS = false;
    	try {
	    	 _trustStore  = (_trustStore == null ) ? "" :_trustStore.trim();
	    	 if (_trustStore.length() == 0)
	    		 useDefTS = true;
			
	    	// null handling is done for server-default trustStore not for custom trustStore.
	    	 if (useDefTS)
	    		 _verifier = wmChainVerifier.getDefault();
	    	 else
	    	 {
				_verifier = new wmChainVerifier();
				// Registers this instance so that trustStoreRefreshed reloads the verifier when
				// the named truststore changes; cleanup unregisters it.
				ISKeyStoreManager.getInstance().registerTruststoreListener(this, _trustStore);
	
				//Load trust store and add trusted certificate
	
				Certificate[] authorities = ISKeyStoreAccessorUtil.getTrustedCertifcates(_trustStore);
	
				if (authorities != null)
					JournalLogger.logDebug(LOAD_CERT_FROM, JournalLogger.FAC_SSL, _trustStore, "");
				else
					JournalLogger.logDebug(LOAD_NOCERT_FROM, JournalLogger.FAC_SSL, _trustStore, "");
				if (authorities != null) {
					JournalLogger.logDebugPlus(5, PORT_REQ_CERT, JournalLogger.FAC_SSL, "");
				
					if (authorities != null && authorities.length > 0)
					{
						for (int i = 0; i < authorities.length; i++)
						{
							_verifier.addTrustedCertificate((X509Certificate)authorities[i]);
						}
					}
				}
			}
	
			// Request and require both ask the client for a certificate. The verifier receives a
			// null entry only without _requireCerts, and checkClientCert rejects a missing chain
			// only when certificates are required.
			if (_requestCerts)
				gServerContext.setRequestClientCertificate(true);
	
			if (!_requireCerts) {
				_verifier.addTrustedCertificate(null);
			}
			
			// register verifier for server.
			gServerContext.setChainVerifier(_verifier);
    	}  		
    	catch (ServerException e){
    		JournalLogger.logCritical(9998, JournalLogger.FAC_SSL, e);
    		throw e;
    	}catch (Throwable t) {
    		JournalLogger.logCritical(9998, JournalLogger.FAC_SSL, t);
    		throw new ServerException(t.getMessage());
		}finally{
			// Resetting to null after using the default stops trustStoreRefreshed and cleanup from
			// acting, since both check for a non-null _trustStore.
			if (useDefTS) _trustStore=null;
		}
	}

    /**
     * Runs on an accepted socket after its handshake. It closes the socket and throws when a
     * required chain is missing or when a present chain is not trusted by _verifier; otherwise it
     * returns null. A client that sends no chain passes when certificates are not required.
     */
    public String checkClientCert( Socket socket) throws IOException,ServerException
    {
        SSLSocket ss = (SSLSocket)socket;
        X509Certificate[] chain = ss.getPeerCertificateChain();
        // Check if client certificate is present. If the chain exists, we should do
        // some verification with it.
        if (_requireCerts &&  chain==null)
        {
            JournalLogger.logError(NULL_PEER_CERT_CHAIN, JournalLogger.FAC_SSL);
            ss.close();
            throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.NO_PEER_CERT_CHAIN,"");
        }

        if(chain!=null)
        {
            if (!_verifier.isTrustedChain(chain))
            {
                JournalLogger.logError(PEER_CERT_CHAIN_NOT_TRUSTED, JournalLogger.FAC_SSL);
                ss.close();
                throw new ServerException(ServerListenerExceptionBundle_en.class, ServerListenerExceptionBundle.PEER_CERT_CHAIN_NOT_TRUSTED, "");
            }
        }
       return null;

    }

    static void debug(String msg)
    {
        System.err.println("<HTTPSListener>: "+msg);
    }
    
    
	public void trustStoreRefreshed(String trustStoreAlias) throws ServerException 
	{
		// Reloads from this instance's _trustStore rather than the alias argument, clearing first
		// so removed certificates drop out. It is skipped while the default verifier is in use,
		// because _trustStore is null then, so the shared default is never cleared here.
		if(_verifier != null && _trustStore != null)
		{
			_verifier.clearTrustedCertificates();
	
			//Load trust store and add trusted certificate
			X509Certificate[] authorities = ISKeyStoreAccessorUtil.getTrustedCertifcates(_trustStore);
	
			if (authorities != null && authorities.length > 0)
				for (int i = 0; i < authorities.length; i++)
					_verifier.addTrustedCertificate(authorities[i]);
		}
	}
	
    public void cleanup() throws ServerException
    {
    	// Skipped when _trustStore is null, as it is after setupClientCert has used the default
    	// truststore.
    	if(_trustStore != null)
    		ISKeyStoreManager.getInstance().unregisterTruststoreListener(this, _trustStore);
    }

	/**
	 * Returns an instance of hostname verifier which verifies hostname in SSL
	 * client.
	 * 
	 * @return
	 */
	public static HostnameVerifier getIaikHostnameVerifier() {
		// A single verifier shared by all callers, assigned at class load after the static block.
		return hostnameVerifier;
	}

	/**
	 * Verifies hostname in the server certificate.
	 * 
	 * @param host
	 * @param socket
	 * @param checkHostName
	 * @return
	 */
	public static boolean verifyHostName(String host, SSLSocket socket, String checkHostName) {
		// Returns false before any name check when the leaf certificate is missing or
		// checkHostName is neither "true" nor "log"; a conversion error also returns false.
		X509Certificate peercerts[] = socket.getSession().getPeerCertificateChain();
		if (peercerts == null || peercerts.length <= 0 || peercerts[0] == null) {
			return false;

		}
		if (!("true".equals(checkHostName) || "log".equals(checkHostName))) {
			return false;
		}
		try {
			return hostnameVerifier.verifyServer(host, Util.convertCertificateChain(peercerts));
		} catch (CertificateException e) {
			return false;
		}
	}
	
	/**
	 * Verifies extended key purpose(asn OID : 2.5.29.37) in the server
	 * certificate.
	 * 
	 * @param socket
	 * @param checkExtendedKeyPurpose
	 * @return
	 */
	public static boolean verifyExtendedKeyPurpose(final SSLSocket socket, final String checkExtendedKeyPurpose) {
		// Accepts the leaf certificate only if it has an extended key usage extension that is
		// non-critical, or critical with server authentication as its only purpose. For example:
		// critical with serverAuth and clientAuth returns false, non-critical with clientAuth
		// alone returns true, and no extension returns false. Any exception, including a failed
		// conversion, returns false.
		final String extendedKeyUsageOID = "2.5.29.37";
		final ObjectID serverAuth = ExtendedKeyUsage.serverAuth;
		X509Certificate peercerts[];
		V3Extension extension = null;
		peercerts = socket.getSession().getPeerCertificateChain();
		if (peercerts == null || peercerts.length <= 0 || peercerts[0] == null) {
			return false;
		}

		iaik.x509.X509Certificate[] iaikCerts;

		try {
			iaikCerts = Util.convertCertificateChain(peercerts);
			// An extension found under this OID that is not an ExtendedKeyUsage instance is
			// treated as absent.
			extension = iaikCerts[0].getExtension(new ObjectID(extendedKeyUsageOID));
			if (extension == null || !(extension instanceof ExtendedKeyUsage)) {
				return false;
			}
			final ObjectID[] keyPurposeIds = ((ExtendedKeyUsage) extension).getKeyPurposeIDs();
			if ((keyPurposeIds == null || keyPurposeIds.length == 0) && extension.isCritical()) {
				return false;
			}
			// A critical extension must only allow server authentication
			for (int i = 0; i < keyPurposeIds.length; i++) {
				if (extension.isCritical() && !serverAuth.equals(keyPurposeIds[i])) {
					return false;
				}
			}
			return true;

		} catch (Exception e) {
			return false;
		}
	}
	
	public static void moveEntrustProvider()
	{
            // Zero or a negative value leaves the provider order unchanged. Both providers are
            // removed first because insertProviderAt does not move a provider that is already
            // installed. Positions are 1-based, so position 2 puts Entrust at 2 and IAIK at 3, and
            // the rest move down.
            int position = com.wm.util.Config.getIntProperty(0, "watt.net.ssl.entrustProvider.position");
            //If position <=0 then do nothing.
            if (position > 0 )
            {    
            	Provider[] providers = Security.getProviders();
            	Provider entrust = null;
            	Provider iaik = null;
            	for (Provider provider : providers)
            	{
            		if ("Entrust".equalsIgnoreCase(provider.getName()))
            			entrust = provider;
            		else if ("IAIK".equalsIgnoreCase(provider.getName()))
            			iaik = provider;
            	}

            	Security.removeProvider(entrust.getName());
            	Security.removeProvider(iaik.getName());
            	Security.insertProviderAt(entrust, position);
			    		//move iaik position post entrust
            	Security.insertProviderAt(iaik, position + 1);
            }
	}
	
	// Maps a protocol version property to an IAIK protocol version value
	public static int getProtocolVersion( String propertyName )
	{
		// Only the client minimum defaults to 768; every other name, including unknown ones,
		// defaults to 769. Matching is case-sensitive, so values such as "TLS" or "tlsv1.2" fall
		// back to the property's default.
		int defaultVersion = 0;
		if ( MIN_VERSION_PROP.equals(propertyName) )
			defaultVersion = 768; // SSL 3.0
		else if ( SERVER_MIN_VERSION_PROP.equals(propertyName) )
			defaultVersion = 769; // TLS 1.0
		else
			defaultVersion = 769; // TLS 1.0
		String propValue = Config.getProperty( propertyName );
		if ( Strings.isEmpty(propValue) ) return defaultVersion;
		// accepted values are 'sslv3', 'tls', 'tlsv1' and 'tls1'
		if ( propValue.equals("sslv3") ) return 768; // SSL 3.0
		if ( propValue.equals("tls") || propValue.equals("tlsv1") || propValue.equals("tls1") ) return 769; // TLS 1.0
		return defaultVersion;
	}
	
	static {
		// Runs once at class load, before hostnameVerifier below is assigned. It sets the shared
		// state that instances rely on: handshake timeout, encoding, session and trust managers,
		// debug flag, client protocol range and client cipher choice.
		prevClientCiphersProp = "default"; 

	    try {
	    	//Value is in milliseconds
	    	clientTimeout = Integer.parseInt( System.getProperty( CLIENT_TIMEOUT_PROPERTY, "20000" ) );
	    }
	    catch( Throwable t ) {
		    // An unparsable timeout property falls back to 20000 ms.
		    clientTimeout = 20000;
	    }
	    
		try {
			 
			Util.setEncoding("ISO8859_1");

			// The AlgorithmID instance is discarded, so any effect comes from its constructor.
			new AlgorithmID("1.2.840.113549.1.1.5","sha1WithRSAEncryption","SHA/RSA");
			wmSessionManager.init();

	        TrustManager.init();
	        
	        sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");

			Util.setEncoding("ISO8859_1");
			
		    // Get the protocol version information
			MinVersion = getProtocolVersion( MIN_VERSION_PROP );
			MaxVersion = getProtocolVersion( MAX_VERSION_PROP );
		
			if( MinVersion > MaxVersion )
				MaxVersion = MinVersion;
	        
	        // The client cipher choice is fixed here at class load. The server list, by contrast,
	        // is read again by setupCipherSuiteList for each server context.
	        String clientCiphersProp = Config.getProperty("default", CLIENT_CIPHERS_PROP);
	        if (clientCiphersProp == null || "default".equalsIgnoreCase(clientCiphersProp)) {
	        	useCustomClientCiphers = false;
	        } else {
	        	// Process CipherSuiteList after checking if previous one exists already
	        	if (!prevClientCiphersProp.equals(clientCiphersProp)) {
	        		processClientCiphersProp(clientCiphersProp);
	        	}
	        }
	        
		}catch (Exception e) {
		    // Failures are only printed, so the class still loads with whatever fields were set
		    // before the error.
		    e.printStackTrace();
		}
	}
	
	/**
	 * Declared after the static block, so it is initialised after it. It is shared by
	 * getIaikHostnameVerifier and verifyHostName.
	 */
	private static EntrustHostnameVerifier hostnameVerifier = new EntrustHostnameVerifier();

}
