package com.wm.net;

import com.wm.ext.iaik.IaikSecureSocket;
import com.wm.ext.iaik.SecureRandomProvider;
import com.wm.net.resources.FtpExceptionBundle;
import com.wm.security.wmTrustDecider;
import com.wm.util.Config;
import com.wm.util.JournalLogger;

import iaik.security.ssl.SSLServerContext;
import iaik.security.ssl.SSLSocket;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * FTP over SSL Session class.  Objects of this class are used to keep track of an on-going FTPS
 * session to a remote FTP Server.  It is a specialized FTPSession class.  FTPSession should be
 * referred for additional information as this class augments the FTP functionalities.
 * 
 * @see FTPSession
 */
public final class FTPSSession extends FTPSession {

    // Mechanisms Supported
    /** SSL authentication mechanism */
	public 	static final String AUTH_SSL = "SSL";
	/** TLS authentication mechanism */
	public static final String AUTH_TLS = "TLS";
	/** TLS_P authentication mechanism, subcase of TLS */
	public static final String AUTH_TLSP = "TLS-P";
	
    boolean controlSecured = false;		// flag to denote if control connection secured
	boolean secureDataChannel = false;	// will a secured data channel be used
	boolean dataSecured = false;		// toggles secured/clear data channel mid-connection
	boolean sentProtCmdOnce = false;	// has the PROT cmd been sent once
	
    String authMechanism = AUTH_SSL;	// auth mechanism to use (SSL, TLS, TLS-P)
    
    /** IAIK SSL Context stuff */    
    SSLServerContext context = null;
	wmTrustDecider    trustDecider = null;
	
	/** IAIK Secure Socket Providers */
	IaikSecureSocket clientSockProv = null;
	
	static boolean sslDebug = false;

	// read ssl debug flag property
	static {
	    sslDebug = Boolean.getBoolean("watt.ssl.iaik.debug");
	}
	
	/**
	 * Overloaded constructor using the TLS authentication mechanism.  The secureDataChannel
	 * parameter tells the constructor to set up a secure or clear data channel.
	 * 
	 * @param serverhost the host name or IP address of the remote FTP server
	 * @param serverport the port of the remote FTP server or 0 for default port.
	 * @param username the user name for logging in
	 * @param passwd the password for logging in (use empty string if none)
	 * @param dport the port or port range on this computer to use for data connection (when using
	 *              PORT) or 0 to use server default
	 * @param active is the client acting in active or passive mode in the data connection
	 * @param timeout the data timeout value or 0 to disable timeout
	 * @param secureDataChannel will the data channel be secured
	 * @throws IOException if the connection, login, or setup to the FTP server fails
	 */
	public FTPSSession(String serverhost, int serverport, String username, String passwd,
		int dport, boolean active, int timeout, boolean secureDataChannel) throws ftpCException, IOException {
		this(serverhost, serverport, username, passwd, null, dport, active, timeout,(String)null, null, secureDataChannel, AUTH_TLS);
	}

	/**
	 * Overloaded constructor using the TLS authentication mechanism.  The secureDataChannel
	 * parameter tells the constructor to set up a secure or clear data channel.
	 * 
	 * @param serverhost the host name or IP address of the remote FTP server
	 * @param serverport the port of the remote FTP server or 0 for default port.
	 * @param username the user name for logging in
	 * @param passwd the password for logging in (use empty string if none)
	 * @param dport the port or port range on this computer to use for data connection (when using
	 *              PORT) or 0 to use server default
	 * @param active is the client acting in active or passive mode in the data connection
	 * @param timeout the data timeout value or 0 to disable timeout
	 * @param enc character encoding to use for accessing the remote files
	 * @param secureDataChannel will the data channel be secured
	 * @throws IOException if the connection, login, or setup to the FTP server fails
	 */
	public FTPSSession(String serverhost, int serverport, String username, String passwd,
		int dport, boolean active, int timeout, String enc,  boolean secureDataChannel) throws ftpCException, IOException {
		this(serverhost, serverport, username, passwd, null, dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS);
	}

	/**
	 * Overloaded constructor using the TLS authentication mechanism.  The secureDataChannel
	 * parameter tells the constructor to set up a secure or clear data channel.
	 * 
	 * @param serverhost the host name or IP address of the remote FTP server
	 * @param serverport the port of the remote FTP server or 0 for default port.
	 * @param username the user name for logging in
	 * @param passwd the password for logging in (use empty string if none)
	 * @param acct the account information if required
	 * @param dport the port or port range on this computer to use for data connection (when using
	 *              PORT) or 0 to use server default
	 * @param active is the client acting in active or passive mode in the data connection
	 * @param timeout the data timeout value or 0 to disable timeout
	 * @param enc character encoding to use for accessing the remote files
	 * @param secureDataChannel will the data channel be secured
	 * @throws IOException if the connection, login, or setup to the FTP server fails
	 */
	public FTPSSession(String serverhost, int serverport, String username, String passwd,
		String acct, int dport, boolean active, int timeout, String enc, boolean secureDataChannel )
		throws ftpCException, IOException {
		this(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, null, secureDataChannel, AUTH_TLS);
	}

	/**
	 * This is an overloaded constructor function included for added flexibility.  Controls the FTPS
	 * connection at every stage.  This constructor function represents the most flexible manner in
	 * which an FTPS session and connection can be made to a remote FTP server.
	 * 
	 * @param serverhost the host name or IP address of the remote FTP server
	 * @param serverport the port of the remote FTP server or 0 for default port.
	 * @param username the user name for logging in
	 * @param passwd the password for logging in (use empty string if none)
	 * @param acct the account information if required
	 * @param dport the port or port range on this computer to use for data connection (when using
	 *              PORT) or 0 to use server default
	 * @param active is the client acting in active or passive mode in the data connection
	 * @param timeout the data timeout value or 0 to disable timeout
	 * @param enc character encoding to use for accessing the remote files
	 * @param svrEnc character encoding FTP server uses for file names
	 * @param secureDataChannel will the data channel be secured (always true for TLS-P)
	 * @param authMechanism the authentication mechanism (SSL, TLS, TLS-P)
	 * @throws IOException if the connection, login, or setup to the FTP server fails
	 */
	public FTPSSession(String serverhost, int serverport, String username, String passwd,
		String acct, int dport, boolean active, int timeout, String enc, String svrEnc, boolean secureDataChannel, 
		String authMechanism) throws ftpCException, IOException {
		// TLS-P always forces a secured data channel, whatever secureDataChannel says; the field
		// must be set before init() so the data channel state is known at login.
		this.authMechanism = authMechanism;
		if (AUTH_TLSP.equals(authMechanism))
			this.secureDataChannel = true;
		else
			this.secureDataChannel = secureDataChannel;
		// The socket provider must exist before init() connects, because createSocket()
		// dereferences clientSockProv for the control connection.
		setupSSL();
		init(serverhost, serverport, username, passwd, acct, dport, active, timeout, enc, svrEnc, null);
	}

	/**
	 * (internal use) Connects to the FTP server.  This method sets up the control
	 * connection with the host and port specified in constructor.  If this connection cannot be
	 * created successfully, an ftpCException is thrown.
	 *
	 * @exception ftpCException thrown if the connection cannot be made
	 */
	protected void connect() throws ftpCException {
		try {
			// The control socket is always opened directly from the secure provider, so a proxy is
			// never used for FTPS.
			usingProxy = false;
			connect(hostName, port);
		} catch (Exception e) {
			// A return code of -1 marks the failed connect before the wrapped exception is thrown.
			rc = -1;
		    throw new ftpCException( FtpExceptionBundle.class, 
			FtpExceptionBundle.FTP_CONNECT_ERROR,"", e.toString());
		}
	}	

	/**
	 * (internal use) Creates a socket. Always creates a secure client socket from the
	 * IAIK socket provider.
	 * @param server the host or IP address of the server
	 * @param port the port to connect to
	 * @exception IOException thrown if connection cannot be made
	 */
	Socket createSocket(String server, int port) throws IOException {
		// Every control socket comes from the IAIK provider. Auto handshake is off (see setupSSL),
		// so the socket carries clear FTP until AUTH succeeds and startHandshake() is called.
		return (clientSockProv.newSocket( server, port));
	}
	
	/**
	 * (internal use) Creates a server socket. Simply creates the appropriate server socket 
	 * implementations, based on whether the data channel is encrypted. 
	 * 
	 * @param port the local port to listen on
	 * @return the server socket
	 * @throws IOException
	 */
	ServerSocket createServerSocket(int port) throws IOException {
		// dataSecured, not secureDataChannel, decides here. It only becomes true after PROT P has
		// been accepted, so listeners opened before PROT stay plain.
		if (!dataSecured)	
		{	return super.createServerSocket(port);
		}
		else
		{	ServerSocket s = clientSockProv.newServerSocket(port);
			return s;
		}
	}
	
	/**
	 * Opens the data connection for passive mode. It is plain until PROT P has been accepted, and
	 * after that it is an SSL socket in client mode that handshakes on first I/O.
	 */
	Socket createClientSocket(String host, int port) throws IOException {
		try	{
			if (!dataSecured)
				return super.createClientSocket(host, port);

		    // IAIK implementation of TLS
			Socket sslsock = this.clientSockProv.newSocket(host, port);
			
			// Set appropriate properties
			((SSLSocket)sslsock).setUseClientMode(true);
			((SSLSocket)sslsock).setAutoHandshake(true);
			
			return sslsock;
		} catch(IOException ioe) {
		    // The failure is logged and then rethrown unchanged, so callers still see the original
		    // IOException.
		    JournalLogger.logDebugPlus( 5, 9998, JournalLogger.FAC_NETSVC, ioe );
			throw ioe;
		}
	}

	/**
	 * (internal use) This method creates the <code>IaikSecureSocket</code> and loads 
	 * its properties from config file. 
	 */
	private void setupSSL() {
		// Gets a new secure socket for client side use
		clientSockProv = new IaikSecureSocket( );
		// setup the iaik secure socket from config properties
		clientSockProv.setup( );
		// the socket will handshake later on
		clientSockProv.setAutoHandshake(false);
		// SSLServerContext for use on the client side later on
		context = new SSLServerContext(SecureRandomProvider.getSecureRandom());
		// write SSL debug messages out if any
		if(sslDebug) context.setDebugStream(System.out);	
	}
	
	/**
	 * Will send the AUTH command to the FTP server and do SSL negotiations to secure
	 * the control channel.
	 * 
	 * @exception ftpCException thrown if anything goes wrong.
	 */
	public void secureControlChannel() throws ftpCException {
		try {
			// The control channel must still be in clear text here. The handshake below is started
			// only after the server accepts AUTH with 234 or 200; any other code aborts before any
			// SSL traffic is sent.
			int returnCode = ftpCmd("AUTH " + authMechanism);
			if (returnCode != 234 && returnCode != 200)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_AUTH_CMD_ERR, "" , Integer.toString(returnCode));
		
			// Need to attempt SSL negotiation
			((SSLSocket)(this.sock)).startHandshake();

		} catch( IOException e) {
		    // A handshake or I/O failure leaves controlSecured false, because the flag below is
		    // set only when both steps succeed.
		    throw new ftpCException( FtpExceptionBundle.class, 
			FtpExceptionBundle.FTP_SSL_SETUP_ERR, "" ,  
				    		" : " + e.getMessage( ));

		}
		controlSecured = true;
	}	
	
	/**
	 * (internal use) sends the appropriate PBSZ and PROT commands
	 */
	public void secureDataChannel() throws ftpCException {
		// This returns early only after PROT has been sent at least once and the current data
		// state already matches the wanted one. Changing secureDataChannel later makes the next
		// call resend PBSZ/PROT.
		if (this.dataSecured == this.secureDataChannel && sentProtCmdOnce)
			return;
		
		// PROT P asks for a protected data channel and PROT C for a clear one; the choice follows
		// secureDataChannel.
		String protCmd = "PROT P";
		if (!this.secureDataChannel)
			protCmd = "PROT C";
			
		// PBSZ 0 is sent before PROT every time. Any reply of 300 or more on either command throws
		// and leaves dataSecured and sentProtCmdOnce unchanged.
		try {
			int returnCode;
			
			// set up secure data channel
			if ((returnCode = ftpCmd("PBSZ 0")) >= 300)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PBSZ_CMD_ERROR, "" , Integer.toString(returnCode));
	
			if ((returnCode = ftpCmd(protCmd)) >= 300)
				throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_PROT_CMD_ERROR, "" , Integer.toString(returnCode));

			// The local state changes only after the server has accepted both commands, so sockets
			// stay in step with what the server expects.
			this.dataSecured = this.secureDataChannel;
			sentProtCmdOnce = true;
			
		} catch (IOException ioe) {
			// An I/O failure here is reported under the login-failed message, tagged with
			// "[PROT]".
			throw new ftpCException(FtpExceptionBundle.class, FtpExceptionBundle.FTP_LOGIN_FAILED,"","[PROT] " + ioe.getMessage());
		}
	}

	/**
	 * Disconnects from the FTP server by sending a QUIT command and closing the control and data
	 * connections to the server.
	 *
	 * @throws IOException
	 */	
	public void disconnect() throws IOException {
		// The secure flags are cleared after the base disconnect, so a reconnect has to AUTH
		// again. sentProtCmdOnce stays true, but because dataSecured is now false, PROT is still
		// resent when secureDataChannel is true.
		super.disconnect();
		dataSecured = false;
		controlSecured = false;
	}
	

	/**
	 * Runs before login, so USER and PASS travel over the already secured control channel.
	 */
	protected void preLogin() throws ftpCException {
		secureControlChannel();
	}

	/**
	 * Handle the data connection if secured.
	 */
	protected void acceptDataConnection() throws IOException {
		
		try {
			// The value comes from watt.net.ftpClientDataConnTimeout in milliseconds. It falls
			// back to 30000 if the value is missing or not numeric, and a value such as "45000"
			// gives a 45 second accept timeout.
			int tmout = 30 * 1000; // default 30 seconds
			try
			{ String toStr = Config.getProperty("30000", "watt.net.ftpClientDataConnTimeout");
				tmout = Long.valueOf(toStr).intValue();
			} catch (Exception e) {
				// default already set, just ignore
				tmout = 30 * 1000;
			}
			// The timeout has to be set before accept(), otherwise accept() would block without
			// limit waiting for the server to connect back.
			ssock.setSoTimeout(tmout);
			sk = ssock.accept();
			
			// Even though the socket was accepted, it acts as the SSL client, and the handshake is
			// forced here before any data is exchanged.
			if (dataSecured) {
				((SSLSocket)sk).setUseClientMode(true);
				((SSLSocket)sk).setAutoHandshake(true);
				((SSLSocket)sk).startHandshake();
			}
		} catch(IOException ioe) {
		    JournalLogger.logDebugPlus( 5, 9998, JournalLogger.FAC_NETSVC, ioe );
			throw ioe;
		}
	}

	/**
	 * PBSZ/PROT are negotiated before each data channel setup; secureDataChannel() skips them when
	 * the state already matches.
	 */
	protected void preDataChannelSetup() throws ftpCException {
		this.secureDataChannel();
	}

	/**
	 * The same secure flags are reset as in disconnect(), so a forced close also needs AUTH again.
	 */
	protected void forceDisconnect() {
		super.forceDisconnect();
		controlSecured = false;
		dataSecured = false;
	}

}
