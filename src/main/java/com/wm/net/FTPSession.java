package com.wm.net;

import com.softwareag.net.IPAddressUtil;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.net.resources.NetExceptionBundle;
import com.wm.util.Config;
import com.wm.util.EncUtil;
import com.wm.util.EncodingNames;
import com.wm.util.ISProxyManager;
import com.wm.util.JournalLogger;
import com.wm.util.Values;
import com.wm.util.text.Strings;
import com.wm.util.tspace.InsufficientSpaceException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;
import com.wm.util.tspace.ReservationInitException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.URI;
import java.util.Date;
import java.util.Iterator;
import java.util.StringTokenizer;

/**
 * FTPSession provides APIs for establishing FTP connection with a server
 * 
 * Using the FTPSession APIs, you can refer to Requests for Comments (RFCs)
 * http://www.ietf.org/rfc for the details on the FTP protocols.
 */
public class FTPSession
{
	private static final String FTP_EXT_DELIMITER = "|";
	
	public static final int NETSVC0020 = 20;
	public static final int NETSVC0021 = 21;
	public static final int NETSVC0022 = 22;
	public static final int NETSVC0023 = 23;
	public static final int NETSVC0024 = 24;
	public static final int NETSVC0025 = 25;
	public static final int NETSVC0026 = 26;
	public static final int NETSVC0028 = 28;
	public static final String WATT_SERVER_FTP_USECOMMANDIP = "watt.server.ftp.usecommandip";
	public static final long DEFAULT_IDLE_TIMEOUT = 300000L;
	public static final int DEFAULT_FTP_CMD_PORT = 21;
	
	protected static final String lineSeparator = System.getProperty("line.separator");
	
	/**
	 * The value of the character encoding used for the content of the commands.
	 */
	
	public String encoding = null;
	public String svrEncoding = null;
	String sessionname;
	String message = null;
	
	/**
	 * The host name to be connected to.
	 */
	public String hostName = null; 
	
	/**
	 * The port to be connected.
	 */
	public int port = 0;
	
	/**
	 * The type of the proxy server.
	 */
	int type = 0;
	
	/**
	 * The username to be used for logging in.
	 */
	public String userName = null;
	
	/**
	 * The password associated with the username.
	 */
	public String password = null;
	
	/**
	 * The account information to be used for logging in.
	 */
	public String account = null;
	
	String[] Cmd = null;
	boolean connected = false;
	boolean signon = false;
	Socket sock = null;
	
	InputStream socketInputStream = null;
	OutputStream socketOutputStream = null;
	
	PrintWriter ftpOut;
	InputStreamReader ftpIn;
	Object usrData = null;
	
	Object rcvData = null;
	char mode = 'A';
	StringBuffer log;
	String filename;
	int rc = 0;
	int dataport = 0;
	public boolean activemode = true;
	ServerSocket ssock = null;
	Socket sk = null;
	String localfile;
	int gTimeout = 0;
	boolean aborted = false;
	
	/**
	 * To hold the FTP command sent to the server.
	 */
	
	String lastCmd;
	String id = "";
	int loginReturnCode = -1;
	String loginReturnMsg = null;
	String loginLogMsg = null; 
	
	/**
	 * To hold the alias of the proxy server.
	 */
	
	String proxyAlias;
	boolean multiline = false;
	boolean cleanLineFeeds = true;
	/* some implementation allow for \r(CR) without \n(LF)*/
	private boolean skipLF;
	
	protected ISProxy proxy;
	protected boolean usingProxy = false; 
	private boolean busy = false; /* is this session busy handling requests */
	private long idleTimeout = DEFAULT_IDLE_TIMEOUT;	
	private long lastCall;
	private Date start;
	private int calls;
	
	/**
	 * Creates an unconnected FTPSession object for subclasses.
	 */
	protected FTPSession()	{}
	
	/**
	 * Creates a FTPSession object. The constructor initiate a FTP session with
	 * username and password.
	 *
	 * @param serverhost
	 *            IP address or host name of the FTP server.
	 * @param serverport
	 *            IP port to be connected.
	 * @param username
	 *            The username string to be used for logging in.
	 * @param passwd
	 *            The password associated with the username.
	 * @param dport
	 *            The FTP data transfer port to be connected.
	 * @param active
	 *            The FTP data transfer mode to be used.
	 * @param timeout
	 *            Session Timeout value.
	 * @throws ftpCException ESQ special exception
	 * @throws IOException IO Exception
	 */
	public FTPSession(String serverhost, int serverport, String username, String passwd, int dport, boolean active, int timeout) throws ftpCException, IOException
	{
		this(serverhost, serverport, username, passwd, null, dport, active, timeout, null, null, null);
	}

	/**
	 * Creates a FTPSession object. The constructor initiate a FTP session with
	 * username and password.
	 *
	 * @param serverhost
	 *            IP address or host name of the FTP server.
	 * @param serverport
	 *            IP port to be connected.
	 * @param username
	 *            The username string to be used for logging in.
	 * @param passwd
	 *            The password associated with the username.
	 * @param dport
	 *            The FTP data transfer port to be connected.
	 * @param active
	 *            The FTP data transfer mode to be used.
	 * @param timeout
	 *            Session Timeout value.
	 * @param enc
	 *            The value of the character encoding used for the content of
	 *            the commands.
	 * @throws ftpCException ESQ special exception
	 * @throws IOException IO Exception
	 */
	public FTPSession(String serverhost, int serverport, String username, String passwd, int dport, boolean active, int timeout,
		String enc) throws ftpCException, IOException
	{
		this(serverhost, serverport, username, passwd, null, dport, active, timeout, enc, null, null);
	}
	
	/**
	 * Creates a FTPSession object. The constructor initiate a FTP session with
	 * username, password and account information.
	 *
	 * @param serverhost
	 *            IP address or host name of the FTP server.
	 * @param serverport
	 *            IP port to be connected.
	 * @param username
	 *            The username string to be used for logging in.
	 * @param passwd
	 *            The password associated with the username.
	 * @param acct
	 *            The password used to access the FTP server.
	 * @param dport
	 *            The FTP data transfer port to be connected.
	 * @param active
	 *            The FTP data transfer mode to be used.
	 * @param timeout
	 *            Session Timeout value.
	 * @param enc
	 *            The value of the character encoding used for the content of
	 *            the commands.
	 * @throws ftpCException ESQ special exception
	 * @throws IOException IO Exception
	 */
	public FTPSession(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active,
		int timeout, String enc) throws ftpCException, IOException
	{
		this(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, null, null);
	}
	
	/**
	 * Creates a FTPSession object. The constructor initiate a FTP session with
	 * username, password and account information.
	 *
	 * @param serverhost
	 *            IP address or host name of the FTP server.
	 * @param serverport
	 *            IP port to be connected.
	 * @param username
	 *            The username string to be used for logging in.
	 * @param passwd
	 *            The password associated with the username.
	 * @param acct
	 *            The password used to access the FTP server.
	 * @param dport
	 *            The FTP data transfer port to be connected.
	 * @param active
	 *            The FTP data transfer mode to be used.
	 * @param timeout
	 *            Session Timeout value.
	 * @param enc
	 *            The value of the character encoding used for the content of
	 *            the commands.
	 * @throws ftpCException ESQ special exception
	 * @throws IOException IO Exception
	 */
	public FTPSession(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active,
		int timeout, String enc, String svrEnc) throws ftpCException, IOException
	{
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, null);
	}

	/**
	 * Creates a FTPSession object. The constructor initiate a FTP session with
	 * username, password and account information.
	 *
	 * @param serverhost
	 *            IP address or host name of the FTP server.
	 * @param serverport
	 *            IP port to be connected.
	 * @param username
	 *            The username string to be used for logging in.
	 * @param passwd
	 *            The password associated with the username.
	 * @param acct
	 *            The password used to access the FTP server.
	 * @param dport
	 *            The FTP data transfer port to be connected.
	 * @param active
	 *            The FTP data transfer mode to be used.
	 * @param timeout
	 *            Session Timeout value.
	 * @param enc
	 *            The value of the character encoding used for the content of
	 *            the commands.
	 * @throws ftpCException ESQ special exception
	 * @throws IOException IO Exception
	 */
	public FTPSession(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active,
		int timeout, String enc, String svrEnc, String proxyAlias) throws ftpCException, IOException
	{
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, proxyAlias);
	}

	void init(String serverhost, int serverport, String username, String passwd, String acct, int dport, boolean active,
		int timeout, String enc, String svrEnc, String proxyAlias) throws ftpCException, IOException
	{
		hostName = serverhost;
		port = serverport;
		userName = username;
		password = passwd;
		account = acct;
		dataport = dport;
		activemode = active;
		encoding = EncodingNames.getJavaName(enc);
		svrEncoding = EncodingNames.getJavaName(svrEnc);
		gTimeout = timeout;
		log = new StringBuffer(1024);
		type = 0;
		Date now = new Date();
		start = now;
		lastCall = now.getTime();
		calls = 0;
		this.proxyAlias = proxyAlias;
		// A session built through a public constructor is connected and logged in before it is
		// returned.
		login();
		update(false);
	}
	
	/**
	 * Sets the user data.
	 *
	 * @param data
	 *            can be either of the following data types:
	 *            <ul>
	 *              <li>array of bytes
	 *              <li>String OBject
	 *              <li>InputStream Object
	 *            </ul>
	 */
	public void setUsrData(Object data) { usrData = data;}

	/**
	 * Sets an unique identifier for the to be established FTP session.
	 *
	 * @param key
	 *            An unique identifier
	 */
	public void setID(String key) { id = key;}
	
	/**
	 * Gets the unique identifier.
	 *
	 * @return A unique identifiers.
	 */
	public String getID() { return id;}
	
	private String getValidPort(String port)
	{
		String validPort;
		if(port != null)
		{
			try
			{
				// Only the numeric form is kept; a null or non-numeric port becomes "21".
				Integer portVal = Integer.valueOf(port);
				validPort = portVal.toString();
			}
			catch(NumberFormatException ne)
			{
				// If proxy port is not a valid number, default it to FTP command port
				Integer portVal = Integer.valueOf(DEFAULT_FTP_CMD_PORT);
				validPort = portVal.toString();
			}
		}
		else
		{
			// If proxy port is null, default it to FTP command port
			Integer portVal = Integer.valueOf(DEFAULT_FTP_CMD_PORT);
			validPort = portVal.toString();
		}
		return validPort;
	}
	
	private void setupProxyAlias() throws IOException
	{
		Values proxyDetails = ISProxyManager.getProxyDetails(proxyAlias);
		Object[] errArgs = new Object[] {proxyAlias};
		if(proxyDetails != null)
		{
			String proxyProtocol = proxyDetails.getString("protocol");
			String proxyStatus = proxyDetails.getString("status");
			if(!"ftp".equalsIgnoreCase(proxyProtocol) && !"socks".equalsIgnoreCase(proxyProtocol))
			{
				throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs).getLocalizedMessage());
			}
			if("Enabled".equalsIgnoreCase(proxyStatus))
			{
				String proxyHost = proxyDetails.getString("host");
				String proxyPort = getValidPort(proxyDetails.getString("port"));
				String proxyUser = proxyDetails.getString("username");
				String ftpType = null;
				String proxyPass = ISProxyManager.getProxyPassword(ISProxyManager.getPasswordHandle(proxyAlias));
				String socksVersion = null; 
				if("socks".equalsIgnoreCase(proxyProtocol))
				{
					socksVersion = proxyDetails.getString("socksVersion"); 
				}
				else
				{
					ftpType = proxyDetails.getString("ftpType");
					// A non-numeric ftpType throws NumberFormatException here, which connect()
					// reports as a connect error.
					type = Integer.valueOf(ftpType).intValue();
				}
				InetSocketAddress isa = InetSocketAddress.createUnresolved(proxyHost, new Integer(proxyPort).intValue());
				//Defaulting streamingModeRequired flag to true in case of proxy alias
				if (proxyProtocol.equalsIgnoreCase("socks"))
					proxy = new ISProxy(Proxy.Type.SOCKS, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
				else
					proxy = new ISProxy(Proxy.Type.HTTP, isa, proxyProtocol, proxyUser, proxyPass, ftpType, socksVersion, true);
				
			}
			else
			{
				throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_DISABLED, "", errArgs).getLocalizedMessage());
			}
		}
		else
		{
			throw new IOException(new NetException(NetExceptionBundle.class, NetExceptionBundle.PROXY_INVALID, "", errArgs).getLocalizedMessage());
		}
	}
	
	protected void connect() throws ftpCException
	{
		try
		{
			// With no alias, the default selector's proxies are tried in order. SOCKS proxies,
			// HTTP proxies with an FTP type, and NO_PROXY each make one connection attempt and
			// return.
			if(proxyAlias == null || proxyAlias.length() == 0)
			{
				URI uri = new URI("ftp://"+IPAddressUtil.concatHostAndPortString(hostName, port));
				ProxySelector proxyselector = ISProxySelector.getDefault();
				Iterator<Proxy> iter = (proxyselector.select(uri)).iterator();

				Proxy proxyObj;
				IOException ioe;
				
				boolean fallbackToDirect = Config.getBooleanProperty(true, "watt.net.proxy.fallbackToDirectConnection");
				
				while(iter.hasNext())
				{
					proxyObj = iter.next();
	
					if(proxyObj != Proxy.NO_PROXY)
					{
						proxy = (ISProxy)proxyObj;
						try
						{
							// If it is SOCKS then no need to check socksVersion as it is consider in createSocketViaSOCKS
							if (Proxy.Type.SOCKS.equals(proxy.type()))
							{
								usingProxy = true;
								// SOCKS tunnels to the real host, so the FTP-proxy login sequence
								// is turned off by setting type to 0.
								type = 0;
								connect(hostName, port);
								return;
							}
							else
							{
								type = Integer.valueOf(proxy.getFTPType()).intValue();
								// FTP type 0 means the proxy cannot relay FTP, so the server is
								// contacted directly.
								if(type != 0) //we have a proxy that supports FTP
								{
									usingProxy = true;
									connect(proxy.getHostName(), proxy.getPort());
									return;
								}
								else
								{
									usingProxy = false;
									proxy = null;
									connect(hostName, port);
									return;
								}
							}
						}
						catch (IOException ioe1)
						{
							ioe = ioe1;
						}
						if (JournalLogger.isLogEnabledDebugPlus(5, 29, JournalLogger.FAC_NETSVC))
						{
							Object[] params = new Object[]
							{
								IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort()),
								ioe
							};

							JournalLogger.logDebugPlus(5, 29, JournalLogger.FAC_NETSVC, params);
						}
						proxyselector.connectFailed(uri, proxy.address(), ioe);
						// The direct fallback runs only after the last proxy has failed; continue
						// then ends the loop because no proxies are left.
						if(!iter.hasNext())
						{
							/*
							 * Can not connect with any one of the proxy servers.
							 * Fall back to direct connection if fallback option is selected
							 * If not selected, exception will be thrown
							 */
							if(fallbackToDirect)
							{
								usingProxy = false;
								proxy = null;
								connect(hostName, port);
								continue;
							}
							else
							{
								throw ioe;
							}
						}
					} 
					else
					{
						/* Either port is not allowed/proxy doesnt exist, connect directly */
						usingProxy = false;
						proxy = null;
						connect(hostName, port);
					}
				}
				
				return;
			}
			
			//Checking if proxy is bypassed
			if (ISProxySelector.bypassProxy(hostName))
			{
				//Connecting directly to host 
				usingProxy = false;
				proxy = null;
				connect(hostName, port);
			}
			else
			{
				/* first setup the proxy related stuff */
				setupProxyAlias(); /* throws if the alias is unknown, invalid or disabled */
			
				// If it is SOCKS then no need to check socksVersion as it is consider in createSocketViaSOCKS
				if (Proxy.Type.SOCKS.equals(proxy.type()))
				{
					usingProxy = true;
					type = 0;
					connect(hostName, port);
				}
				else
				{
					if(type == 0) // we do not have a FTP proxy for this protocol
					{
						usingProxy = false;
						proxy = null;
						connect(hostName, port);
					}
					else
					{
						usingProxy = true;
						connect(proxy.getHostName(), proxy.getPort());
					}
				}
			}
		} catch (Exception e)
		{
			rc = -1;
			throw new ftpCException(FtpExceptionBundle.class, 
				FtpExceptionBundle.FTP_CONNECT_ERROR, "", e.toString());
		}
	}
	

	/*
	 * Opens the control connection to the given host and port, which is either
	 * the FTP server itself or the FTP proxy.
	 */
	
	protected void connect(String hName, int hPort) throws Exception
	{
		if (usingProxy)
		{
			
			Object[] args1 = new Object[2];
			if (JournalLogger.isLogEnabledDebugPlus(5, 14, JournalLogger.FAC_NETSVC))
			{
				args1[0] = IPAddressUtil.concatHostAndPortString(hostName, port);
				args1[1] = IPAddressUtil.concatHostAndPortString(proxy.getHostName(), proxy.getPort());
				JournalLogger.logDebugPlus(5, 14, JournalLogger.FAC_NETSVC, args1);
			}
		} 
		else
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, 15, JournalLogger.FAC_NETSVC))
			{
                Object args[] = new Object[]{IPAddressUtil.concatHostAndPortString(hostName, port)};
				JournalLogger.logDebugPlus(5, 15, JournalLogger.FAC_NETSVC, args);
			}
		}

		try
		{
			// update(true) and the update(false) in finally mark the session as busy while the
			// socket is being opened.
			this.update(true);

			rcvData = null;
			rc = 0;

			if (hName == null || hPort == 0)
			{
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_INVALID_HOST_PORT, "");
			}

			JournalLogger.logDebugPlus(5, NETSVC0020, JournalLogger.FAC_NETSVC,
					new Object[] {hName, new Integer(port), userName});

			sock = createSocket(hName, hPort);
			
			if (sock == null)
			{
			  Object params[]=new Object[]{hName, new Integer(hPort)};
			  throw new ftpCException(
				FtpExceptionBundle.class, 
				FtpExceptionBundle.FTP_SERVER_CONNECT_ERR, "", params);
			}

			// A timeout of zero or less leaves reads on the control socket with no time limit.
			if (this.gTimeout > 0)
			{
				sock.setSoTimeout(this.gTimeout);
			}

			socketInputStream = new BufferedInputStream(sock.getInputStream());

			socketOutputStream = sock.getOutputStream();
			
			int cd = getPrompt();
	
			// Any welcome reply of 300 or above is rejected, including 600 for a lost or invalid
			// reply.
			if (cd >= 300)
			{
				throw new ftpCException(
					FtpExceptionBundle.class, 
					FtpExceptionBundle.FTP_WELCOME_MSG_ERR, "",
					message);
			}
	
			// Commands use the server encoding if one was given, otherwise the network default;
			// getPrompt decodes replies with the same charset.
			ftpOut = new PrintWriter(
				new OutputStreamWriter(socketOutputStream, 
					svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding), 
					true);
	    
            ftpIn = new InputStreamReader(socketInputStream, 
				svrEncoding == null ? EncUtil.getNetEncoding() : svrEncoding );
			
	    connected = true;
		
		} finally
		{
			
			this.update(false);
		}
	
		if (usingProxy)
		{
			Object[] args1 = new Object[2];
			if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC))
			{
				args1[0] = proxy.getHostName();
				args1[1] = Integer.toString(proxy.getPort());
				JournalLogger.logDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC, args1);
			}
		} else
		{
			if (JournalLogger.isLogEnabledDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC))
			{
				JournalLogger.logDebugPlus(5, NETSVC0021, JournalLogger.FAC_NETSVC, new Object[]{hostName, port});
			}
		}
	}
	
	/**
	 * Creates and returns a socket connecting to <var>server</var>:<var>port</var>. <code>connect()</code> will call this
	 * method to create the socket that it requires to connect to an FTP server. The default implementation will create
	 * a direct or a socks connection based on the context in which this method is called.
	 * <p>
	 * Server implementers who wish to support SSL or some other authentication/encryption handshake mechanism could
	 * override this method and provide a subclass of it which returns a 'secure' ("FTPS") socket.
	 *
	 * @param server
	 *		   the host name we need to connect to
	 * @param port
	 *		   the port number of the host
	 * @see #createServerSocket(int)
	 * @see #createClientSocket(java.lang.String, int)
	 */
	Socket createSocket(String server, int port) throws IOException {
		
		if (proxy != null && Proxy.Type.SOCKS == proxy.type()) {
			return createSocketViaSOCKS(server, port, proxy, gTimeout);
		}
		
		/*
		 * Connect via that method to get the options set
		 */
		Socket s = new Socket();
		InetSocketAddress sa = new InetSocketAddress(server, port);
		
		s.connect(sa, this.gTimeout);
		
		return s;

	}
	
	private Socket createSocketViaSOCKS(
			String host,
			int port, 
			ISProxy proxy,
			int connectTimeout) throws IOException
	{
		/* 
		 * Will pass proxy along with Socks socket
		 * And use the Proxy Manager identify whether authentication 
		 * is required or not.
		 */
		Socket socksSocket = JSocksUtil.createJSOCKSSocket(host, port, proxy);
		InetSocketAddress dest = new InetSocketAddress(host, port);
	
		// A timeout of -1 means a connect with no time limit.
		if(connectTimeout != -1)
		{
			socksSocket.connect(dest, connectTimeout);
		}
		else
		{
			socksSocket.connect(dest);
		}
		return socksSocket;
	}
	
	/**
	 * Creates and return a server socket. It is used to listen for the data connection
	 * of the FTP server in active mode.
	 *
	 * @param port
	 *		   the port on which this server socket must listen.
	 * @see #createSocket(java.lang.String, int)
	 * @see #createClientSocket(java.lang.String, int)
	 */
	ServerSocket createServerSocket(int port) throws IOException {
	
		return new ServerSocket(port);
	}

	/**
	 * Creates and returns a socket connecting to <var>host</var>:<var>port</var>. It is used to open
	 * the data connection in passive mode.
	 * <p>
	 * Server implementers who wish to support SSL or some other authentication/encryption handshake mechanism could
	 * override this method and provide a subclass of it which returns a 'secure' socket.
	 *
	 * @param host
	 *		   the host name we need to connect to
	 * @param port
	 *		   the port number of the host
	 * @see #createSocket(java.lang.String, int)
	 * @see #createServerSocket(int)
	 */
	Socket createClientSocket(String host, int port) throws IOException {
		return new Socket(host, port);
	}

	/**
	 * Disconnects the FTP server. It requests server to close the control connection to the account.
	 *
	 * @throws IOException IO Exception
	 */
	public void disconnect() throws IOException
	{
		if (signon)
			ftpCmd("QUIT");
		
		signon = false;
		
		if (connected)
		{
			sock.close();
		}
		
		if (ssock != null)
		{
			ssock.close();
			ssock = null;
		}

		connected = false;
	}

	protected void preLogin() throws ftpCException {}
	
	public void login() throws ftpCException, IOException
	{
		// Any connect exception is passed to the caller; proxy login runs only when an FTP proxy
		// type is in use.
		if (!connected && hostName != null && port > 0)
			connect(); /* exceptions may be thrown here, do not catch */

		/*
		 * if proxy alias is passed as null
		 * Defaulting logic has already been used to set the details of the proxy server
		 * present to be used for this FTP connection
		 */
		
		if (usingProxy && type != 0) 
		{
			proxyLogin();
		} else
		{
			directLogin();
		}	
	}

	void directLogin() throws ftpCException, IOException
	{
		int result = 0;

		if (connected && !signon)
		{
			preLogin();
			// A 230 reply to USER means no password is needed.
			if ((result = ftpCmd("USER " + userName)) >= 400)
				throw new ftpCException(FtpExceptionBundle.class, 
				FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
			if (result == 230)
			{
				signon = true;
				ftpCmd("TYPE A");
			}
			else
			{
				/* 331 Enter PASSWORD (USER successful, Sending PASS Command.
				 
				if PASS requires an ACCT command then
				ACCT(Account) Command has to be send with expected results 230,
				202, 530, 500, 501, 503, 421, 332, 532 and 331
				DEFAULT Case -> expect 230 (Success Password has been Accepted) */

				if ((result = ftpCmd("PASS " + password)) >= 300 && result != 332)
					throw new ftpCException(FtpExceptionBundle.class, 
					FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
				// A 332 reply with no account set still counts as signed on.
				if (result == 332 && account != null)
				{
					if (ftpCmd("ACCT " + account) >= 300)
						throw new ftpCException(FtpExceptionBundle.class, 
						FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
				}
				signon = true;
				ftpCmd("TYPE A");
			}
		}
		loginReturnCode = getReturnCode();
		loginReturnMsg = getMessage();
		loginLogMsg = log.toString();
	}
	
	void proxyLogin() throws ftpCException, IOException
	{
		ProxyInputs pi = new ProxyInputs();
		pi.setupProxyInputs();
		int result = 0;

		if (connected && !signon)
		{
			// If USER is accepted, result holds the PASS reply. The later steps run only when PASS
			// returns 230 or higher, which includes the 332 account case.
			if (ftpCmd("USER " + pi.username1) >= 400 || 			/* pass the proxy info */
				(result = ftpCmd("PASS " + pi.password1)) >= 230) 	/* get into the proxy and expect proxy password login */
			{
				if (result == 332 && account != null)	/* if pass got a 332 and account is != null */
				{
					if ((result = ftpCmd("ACCT " + account)) >= 300)
						throw new ftpCException(FtpExceptionBundle.class, 
							FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
				}
				else	/* continue with the site, open or second login */
				{
					if (pi.site != null && ftpCmd("SITE " + pi.site) >= 400)	/* pass site info */
						throw new ftpCException(FtpExceptionBundle.class, 
							FtpExceptionBundle.FTP_SITE_FAILED, "", message);

					if (pi.open != null && ftpCmd("OPEN " + pi.open) >= 400)	/* use the open command with open info */
						throw new ftpCException(FtpExceptionBundle.class, 
							FtpExceptionBundle.FTP_OPEN_FAILED, "", message);

					if (pi.username2 != null) 						/* pass the username */
					{
						if (pi.password2 != null)
						{
							if (ftpCmd("USER " + pi.username2) >= 400 ||	/* pass the user info */
									(result = ftpCmd("PASS " + pi.password2)) >= 300)	/* get into the open-ed host */
							{
								// A second-stage PASS failure is accepted only when the reply is
								// 332 and an account is set; any other failure ends the login.
								if (result == 332 && account != null)	/* if pass got a 332 and account is != null */
								{
									if (ftpCmd("ACCT " + account) >= 300)
										throw new ftpCException(FtpExceptionBundle.class, 
											FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
									else
										result = 0;
								}
								else	/* authentication failure */
									throw new ftpCException(FtpExceptionBundle.class, 
										FtpExceptionBundle.FTP_LOGIN_FAILED, "", message);
							}
						}
					}
				}
			}
			signon = true;
			ftpCmd("TYPE A");
		}
	}
	
	boolean hasServerSocket() throws ftpCException, IOException
	{
	    if (ssock != null)
	    {
	    	ssock.close();
	    	ssock = null;
		}

		ssock = createServerSocket(dataport);
		InetAddress localhost = sock.getLocalAddress();

		if (localhost instanceof Inet6Address)
		{
			String eprtCmd = buildEPRTCmd(localhost, ssock.getLocalPort());
			JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, eprtCmd);
			// The EPRT or PORT text is logged here, and ftpCmd logs it again when it is sent.
			log.append("--> " + eprtCmd + "\n");
			
			// Only replies above 300 count as failure here, so a 300 reply is accepted.
			if (ftpCmd(eprtCmd) > 300)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_EPRT_FAILED, "", message);
		}
		else
		{
			// The port is cast to short, so ports above 32767 become negative, but toByteArray and
			// toUnsignedShort still give the correct high and low bytes. For example, 50000
			// becomes 195,80.
			String portCmd = buildPortCmd(localhost, (short) ssock.getLocalPort());
			JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, portCmd);
			log.append("--> " + portCmd + "\n");
			
			if (ftpCmd(portCmd) > 300)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PORT_FAILED, "", message);
		}
		return true;
	}
	
	/**
	 * This method will put the ServerSocket into the listen mode, and wait for an incoming connection. The client
	 * opens a new data connection using this new connection.
	 *
	 * @exception IOException
	 *                I/O error or connection timed out
	 */
	protected void acceptDataConnection() throws IOException
	{
		int tmout = 30000;

		try {
			// The data connection wait defaults to 30 seconds; a missing or non-numeric setting
			// falls back to the same value.
			tmout = Long.valueOf(Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout")).intValue();
		} catch (Exception e) {
			tmout = 30000;
		}

		ssock.setSoTimeout(tmout);
		sk = ssock.accept();
	}
	
	protected void preDataChannelSetup() throws ftpCException {}
	
	/**
	 * Issues put(STOR), get(RETR), or list(LIST) FTP commands to transfer a file or list files according to the command
	 * <var>cmd</var>. The remote file is specified in <var>parm1</var> or in <var>parm2</var>. This method will
	 * establish and log in the control connection if needed before sending the command and transferring the data.
	 *
	 * @param cmd
	 *		   FTP command
	 * @param parm1
	 *		   input parameter for non-file transfer FTP commands.
	 * @param parm2
	 *		   the remote file to be transferred or it can be used as a replacement for <var>parm1</var>.
	 * @param parm3
	 *		   the threshold size that decides whether the data needs to be in memory or spilled into disk
	 * @return <code>true</code> if command was successful; <code>false</code> otherwise.
	 * @throws ftpCException Ftp exception
	 * @throws IOException IO Exception
	 */
	//parm3 (long) represents the value used to indicate if the received data needs to be put into tspace or not 
	// 0 in case of small  AssocString/AssocMemory types and also /AssocDatafile types
	// > 0 in case of large AssocString/AssocDatafile .
	// using -1 to maintain backwards compatibility and don't do anything specific
	public boolean SvrConn(String cmd, String parm1, String parm2, long parm3) throws ftpCException, IOException
	{
/* passive mode */
		if (!activemode)
			return SvrConnPassive(cmd, parm1, parm2, parm3);
/* active mode */
		if (!connected)
			connect();
		if (!signon)
			login();

		sk = null;
		
		preDataChannelSetup();
		
		// hasServerSocket always returns true or throws, so this exception is never reached
		// through a false result.
		if (!hasServerSocket())
		throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_INVALID_DATA_CH, "");
		
		String parm = parm2 != null && parm2.trim().length() != 0 ? parm2 : parm1;
		
		int cod = ftpCmd(cmd + " " + parm);
		
		// An abort during the command means its reply was already used up by the ABOR exchange.
		if (aborted)
			return false;
		
		if (cod > 300)
		{
			if (ssock != null)
			{
				ssock.close();
				ssock = null;
			}
			
			return false;
		}
		else if (cod == 202 || cod == 226)
		{
			rc = cod;
			
			if (ssock != null)
			{
				ssock.close();
				ssock = null;
			}
			
			return false;
		}
			
		try
		{
			acceptDataConnection();
			
			if (gTimeout > 0)
				sk.setSoTimeout(gTimeout);
		}
		catch (Exception se)
		{
			if (ssock != null)
				ssock.close();
			ssock = null;
			throw new ftpCException(FtpExceptionBundle.class, 
				FtpExceptionBundle.FTP_ACCEPT_ERR, "", se.toString());
		}						
			
		try
		{
			if (cmd.compareTo("STOR") == 0 || cmd.compareTo("STOU") == 0 || cmd.compareTo("APPE") == 0)
				ftpSend();
			else
				//to differentiate between GET and LIST commands
				if("RETR".equals(cmd))
				{
					ftpReceive(true,parm3);
				}
				else
				{
					ftpReceive(false,parm3);
				}
		}
		finally
		{
			// Both data sockets are closed even if the transfer throws. ssock is not set to null
			// here, so hasServerSocket closes it again before the next transfer.
			sk.close();
			ssock.close();
		}
			
		if (aborted)
		{
			message = "Command timed out";

			return false;
		}
			
		// This reads the completion reply that the server sends after the data connection closes.
		rc = getPrompt();

		if (rc > 300)
			return false;
		else
			return true;
	}

	//parm3 (long) represents the value used to indicate if the received data needs to be put into tspace or not 
	// 0 in case of small  AssocString/AssocMemory types and also /AssocDatafile types
	// > 0 in case of large AssocString/AssocDatafile .
	// using -1 to maintain backwards compatibility and don't do anything specific
	boolean SvrConnPassive(String cmd, String parm1, String parm2, long parm3) throws ftpCException, IOException
	{
		String pasvCmd = "PASV";
		String epsvCmd = "EPSV";
		String strServerIP = null ; 
		int listenPort = 0;

		if (!connected)
			connect();
		if (!signon)
			login();

		preDataChannelSetup();
		
		//Checking if server uses IPv4 or IPv6
		InetAddress remoteSvrAddr = sock.getInetAddress();
		strServerIP = hostName;
	
		if(remoteSvrAddr instanceof Inet6Address)
		{
			//IPv6
			//EPSV command
			JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, epsvCmd);
			log.append("--> " + epsvCmd + "\n");
			
			if (ftpCmd(epsvCmd) > 300)
				return false;
				
			//response pattern
			//229 Extended PASV Mode Entered (|||2891|)
			
			int indexe = message.indexOf(')');
			// The search for '(' runs backwards from the first ')', so any parentheses earlier in
			// the reply text are skipped.
			int indexs = message.lastIndexOf('(', indexe);
			String str = message.substring(indexs + 1, indexe);
			
			// With "|" as the delimiter, the empty fields of "|||2891|" produce no tokens, so the
			// first token is the port.
			StringTokenizer strTok = new StringTokenizer(str, FTP_EXT_DELIMITER);
			
			if (strTok.countTokens() < 1)
			return(false);
			
			//Retrieving only the listenPort
			listenPort = Integer.parseInt(strTok.nextToken());
			
		}
		else
		{
			//IPv4
			//227 Entering Passive Mode (169,254,35,153,10,243)
			JournalLogger.logDebugPlus(5, NETSVC0022, JournalLogger.FAC_NETSVC, pasvCmd);
			log.append("--> " + pasvCmd + "\n");
			
			if (ftpCmd(pasvCmd) > 300)
				return false;
	
			int indexe = message.indexOf(')');
			int indexs = message.lastIndexOf('(', indexe);
			String str = message.substring(indexs + 1, indexe);
			StringTokenizer strTok = new StringTokenizer(str, ",");
			strServerIP =
	   		strTok.nextToken() + "." + strTok.nextToken() + "." + strTok.nextToken() + "." + strTok.nextToken();
			// The last two PASV fields are the high and low bytes of the data port, so
			// "(...,10,243)" gives 10 * 256 + 243 = 2803.
			listenPort = Integer.parseInt(strTok.nextToken().trim()) * 256 + Integer.parseInt(strTok.nextToken().trim());
		}
		
		try
		{
			boolean retry = true;
			try
			{
				// When configured, connect to the host of the control connection instead of
				// the address returned in the PASV response.
				if ("true".equals(Config.getProperty("false", WATT_SERVER_FTP_USECOMMANDIP))) 
				{
					JournalLogger.logDebugPlus(5, NETSVC0028, JournalLogger.FAC_NETSVC, 
							new Object[]{strServerIP, hostName});
					// Once the command host is chosen by configuration, a failed connect is not
					// retried.
					retry = false;
					sk = createClientSocket(hostName, listenPort);
				} 
				else
				{
					sk = createClientSocket(strServerIP, listenPort);
				}
			}
			catch(IOException originalException)
			{
				// If the address from the reply fails, the control host is tried once; on failure
				// the original exception is reported.
				if (!retry)
					throw originalException;
				try
				{
					/*
					 * Fall back to the host of the control connection if the address
					 * from the PASV response could not be connected.
					 */
					JournalLogger.logDebugPlus(5, NETSVC0028, JournalLogger.FAC_NETSVC, 
							new Object[]{strServerIP, hostName});
					sk = createClientSocket(hostName, listenPort);
				}
				catch(IOException ioe)
				{
					// the first IOException is more interesting for insight. The fallback execution is just a trial.
					throw originalException;
				}

			}
			
			if (gTimeout > 0)
			{
				sk.setSoTimeout(gTimeout);
			}
		}
		catch (IOException ioe)
		{
			throw new ftpCException(FtpExceptionBundle.class, 
						FtpExceptionBundle.FTP_CONNECT_ERROR, "", ioe.getMessage());
		}
		String parm = parm2 != null && parm2.trim().length() != 0 ? parm2 : parm1;
		int cod = ftpCmd(cmd + " " + parm);
		if (cod > 300)
		{
			try
			{
				sk.close();
				return false;
			}
			catch(IOException ioe)
			{
				throw new ftpCException(FtpExceptionBundle.class, 
					FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "", ioe.getMessage());
			}
		}
		else
		{
			if (cod == 202 || cod == 226)
			{
				rc = cod;
				try
				{
					sk.close();
					return false;
				}
				catch (IOException e)
				{
					throw new ftpCException(FtpExceptionBundle.class, 
						FtpExceptionBundle.FTP_SOCKET_CLOSE_ERR, "", e.getMessage());
				}
			}
		}
			
		if (cmd.compareTo("STOR") == 0 || cmd.compareTo("STOU") == 0 || cmd.compareTo("APPE") == 0)
			ftpSend();
		else
			//to differentiate between GET and LIST commands
			if("RETR".equals(cmd))
			{
				ftpReceive(true,parm3);
			}
			else
			{
				ftpReceive(false,parm3);
			}

		if ((rc = getPrompt()) > 300)
			return false;
		else
			return true;
	}
	
	/**
	 * Sends files specified in usrData through the data connection
	 *
	 * @exception IOException
	 *                I/O error
	 */
	private void ftpSend() throws IOException, ftpCException
	{
		try
		{
			this.update(true);

			OutputStream outs = new BufferedOutputStream(sk.getOutputStream(), 1024);
			byte[] bdata;

			if (usrData instanceof byte[])
			{
				bdata = (byte[]) usrData;
				sendBytes(outs, bdata);
			}
			else if (usrData instanceof String)
			{
				if (encoding == null)
					sendBytes(outs, EncUtil.getNetBytes((String) usrData));
				else
					sendBytes(outs, ((String) usrData).getBytes(encoding));
			}
			else if (usrData instanceof InputStream)
			{
				InputStream instream = (InputStream) usrData;
				int prev = 0;
		
				/* in ASCII mode a single line feed gets a carriage return in front of it */
				if (mode == 'A')
				{
				  int c = -1;
			
				  try
				  {
					c = instream.read();
				  }
				  catch (EOFException eofe)
				  {
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
					c = -1;
				  }
					
				  while (c >= 0)
				  {
					// This is the same CR insertion as in sendBytes, done one byte at a time while
					// tracking the previous byte, because the stream cannot look back.
					if (c == 0xa && prev != 0xd)
						outs.write(0xd);
					prev = c;
					outs.write(c);
			
					try
					{
					  c = instream.read();
					}
					catch (EOFException eofe)
					{
					  JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
					  c = -1;
					}
				  }
				}
				else
				{
					try
				{
					//for binary mode
					//read the bytes in blocks of block size
					byte[] buffer = new byte[1024];
					int length = instream.read(buffer);
					// The loop stops on a zero-length read as well as at end of stream.
					while(length>0)
					{
						outs.write(buffer,0,length);
						length = instream.read(buffer);
					}
				}catch(EOFException eofe)
				{
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
				}
				}
				instream.close();
			}
			else
			{
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_FTP_SEND_ERR, "");
			}
			outs.close();

		} finally
		{
			this.update(false);
		}
		
	}
	
	private void sendBytes(OutputStream outstream, byte[] data) throws IOException
	{
		if (mode == 'A')
		{
			for (int i=0; i<data.length; i++)
			{
				// In ASCII mode a CR is added before every LF that does not already follow a CR,
				// so "a\nb" is sent as "a\r\nb".
				if (data[i] == 0xa && (i == 0 || data[i-1] != 0xd))
					outstream.write(0xd);

				outstream.write(data[i]);
			}
		}
		else
		{
			outstream.write(data);
		}
	}
	
	/**
	 * Receives data transferred through the established data connection.
	 *
	 * @exception IOException
	 *                I/O error
	 */
	private void ftpReceive(boolean checkLargeFile, long largeFileThreshold) throws IOException
	{
		try
		{
			this.update(true);

			InputStream ins = sk.getInputStream();
	
			rcvData = null;
	
			// The ASCII receive path converts CR, LF and CRLF to the local line separator. With
			// cleanLineFeeds off, the bytes are kept unchanged.
			if (mode == 'A' && cleanLineFeeds)
			{
				ftpReceiveAscii(ins, localfile,checkLargeFile, largeFileThreshold);
			}
			else
			{
				if (localfile != null && localfile.length() > 0)
				{
						BufferedOutputStream outstream = new BufferedOutputStream(
													new FileOutputStream(localfile), 1024);
		
						//for binary mode
						//read the bytes in blocks of block size
						byte[] buffer = new byte[1024];
						try
						{
							int length = ins.read(buffer);

							while(length > 0)
							{
								outstream.write(buffer,0,length);
								length = ins.read(buffer);
							}
						}
						catch(EOFException eofe)
						{
							JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
						}
						catch(InterruptedIOException timedout)
                                                {
                                                       abort();
                                                }
		
						outstream.close();
						localfile = null;
					  }
					  else if(checkLargeFile && largeFileThreshold > -1)
					  {
					  	rcvData = streamToBytesOrReservationStream(ins, largeFileThreshold);
					  }
					  else
						rcvData = streamToBytes(ins);
					  ins.close();
				}
			} finally
			{
				this.update(false);
			}
	}

	private void ftpReceiveAscii(InputStream ins, String localPath, boolean checkLargeFile, long largeFileThreshold) throws IOException
	{
		try
		{
			if (localPath != null && localPath.length() > 0)
			{
				File localFile = new File(localPath);
				FileOutputStream out = new FileOutputStream(localFile);
				// ISO-8859-1 maps each byte to one char, so every byte other than a line end is
				// written out unchanged.
				BufferedReader in = new BufferedReader(new InputStreamReader(ins, "ISO-8859-1"));
				
				int ch = -1;
				try
				{
					while ((ch = read(in)) != -1)
					{
						if (ch == 10)
						{
							byte[] bytes = lineSeparator.getBytes();
							out.write(bytes, 0, bytes.length);
						}
						else
							out.write(ch);
					}
				
				}		
				catch (EOFException eofe)
				{
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
				}
				catch (IOException ex)
				{
					// A partly written file is deleted when the read fails; an EOFException is
					// taken as a normal end instead.
					if (localFile != null)
						localFile.delete();
					throw ex;
				}
				finally
				{
					if (out != null)
					{
						try	{out.close();} catch (Exception e){}
					}
				}
			}
			else
			{
				if (checkLargeFile && largeFileThreshold > -1)
					rcvData = streamToBytesOrReservationStreamAscii(ins, largeFileThreshold);
				else
      				rcvData = streamToBytesAscii(ins);
			}
		}
		finally
		{
			if (ins != null)
			{
				try	{ins.close();} catch (Exception e){}
			}
		}
	}
	
	protected int read(BufferedReader in) throws IOException
	{
		int c = -1;
		try
		{
			c = in.read();
		}
		catch (EOFException eofe)
		{
			JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
			c = -1;
		}
		
		if (skipLF)
		{
			try
			{
				// Only an LF right after a CR is dropped; any other character is returned as is.
				if (c == 10)
					c = in.read();

				skipLF = false;
			}
			catch (EOFException eofe)
			{
				skipLF = false;
				JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
				c = -1;
				try{	Thread.sleep(500);	} catch(Exception e){}
			}
		}
		
		switch (c)
		{
			// A CR is reported as a line end and sets skipLF, so the LF that may follow it is
			// swallowed on the next call. Falling through to the LF case is what makes both CR and
			// CRLF come back as 10.
			case 0xd:
				skipLF = true;
				
			case 0xa:
				return 10;
		}
		
		return c;
	}

	public void setEncoding(String enc)
	{
		encoding = EncodingNames.getJavaName(enc);
	}

	public String getEncoding()
	{
		return encoding;
	}

	public void setCleanLineFeeds(boolean val)
	{
		cleanLineFeeds = val;
	}

	/**
	 * Reads the reply issued by the FTP server. The first three digits of the
	 * reply form the FTP return code.
	 *
	 * @exception IOException
	 *                I/O error or connection timed out
	 */
	int getPrompt() throws IOException
	{
		String msg = null;
		int code = -1;
		message = null;

		try
		{
			this.update(true);

			while(true)
			{
				try
				{
					if (ftpIn != null)
					{
						msg = readLine(ftpIn.getEncoding());
					}
					else
					{
						msg = readLine("8859_1");
					}
					 
					// Once a "ddd-" line has been seen, multiline stays on until the whole reply
					// is read, and it is cleared after the loop.
					if (!multiline)
					{
						checkMultiline(msg);
					}
				}
				catch (EOFException eofe)
				{
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
				}
				catch(InterruptedIOException timedout)
				{
					abort();
				}
				catch (SocketException se)
				{
					message = "Lost connection to FTP Server";
					msg = null;
				}
				catch (IOException eofe)
				{
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
				}
				
				// 600 is not a real FTP reply; it is used for abort and lost connection, and
				// callers treat any value above 300 as failure.
				if (aborted)
					return 600;
				
				if (msg == null)
				{	// connection has been lost
					forceDisconnect();

					return 600;
				}
				else
				{
					if (msg.length() == 0)
						continue;
				}
			
				// The code is taken only from the first line; endOfReply then needs a later line
				// that starts with the same code followed by a space.
				if (code == -1)	{	// first time through message loop
					try 
					{
						// first 3 char are return code
						String str_code = msg.substring(0,3);
				
						// If the first three characters contain spaces, the code is incomplete.
						// The session is dropped and 600 is returned, as for all local failures.
						if (str_code.trim().length() < 3)
						{
							// partial return code, bail
							forceDisconnect();
							message = "Invalid code returned from FTP server " + str_code.trim();
							code = 600;
											
							break;
						}
						code = Integer.parseInt(str_code.trim());
								
					}
					catch (NumberFormatException nfe)
					{
						JournalLogger.logDebugPlus(1, NETSVC0023, JournalLogger.FAC_NETSVC, nfe.toString());
	
						// Bad data... we don't have a valid return code.
						// may have connected to someone other than
						// an FTP server which would force drop, anyway
						forceDisconnect();
						code = 600;
						
						break;
					}
					catch (StringIndexOutOfBoundsException obe)
					{
						JournalLogger.logDebugPlus(1, NETSVC0023, JournalLogger.FAC_NETSVC, obe.toString());
	
						// Bad data... we don't have a valid return code.
						// may have connected to someone other than
						// an FTP server which would force drop, anyway
						forceDisconnect();
						code = 600;
						
						break;
					}
				}
	
				if (message == null)
				{
					message = msg;
				}
				else
				{
					message += "\n" + msg;
				}
			
				JournalLogger.logDebugPlus(5, NETSVC0024, JournalLogger.FAC_NETSVC, msg);
		
				if (endOfReply(msg, code) )
				{
					break;
			    }
			}

			multiline = false;
			log.append("<-- " + message + "\n");

			return code;
		} finally
		{
			this.update(false);
		}
	}
	
	/*
	 * blocking readLine() method that reads character-by-character
	 * until a valid terminator character is read (CR or CRLF)
	 */
	private String readLine(String charset) throws IOException
	{
		String ret = null;
		if (socketInputStream != null)
		{
			boolean    loop = true;
			boolean    text = false;
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int c = 0;
			while (loop)
			{
				try
				{
					c = socketInputStream.read();
				}
				catch (EOFException eofe)
				{
					JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
					c = -1;
				}
				if (c == '\n') // got a line feed 
				{
					text = true;
					loop = false;
				}
				else if (c == '\r') // got a carriage return, look for following LF
				{
					text = true;
					
					// mark(1) lets a single byte be pushed back, so a lone CR ends the line
					// without consuming the first byte of the next line.
					socketInputStream.mark(1);

					try
					{
						c = socketInputStream.read();
					}
					catch (EOFException eofe)
					{
						JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
						c = -1;
					}
					
					if (c != '\n')
						socketInputStream.reset();
					
					loop = false;
				}
				else if (c == -1) // no terminator
				{
					loop = false;
				}
				else
				{
					text = true;
					bos.write(c);
				}
			}
			
			if (bos.size() == 0)
			{
				ret = null;
			}
			else
			{
				ret = bos.toString(charset);
				
				// An empty decoded string with no terminator seen counts as end of stream, and
				// getPrompt treats null as a lost connection.
				if (ret != null && ret.length() == 0 && !text)
					ret = null;
			}
			
			// Inside a multiline reply, an empty line becomes a single space so that getPrompt
			// does not skip it as empty and the reply is kept intact.
			if (multiline && (ret == null || ret.length() == 0) && c != -1)
			{
				ret = " ";
			}
		}
		else
		{
			ret = new String();
		}
		
		return ret;
	}
	
	private void checkMultiline(String ret)
	{
		if (ret != null && 
			ret.trim().length() >= 4 && 
			Character.isDigit(ret.trim().charAt(0)) &&
			Character.isDigit(ret.trim().charAt(1)) &&
			Character.isDigit(ret.trim().charAt(2)) &&
			ret.trim().charAt(3) == '-')
		{
			multiline = true;
		}
	}
		
	protected void forceDisconnect()
	{
		// Each close is tried separately, so one failure does not stop the others and the session
		// always ends up marked disconnected.
		try	{ftpIn.close();}catch(Exception e){}
		try	{ftpOut.close();}catch(Exception e){}
		ftpIn = null;
		ftpOut = null;
		
		if (sock != null)
		{
			try {sock.close();} catch (Exception e){}
			sock = null;
		}
		
		if (ssock != null)
		{
			try {ssock.close();} catch (Exception e){}
			ssock = null;
		}
		
		signon = false;
		connected = false;		
	}
	
	private boolean endOfReply(String reply, int code)
	{
		boolean result = false;
		if (reply != null && 
			reply.length() >= 4 &&
			Character.isDigit(reply.charAt(0)) &&
			Character.isDigit(reply.charAt(1)) &&
			Character.isDigit(reply.charAt(2)) &&
			reply.charAt(3) == ' ')
		{

			int reply_code = Integer.parseInt(reply.substring(0, 3));

			// A closing line is accepted only if its code matches the code of the first line.
			if (code == reply_code)	{
				//This is the end of the reply.
				result = true;
			}
	    }
	
		return result;
	}
	
	/**
	 * Issues a FTP command to a FTP server. The method appends ASCII CR and LF characters to the end of the
	 * <var>cmd</var> string to conform to Telnet NEW-LINE convension. This method is primarily used for command sent by
	 * clients and is in contrast to the <code>quoteCmd</code> method that can be used to send a FTP protocol command
	 * to a FTP server.
	 *
	 * @param cmd
	 *		   FTP command
	 * @return FTP return code
	 * @see #quoteCmd(java.lang.String)
	 */
	public int ftpCmd(String cmd) throws IOException
	{
		try {

			this.update(true);

			// The command must be at least 4 characters long. This 4-character prefix is what
			// abort() compares against "ABOR".
			lastCmd = cmd.substring(0,4);
			// Any command other than ABOR clears the abort flag, so one abort affects only the
			// transfer it interrupted.
			if (!lastCmd.equals("ABOR"))
			{
				aborted = false;
			}

			if (cmd.indexOf("TYPE") == 0)
			{
				// For "TYPE A" or "TYPE I", character 5 is the type letter; it sets mode, which
				// controls CR insertion and line-end conversion.
				mode = cmd.charAt(5);
			}

			cmd = cmd.trim() + "\r\n";
			ftpOut.print(cmd);
			ftpOut.flush();
			// The password is masked in the session log and in the journal.
			if (cmd.substring(0,4).toUpperCase().compareTo("PASS") == 0)
			{
				log.append("--> PASS XXXXXXXX\n");
				JournalLogger.logDebugPlus(5, NETSVC0025, JournalLogger.FAC_NETSVC);
			}
			else
			{
				log.append("--> " + cmd + "\n");
				JournalLogger.logDebugPlus(5, NETSVC0026, JournalLogger.FAC_NETSVC, cmd);
			}

			rc = getPrompt();
		} finally {
			this.update(false);
		}
		return rc;
	}

	/**
	 * The <code>quoteCmd</code> sends a FTP command to the FTP server. It can be used to send a FTP protocol command
	 * to a FTP server. It trims the string <var>cmd</var> and appends ASCII CR and LF characters to it, without
	 * tracing the command in the session log.
	 *
	 * @param cmd
	 *		   FTP command
	 * @return FTP return code
	 * @see #ftpCmd(java.lang.String)
	 */
	public int quoteCmd(String cmd) throws IOException
	{

		cmd = cmd.trim() + "\r\n";
		ftpOut.print(cmd);
		ftpOut.flush();
		rc = getPrompt();

		return rc;
	}
	
	void resetFTPC() throws IOException
	{
		disconnect();
	}
	
	/**
	 * This restores the log, message and code recorded right after login, so a reused session
	 * shows its login result.
	 */
	public void resetLoginCache()
	{
		log = new StringBuffer(1024);
		
		log.append(loginLogMsg);
		message = loginReturnMsg;
		rc = loginReturnCode;
	}
	
	/**
	* Returns the received data.
	*
	* @return For a download operation (i.e. RETR or LIST command) successful
	*	   completion, return object can be any of the following data types:
	*		<UL>
	*		<LI>an array of bytes
	*		<LI>an InputStream object reference
	*		</UL>
	*	   Return object will be NULL for a PUT (STOR command) operation.
	*/
	public Object getRcvData() { return rcvData;}

	/**
	* Returns the trace of the FTP session protocols.
	*
	* @return The strings that contain the trace of the FTP session protocols.
	*/
	public String getLog()
	{
		// Reading the log also clears it.
		String logString = log.toString();
		log = new StringBuffer(1024);
		return logString;
	}

	/**
	* Returns the 3 digit reply code of a FTP command.
	*
	* @return The reply code from the FTP command
	*/
	public int getReturnCode() { return rc; }

	/**
	* Returns the last reply message received from the FTP server.
	*
	* @return The message string returned from the FTP server.
	*/
	public String getMessage() { return message; }

	/**
	* Checks the connectivity status of a FTP session.
	*
	* @return true if the FTP session is still connected with the host
	*		 otherwise, false
	*/
	public boolean isConnected()
	{
		// isConnected may read a waiting reply; a 421 (service closing) marks the session as
		// disconnected.
		if( !"1.3.0".equals(System.getProperty("java.version")) && connected)
		{
			try
			{
				if(ftpIn.ready())
				{
					if( getPrompt()==421 )
					{
						connected = false;
						signon = false;
					}
				}
			} catch(IOException e)
			{
				connected = false;
				signon = false;
			}
		}
		return connected;
	}

	/**
	* Checks the sign on status of a FTP account.
	*
	* @return true if the account is signed on otherwise, false
	*/
	public boolean isSignedOn() { return signon; }
	
	/**
	 * Set/reset FTP session <code>localfile</code> property 
	 * which identifies local filename (complete path) where
	 * the data received from Server will be written.
	 *
	 * @param fname
	 *			the local filename (complete path) for the output file.
	 */
	public void setLocalFile(String fname) { localfile = fname; }
	
    /**
	 * Converts data from an InputStream to a byte array object.
	 *
	 * @param ins
	 *			An InputStream object.
	 *
	 * @return A byte array converted from the InputStream object.
	 */
	private static byte[] streamToBytes(InputStream ins) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream(1024);
		byte[] buffer = new byte[1024];

		int n = -1;
		try
		{
			n = ins.read(buffer);
			
			while (n > 0)
			{
				bo.write(buffer, 0, n);
				n = ins.read(buffer);
			}
		}
		catch (EOFException eofe)
		{
			JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
		}

		byte[] content = bo.toByteArray();
		bo.close();

		return content;
	}
	
	private static Object streamToBytesOrReservationStream
	(
		InputStream ins, 
		long largeFileThreshold
	)
	throws IOException
	{
	  byte [] bytes = new byte[1024];
	  long totalBytes = 0;
	  int bytesRead = -1;
	  ByteArrayOutputStream bos = new ByteArrayOutputStream();

	  try 
	  {
		bytesRead = ins.read (bytes);
		while (bytesRead >= 0) 
		{
		  totalBytes += bytesRead;
		  bos.write(bytes, 0, bytesRead);
		  // Reading stops at the first block that goes over the threshold; the bytes already read
		  // are then copied into the reservation before the rest of the stream is read.
		  if (totalBytes > largeFileThreshold)
			  break;
		  bytesRead = ins.read (bytes);
		}
	  }
	  catch (EOFException eofe)
	  {
		  JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
	  }

	  // A total exactly equal to the threshold goes to the reservation branch, whereas the ASCII
	  // variant keeps that case in memory (<=).
	  if (totalBytes < largeFileThreshold)
	  {
		  return bos.toByteArray ();
	  }
	  else 
	  {
		OutputStream os = null;
		try 
		{
		  // The reservation is sized from what was actually buffered and then grows with each
		  // further block through resizeReservation.
		  totalBytes = bos.size ();
		  ReservationAgent ra = ReservationAgent.current ();
		  Reservation r = ra.createReservation (totalBytes);
		  os = r.getOutputStream ();

		  os.write (bos.toByteArray (), 0, bos.size ());
		  bytesRead = -1;
			try
			{
				bytesRead = ins.read (bytes);
				while (bytesRead >= 0) 
				{
				  totalBytes += bytesRead;
				  ra.resizeReservation (r, totalBytes);
				  os.write (bytes, 0, bytesRead);
				  bytesRead = ins.read (bytes);
				}
			}
			catch (EOFException eofe)
			{
				JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
			}
		  return r.getInputStream ();
		} 
		catch (ReservationException e) 
		{
		  if (e instanceof InsufficientSpaceException)
				throw new IOException ("Not enough storage space in tspace.");
		  if (e instanceof ReservationInitException)
				throw new IOException ("Not able to initialize tspace.");

		  throw new IOException (e.getMessage ());
		} 
		finally 
		{
		  try 
		  {
			ins.close ();
			if (os != null) 
			{
			  os.flush ();
			  os.close ();
			}
		  }
		  catch (IOException e) 
		  { 
			  /* ignore */ 
		  }
		}
	  }
	}
	
	private byte[] streamToBytesAscii( InputStream ins ) throws IOException
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
		BufferedReader in = new BufferedReader(new InputStreamReader(ins, 
			"ISO-8859-1"));
		int ch = -1;
		
		try
		{
			while ((ch = read(in)) != -1)
			{
				if (ch == 10)
				{
					byte[] bytes = lineSeparator.getBytes();
					out.write(bytes, 0, bytes.length);
				}
				else
					out.write(ch);
			}
		}		
		catch (EOFException eofe)
		{
			JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
		}	
		
		byte[] content = out.toByteArray();
		out.close();
		
		return content;
	}
	
	private Object streamToBytesOrReservationStreamAscii
	(
		InputStream ins,
		long largeFileThreshold
	)
	throws IOException
	{
	  ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
	  BufferedReader in = new BufferedReader(new InputStreamReader(ins, 
		  "iso8859_1"));
	  long totalBytes = 0;
	  int ch = -1;
	  try
	  {
		  while ((ch = read(in)) != -1)
		  {
			  if (ch == 10)
			  {
				  byte[] bytes = lineSeparator.getBytes();
				  out.write(bytes, 0, bytes.length);
				  totalBytes += bytes.length;
			  }
			  else
			  {
				  out.write(ch);
				  totalBytes += 1;
			  }
			  // Totals here count converted output bytes, so a platform line separator of two
			  // bytes adds 2 for each LF.
			  if (totalBytes > largeFileThreshold)
				  break;
		  }
	  }
	  catch (EOFException eofe)
	  {
		  JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
	  }

	  if (totalBytes <= largeFileThreshold)
	  {
		  return out.toByteArray ();
	  }
	  else 
	  {
		try 
		{
		  totalBytes = out.size ();
		  ReservationAgent ra = ReservationAgent.current();
		  Reservation r = ra.createReservation (totalBytes);
		  OutputStream os = r.getOutputStream();

		  os.write (out.toByteArray (), 0, out.size ());
			
		  try
		  {
			  while ((ch = read(in)) != -1)
			  {
				  if (ch == 10)
				  {
					  byte[] bytes = lineSeparator.getBytes();
					  totalBytes += bytes.length;
					  ra.resizeReservation(r, totalBytes);
					  os.write(bytes, 0, bytes.length);
				  }
				  else
				  {
					  totalBytes += 1;
					  ra.resizeReservation(r, totalBytes);
					  os.write(ch);
				  }
			  }
		  }
		  catch (EOFException eofe)
		  {
			  JournalLogger.logDebugPlus(5, 9998, JournalLogger.FAC_NETSVC, eofe);
		  }
		  ins.close();
		  out.close();
		  os.flush();
		  os.close();
		  return r.getInputStream();
		} 
		catch (ReservationException e) 
		{
		  if (e instanceof InsufficientSpaceException)
				throw new IOException ("Not enough storage space in tspace.");
		  if (e instanceof ReservationInitException)
				throw new IOException ("Not able to initialize tspace.");

		  throw new IOException (e.getMessage ());
		} 
	  }
	}
	
	public boolean cmdAborted()
	{
		return aborted;
	}

	public void setBusy(boolean busy)
	{
		this.busy = busy;
	}

	public boolean isBusy()
	{
		return busy;
	}
	
	public long getIdleTimeout()
	{
		return idleTimeout;
	}

	public void setIdleTimeout(long tmout)
	{
		idleTimeout = tmout;
	}

	public long getLast()
	{
		return lastCall;
	}

	public void setLast(long val)
	{
		if (val != lastCall) {
			lastCall = val;
		}
	}

	public int getCalls()
	{
		return calls;
	}

	public void setCalls(int val)
	{
		if (calls != val) {
			calls = val;
		}
	}
	
	public synchronized void update(boolean _busy)
	{
		calls++;
		lastCall = System.currentTimeMillis();
		busy = _busy;
	}
	
	private void abort()
	{
		// abort the command if the transfer is taking too long
                if (lastCmd.equals("ABOR"))
                {
                        return;
                }

                // isConnected can itself read a reply from the server.
                if (isConnected())
                {
                        aborted = true;
                        try
                        {
                                ftpCmd("ABOR");
                        }
                        catch (IOException e) { /* ignore */ }
                }
	}
	
	private short toUnsignedShort(byte value)
	{
		// Java bytes are signed, so -64 becomes 192 as needed for the dotted fields of a PORT
		// command.
		return value < 0 ? (short) (value+256) : (short) value;
	}

	/*
	 * Splits a short value into a byte[] of length 2. The bytes are big endian.
	 */
	private byte[] toByteArray(short value)
	{
		byte[] bytes = new byte[2];
		bytes[0] = (byte)(value >> 8);
		bytes[1] = (byte)(value&0xff);
		return bytes;
	}
	
	private String buildPortCmd(InetAddress host, short portNo) throws IOException
	{
		byte[] hostBytes  = host.getAddress();
		byte[] portBytes = toByteArray(portNo);
		return new StringBuffer("PORT ").append(
		toUnsignedShort(hostBytes[0])).append(",").append(
		toUnsignedShort(hostBytes[1])).append(",").append(
		toUnsignedShort(hostBytes[2])).append(",").append(
		toUnsignedShort(hostBytes[3])).append(",").append(
		toUnsignedShort(portBytes[0])).append(",").append(
		toUnsignedShort(portBytes[1])).toString();
	}
	
	private String buildEPRTCmd(InetAddress host, int portNo) throws IOException
	{
		String netProtocol = "";
		String netAddress = host.getHostAddress();
		String tcpPort = String.valueOf(portNo);
		
		if (host instanceof Inet4Address)
		{
			netProtocol = "1";
		}
		else if (host instanceof Inet6Address)
		{
			netProtocol = "2";
		}
		
		return Strings.cat("EPRT ", Strings.cat(FTP_EXT_DELIMITER, netProtocol, FTP_EXT_DELIMITER, netAddress, FTP_EXT_DELIMITER, tcpPort, FTP_EXT_DELIMITER));
	}
	
	public int getDataport()
	{
		return dataport;
	}
	
	// used for authenticating with the proxy, when using some proxy types
	class ProxyInputs{
		String username1;
		String password1;
		String username2;
		String password2;
		String site;
		String open;
		private void setupProxyInputs()
		{

			open = site = password2 = password1 = username2 =username1= null;

			/* build the login sequence for the configured FTP proxy type */
			switch (type)
			{
				case 1:
					// For proxy type 1, a port other than 21 is attached to the host name. Note
					// that this changes hostName for the rest of the session.
					if (port!=21||port==0)
						hostName = IPAddressUtil.concatHostAndPortString(hostName, port);

					username1 = userName + "@" + hostName;
					password1 = password;

					break;

				case 2:
					username1 = proxy.getUsername();
					password1 = proxy.getPassword();

					/* open the final host */
					username2 = userName + "@" + hostName;
					password2 = password;

					break;

				case 3:

					username1 = proxy.getUsername();
					password1 = proxy.getPassword();
					site = hostName;
					username2 = userName;
					password2 = password;

					break;

				case 4:

					username1 = proxy.getUsername();
					password1 = proxy.getPassword();
					open = hostName;
					username2 = userName;
					password2 = password;
					break;

				case 5:

					username1 = userName + "@" + proxy.getUsername() + "@" + hostName;
					password1 = password + "@" + proxy.getPassword();

					break;

				case 6:

					username1 = proxy.getUsername() + "@" + hostName;
					password1 = proxy.getPassword();

					username2 = userName;
					password2 = password;

					break;
				case 7:

					username1 = userName + "@" + hostName + " " + proxy.getUsername();
					password1 = password;

					username2 = userName;
					password2 = password;
					// Type 7 sends the proxy password as the ACCT value during login.
					account = proxy.getPassword();
					break;

				default:
					
					break;
			}
		}
	}
}
