/*
 * Wraps a Connection so that every send, receive and wait failure reaches callers as a
 * ServiceException. A request goes out through send, which returns the string that receive later
 * passes to waitReply to collect the reply; sendReceive chains the two and takes its wait time
 * from the request properties. sendOnly sends under a freshly generated UUID and discards it.
 * Handler registration, the link listener, link readiness and disconnect are passed straight to
 * the wrapped Connection.
 */
package com.wm.driver.comm.b2b.http;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.driver.comm.b2b.WmCommException;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.driver.comm.b2b.WmConnectionParms;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILinkListener;
import com.wm.io.comm.IMessage;
import com.wm.io.comm.IMessageHandler;
import com.wm.util.Values;
import com.wm.util.comm.Connection;
import com.wm.util.text.UUID;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

/**
 * A class to abstract the communication between client and server nodes.
 */
public class HTTPConnection implements WmConnection
    {
    protected WmConnectionParms connParms;
    protected Connection        conn;

    public HTTPConnection(Connection conn, WmConnectionParms cParms)
        {
        this.conn = conn;
        this.connParms = cParms;

        // A new "http:" id is made for each instance, but it is stored only in the parameter args;
        // when connParms or its args are null, the id is dropped.
        String id = "http:" + UUID.generate();
        Properties args = (connParms == null ? null : connParms.getArgs());
        if (args != null)
            {
            args.put("id", id);
            }
        }

    private ServiceException handleException(CommException ce)
        {
        // A wrapped cause takes priority: its message, class name and printed stack trace are
        // copied into the ServiceException. Without one, the CommException itself is wrapped.
        Throwable t = ce.getWrappedException();

        if (t != null)
            {
            StringWriter sw = new StringWriter();
            PrintWriter  pw = new PrintWriter(sw);

            t.printStackTrace(pw);

            return new ServiceException(t.getMessage(), t.getMessage(), t.getClass().getName(), sw.toString(), null);
            }

        return new ServiceException(ce);
        }

    public String send(String cmd, Properties prop, IData data)
        throws ServiceException
        {
        try
            {
            // The returned string is the key that receive hands to waitReply, as sendReceive
            // shows.
            return conn.send(cmd, prop, data);
            }
        catch (CommException ce)
            {
            throw handleException(ce);
            }
        catch (Exception e)
            {
            throw new ServiceException(e);
            }
        }

    public void sendOnly(String cmd, Properties prop, IData data)
        throws ServiceException
        {
        try
            {
            // This id is not returned, so a reply to this message cannot be collected through
            // receive.
            String uuid = UUID.generate();

            conn.send(uuid, cmd, prop, data);
            }
        catch (CommException ce)
            {
            throw handleException(ce);
            }
        catch (Exception e)
            {
            throw new ServiceException(e);
            }
        }

    /* (non-Javadoc)
     * @see com.wm.driver.comm.b2b.WmConnection#receive(java.lang.String, long)
     */
    public IData receive(String uuid, long wait)
        throws ServiceException
        {
        try
            {
            IMessage msg = conn.waitReply(uuid, wait);

            // A null message from waitReply gives a null result, not an exception.
            return (msg == null ? null : msg.getData());
            }
        catch (WmCommException wmce)
            {
            // An encoded error from the remote side, when present, is rebuilt with Values.use so
            // its details reach the caller. Without one, the exception itself is wrapped.
            IData encodedError = wmce.getEncodedError();

            if (encodedError != null)
                throw new ServiceException(Values.use(encodedError));

            throw new ServiceException(wmce);
            }
        catch (CommException ce)
            {
            throw handleException(ce);
            }
        catch (Exception e)
            {
            throw new ServiceException(e);
            }
        }

    /* (non-Javadoc)
     * @see com.wm.driver.comm.b2b.WmConnection#sendReceive(java.lang.String, java.util.Properties, com.wm.data.IData)
     */
    public IData sendReceive(String cmd, Properties prop, IData data)
        throws ServiceException
        {
        int waitTime = 0;

        if (prop != null)
            {
            try
                {
                // A missing property gives null, which makes parseInt throw; that case and a
                // non-numeric value such as "abc" both leave waitTime at 0. For example, "5000"
                // becomes 5000.
                String waitTimeString = prop.getProperty("WAIT_TIME");

                waitTime = Integer.parseInt(waitTimeString);
                }
            catch (Throwable e)
                {
                // Ignore and use default value
                waitTime = 0;
                }
            }

        // The id returned by send is what receive waits on, so the two calls must share this
        // connection.
        return receive(send(cmd, prop, data), waitTime);
        }

    /* (non-Javadoc)
     * @see com.wm.driver.comm.b2b.WmConnection#registerMessageHandler(java.lang.String, com.wm.io.comm.IMessageHandler)
     */
    public void registerMessageHandler(String cmd, IMessageHandler handler)
        {
        conn.registerMessageHandler(cmd, handler);
        }

    /* (non-Javadoc)
     * @see com.wm.driver.comm.b2b.WmConnection#unRegisterMessageHandler(java.lang.String)
     */
    public void unRegisterMessageHandler(String cmd)
        {
        // Unregistering is done by registering a null handler for the command.
        conn.registerMessageHandler(cmd, null);
        }

    public void setDefaultHandler(IMessageHandler handler)
        {
        conn.setDefaultHandler(handler);
        }

    public void setLinkListener(ILinkListener cl)
        {
        conn.setLinkListener(cl);
        }

    public void setLinkReady()
        {
        conn.setLinkReady();
        }

    public void disconnect()
        {
        conn.disconnect();
        }

    public WmConnectionParms getConnectionParms()
        {
        return this.connParms;
        }

    /* (non-Javadoc).
     * @see java.lang.Object#toString()
     */
    public String toString()
        {
        return "HTTPConnection:" + conn;
        }

    /**
     * Handles an error on the link; does nothing here.
     *
     * @param err the exception that was thrown.
     */
    public void handleLinkError(CommException err)
        {
        }
    }
