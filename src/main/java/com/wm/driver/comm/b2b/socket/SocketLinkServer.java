package com.wm.driver.comm.b2b.socket;

import com.softwareag.net.IPAddressUtil;
import com.wm.io.comm.CommException;
import com.wm.io.comm.ILink;
import com.wm.io.comm.ILinkServer;
import com.wm.util.comm.LinkParameters;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * SocketLinkServer implements the ILinkServer interface for creating
 * a server to listen for SocketLink requests.
 */
public
class SocketLinkServer implements ILinkServer {
    /**
     * The backlog property.
     */
    public static final String BACKLOG_PROP = "SOCKET.BACKLOG";
    /**
     * Declared but not read anywhere in this class.
     */
    public static final String TIMEOUT_PROP = "SOCKET.TIMEOUT";

    ServerSocket server;
    boolean      done;

    /**
     * Create a socket link.
     * @param lp Addressing information.
     */
    public
    SocketLinkServer(LinkParameters lp)
        throws CommException
    {
        String host = null;
        String[] hostPortArray = IPAddressUtil.splitHostAndPortString(lp.getURL());
        String portVal;
        // A URL with no port part is taken as a bare port number, and the server then binds on all
        // local addresses.
        if(hostPortArray[1] != null && !hostPortArray[1].isEmpty()) {
            host = hostPortArray[0];
            portVal = hostPortArray[1];
        } else {
            host = null;
            portVal = hostPortArray[0];
        }
        // A non-numeric port throws NumberFormatException, not CommException.
        int port = Integer.parseInt(portVal);
        // The backlog defaults to 200 pending connections when the argument is absent.
        int backlog= Integer.parseInt(lp.getArg(BACKLOG_PROP,"200"));
        setup(host,port,backlog);
    }

    /**
     * Setup a server for a new link.
     * @param local Local address, empty string for localhost.
     * @param port TCP port number.
     * @param backlog Number of pending accept calls.
     */
    private void
    setup(String local, int port, int backlog)
        throws CommException
    {
        try {
            // A null address binds the wildcard address; a non-null name is resolved first.
            if (local!=null)
                server = new ServerSocket(port, backlog, InetAddress.getByName(local));
            else
                server = new ServerSocket(port, backlog);
        }
        catch (IOException e) {
            throw (CommException) new CommException(e.getMessage()).fillInStackTrace();
        }
        done = false;
    }

    /**
     * Wait for a new link to be created. Once accepted an incoming
     * link, it is returned.
     *
     * @param wait Time in milliseconds to wait for a new link.
     * @return Link an incoming link.
     * @exception CommException There was an error accepting the link. This
     * may also be thrown if the ILinkServer is closed.
     */
    @Override
    public ILink
    accept(long wait)
        throws CommException
    {
        if (done) throw new CommException("ConnectionServer closed");

        // A negative wait becomes 1 ms because 0 would make accept block indefinitely.
        if (wait<0) wait = 1;

        try {
            // An expired wait throws SocketTimeoutException, which is an IOException, so a timeout
            // reaches the caller as CommException.
            server.setSoTimeout( (int)wait );
            Socket conn = server.accept();
            // The accepted link's parameters hold only the peer address and port, with no security
            // context or arguments.
            LinkParameters lp = new LinkParameters(IPAddressUtil.concatHostAndPortString(conn.getInetAddress().getHostAddress(),conn.getPort()));
            return new SocketLink( conn,lp );
        }
        catch (IOException e) {
            throw (CommException) new CommException(e.getMessage()).fillInStackTrace();
        }

    }
    /**
     * Force disconnection and close the socket.
     */
    @Override
    public void
    close()
    {
        try {
            // Close only once; if close throws, done stays false and a later call may try again.
            if (!done){
                server.close();
                done = true;
            }
        } catch (IOException e) {}
    }

    @Override
    public String
    toString()
    {
        return "SocketLinkServer:"+server.toString();
    }
}
