/*
 * Wraps one TCP connection, plain or secure, as a link that exchanges IData messages through
 * binary coders. A link either connects to a host and port parsed from the link parameters or
 * adopts a socket that is already connected, and every path ends in setup. Setup stores the
 * security context's credentials, opens buffered streams and creates the coders. Sending builds a
 * header from the caller's properties plus the stored credentials, wraps header and data in a
 * WmMessage and encodes it. Receiving decodes one IData and turns it into a WmMessage. A static
 * initializer loads the secure socket provider and the reflective timed-connect handles once for
 * the class.
 */
package com.wm.driver.comm.b2b.socket;

import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmLink;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.net.SocketProviderIf;
import com.wm.security.Config;
import com.wm.util.Base64;
import com.wm.util.JournalLogger;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.Vector;

public
class SocketLink implements WmLink {
    // constants for logging
    public static final int CONAPI0100=100;
    public static final int CONAPI0101=101;
    public static final int CONAPI0102=102;
    public static final int CONAPI0103=103;
    public static final int CONAPI0104=104;
    public static final int CONAPI0105=105;
    public static final int CONAPI0106=106;

    /**
     * A flag for the link state when the link is available for use.
     */
    public static final int AVAIL  = 1;
    /**
     * A flag for the link state when the link is being used.
     */
    public static final int INUSE  = 2;
    /**
     * A flag for the link state when the link is closed and cannot be used.
     */
    public static final int CLOSED = 3;

    /**
     * Shared by every link. If the provider class cannot be found or instantiated, the provider
     * stays null, and a secure constructor's newSocket call then throws and is wrapped in a
     * CommException.
     */
    static Object cRandomGenerator = null;
    static SocketProviderIf gSecureSocketProvider = null;
    static String cSecureSocketClass = null;
    /**
     * True only when all three reflective lookups in the static block succeed; createSocket relies
     * on these handles.
     */
    static boolean useTimeout = false;
    private static Method connectMethod = null;
    private static Constructor constrSocketAddr = null;
    private static Constructor constrSocket = null;
    static {
    	Config.setupProviders();
        try {
            if (cSecureSocketClass==null) {
                cSecureSocketClass =com.wm.util.Config.getProperty("com.wm.ext.iaik.IaikSecureSocket","watt.net.socketProvider");
            }

            // The provider is loaded by name and built with its no-arg constructor. Any failure
            // here is only logged, so class loading still completes.
            Class provider = Class.forName(cSecureSocketClass);
            gSecureSocketProvider = (SocketProviderIf) provider.newInstance();
            gSecureSocketProvider.setup();
            // The generator is created only when no earlier value exists.
            if (cRandomGenerator==null)
                cRandomGenerator = gSecureSocketProvider.newRandomGenerator();
        } catch(ClassNotFoundException e) {
            JournalLogger.logDebug(CONAPI0100, JournalLogger.FAC_CONAPI, e);
            e.printStackTrace();
        } catch (Exception e) {
            JournalLogger.logDebug(CONAPI0100, JournalLogger.FAC_CONAPI, e);
        }
        
        // connect-with-timeout support is looked up reflectively
        try {
			// Looks up the no-arg Socket constructor, Socket.connect(SocketAddress,int) and
			// InetSocketAddress(String,int). If any lookup throws, timed connects are disabled and
			// the timeout constructor falls back to a blocking new Socket(host, port).
			constrSocket = Class.forName("java.net.Socket").getConstructor((Class[]) null);
			Class[] argClass = { Class.forName("java.net.SocketAddress"), int.class};
			connectMethod = Socket.class.getMethod("connect", argClass);
			Class[] argConstrAddr = { Class.forName("java.lang.String"), int.class};
			constrSocketAddr = Class.forName("java.net.InetSocketAddress").getConstructor(argConstrAddr);
			useTimeout = true;
		} catch (Exception e) {
			useTimeout = false;
		}
    }

    /**
     * Flag for logging.
     */
    public static final boolean log = false;

    /**
     * Printed by toString, and copied into the endpoint properties when non-null.
     */
    private String        id;
    protected Socket                 socket;
    protected BufferedOutputStream   out;
    protected BufferedInputStream    in;
    protected LinkParameters        linkParms;
    protected ILinkListener         linkListener;

    /**
     * Base64 of user:password, or user: when the password is null, computed in setup. Used as the
     * Authorization header when the caller supplies none.
     */
    protected String basicAuth;
    /**
     * The SSL credentials from the security context and a reflective handle to their
     * certificate-chain method. Both must be non-null for createHeader to derive certificates.
     */
    protected Object sslCredentials;
    protected Method getCertificateChain;

    protected boolean isSecure;
    protected int    port;
    protected String host;
    
    protected long lastUsed = 0;
    /**
     * Within this class only disconnect changes the state, setting it to CLOSED, which makes later
     * disconnect calls do nothing.
     */
    protected int state = AVAIL;
    
    /**
     * Each direction has its own coder. Receive and send lock on these coders so concurrent
     * readers or concurrent writers do not interleave frames.
     */
    protected IDataBinCoder               inBinCoder = null;
    protected IDataBinCoder               outBinCoder = null;    

    /**
     * Create a socket to the given endpoint.
     * @param lp the link parameters
     * @exception CommException Unable to connect.
     */
    public
    SocketLink(LinkParameters lp) throws CommException {
        // Host and port are parsed before any socket opens, so a malformed URL fails first. Every
        // failure, including a refused connect, surfaces as a CommException.
        linkParms = lp;
        try {
            parseLink(lp.getURL());
            String secParm = lp.getArg("secure","false");
            // Only the text true, in any letter case, selects a secure socket; an absent or any
            // other value means plain TCP.
            isSecure = "true".equalsIgnoreCase(secParm);
            if (isSecure) {
                Socket sslSocket = gSecureSocketProvider.newSocket(host,port);
                // A zero read timeout makes reads block with no time limit.
                sslSocket.setSoTimeout(0);
                setup(sslSocket,lp);
            } else {
            	setup(new Socket(host,port),lp);
            }

        } catch (Exception e) {
            throw new CommException(e);
        }
    }

    /**
     * Create a socket to the given endpoint,with specified connect timeout.
     * @param lp the link parameters
     * @param timeout Connection timeout value for socket
     * @exception CommException Unable to connect.
     */
    public
    SocketLink(LinkParameters lp,int timeout) throws CommException {
        linkParms = lp;
        try {
            parseLink(lp.getURL());
            String secParm = lp.getArg("secure","false");
            isSecure = "true".equalsIgnoreCase(secParm);
            // The connect timeout is applied only on the plain path; secure sockets connect
            // through the provider without it.
            if (isSecure) {
                Socket sslSocket = gSecureSocketProvider.newSocket(host,port);
                sslSocket.setSoTimeout(0);
                setup(sslSocket,lp);
            } else {
            	// Example: a timeout of 5000 with the reflective handles available connects
            	// through createSocket and gives up after 5000 ms. A timeout of zero or less uses
            	// the blocking constructor.
            	if (useTimeout && timeout > 0) {
            		Socket sock = createSocket(host,port,timeout);
            		setup(sock, lp);
            	} else {
            		setup(new Socket(host,port),lp);
            	}
            }

        } catch (Exception e) {
            throw new CommException(e);
        }
    }
    
    /**
     * Create a link from an existing connection.
     * @param s the connection
     * @param lp the link parameters
     * @exception CommException An error occurred.
     */
    public
    SocketLink(Socket s, LinkParameters lp) throws CommException {
        // Adopts an accepted socket. No URL is parsed, so host and port stay unset.
        setup(s, lp);
    }
    
    protected final void setup(Socket s, LinkParameters lp) throws CommException {
        try {
        	linkParms = lp;
            // The cast assumes that any security context present is a WmSecurityContext. With no
            // context, the credential fields keep their prior values.
            WmSecurityContext ctx = (WmSecurityContext)linkParms.getSecurityContext();
			if (ctx != null) {
				String user = ctx.getUser();
				String pass = ctx.getPassword();
				if (user != null && user.length() > 0) {
					if (pass != null) {
						// Example: user a and password b encode the text a:b. A null or empty user
						// clears basicAuth.
						basicAuth = Base64.encode(Strings.cat(user, ":", pass));
					} else {
						basicAuth = Base64.encode(Strings.cat(user, ":"));
					}
				} else {
					basicAuth = null;
				}
				try {
	                sslCredentials = ctx.getSSLCredentials();
	                // If this class or its method cannot be found, the exception is swallowed and
	                // getCertificateChain stays null, so createHeader builds no certificate entry
	                // from the credentials.
	                Class clazz = Class.forName("iaik.security.ssl.KeyAndCert");
	                getCertificateChain = clazz.getMethod("getCertificateChain",(Class []) null);
				} catch (Exception ssle) {
					// ignore, no ssl initialization necessary
				}
			}
			socket = s; // must set before getting streams for callback
            // Leaves Nagle's algorithm on, so small writes may be coalesced.
            socket.setTcpNoDelay(false);
            in = new BufferedInputStream(socket.getInputStream());
            out  = new BufferedOutputStream(socket.getOutputStream());
            // Coders are created after the streams exist; subclasses can override createCoders to
            // supply their own.
            createCoders();
            JournalLogger.logDebugPlus(2, CONAPI0101,JournalLogger.FAC_CONAPI, "SocketLink", linkParms.getURL());
        } catch (Exception e) {
            JournalLogger.logDebugPlus(2, CONAPI0102,JournalLogger.FAC_CONAPI, "SocketLink", e.getMessage());
            // Any failure, including a failed cast of the context or a stream error, is logged and
            // rethrown as a CommException.
            throw new CommException(e);
        }
    }
    
    protected void createCoders() {
    	inBinCoder = new IDataBinCoder();
        outBinCoder = new IDataBinCoder();    	
    }
    
    /**
     * @return A textual description of the Link 
     */
    @Override
    public String 
    toString()
    {
    	// Dereferences socket, so it works only once setup has assigned it.
    	return id + ": " + socket.getInetAddress() +" -> " + socket.getLocalPort(); 
    }


    protected final void parseLink(String url) throws MalformedURLException {
        // Example: host:8080 yields that host and port 8080. A missing part gives not enough
        // fields, and a non-numeric port gives incorrect port number.
        String[] hostPortArray = IPAddressUtil.splitHostAndPortString(url);
        if(hostPortArray[0] != null && !hostPortArray[0].isEmpty() && 
                hostPortArray[1] != null && !hostPortArray[1].isEmpty()) {
            host = hostPortArray[0];
            try {
                port = Integer.parseInt(hostPortArray[1]);
            } catch (NumberFormatException nfe) {
                throw new MalformedURLException("incorrect port number");
            }
        } else {
            throw new MalformedURLException("not enough fields");
        }
    }

    /**
     * Builds the header entries in a fixed order. Values in the properties override the link's
     * stored credentials, and defaults fill any gaps.
     */
    protected IData createHeader(Properties p) {
        IData hdr = IDataFactory.create();
        IDataCursor cr = hdr.getCursor();

        cr.insertAfter("Session","false");

        String basicCredentials = (String) p.get("Authorization");
        basicCredentials = (basicCredentials != null) ? basicCredentials : basicAuth;
        cr.insertAfter("Authorization", basicCredentials);

        X509Certificate [] secCredentials = (X509Certificate []) p.get("SSL-Authorization");
        // Certificates are taken from the properties first. Only when they are absent, and both
        // the credentials and the reflective method exist, is the chain read from the credentials.
        // A failing reflective call is rethrown unchecked with its cause.
        if (secCredentials == null && sslCredentials != null && getCertificateChain != null) {
        	try {
        		secCredentials = (X509Certificate []) getCertificateChain.invoke(sslCredentials);
        	} catch (Exception e) {
        		throw new RuntimeException(e.getCause());
        	}
        }
        if (secCredentials != null) {
			// The chain is converted to a serializable Vector. When the conversion returns null,
			// no SSL-Authorization entry is added.
			Vector v = WmMessage.createSerializableCertificates(secCredentials);
			if (v != null) {
				cr.insertAfter("SSL-Authorization", v);
			}
		}
        
        String msgType = (String) p.get("MessageType");
        msgType = (msgType != null) ? msgType : String.valueOf(3);        
        cr.insertAfter("MessageType",msgType);
        // The chosen type is written back into p so that send can parse it. With no MessageType
        // set, both the header and p get the string 3.
        p.put("MessageType",msgType);
        
        String contentType = (String) p.get("Content-Type");
        // Without an explicit Content-Type, the outgoing coder's own type is used, so createCoders
        // must already have run.
        cr.insertAfter("Content-Type", (contentType != null) ? contentType : outBinCoder.getContentType());

        cr.insertAfter("Cookie", p.get("Cookie"));
		cr.insertAfter("Accept-Language", p.get("Accept-Language"));
		// The clientAuth entry is added only when present, whereas Cookie, Accept-Language and
		// ProtocolProps are inserted even when null.
		String requireClientCert = (String) p.get("$clientAuth");
				//use the clientAuth as given
				if ( requireClientCert != null)
					cr.insertAfter("$clientAuth", requireClientCert);
				cr.insertAfter("ProtocolProps", p.get("ProtocolProps"));
        cr.destroy();

        return hdr;
    }
    
    protected final Socket createSocket(String host,int port,int timeout) throws Exception {
    	// Builds an unconnected Socket, then connects it to an InetSocketAddress with the timeout
    	// in milliseconds, using the handles from the static block. Call it only when useTimeout
    	// is true, since otherwise those handles are null.
    	Object addrval[] = { host,new Integer(port) };
 		Object tosockaddr = constrSocketAddr.newInstance(addrval);
 		Socket sock = (Socket)constrSocket.newInstance();
 		Object parameters[] = new Object[2];
 		parameters[0] = tosockaddr;
 		parameters[1] = new Integer(timeout);    				
 		connectMethod.invoke(sock, parameters);
 		return sock;
 }

    /**
     * Sends the entity data over this link for a service invocation.
     */
    @Override
    public synchronized void
    send(String uuid, String cmd, java.util.Properties p, IData data)
        throws CommException
    {
        // A null property set is replaced so that createHeader can read it and write back the
        // message type.
        p = (p == null) ? new Properties() : p;
        IData hdr = createHeader(p);
        // Example: a MessageType of 5 gives 5, while a non-numeric value keeps the default 3.
        int msgType = 3;
        try {
        	msgType = Integer.parseInt((String) p.get("MessageType"));
        } catch (Exception ie) {
        	// ignore
        }
        
        WmMessage requestMsg = WmMessage.createMessage(uuid,cmd,hdr,data,msgType,p);
        // Delegates to send(WmMessage), which locks the outgoing coder while this method still
        // holds the link's monitor.
        send(requestMsg);
    }

    @Override
    public IMessage
    receive(boolean poll)
        throws CommException
    {
        WmMessage result = null;
        try {
            // quick check to see if there is a serialized 
            // IData on the stream
            if (poll && in.available()==0) return null;
            synchronized (inBinCoder) {
        		IData returnData = inBinCoder.decode(in);
        		// A null decode result is treated as an incompatible peer and surfaces as a
        		// CommException through the Throwable branch.
        		if(returnData == null) {
        			throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
        		}
        		result = WmMessage.createMessage(returnData);
            }
            // Anything this check throws is wrapped by the Throwable branch.
            WmMessage.checkForError(result);
        } catch( IOException ioe ) {
            JournalLogger.logDebugPlus(3, CONAPI0103,JournalLogger.FAC_CONAPI, "SocketLink", ioe.getMessage());
            // On an I/O failure, any listener is told the link is down while this link's monitor
            // is held, the same lock that the synchronized send and disconnect use.
            if (linkListener != null) {
                synchronized(this) {
                    linkListener.linkDown();
                }
            }
            throw new CommException(ioe.fillInStackTrace());            
        }
        catch (Throwable ie ) {
            JournalLogger.logDebugPlus(3, CONAPI0103,JournalLogger.FAC_CONAPI, "SocketLink", ie.getMessage());    
            throw new CommException(ie);
        }
        return result;
    }

    /**
     * Disconnect the socket.
     */
    @Override
    public synchronized void
    disconnect()
    {
        // If close throws, the state stays unchanged and the error is dropped, so a later call
        // retries the close.
        if (state!=CLOSED){
            try {
                socket.close();
                state= CLOSED;
                JournalLogger.logDebugPlus(5, CONAPI0104,JournalLogger.FAC_CONAPI, "SocketLink", linkParms.getURL());
            } catch (Exception e) {}
        }
    }

    /**
     * Set the listener for this link.
     */
    @Override
    public void
    setLinkListener(ILinkListener cl)
    {
        // The listener is notified from receive and send(WmMessage) when an I/O error occurs.
        linkListener = cl;
    }

    /**
     *
     * @return the link parameters.
     */
    @Override
    public ILinkParameters
    getLinkInfo()
    {
        return linkParms;
    }
    
    @Override
    public void send(WmMessage msg) throws CommException {
    	try {
    		// Only the outgoing coder is locked, not the link, so this overload can run
    		// concurrently with receive.
    		synchronized( outBinCoder ) {
    		    outBinCoder.encode(out, msg.getIData());
    		}     
    	} catch (IOException ioe) {
            JournalLogger.logDebug(CONAPI0106, JournalLogger.FAC_CONAPI, "SocketLink", ioe.getMessage());    		
            if (linkListener != null) {
                synchronized(this) {
                    linkListener.linkDown();
                }
            }
            throw new CommException(ioe.fillInStackTrace());            
        }
        catch( Throwable e ) {
            // Errors other than I/O errors are wrapped without notifying the listener.
            throw new CommException( e.fillInStackTrace() );
        }
    }
    
    protected void setEndPointInfo(IData endPointData) {
        Properties props = new Properties();
        // Rebuilds linkParms from the peer's actual address and port, keeping the id when set
        // along with the secure flag.
        String remoteEndPoint = IPAddressUtil.concatHostAndPortString(socket.getInetAddress().getHostAddress(),socket.getPort());
        if (id != null) props.put("id", id);
        props.put("secure", String.valueOf(isSecure));                
        linkParms = new LinkParameters(remoteEndPoint,null,props);
    }
    
    /**
     * Returns the live socket field itself; closing it directly bypasses disconnect's state
     * tracking.
     */
    public Socket getSocket() {
    	return socket;
    }
}
