package com.wm.app.b2b.client;

import com.softwareag.net.IPAddressUtil;
import com.softwareag.util.IDataMap;
import com.wm.app.b2b.client.lic.ClientKeyInfo;
import com.wm.app.b2b.client.resources.AccessExceptionBundle;
import com.wm.app.b2b.client.resources.ServiceExceptionBundle;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.data.ValuesEmulator;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.Namespace;
import com.wm.net.HttpCookie;
import com.wm.net.HttpHeader;
import com.wm.net.HttpURLConnection;
import com.wm.net.NetURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.Values;
import com.wm.util.coder.Coder;
import com.wm.util.coder.IDataCoder;

import java.applet.Applet;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * Client connection to a remote server.
 */
public class Context extends BaseContext {
   protected static final boolean debug = false;
   /*  Message types specific to Context */
    /**
     * Message type returned when ping fails.
     * @field PING_FAILED_MSG
     */
    public final static int PING_FAILED_MSG       = 9;
    /**
     * Message type returned when server is pinged.
     * @field PING_SERVER_MSG
     */
    public final static int PING_SERVER_MSG       = 10;
    /**
     * Message type returned when host is unknown.
     * @field UNKNOWN_HOST_MSG
     */
    public final static int UNKNOWN_HOST_MSG      = 11;
    /**
     * Message type returned when partner is unknown host.
     * @field UNNOWN_PARTNER_MSG
     */
    public final static int UNNOWN_PARTNER_MSG    = 12;
    /**
     * Message type returned when client is disconnected.
     * @field DISCONNECT_MSG
     */
    public final static int DISCONNECT_MSG        = 13;
    /**
     * Message type returned when client times out.
     * @field TIME_OUT_MSG
     */
    public final static int TIME_OUT_MSG          = 14;
    /**
     * Message type returned when a ping is tried.
     * @field TRY_PING_MSG
     */
    public final static int TRY_PING_MSG          = 15;
    

    /**
     * These are aliases with the same values as the message types above.
     */
    public final static int CONTXT0003 = PING_FAILED_MSG;
    public final static int CONTXT0004 = PING_SERVER_MSG;
    public final static int CONTXT0005 = UNKNOWN_HOST_MSG;
    public final static int CONTXT0006 = UNNOWN_PARTNER_MSG;
    public final static int CONTXT0007 = DISCONNECT_MSG;
    public final static int CONTXT0008 = TIME_OUT_MSG;
    public final static int CONTXT0009 = TRY_PING_MSG;
    
    /**
     * HTTP 200 Response Code.
     * @field HTTP_OK_RESPONSE_CODE
     */
    public static final int HTTP_OK_RESPONSE_CODE = 200;
    
    /**
     * The header for the content type.
     * @field HTTP_HEADER_CONTENT_TYPE
     */
    public static final String HTTP_HEADER_CONTENT_TYPE = "Content-Type";
    /**
     * Content type for html.
     * @field CONTENT_TYPE_HTML
     */
    public static final String CONTENT_TYPE_HTML = "text/html";
    /**
     * Number of bind failures after which an invoke gives up.
     */
    static final int MAX_BIND_FAILURES = 3;
    /**
    * The pinger that pings the server every so often.
    * @field pinger
    */
    protected Pinger pinger;

   /**
    * True if we know we're in an applet.
    * @field isApplet
    */
    protected boolean isApplet;

   /**
    * True if ping is required.
    * @field needPing
    */
    protected boolean needPing;
    
    /** The response cookies sent back from the server if any.
    */
    protected Hashtable<String, String> responseCookies;
    
    /**
    * A cookie sent as part of the client request.
    */
    protected String requestCookie;

   /**
    * Storage for session information.
    * @field sessionId
    */
   protected String sessionId;
   
   /**
    * Place to query data about what can be invoked.
    * @field query
    */
   protected Query query;
   
	/**
	 * The partner property.
	 * @field partner
	 */
	private String partner;

   /**
    * The server version.
    * @field serverVersion
    */
   private double serverVersion;
   
   /**
    * A token that guards against cross-site request forgery.
    * @field csrfToken
    */
   protected String csrfToken;
   
   /**
    * Create a new Context object.
    * @param context It is a set of any server-specific information needed
    * for log messages. 
    */
   public Context(Values context) {
      // rpc type 1 is the default.
      this(RPC_BIN,context);
   }
   
   /**
    * Create a new Context object.
    * @param rpcType It is the rpc requests the server will use.
    * @param context It is a set of any server-specific information needed
    * for log messages. 
    */
	public Context(int rpcType, Values context) {
		super(rpcType, context);
		initVars();
	}
	
   /**
    * Create a new Context object.
    */
   public Context() {
      // rpc type 1 is the default.
      this(RPC_BIN);
   }
   
   /**
    * Create a new Context object.
    * @param rpcType it is the rpc requests the server will use.
    */
	public Context(int rpcType) {
		super(rpcType);
		initVars();
	}
	
   /**
    * Initialize the variables common to both constructors of Context. 
    * @return void
    */
   private void initVars(){
      needPing = true;
		partner = System.getProperty("watt.server.partner", "");
		// strip off the port, if one exists
		// partner can be a hostname or an IP address
		partner = IPAddressUtil.splitHostAndPortString(partner)[0];
		responseCookies = new Hashtable<String, String>(3);
   }
   
   /**
    * Called (during init) if we're in an applet.
	 * @param a The applet.
    * @exception wm.app.b2b.client.ServiceException Thrown if we
    * can't connect
    * to the
    * remote server.
    */
   public Context(Applet a) throws ServiceException {
      this();
      appletSetup(a);
   }
   
   /**
    * Called (during appletInit) if we're in an applet.
	 * @param a The applet.
    * @exception wm.app.b2b.client.ServiceException On error.
    */
   public final void appletSetup(Applet a) throws ServiceException {
      isApplet = true;
      
      setFixedUri(a.getParameter("FIXEDURI"));
      String secure = a.getParameter("SECURE");
      if (secure != null) {
         // Secure mode is on for "true" in any case or for "1". Any other value turns it off, and
         // an absent parameter leaves it as it was.
         setSecure(secure.equalsIgnoreCase("true") ||
                   secure.equals("1"));
      }
      String server = a.getParameter("SERVER");
      String suser = a.getParameter("SERVERUSER");
      String spass = a.getParameter("SERVERPASS");

      // The applet connects only when SERVER is given. SERVERUSER and SERVERPASS may be null.
      if (server != null)
         connect(server,suser,spass);
   }

   
   /**
    * Look at what namespace this one's got.  
	 * @return The namespace. 
    */
   public Namespace getNamespace() {
      return getQuery().getNamespace();
   }

   /**
    * Set up the query stuff.  
	 * @return The query.
    */
   public Query getQuery() {
      if (query == null)
         query = new Query(this);
      
      return query;
   }
   
   /**
    * Fool the context into thinking it's connected. 
     * @return void
    */
   public void fakeConnect() {
      // Only the flag is set; no request is sent and no Pinger is started.
      connected = true;
   }

   /**
    * Optionally turn off pinging.  
	 * @param ping if false, no pinging.
	 * @return void
    */
	protected synchronized void setNeedPing(boolean ping) {
	   needPing = ping;
	}
	
   private synchronized void pingServer() {
      
      // Pinging has been turned off, or real traffic has happened since the last interval.
      if (!needPing)
         return;

      // Once the connection is gone, pinging stops for good until a new connect starts a new
      // Pinger.
      if (!connected) {
         setNeedPing(false);
         if (pinger != null)
            pinger.interrupt();
         
      } else {
         try {
            JournalLogger.logDebugPlus(3,CONTXT0009,JournalLogger.FAC_CONTEXT, new Date().toString());
            // With clustering and redirection enabled, the member list is refreshed instead of
            // pinging, which also keeps the session alive.
            if (isClusteredEnv() && gAllowRedir != NO_REDIR) {
               Values data = invoke("wm.server","getServerNodes",null);
               if (data != null)
                  setServers((Values)data.get("$members"));
            } else {
               invoke("wm.server","ping",null);
            }
         } catch (Exception e) {
            // Ping failures are only logged; the connection state is not changed here.
            JournalLogger.logError(CONTXT0003,JournalLogger.FAC_CONTEXT, server);
         }
         
         setNeedPing(true);
      }
   }
   
    
   protected void finalize() 
      throws Throwable {
      
      // A context that is still connected sends a disconnect before it is collected.
      disconnect();
      
      super.finalize();
   }
   
   // Threaded invocation

   /**
    * Asynchronously invoke service.  
	 * @param svcName The service name.
	 * @param data The data.
	 * @return The invoke thread.
    */
   public InvokeThread invokeThreaded(NSName svcName, Values data) {
      InvokeThread it = new InvokeThread(
         this,
         svcName.getInterfaceName().toString(),
         svcName.getNodeName().toString(),
         data);
      it.start();
      return it;
   }
   
   /**
    * Asynchronously invoke service.
	 * @param ifc The interface.
	 * @param svc The service.
	 * @param data The data.
    * @return The invoke thread.
    */
   public InvokeThread invokeThreaded(String ifc, String svc, Values data) {
      InvokeThread it = new InvokeThread(this,ifc,svc,data);
      it.start();
      return it;
   }
    
   /**
    * Synchronously invoke service.  
	 * @param svcName The service name.
	 * @param data The data.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public Values invoke(NSName svcName,Values data)
      throws ServiceException {
      
      return invoke(
         svcName.getInterfaceName().toString(),
         svcName.getNodeName().toString(),
         data);
   }

   /**
    * Synchronously invoke service.  
	 * @param svcName The service name.
	 * @param data The data.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public IData invoke(NSName svcName,IData data)
	   throws ServiceException {
      
		return invoke(
			svcName.getInterfaceName().toString(),
			svcName.getNodeName().toString(),
			data);
   }

   /**
	 * Synchronously invoke service.
	 * @param ifc The interface.
	 * @param svc The service.
	 * @param data The data.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public Values invoke(String ifc, String svc, Values data)
      throws ServiceException {
      
	   IData id = null;
	   
	   if (data != null)
		   id = data.getIData();
	   
	   // Null data, or data with no IData behind it, is sent as an empty map.
	   if (id == null)
		   id = IDataFactory.create();
	   
	   if (csrfToken != null)
		   IDataUtil.put(id.getCursor(), "secureCSRFToken", csrfToken);

	   IData res = invoke(ifc, svc, id);
	   // This runs only when the inner invoke returns normally. If it throws, secureCSRFToken is
	   // left in id.
	   IDataUtil.remove(id.getCursor(), "secureCSRFToken");

      Values v = null;
		// Any non-Values result is wrapped in Values, and null stays null.
		if (res!=null && !(res instanceof Values))
			v = Values.use(res);
		else
			v = (Values) res;

      return v;
   }

   /**
    * Synchronously invoke service.  
	 * @param ifc The interface.
	 * @param svc The service.
	 * @param data The data.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
	public IData invoke(String ifc, String svc, IData data)
      throws ServiceException {
      
      if (isClusteredEnv() && gAllowRedir != NO_REDIR) {
         try {      
            return clusterInvoke(getServers(),
                                 sessionId,
                                 server,
                                 6,
                                 ifc,svc,data);
         } catch (Exception e) {
            throw new ServiceException(e);
         }
      } else {
         return invoke(ifc,svc,data,false);
      }
   }
   
   /* (non-Javadoc)
   * @see com.wm.app.b2b.client.BaseContext#clusterSvcInvoke(java.lang.String, java.lang.String, com.wm.util.Values)
   */
   protected Values clusterSvcInvoke(String ifc, String svc, Values in)
      throws Exception {
 
   	IData id = null;
   	if (in != null)
   		id = in.getIData();
      
   	IData res = clusterSvcInvoke(ifc, svc, id);
   	return res!=null && !(res instanceof Values) ? Values.use(res) : (Values) res;
   }

   /* (non-Javadoc)
    * Cluster invocation of a service.
    */
   protected IData clusterSvcInvoke(String ifc, String svc, IData in)
      throws Exception {
      
      String redirSrv = null;
      IData result;
      try {
         
         result = invoke(ifc,svc,in,false);
         return result;
      } catch (ServiceException e) {
         
         result = IDataFactory.create(2);
         
         // Without a message there is nothing to classify, so the original exception propagates.
         if ( e.getMessage() == null ) {
            throw e ;
         }
         String exactError = e.getMessage().toLowerCase(); 
         String exactErrorType = e.getErrorType();
         // Connection failures are reported as an address problem so that
         // another node of the cluster can be tried.
         if(exactError.indexOf("server unreachable") != -1 ||          
            exactError.indexOf("connection reset") != -1 || 
            exactError.indexOf("connection closed") != -1||
            exactError.indexOf("java.net.connectionexception") != -1 ||
            exactError.indexOf("java.net.socketexception") != -1 ||
            exactError.indexOf("bac.0006.0023") != -1 ||
            exactError.indexOf("connection refused") != -1 ||
            (exactErrorType != null && (exactErrorType.indexOf("java.net.ConnectException") != -1 || exactErrorType.indexOf("java.net.SocketException") != -1)) )
         {
            
               ValuesEmulator.put(result, "cmresult", Integer.toString(3));
            return result;
         }
         
         int index = exactError.indexOf("redirected");
         
         // A redirect with a target returns cmresult 4 and the target in cmresultStr. A redirect
         // without a target is treated like an unreachable node, cmresult 3.
         if (index != -1 ) {
            redirSrv = e.getRedir();
            if (redirSrv == null) {
               ValuesEmulator.put(result, "cmresult", Integer.toString(3));
            } else {
               ValuesEmulator.put(result, "cmresult", Integer.toString(4));
               ValuesEmulator.put(result, "cmresultStr", redirSrv);
            }
            
            return result;
            
         } 
         
         // Errors that are neither connection failures nor redirects reach the caller unchanged.
         throw e;
     
      }
      
   }
   /**
    * Sets up authentication, then calls real connect method.
	 * @param host The host.
	 * @param port The port.
	 * @param user The user.
	 * @param pass The password.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public void connect(String host, int port, String user, String pass)
      throws ServiceException {
		String server = IPAddressUtil.concatHostAndPortString(host, port);
      connect(server, user, pass);
   }
   
   
   // Connection 
   
   /**
    * Sets up authentication, then calls real connect method for SAML send.
	 * @param host The host.
	 * @param port The port.
	 * @param samlAssertion The samlAssertion.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public void ssoConnect(String host, int port, String samlAssertion) throws ServiceException {
	  String server = IPAddressUtil.concatHostAndPortString(host, port);
      ssoConnect(server, samlAssertion);
   }
   
   /**
    * Sets up authentication, then calls real connect method for SAML send.
    * @param server
    * @param samlAssertion
    * @throws ServiceException
    */
   public void ssoConnect(String server, String samlAssertion) throws ServiceException {
      setSAMLAssertion(samlAssertion);
      try {
     	 connect(server);
      } catch (ServiceException se) {
     	 // On failure, gRetryServer is tried next and the server that failed becomes the new retry
     	 // server. A second failure is not caught.
     	 if (gRetryServer == null) {
     		 throw se;
     	 }
     	 String connectServer = gRetryServer;
     	 gRetryServer = server;
     	 connect(connectServer);
      }
      
   }
   
   /**
    * Sets up authentication, then calls real connect method.
	 * @param server The server.
	 * @param user The user.
	 * @param pass The password.
	 * @return void.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public final void connect(String server, String user, String pass)
      throws ServiceException {
      
      setAuthentication(user,pass);
      try {
		 connect(server);
      } catch (ServiceException se) {
		 // Same swap as ssoConnect: retry against gRetryServer and keep the failed server for the
		 // next retry.
		 if (gRetryServer == null) {
			 throw se;
		 }
		 String connectServer = gRetryServer;
		 gRetryServer = server;
		 connect(connectServer);
      }
   }
   
   /**
    * Connect to a server without additional authentication.  
	 * @param server The server.
	 * @return void.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public void connect(String server)
      throws ServiceException {
	   // This is reset before the checks, so a server whose connect reply has no $version is
	   // treated as version 2.0.
	   serverVersion = 2.0;
      if (connected)
         throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_ALREADY_CONED, "");
      if (server == null)
         throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_INVALID_SVR_SETTING, "");

      this.server = server;
      
      Values send = new Values();
      // gAllowRedir 0 forbids redirection and 1 allows a single redirect. Any other value sends
      // neither flag and leaves redirection to the server.
      if (gAllowRedir == NO_REDIR) {
         // never try to redirect
         send.put("noRedir", "noRedir");
      } else if (gAllowRedir == ONE_REDIR) {
         // allow redirection to only one place
         send.put("oneRedir", "oneRedir");
      }
      
      // This version is used for the connect request itself. A $rpc2ver in the reply replaces it,
      // and an unparsable value is passed on as -1.
      setRpc2Ver(4);

      // isConnect=true skips the connection check for this request
      Values data = invoke("wm.server","connect",send, true);
      
      if (data == null) 
         throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_TRANSPORT_ERROR, ""); 

      
      checkError(data);
      
      //Update the server version, rpc settings, cluster members and the ping timeout from the response.
      
      String auth = data.getString("$result");
      // Any $result other than exactly "ok", including a missing one, is an authorization failure.
      // checkError has already thrown for server-reported errors before this point.
      if (auth == null || !auth.equals("ok"))
         throw new AccessException(AccessExceptionBundle.class, AccessExceptionBundle.NOT_AUTH_USE_SERVER, "");
     
      String s = data.getString("$version");

      if (s != null) {
         try {
            serverVersion =  Double.parseDouble(s);
         } catch (NumberFormatException e) {
            throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_BAD_VERSION, s);
         }
      }

      s = data.getString("$rpc2ver");
      if (s != null) {
         int i;
         try {
            i = Integer.parseInt(s);
         } catch (NumberFormatException e) {
            i = -1;
         }
         
         setRpc2Ver(i);
      }
		else if (serverVersion == 3.0) {
		   setRpc2Ver(6);
		}
      
      // rpc types 1 and 3 are swapped at the 3.5 threshold: 3.5 and later gets 3, and earlier
      // versions get 1. Other rpc types are left as they are.
      if(serverVersion >= 3.5 && rpc_type == RPC_BIN) {
         rpc_type = RPC_IDAT;
      }else if(serverVersion < 3.5 && rpc_type == RPC_IDAT) {
         rpc_type = RPC_BIN;
      }
      
      if (serverVersion >= 4.0) {
         setBinVer(2);
      }
      else
         setBinVer(1); 
      
      
      setServers((Values)data.get("$members"));
      
      // examine partner connect option and server url
		if (!checkPartnerConnection(server)) {
			throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_NOT_PARTNER, "");
		}
      
      if (pinger != null)
         pinger.interrupt();
         
      try {
         // The ping interval is a third of $timeout, in milliseconds. For example, "300000" gives
         // a ping every 100000 ms. A missing or non-numeric value falls back to the 120000 ms
         // default.
         pinger = new Pinger(Long.parseLong(data.getString("$timeout"))/3);
      } catch (Exception e) {
         pinger = new Pinger();
      }
      
      pinger.setDaemon(true);
      pinger.start();
      
      // The context is marked connected only after every check has passed. A failure above leaves
      // it disconnected, though server has already been replaced.
      connected = true;
      // The token arrives only with the connect reply, so the connect request itself carries
      // whatever token was held before.
      this.csrfToken = data.getString("$secureCSRFToken");
      
      
   }
	
	/**
	 * If server is a partner for this connection, validate the server.
	 * @param server The server URL
	 * @return true if valid, false otherwise.
	 */
	private boolean checkPartnerConnection(String server) {
		//
		// verify the server is a partner for this connection
		server = IPAddressUtil.splitHostAndPortString(server)[0];
		boolean found = false;
		// Without a partner licence, any server is accepted. Otherwise the server must equal the
		// partner by name, by resolved address, or through one of the cluster hosts.
		if (!ClientKeyInfo.isPartner()) {
			found = true;
		} else if (server.equals(partner)) {
			found = true;
		} else {
			try {
				// If the partner name cannot be resolved, the error is logged and the check fails.
				InetAddress partnerI = InetAddress.getByName(partner);
				try {
					InetAddress serverI = InetAddress.getByName(server);
					if (serverI.equals(partnerI)) {
						found = true;
					}
				} catch (UnknownHostException e) {
					// ** Error Message **
					JournalLogger.logError(CONTXT0005,JournalLogger.FAC_CONTEXT, server);
				}
				
				// An unresolvable server name is only logged, so the cluster hosts are still
				// compared against the partner.
				if (!found && gServers != null) {
					Values[] hosts = (Values[])gServers.get("hosts");
					for (int i = 0 ; !found && i < hosts.length ; i++) {
						try {
							String h = (String)hosts[i].get("host");
							if (partnerI.equals(InetAddress.getByName(h))) {
								found = true;
							}
						} catch (UnknownHostException e) {
						}
					}
				}
			} catch (UnknownHostException e) {
				// ** Error Message **
				JournalLogger.logError(CONTXT0006,JournalLogger.FAC_CONTEXT, partner);
			}
		}
		return found;
	}
   
   // Cluster-interface methods
   protected int clusterConnect(String server, byte[] certAuth,
      String basicAuth, String sessionID) {
      
      // Returns 1 on success and 2 on any failure. The session id and basicAuth are stored before
      // connecting and stay set even when the connect fails.
      int result = 1;
      sessionId = sessionID;
      this.basicAuth = basicAuth;
      
      try {
         
         this.connect(server);
         
         
      } catch (ServiceException e) {
         
         result = 2;
         
      } catch (Exception e) {
         result = 2;
      }
      
      return result;
   }
   
   /**
    * Not implemented.
	 * @param server The server.
	 * @param certificate The certificate.
	 * @return void.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public void connect(String server, byte[] certificate)
      throws ServiceException {
      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_NOT_IMPL, "");
   }
   
   /**
    * Disconnect an active connection to the server.  
	 * @param in Parameters sent with the disconnect request.
    */
   public void disconnect(Values in) {
      // Nothing is sent when not connected.
      if (connected) {
         try {
            invoke("wm.server","disconnect",in,false);
         } catch (ServiceException e) {
            // if the server has already shut down, there would be no way of notifying client, so
            // it doesn't make sense to blow up the client...
            if (!(e.getOriginalException() instanceof ConnectException))
               JournalLogger.logError(CONTXT0007,JournalLogger.FAC_CONTEXT, e);
         }
      
         cleanUpConnection();
        
      		disableHttp1_1();
      }
   }

   /**
    * Disconnect an active connection to the server.
     * @return void
    */
   public synchronized void disconnect() {
		disconnect(null);
	}
   
   protected void clusterDisconnect() {
      //Disconnect old connection
      Values in = new Values();
      // The persist flag goes with the disconnect request when leaving a node in a cluster.
      in.put("persist","persist");
      disconnect(in);
   }
   
   /** Retrieves the cookies returned from the server
    * 
    * @return the response cookies
    */
   public Hashtable<String, String> getCookies() {
      return responseCookies;
   }
   
   /** Retrieves cookies returned from the server as an array objects.
   *  Each element is in the format cookie-name=cookie-value. 
   */
   public String [] getCookiesAsArray() {
         String [] cookieArray = null;
         ArrayList<String> cookies = null;
         if (responseCookies != null) {
			cookies = new ArrayList<String>(responseCookies.size());
			Enumeration<String> keys = responseCookies.keys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				cookies.add(key+'='+responseCookies.get(key));
			}
         }

         if (cookies != null)
        	 cookieArray = new String[cookies.size()];
         return cookies.toArray(cookieArray);
   }
   
   /** Sets the cookie to be sent as part of the client request
    * 
    * @param cookie value
    */
   public void setCookie(String cookie) {
         requestCookie = cookie;
   }
   
   /**
    * Blast all the variables in here.
    * @return void.
    */
	public synchronized void cleanUpConnection() {
		// This runs only while connected: the session id is dropped and the pinger is stopped.
		if (connected) {
			cleanupSession();
			sessionId = null;
			if (pinger != null)
				pinger.interrupt();
			pinger = null;
		}
	}
   
   protected void clusterCleanupConnection() {
      cleanUpConnection();
   }
   protected void clusterAbort() throws Exception {
      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_FAILED_CLUSTER_INVOKE, "");
   }
   
   /**
    * Synchronously invoke service.  
	 * @param ifc The interface.
	 * @param svc The service.
	 * @param data The data.
	 * @param isConnect true to skip the connection check.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
   public Values invoke(String ifc, String svc, Values data, boolean isConnect)
	   throws ServiceException {

	   IData id = null;
	   if (data != null)
		   id = data.getIData();
	   
	   IData res = invoke(ifc, svc, id, isConnect);
	   return res!=null && !(res instanceof Values) ? Values.use(res) : (Values) res;
   }
   
   /**
    * Synchronously invoke service.  
	 * @param ifc The interface.
	 * @param svc The service.
	 * @param data The data.
	 * @param isConnect true to skip the connection check.
	 * @return The result.
	 * @exception wm.app.b2b.client.ServiceException On error.
    */
	public IData invoke(String ifc, String svc, IData data, boolean isConnect)
      throws ServiceException {

      if (!isConnect)
         checkConnection();
      
	   if (data == null)
		   data = IDataFactory.create();
		
	   if (null != csrfToken) {
		   IDataCursor dataCursor = data.getCursor();
		   IDataUtil.put(dataCursor, "secureCSRFToken", csrfToken);
		   dataCursor.destroy();
	   }

	   IData result = null;
	   URLConnection uc = null;
	   Coder valCoder = null;
	   IDataCoder idataCoder = null;
	   // The caller's key and chain are saved once, before any attempt. The finally block restores
	   // them after every attempt, including retries, so gSSLCredentials never stay installed
	   // after the call returns or throws.
	   Object savedCredentials = TrustManager.getKeyAndChain();
	   boolean retry = false;
	   int bindFailures = 0;
	   InputStream ipStream = null;
	   OutputStream opStream = null;
	   boolean releaseConn = true;
	   boolean retriedSockFailure = false;

	   do {
		   retry = false;
		   Object coder = getCoder();
		   if (coder instanceof Coder) {
			   valCoder = (Coder)coder;
      } else {
		   idataCoder = (IDataCoder)coder;
		   }
      
      try {
            TrustManager.setKeyAndChain(gSSLCredentials);
		   uc = getURLConnection(ifc, svc, data);
		   String requestContentType = (valCoder != null) ? valCoder.getContentType() : idataCoder.getContentType();
		   setCommonRequestHeaders(uc, requestContentType);

         opStream = uc.getOutputStream();

         if (valCoder != null)
            valCoder.encode(opStream, Values.use(data));
         else
            idataCoder.encode(opStream, data);

         ipStream = uc.getInputStream();

             //checks to see if we are still connected to the same host
             if (server.indexOf(Integer.toString(uc.getURL().getPort())) == -1) {
                   server = uc.getURL().getAuthority();
               }

         String responseMessage = ((NetURLConnection)uc).getResponseMessage();
	      int responseCode = ((NetURLConnection)uc).getResponseCode();
	      ((NetURLConnection)uc).getHeaderField(HTTP_HEADER_CONTENT_TYPE);
            
	      // The connection is closed rather than released, and the raw response message becomes an
	      // AccessException.
	      if (responseMessage.indexOf("Unsupported RPC") >= 0) {
		      releaseConn = false;
		      throw new AccessException(responseMessage);
	      }
         
         try {
		      if (valCoder != null)
                  result = valCoder.decode(ipStream);
		      else
			      result = idataCoder.decode(ipStream); 
	      } catch (ClassCastException ex) {
            //Invalid response from server
		      result = getErrorResponse(responseCode, responseMessage);
            
         }	
		   // In a cluster, an empty result is reported as an unreachable server rather than
		   // returned as null.
		   if(result == null && isClusteredEnv()) {
		      releaseConn = false;
		      throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "");
		   }
		   if (uc instanceof HttpURLConnection)
		      saveResponseCookies((HttpURLConnection)uc);
      } catch (FileNotFoundException e) {
		   // A missing resource on the server is reported as an expired session.
		   throw newServiceException(ServiceExceptionBundle.SVC_SESSION_EXPIRED, "", e);
	   } catch (BindException be) {
		   releaseConn = false;		
		   retry = true;
		   // With MAX_BIND_FAILURES at 3, the first two bind failures retry and the third throws
		   // the ServiceException. The loop condition is a second guard on the same count.
		   if (++bindFailures >= MAX_BIND_FAILURES) {
			   throw new ServiceException(be);
		   }
	   } catch (ConnectException  ce) {
			releaseConn = false;
			throw new ServiceException(ce);
	   } catch (IOException e) {
		   // This throws first for invalid-session and authorization messages. Other IOExceptions
		   // fall through to the handling below.
		   handleAccessErrors(e);
		   if (e instanceof UnknownHostException) {
			   releaseConn = false;
                    ServiceException ex = new ServiceException(e);
                    // toString keeps the exception class name together with the host in the
                    // message.
                    ex.message = e.toString();
			   throw ex;
		   }
         
		      // Socket failures that the connection reports as retryable get one retry after the
		      // pool is flushed.
		      if (!retriedSockFailure && uc instanceof HttpURLConnection && ((HttpURLConnection)uc).shouldRetry(e)) {
			   retriedSockFailure = true;
			   ((HttpURLConnection)uc).flushPool();
			   releaseConn = false;
			   retry = true;
			   // The continue jumps to the loop condition, not the loop top. The finally block
			   // first closes this connection, and because retry is true and bindFailures is
			   // unchanged, the request is sent once more. retriedSockFailure allows only one such
			   // retry per invoke, so a second socket failure throws.
			   continue;
         }else
		   
		   releaseConn=false;
		   throw new ServiceException(e);
		   
	   } catch (RuntimeException re) {
		   releaseConn = false;
		   // In a cluster, a broken pipe is reported as an unreachable server. Other runtime
		   // exceptions propagate unchanged.
		   if (isClusteredEnv() && isPipeBroken(ifc, svc)) {
		      throw newServiceException(ServiceExceptionBundle.SVC_SVR_UNREACHABLE, "", re);
		   } else {
		      throw re;
		   }
	   }
	   
	   finally {
		   cleanupInvoke(uc, savedCredentials, releaseConn);
      }
	   } while (retry && bindFailures < MAX_BIND_FAILURES);
	   // A completed request counts as traffic, so the next ping is skipped. Pinger.run sets
	   // needPing back to true after each interval, so a ping is only sent after a full interval
	   // with no successful invoke.
	   setNeedPing(false);

	   checkError(result);
	   
	   if (result != null) {
         IDataCursor cursor = result.getCursor();

		   // The token and SAML assertion are stripped from both the response and the request
		   // data. They are not stripped when the loop throws, since this point is then never
		   // reached.
		   IDataUtil.remove(cursor, "secureCSRFToken");
		   IDataUtil.remove(cursor, "SAMLAssertion");          
         cursor.destroy();
	   }
      
      //now remove out the SAMLAssertion key from the request
      IDataCursor dataCursor = data.getCursor();
      IDataUtil.remove(dataCursor, "SAMLAssertion");      
      dataCursor.destroy();
      
      return result;
   }
   
   /* Save any cookie headers sent back from the server
    * @param uc
    */
   protected void saveResponseCookies(HttpURLConnection uc) {
      // always clear the cookie cache before reading them from the response header.
	   responseCookies.clear();
	   
	   HttpHeader respHdr = uc.getResponseHeader();
	if (respHdr != null) {
		   Vector<HttpCookie> cookies = respHdr.getCookies();

		   for (HttpCookie cookie : cookies) {
			   responseCookies.putAll(cookie.values);
			   // set session id with the session cookie. 
			   if (cookie.values.containsKey("ssnid"))
				   sessionId = cookie.values.get("ssnid"); // trust only the latest session cookie sent by the server.
         }
      }
   }
   
   /* Add any custom request header
    * @param uc
    */
   protected void setCommonRequestHeaders(URLConnection uc, String contentType) throws IOException {
      // Basic authorization is sent only when no fixed URI is set.
      if (basicAuth != null && fixedUri == null) {
         uc.setRequestProperty("Authorization", Strings.cat("Basic", " ", basicAuth));
		}

		// An explicit cookie replaces the session cookie for exactly one request, because it is
		// cleared right after.
		if (requestCookie != null) {
		   uc.setRequestProperty("Cookie", requestCookie);
		} else if (sessionId != null) {
		   uc.setRequestProperty("Cookie", Strings.cat("ssnid", "=", sessionId));
      }
		requestCookie = null; // send only once 

	   if (enableHttp1_1)
         uc.setRequestProperty("Transfer-Encoding", "chunked");
	   
		uc.setRequestProperty(HTTP_HEADER_CONTENT_TYPE, contentType);
		// When no locale is set, the JVM default locale is sent.
		if (locale != null) {
			uc.setRequestProperty("Accept-Language", locale);
		} else {
			uc.setRequestProperty("Accept-Language", Locale.getDefault().toString());
	   }

   }
   
   /* 
    * @param e
    * @throws AccessException
    */
   protected void handleAccessErrors(Exception e)
   throws AccessException {
	   String msg = e.getMessage(); 
       if (msg != null) {            
		   // An invalid session drops the session and stops the pinger before the AccessException
		   // is thrown.
		   if (msg.indexOf("Invalid Session") >= 0) {
			   cleanupSession();
			   if (pinger != null) {
				   setNeedPing(false);
				   pinger.interrupt();
				   pinger = null;
			   }
			   throw new AccessException(e);
		   } else if (msg.indexOf("Authorization Required") >= 0) {
			   throw new AccessException(e);
		   }
	   }
   }

   /*
    * @param uc
    * @param savedCredentials
    * @param releaseConn
    */
   protected void cleanupInvoke(URLConnection uc, Object savedCredentials, boolean releaseConn) {
	   //restore the credentials saved before the invoke
            TrustManager.setKeyAndChain(savedCredentials);
	
	   if (uc instanceof HttpURLConnection) {
				// Paths that cleared releaseConn get close() instead of disconnect().
				if (releaseConn) {
					((HttpURLConnection)uc).disconnect();
				} else {
					((HttpURLConnection)uc).close();
				}
				uc = null;
			}
	}

	/** Builds a result holding the response code and message of an unreadable response.
     *  
     * @param responseCode - The HTTP response code
     * @param responseMessage - The HTTP response message
     */
    
    private IData getErrorResponse(int responseCode,String responseMessage) {
    	   IData data = IDataFactory.create();
	       IDataMap map = new IDataMap(data);
	       map.put("code", Integer.valueOf(responseCode));
	       map.put("message", responseMessage);
	       return data;
    }
    
    /**
     * Checks the error in result
     * @param data
     * @throws ServiceException
     */
    private synchronized void checkError(Values data) throws ServiceException {
       if (data != null)
          throwIfError(data);
    }
    
    private synchronized void checkError(IData data) throws ServiceException {
       if (data != null)
          throwIfError(data);
    }
    
    protected ServiceException newServiceException(String bundleKey,String sourceId,Throwable t) {
        ServiceException ex = new ServiceException(ServiceExceptionBundle.class,
                                             bundleKey,
                                             sourceId);
        // Only the cause's stack trace is copied; the cause itself is not attached to the new
        // exception.
        ex.setStackTrace(t.getStackTrace());
        return ex;
     }
    
   /**
    * returns the server Version
    * @return
    * @throws ServiceException
    */
    double getServerVersion() throws ServiceException {
       // The version is only meaningful after connect, so this throws until the context is
       // connected.
       if (isConnected()) {
          return serverVersion;
       } else {
          throw new ServiceException(ServiceExceptionBundle.class, ServiceExceptionBundle.SVC_CON_FIRST, "");
       }
    }
    
   class Pinger extends Thread {
      long timeout;
      
      public Pinger() {
         // The default interval is 120000 ms, which is two minutes.
         this(120000);
      }
      
      public Pinger(long timeout) {
         this.timeout = timeout;
         JournalLogger.logDebugPlus(1,CONTXT0008,JournalLogger.FAC_CONTEXT, fixedUri,String.valueOf(timeout));
      }
      
      public void run() {
         // An interrupt during sleep ends the thread at once. An interrupt while pinging sets the
         // flag, which ends the loop at the next check.
         while (!isInterrupted()) {
            try {
               sleep(timeout);
               pingServer();
               // This re-arms pinging after each interval; any invoke in the next interval clears
               // it again.
               setNeedPing(true);
            } catch (InterruptedException e) {
               return;
            }
         }
      }
   }
    
}
