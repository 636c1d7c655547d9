package com.wm.driver.comm.b2b.http;

import com.softwareag.net.IPAddressUtil;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.driver.comm.b2b.WmMessage;
import com.wm.driver.comm.b2b.WmSecurityContext;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.ILinkParameters;
import com.wm.io.comm.IMessage;
import com.wm.net.HttpURLConnection;
import com.wm.security.TrustManager;
import com.wm.util.Base64;
import com.wm.util.Strings;
import com.wm.util.coder.IDataBinCoder;
import com.wm.util.comm.LinkParameters;
import com.wm.util.text.UUID;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLStreamHandlerFactory;
import java.util.Locale;
import java.util.Properties;

/**
 * Class used to send and receive <code>WmMessages</code> using the HTTP protocol.
 */
public class HTTPLink implements ILink
    {
    protected static final String INIT_CMD = "wm.server:connect";
    protected static final String SERVER_VERSION_KEY = "$version";
    protected static final String RPC_VERSION_KEY = "$rpc2ver";
    
    protected LinkParameters        linkParms;
    protected boolean               isValid;
    protected HttpURLConnection     link;
    protected ILinkListener         linkListener;
    private String                  id;
    protected String                host;            // HTTP host-name of the Server
    protected int                   port;            // HTTP port of the Server
    protected boolean               isSecure = false;
    protected String                locale;          // Locale to be used in human readable text for exception messages
    protected String                basicAuth;
    protected boolean               isConnected;
    /**
     * Replies produced by the send threads are queued here and read back by receive in arrival
     * order, not by request id.
     */
    protected RequestStore          outGoingRequestStore = new RequestStore(11);
    protected Object               sslCredentials;

    static final boolean   log = false;

    // Set up the security providers and the URL protocol handling
    static
    {
    	// Runs once per class load; the choice between the URL factory and the protocol path is
    	// fixed for the life of the JVM.
    	com.wm.security.Config.setupProviders();
    	
    	// "watt.net.useURLFactory" selects the URLStreamHandlerFactory instead of the protocol path
		String useURLFactory = com.wm.util.Config.getProperty("false", "watt.net.useURLFactory");
		if (useURLFactory.equalsIgnoreCase("true"))
			{
			try
			{
				Class c = Class.forName("com.wm.net.URLStreamHandlerFactory");
				if (c != null)
				{
					 // URL.setURLStreamHandlerFactory may be called only once per JVM; a failure,
					 // including a factory that is already set, is swallowed, and handling then
					 // stays as it was.
					 URL.setURLStreamHandlerFactory((URLStreamHandlerFactory)c.newInstance());					
				}
			} catch(Throwable t) {}
			}
		else
			{
			com.wm.util.Config.setProtocolPath();
			}		
	}
    
    public HTTPLink(LinkParameters linkParms) throws CommException
        {

        //
        // Get the relevant link parameters.
        //
        try
            {
            this.linkParms = linkParms;
            
            id = "http:" + UUID.generate();

            WmSecurityContext ctx = (WmSecurityContext) linkParms.getSecurityContext();

            if (ctx != null)
                {
                String user = ctx.getUser();
                String pass = ctx.getPassword();

                // make a Basic Authentication token - be sure to use username:password
                if (user != null && user.length() > 0)
                    {
                    // The token is Base64 of "user:" plus the password, with the colon kept even
                    // when there is no password. No token is made when the user is empty.
                    basicAuth = (pass != null)
                    ? Base64.encode(Strings.cat(user, ":", pass), false)
                    : Base64.encode(Strings.cat(user, ":"), false);
                    }
                else
                    {
                    basicAuth = null;
                    }

                sslCredentials = ctx.getSSLCredentials();
                if (sslCredentials != null)
                    {
                    // The credentials are installed here and also set per request in transportMsg.
                    TrustManager.setKeyAndChain(sslCredentials);
                    }
                }

            // now extract other parameters
            Properties linkArgs = linkParms.getArgs();
            // A missing "secure" arg parses as false, so plain http is used.
            isSecure = (Boolean.valueOf((String)linkArgs.get("secure"))).booleanValue();
            locale = (String)linkArgs.get("locale");
            if (locale == null) 
                locale = Locale.getDefault().toString();
            // Extract the host url and port parts from the endpoint url string
            parseLink(linkParms.getURL());
            isConnected = true;
            }
        catch (Exception e)
            {
            // The listener is normally still null during construction, so this notification
            // usually has no effect.
            isValid = false;

            if (linkListener != null)
                {
                linkListener.linkDown();
                }

            throw new CommException(e);
            }
        }

    protected void send(WmMessage msg) throws CommException
        {
        // Each send starts its own thread, so replies can arrive in a different order from the
        // sends.
        Thread t = new Thread(new HTTPSendReceive(this, msg), "HTTPSendReceive");
        t.start();
        }

    /**
     * Sends a <code>WmMessage</code> request using this <code>HTTPLink</code> object
     * on a separate thread; the reply is stored for {@link #receive(boolean)}.
     *
     * @param uuid the message id.
     * @param cmd the command.
     * @param prop the properties.
     * @param data the data to send.
     */
    public void send(String uuid, String cmd, Properties prop, IData data)
        throws com.wm.io.comm.CommException
        {

        // The reply is not returned; it is queued and must be collected through receive.
        WmMessage requestMsg = WmMessage.createMessage(uuid, cmd, null, data, 3, prop);
        send(requestMsg);
        }

    /**
     * Returns the link parameters of this link.
     *
     * @return the LinkParameters for this object
     */
    public ILinkParameters getLinkInfo()
        {
        return linkParms;
        }

    /**
     * Issue WmMessage Request to HTTP server
     * @return WmMessage from HTTP Server, returns a Error WmMessage if Exception occurred
     */
    protected WmMessage transportMsg(WmMessage msg)
        {
        InputStream             ipStream = null;
        OutputStream            opStream = null;
        WmMessage               result = null;
        // TrustManager key state is saved and restored in finally, so this request's credentials
        // do not leak to later work on the thread.
        Object                  savedCredentials = TrustManager.getKeyAndChain();
        HttpURLConnection       uc = null;
        boolean                 releaseConn = true;     // default to true for normal behavior

        try
            {
            // set credentials for this thread's execution
            TrustManager.setKeyAndChain(sslCredentials);

            uc = HttpURLConnection.getHttpURLConnection(createURL());

            IDataBinCoder idataCoder = new IDataBinCoder();

            uc.setDoOutput(true);       // allow getOutputStream() to work
            if (basicAuth != null)
                {
                uc.setRequestProperty("Authorization", Strings.cat("Basic ", basicAuth));
                }
            // The Content-Type and other headers are set after getOutputStream is requested; this
            // order relies on the com.wm HttpURLConnection accepting them at that point.
            opStream = uc.getOutputStream();
            uc.setRequestProperty("Content-Type", idataCoder.getContentType());
            // keep the connection alive
            uc.setRequestProperty("Connection", "keep-alive");
            // send the locale to be used for server messages
            uc.setRequestProperty("Accept-Language", this.locale);
            idataCoder.encode(opStream, msg.getIData());

            // get back data
            ipStream = uc.getInputStream();
            IData returnData = idataCoder.decode(ipStream);
            if (returnData == null)
                {
                // A null decode means the peer did not speak this protocol, so the connection is
                // closed rather than released for reuse.
                releaseConn = false;
                throw new Exception("Transport Error: Unable to connect, incompatible remote endpoint");
                }
            result = WmMessage.createMessage(returnData);
            // The reconnect notice fires only on a transition from invalid to valid, not on every
            // success.
            if (isValid == false)
                {
                if (linkListener != null)
                    {
                    linkListener.linkReconnect();
                    }
                }
            isValid = true;
            // checkForError runs after the link is marked valid, so a server-side error does not
            // mark the link as down.
            WmMessage.checkForError(result);
            }
        catch (IOException ioe)
            {
            isValid = false;
            releaseConn = false;        // for error cases, set to false
            String errMsg = ioe.getMessage();
            if (errMsg != null)
                {
                // An invalid session or missing authorization keeps the connection reusable
                if ((errMsg.indexOf("Invalid Session") >= 0) ||
                    (errMsg.indexOf("Authorization Required") >= 0))
                    {
                    releaseConn = true;
                    }
                else if (linkListener != null)
                    {
                    // Notify the listener that the link is down
                    if (isConnected)
                        {
                        linkListener.linkDown();
                        }
                    }
                }
            else
                {
                if (linkListener != null)
                    {
                    // Notify the listener that the link is down
                    if (isConnected)
                        {
                        linkListener.linkDown();
                        }
                    }
                }
            CommException e = new CommException(ioe);
            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
            }
        catch (Throwable t)
            {
            releaseConn  = false;
            isValid = false;
            CommException e = new CommException(t);

            result = WmMessage.createCorelatedMessage(msg, null);
            result.setError(e);
            }
        finally
            {
            // restore credentials for thread
            TrustManager.setKeyAndChain(savedCredentials);
            if (uc instanceof HttpURLConnection)
                {
                // disconnect releases the connection for reuse, while close discards it; the error
                // paths pick close.
                if (releaseConn)
                    uc.disconnect();
                else
                    uc.close();
                uc = null;
                }
            // A return in finally discards any exception thrown while restoring credentials or
            // closing.
            return result;
            }
        }

    public IMessage receive(boolean poll) throws CommException
        {
        //
        // If we are doing an asynchronous receive (poll is true) and
        // no message is available, we return null immediately.
        //

        if (poll && outGoingRequestStore.isMessageAvailable() == false)
            {
            return null;
            }

        // A blocking receive waits with 0, which means an indefinite wait until a send thread
        // queues a reply.
        return (IMessage) outGoingRequestStore.getMessage(0);
        }

    /**
     * This only marks the link as disconnected and notifies the listener; no socket is closed
     * here, because each request manages its own connection.
     */
    public void disconnect()
        {
        try
            {
            isConnected = false;
            if (linkListener != null)
                {
                linkListener.linkDown();
                }
            }
        catch (Exception e)
            {
            }
        }

    public void setLinkListener(ILinkListener cl)
        {
        this.linkListener = cl;
        }

    public boolean isValid()
        {
        return isValid;
        }

    public String getId()
        {
        return id;
        }

    protected final void parseLink(String url) throws MalformedURLException
        {
        // For example, "host:5555" splits into "host" and "5555"; a missing port is rejected
        // instead of being defaulted.
        String hostPortArray[] = IPAddressUtil.splitHostAndPortString(url);

        // check for missing or empty fields
        if ((hostPortArray[0] == null) || (hostPortArray[0].isEmpty()) ||
            (hostPortArray[1] == null) || (hostPortArray[1].isEmpty()))
            {
            throw new MalformedURLException("not enough fields");
            }

        host = hostPortArray[0];
        try
            {
            port = Integer.parseInt(hostPortArray[1]);
            }
        catch (NumberFormatException nfe)
            {
            throw new MalformedURLException("incorrect port number");
            }
        }

    protected URL createURL() throws MalformedURLException
        {
        
        // Every message goes to the fixed path /wm-message over http or https according to
        // isSecure.
        return new URL(Strings.cat(isSecure ? "https://" : "http://", 
                                      IPAddressUtil.concatHostAndPortString(host, String.valueOf(this.port))
                                      , "/wm-message"));
        }

    /**
     * Sets the host related information derived from the end point data
     * @param endPointData 
     */
    protected void setEndPointInfo(IData endPointData)
        {
        // Copies only the version keys found, so absent keys leave earlier values in place.
        if (endPointData == null)
            {
            return;
            }
        // Set server version and rpcver information into the link parameter args
        Properties linkProps = linkParms.getArgs();
        // Proceed only if valid properties found
        
        if (linkProps != null)
            {

            IDataCursor cr = endPointData.getCursor();

            if (cr.first(SERVER_VERSION_KEY))
                {
                linkProps.put(SERVER_VERSION_KEY, cr.getValue());
                }
            if (cr.first(RPC_VERSION_KEY))
                {
                linkProps.put(RPC_VERSION_KEY, cr.getValue());
                }
            }
        }
    
        /**
         * Handles Automatic Send and Receive
         */
    class HTTPSendReceive implements Runnable
        {
        HTTPLink  link;
        WmMessage msg;

        public HTTPSendReceive(HTTPLink link, WmMessage msg)
            {
            this.link = link;
            this.msg = msg;
            }

        public void run()
            {
            IMessage replyMsg = link.transportMsg(msg);

            outGoingRequestStore.putMessage(replyMsg);
            }
        }
    }
